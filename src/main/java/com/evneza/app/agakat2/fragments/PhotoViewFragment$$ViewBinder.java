package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Assigns all eight view fields from the inflated root. onCreateView attaches listeners to these
 * fields right after binding, so every one of them must be set.
 */
public class PhotoViewFragment$$ViewBinder<T extends PhotoViewFragment> implements ViewBinder<T> {
  @Override public final Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<T>(target);
    target.backButton = (View) finder.findRequiredView(source, 2131755239, "field 'mBackButton'");
    target.menuButton = (View) finder.findRequiredView(source, 2131755613, "field 'mMenuButton'");
    target.photoView = (ImageView) finder.findRequiredView(source, 2131755197, "field 'mPhotoView'");
    target.videoView = (VideoView) finder.findRequiredView(source, 2131755214, "field 'mVideoView'");
    target.videoContainer = (View) finder.findRequiredView(source, 2131755611, "field 'mVideoContainer'");
    target.playIcon = (View) finder.findRequiredView(source, 2131755221, "field 'mPlayIcon'");
    target.videoLoader = (View) finder.findRequiredView(source, 2131755236, "field 'mVideoLoader'");
    target.videoTouchContainer = (View) finder.findRequiredView(source, 2131755612, "field 'mVideoTouchContainer'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends PhotoViewFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Unbinding only drops the stored reference and leaves the view fields assigned. A second call
     * throws.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
