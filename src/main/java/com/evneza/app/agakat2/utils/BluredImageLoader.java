/*
 * Shows a blurred copy of a user's avatar in an ImageView, caching blurred images as files under
 * the app's data directory in blured_avatars. load uses the cached file for the URL when it
 * decodes; otherwise it downloads the image from a task posted to the view, blurs it, deletes the
 * user's previous cached file and saves the new one. Default avatars get only a placeholder
 * background colour.
 */
package com.evneza.app.agakat2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.evneza.app.agakat2.R;
import com.evneza.app.dsglib.ImageLoader;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.effect.BlurEffect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class BluredImageLoader {

    public final void load(final String imageUrl, final ImageView view, final String userId) {
        if(AgakatUtils.isNotDefaultAvatar(imageUrl)) {
            // The cache file name comes from the URL alone, so a changed avatar URL misses the
            // cache even for the same user.
            Bitmap newImage = BitmapFactory.decodeFile(Environment.getDataDirectory().toString() + "/data/com.evneza.app.agakat2/blured_avatars/" + toFileName(imageUrl));

            if (newImage == null) {
                // Posting to the view defers the download until the view's thread runs the queued
                // task.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.load(imageUrl, new ImageLoader.ImageListener() {
                            @Override
                            public final void onSuccess(final Bitmap bitmap) {
                                if(bitmap == null) {
                                    setPlaceholder(view);
                                } else {
                                    // Encoding to PNG and decoding again gives the blur a newly
                                    // decoded bitmap instead of the one the loader returned; PNG
                                    // ignores the quality value.
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    ByteArrayInputStream newStream = new ByteArrayInputStream(stream.toByteArray());
                                    Bitmap result = BitmapFactory.decodeStream(newStream);
                                    result = BlurEffect.blur(result);

                                    String directory = Environment.getDataDirectory().toString() + "/data/com.evneza.app.agakat2/blured_avatars/";
                                    File dir = new File(directory);
                                    dir.mkdirs();

                                    File[] savedFiles = new File(Environment.getDataDirectory().toString() + "/data/com.evneza.app.agakat2/blured_avatars/").listFiles();
                                    if(savedFiles != null) {
                                        // Only the first file whose path contains userId is
                                        // deleted, so the user's earlier blurred file is removed
                                        // before the new one is written.
                                        for (File file : savedFiles) {
                                            if(file.getAbsolutePath().contains(userId)) {
                                                file.delete();
                                                break;
                                            }
                                        }
                                    }

                                    AgakatUtils.saveBitmap(result, directory + toFileName(imageUrl));
                                    view.setImageBitmap(result);
                                }
                            }

                            @Override
                            public final void onError(final Exception e) {
                                // A failed download is only logged; the view gets no placeholder.
                                Log.errorWithStack("AgakatApp", "[ResourceImageLoader] Failed to load [" + imageUrl + "]", e);
                            }
                        });
                    }
                });
            } else {
                view.setImageBitmap(newImage);
            }
        } else {
            setPlaceholder(view);
        }
    }

    private static void setPlaceholder(final ImageView imageView) {
        imageView.setBackgroundColor(imageView.getResources().getColor(R.color.avatar_placeholder));
    }

    private static String toFileName(String url) {
        return url.substring(7).replace("/", "_");
    }
}
