/*
 * Fills the eight view fields of a PhotoViewFragment by looking each one up by resource id in the
 * given source and casting it to the field's type. A lookup for an id that is not present fails
 * through the Finder. The returned unbinder keeps only the target reference and clears it on
 * unbind; the view fields themselves stay set.
 */
package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

public class PhotoViewFragment$$ViewBinder<T extends PhotoViewFragment> implements ViewBinder<T> {
  @Override public final Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<T>(target);
    // The quoted text names the field in the error the Finder reports when this id cannot be
    // found.
    target.backButton = (View) finder.findRequiredView(source, R.id.back_button, "field 'mBackButton'");
    target.menuButton = (View) finder.findRequiredView(source, R.id.menu_button, "field 'mMenuButton'");
    target.photoView = (ImageView) finder.findRequiredView(source, R.id.photo_view, "field 'mPhotoView'");
    target.videoView = (VideoView) finder.findRequiredView(source, R.id.video_view, "field 'mVideoView'");
    target.videoContainer = (View) finder.findRequiredView(source, R.id.video_container, "field 'mVideoContainer'");
    target.playIcon = (View) finder.findRequiredView(source, R.id.video_icon, "field 'mPlayIcon'");
    target.videoLoader = (View) finder.findRequiredView(source, R.id.loading_indicator, "field 'mVideoLoader'");
    target.videoTouchContainer = (View) finder.findRequiredView(source, R.id.video_touch_container, "field 'mVideoTouchContainer'");
    // The unbinder is created before the lookups, but it is only returned once every view has been
    // found.
    return unbinder;
  }

  protected static class InnerUnbinder<T extends PhotoViewFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind finds the target already null and throws, so each unbinder can be used
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
