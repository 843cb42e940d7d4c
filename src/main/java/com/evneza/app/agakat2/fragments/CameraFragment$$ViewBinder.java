package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.view.CameraPreview;
import com.evneza.app.agakat2.view.CameraProgressView;
import com.evneza.app.agakat2.view.CameraViewport;

/**
 * Assigns the inflated fragment_camera views to CameraFragment's package-visible fields.
 * ButterKnife.bind in onCreateView runs this before any listener is attached, because those
 * listeners use the fields directly.
 */
public class CameraFragment$$ViewBinder<T extends CameraFragment> implements ViewBinder {

    @Override
    public final Unbinder a(Finder finder, Object targetObject, Object source) {
        CameraFragment target = (CameraFragment) targetObject;
        InnerUnbinder unbinder = new InnerUnbinder<>(target);
        target.backButton = (View) finder.a(source, R.id.camera_back_button, "field 'mBackButton'");
        target.optionsButton = (View) finder.a(source, R.id.camera_options_btn, "field 'mOptionsButton'");
        target.accuracyBar = (SeekBar) Finder.a((View) finder.a(source, R.id.camera_accuracy_bar, "field 'mAccuracyBar'"));
        target.cameraHint = (TextView) Finder.a((View) finder.a(source, R.id.camera_hint, "field 'mCameraHint'"));
        target.previewContainer = (View) finder.a(source, R.id.camera_surface_container, "field 'mPreviewContainer'");
        target.cameraPreview = (CameraPreview) Finder.a((View) finder.a(source, R.id.camera_preview, "field 'mCameraPreview'"));
        target.viewPort = (CameraViewport) Finder.a((View) finder.a(source, R.id.camera_view_port, "field 'mViewPort'"));
        target.switchCameraButton = (View) finder.a(source, R.id.camera_switch_camera_btn, "field 'mSwitchCameraButton'");
        target.shutterButton = (View) finder.a(source, R.id.camera_shutter_btn, "field 'mShutterButton'");
        target.timerProgressView = (CameraProgressView) Finder.a((View) finder.a(source, R.id.camera_timer_progress_view, "field 'mTimerProgressView'"));
        target.flashButton = (ImageButton) Finder.a((View) finder.a(source, R.id.camera_flash_btn, "field 'mFlashButton'"));
        target.cameraModeRadioGroup = (RadioGroup) Finder.a((View) finder.a(source, R.id.camera_mode_radio_group, "field 'mCameraModeRadioGroup'"));
        target.photoModeButton = (TextView) Finder.a((View) finder.a(source, R.id.camera_mode_btn_photo, "field 'mCameraModePhotoButton'"));
        target.videoModeButton = (TextView) Finder.a((View) finder.a(source, R.id.camera_mode_btn_video, "field 'mCameraModeVideoButton'"));
        return unbinder;
    }

    /**
     * Holds the bound fragment and is returned to whoever requested the binding.
     */
    protected static class InnerUnbinder<T extends CameraFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }
    }
}
