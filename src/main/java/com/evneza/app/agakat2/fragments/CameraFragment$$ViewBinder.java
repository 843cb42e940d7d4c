/*
 * Connects the CameraFragment's view fields to views in an inflated layout, for the Butter Knife
 * library. bind looks up each required view by id in the source, casts the typed ones, and stores
 * them on the fragment. It returns an InnerUnbinder that later sets all fourteen fields back to
 * null. CameraFragment.onCreateView calls ButterKnife.bind right after inflating, so every
 * listener set up there sees filled fields.
 */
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

public class CameraFragment$$ViewBinder<T extends CameraFragment> implements ViewBinder {

    /**
     * The unbinder is created first and returned after every field is assigned; any lookup that
     * fails stops the binding partway through.
     */
    @Override
    public final Unbinder bind(Finder finder, Object targetObject, Object source) {
        CameraFragment target = (CameraFragment) targetObject;
        InnerUnbinder unbinder = new InnerUnbinder<>(target);
        // The quoted text describes the field if the view is missing; it names fields with an m
        // prefix, while the assignment goes to the real field.
        target.backButton = (View) finder.findRequiredView(source, R.id.camera_back_button, "field 'mBackButton'");
        target.optionsButton = (View) finder.findRequiredView(source, R.id.camera_options_btn, "field 'mOptionsButton'");
        // castView checks that the found view fits the target type and reports the same id and
        // description when it does not.
        target.accuracyBar = (SeekBar) finder.castView((View) finder.findRequiredView(source, R.id.camera_accuracy_bar, "field 'mAccuracyBar'"), R.id.camera_accuracy_bar, "field 'mAccuracyBar'");
        target.cameraHint = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.camera_hint, "field 'mCameraHint'"), R.id.camera_hint, "field 'mCameraHint'");
        target.previewContainer = (View) finder.findRequiredView(source, R.id.camera_surface_container, "field 'mPreviewContainer'");
        target.cameraPreview = (CameraPreview) finder.castView((View) finder.findRequiredView(source, R.id.camera_preview, "field 'mCameraPreview'"), R.id.camera_preview, "field 'mCameraPreview'");
        target.viewPort = (CameraViewport) finder.castView((View) finder.findRequiredView(source, R.id.camera_view_port, "field 'mViewPort'"), R.id.camera_view_port, "field 'mViewPort'");
        target.switchCameraButton = (View) finder.findRequiredView(source, R.id.camera_switch_camera_btn, "field 'mSwitchCameraButton'");
        target.shutterButton = (View) finder.findRequiredView(source, R.id.camera_shutter_btn, "field 'mShutterButton'");
        target.timerProgressView = (CameraProgressView) finder.castView((View) finder.findRequiredView(source, R.id.camera_timer_progress_view, "field 'mTimerProgressView'"), R.id.camera_timer_progress_view, "field 'mTimerProgressView'");
        target.flashButton = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.camera_flash_btn, "field 'mFlashButton'"), R.id.camera_flash_btn, "field 'mFlashButton'");
        target.cameraModeRadioGroup = (RadioGroup) finder.castView((View) finder.findRequiredView(source, R.id.camera_mode_radio_group, "field 'mCameraModeRadioGroup'"), R.id.camera_mode_radio_group, "field 'mCameraModeRadioGroup'");
        target.photoModeButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.camera_mode_btn_photo, "field 'mCameraModePhotoButton'"), R.id.camera_mode_btn_photo, "field 'mCameraModePhotoButton'");
        target.videoModeButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.camera_mode_btn_video, "field 'mCameraModeVideoButton'"), R.id.camera_mode_btn_video, "field 'mCameraModeVideoButton'");
        return unbinder;
    }

    /**
     * Holds the fragment only until unbind runs, and clears exactly the fields that bind filled.
     */
    protected static class InnerUnbinder<T extends CameraFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind call throws, because target is nulled at the end of the first call.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.backButton = null;
            target.optionsButton = null;
            target.accuracyBar = null;
            target.cameraHint = null;
            target.previewContainer = null;
            target.cameraPreview = null;
            target.viewPort = null;
            target.switchCameraButton = null;
            target.shutterButton = null;
            target.timerProgressView = null;
            target.flashButton = null;
            target.cameraModeRadioGroup = null;
            target.photoModeButton = null;
            target.videoModeButton = null;
            // Dropping target marks this unbinder as used and releases its reference to the
            // fragment.
            target = null;
        }
    }
}
