/*
 * Shows the preview of an android.hardware.Camera on a TextureView that is always measured square,
 * with height equal to width. setCamera only swaps the camera; startPreview must be called
 * afterwards, and it does nothing until both a camera and the view's surface texture exist. Before
 * the preview starts, updateAspectRatio scales the view along one axis so the preview fills it
 * without being squeezed.
 */
package com.evneza.app.agakat2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;

import com.evneza.app.dsglib.Log;

import java.io.IOException;

public class CameraPreview extends TextureView {
	private Camera camera;

	public CameraPreview(Context context) {
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CameraPreview(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public void setCamera(Camera camera) {
		// The old camera is detached first; an IOException is logged and ignored so the new camera
		// is stored anyway.
		if (this.camera != null) {
			// Remove current camera before replacing
			try {
				this.camera.stopPreview();
				this.camera.setPreviewTexture(null);
			} catch (IOException e) {
				Log.debug("AgakatApp", "Failed to remove preview from camera when setting camera. Ignoring");
			}
		}

		this.camera = camera;
	}

	public final void startPreview() {
		// The surface texture is null until the TextureView's surface is ready, so an early call
		// is a silent no-op and has to be repeated later.
		if (camera == null || getSurfaceTexture() == null) {
			Log.debug("AgakatApp", "startPreview call ignored. No camera or surface texture present");

			return;
		}

		try {
			updateAspectRatio();

			camera.setPreviewTexture(getSurfaceTexture());
			camera.startPreview();
		} catch (IOException e) {
			Log.error("AgakatApp", "[CameraPreview] Failed to setup camera preview: " + e.getMessage());
		}
	}

	public final void updateAspectRatio() {
		if (camera == null) {
			Log.debug("AgakatApp", "updateAspectRatio ignored. No camera present.");
			return;
		}

		Camera.Size previewSize = camera.getParameters().getPreviewSize();

		// The view ratio is height/width but the preview ratio is width/height, so the preview
		// size is compared as if turned 90°. For a 1080x1080 view and a 1280x720 preview, 1.0 <
		// 1.78, so scaleY becomes 1.78 and scaleX stays 1.
		float viewAspectRatio = getHeight() / (float) getWidth();
		float cameraAspectRatio = previewSize.width / (float) previewSize.height;

		if (viewAspectRatio > cameraAspectRatio) {
			setScaleY(1);
			setScaleX(viewAspectRatio / cameraAspectRatio);
		} else if (viewAspectRatio < cameraAspectRatio) {
			setScaleX(1);
			setScaleY(cameraAspectRatio / viewAspectRatio);
		} else {
			setScaleX(1);
			setScaleY(1);
		}
	}

	@Override
	protected void onMeasure(int width, int height) {
		super.onMeasure(width, height);

		// The measured width is reused as the height, making the view square.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
