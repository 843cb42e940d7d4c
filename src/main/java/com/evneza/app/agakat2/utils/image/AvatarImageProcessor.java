/*
 * Background task that scales a given bitmap to 150×150 px, rotates it by the given angle and
 * saves it to the file path of the Uri, recycling the source along the way.
 */
package com.evneza.app.agakat2.utils.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;

import com.evneza.app.agakat2.utils.AgakatUtils;

public class AvatarImageProcessor extends AsyncTask {
    private int rotation;
    private Uri imageUri;
    private Bitmap bitmap;

    /* Scales the avatar to 150x150 px, rotates it and saves it to imageUri */

    @Override
    protected Object doInBackground(Object[] params) {
        int mWidth = 150, mHeight = 150;
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so aspect ratio is not kept: a 300×600 source gets
        // factors 0.5 and 0.25.
        matrix.postScale(((float)mWidth) / bitmap.getWidth(), ((float)mHeight) / bitmap.getHeight());
        matrix.postRotate(this.rotation);

        Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the same instance when no transform is needed, so the source is
        // only recycled when a new bitmap came back.
        if (bitmap != tmp) {
            bitmap.recycle();
            bitmap = tmp;
        }
        AgakatUtils.saveBitmap(bitmap, imageUri.getPath());
        // The bitmap passed to the constructor is recycled either here or above, so the caller
        // must not use it after the task runs.
        bitmap.recycle();
        return null;
    }

    public AvatarImageProcessor(Bitmap bitmap, Uri uri, int angle) {
        super();
        this.bitmap = bitmap;
        imageUri = uri;
        rotation = angle;
    }
}
