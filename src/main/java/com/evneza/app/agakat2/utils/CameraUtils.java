/*
 * Static helpers for the camera screen. They save a shot to the public Pictures folder, clamp and
 * round values, cycle through a parameter's supported values, and check support for focus and
 * metering areas. They also turn the preview to match the display rotation and map the driver's
 * focus coordinates onto the preview. None of them keeps state.
 */
package com.evneza.app.agakat2.utils;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Helpers for the camera screen (android.hardware.Camera).
 */
public class CameraUtils {

    /**
     * Writes a copy of the JPEG data to the public pictures folder and lets the media scanner
     * know about it.
     */
    public static void saveToPictures(Activity activity, String fileName, byte[] data) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The only failure reported here is mkdirs returning false while the folder is still
        // missing; a folder that already exists is used as it is.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        // Closing in finally releases the file even when the write throws; the IOException still
        // reaches the caller, and the media scan is then skipped.
        try {
            out.write(data);
        } finally {
            out.close();
        }
        // The media store learns of the new file through this scan. The null callback means
        // nothing waits for the scan to finish.
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Keeps a position between 0 and max.
     */
    public static int clamp(int value, int max) {
        return value < 0 ? 0 : value > max ? max : value;
    }

    /**
     * The value after current in the list, the first one after the last; null for an empty list.
     */
    public static String getNextValue(String current, List<String> values) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        // indexOf gives -1 for a value that is not in the list, so the result is then the first
        // entry. Example: with ["auto","on","off"] and "off", (2+1)%3 = 0 gives "auto".
        return values.get((values.indexOf(current) + 1) % values.size());
    }

    /**
     * An orientation in degrees rounded to the nearest of 0, 90, 180 and 270.
     */
    public static int roundToRightAngle(int orientation) {
        // Integer division truncates. Example: 44 gives 89/90*90 = 0, 46 gives 90, and 330 gives
        // 375/90*90 = 360, which %360 wraps to 0.
        return (orientation + 45) / 90 * 90 % 360;
    }

    public static boolean listContains(String value, List<String> list) {
        return list != null && list.contains(value);
    }

    public static boolean supportsAutoFocusArea(Camera.Parameters parameters) {
        // Both conditions are required: the driver must accept at least one focus area and list
        // FOCUS_MODE_AUTO. A null list of modes counts as unsupported.
        return parameters.getMaxNumFocusAreas() > 0
                && listContains(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes());
    }

    public static boolean supportsMeteringAreas(Camera.Parameters parameters) {
        return parameters.getMaxNumMeteringAreas() > 0;
    }

    /**
     * Turns the preview so that it shows upright for the activity's current rotation; a front
     * camera is mirrored.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        // Each display rotation constant maps to its degrees; any other value, including
        // ROTATION_0, counts as 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so the sum is subtracted from 360. Example: sensor 270
            // with display 90 gives (360 - 0)%360 = 0; the outer %360 turns a result of 360 into
            // 0.
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Adding 360 before % keeps the result non-negative. Example: sensor 90 with display
            // 270 gives (90-270+360)%360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    public static Rect toRect(RectF rect) {
        Rect result = new Rect();
        copyRectFToRect(rect, result);
        return result;
    }

    public static RectF toRectF(Rect rect) {
        return new RectF(rect);
    }

    public static void copyRectFToRect(RectF source, Rect destination) {
        // Each edge is rounded on its own with Math.round, so 1.5 becomes 2 and -1.5 becomes -1.
        destination.set(Math.round(source.left), Math.round(source.top), Math.round(source.right), Math.round(source.bottom));
    }

    /**
     * Maps the camera driver's focus coordinates (-1000..1000 on both axes) onto the preview
     * rectangle, mirrored for a front camera.
     */
    public static void prepareFocusMatrix(Matrix matrix, boolean mirror, Rect previewRect) {
        // The order matters: mirror first, then scale 2000 driver units to the preview size, then
        // move the origin to the preview centre. Example: for a 1000x2000 preview at 0,0, driver
        // point (1000,1000) maps to (500+500, 1000+1000) = (1000,2000), the bottom-right corner.
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postScale(previewRect.width() / 2000f, previewRect.height() / 2000f);
        matrix.postTranslate(previewRect.centerX(), previewRect.centerY());
    }
}
