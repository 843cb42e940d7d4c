/*
 * Background task that turns a source bitmap into the saved photowrite image: it scales it to
 * 800×800 px, rotates it, draws it below a 22 px white strip carrying the current user's name with
 * a fixed suffix in grey, and writes the 800×822 result to the Uri's file path. The path
 * constructor decodes the file and then delegates to the bitmap constructor, which only stores the
 * inputs for doInBackground.
 */
package com.evneza.app.agakat2.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;

import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.UserProfileManager;

public class PhotowriteImageProcessor extends AsyncTask {
    private int rotation;
    private Uri imageUri;
    private Bitmap bitmap;

    @Override
    protected Object doInBackground(Object[] params) {
        int mWidth = 800, mHeight = 800;
        Matrix matrix = new Matrix();
        // Axes are scaled independently, so a 1600×1200 source gets factors 0.5 and about 0.667
        // and the aspect ratio is not kept.
        matrix.postScale(((float)mWidth) / bitmap.getWidth(), ((float)mHeight) / bitmap.getHeight());
        matrix.postRotate(this.rotation);

        Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Only a newly created bitmap replaces the source; recycling when createBitmap returned
        // the same instance would destroy the image still in use.
        if (bitmap != tmp) {
            bitmap.recycle();
            bitmap = tmp;
        }

        // 22 px white header strip above the image for the author caption
        Bitmap newb = Bitmap.createBitmap(800, 822, bitmap.getConfig());
        Canvas canvas = new Canvas(newb);

        // The canvas is 822 px tall, 800 for the image plus the 22 px strip, so the image is drawn
        // starting at y 22.
        canvas.drawBitmap(bitmap, 0, 22.0f,new Paint());

        Paint paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(12.0f);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0.0f);
        paint.setAntiAlias(true);

        // The strip is filled while the paint is still white; the colour switches to grey only
        // afterwards for the caption text.
        canvas.drawRect(0, 0, newb.getWidth(), 22, paint);
        paint.setColor(Color.rgb(0x97,0x97,0x97));

        String authorString;
        Author currentUser = UserProfileManager.getCurrentUser();
        // Without a current user the caption is an empty string, which still gets measured and
        // drawn.
        if (currentUser == null)
            authorString = "";
        else
            authorString = currentUser.getName() + " | PHOTOWRITE.EXAMPLE";

        float textWidth = paint.measureText(authorString);
        // x centres the text across the 800 px width, so a 200 px wide caption starts at x 300;
        // the baseline sits at 10 plus half the text height.
        canvas.drawText(authorString, (800.0f - textWidth) / 2.0f, 10.0f + (paint.descent() - paint.ascent()) / 2.0f, paint);

        AgakatUtils.saveBitmap(newb, imageUri.getPath());

        newb.recycle();
        // Both the composed image and the scaled source are recycled, which includes the bitmap
        // the caller supplied.
        bitmap.recycle();

        return null;
    }

    public PhotowriteImageProcessor(String bitmapPath, Uri uri, int angle) {
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and that null is
        // stored as the bitmap.
        this(BitmapFactory.decodeFile(bitmapPath), uri, angle);
    }

    public PhotowriteImageProcessor(Bitmap bitmap, Uri uri, int angle) {
        super();
        this.bitmap = bitmap;
        imageUri = uri;
        rotation = angle;
    }
}
