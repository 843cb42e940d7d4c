/*
 * Fills a MainFeedViewHolder's view fields by finding each view by resource id under the source
 * and casting it to the field's type. It returns an Unbinder that later sets those same fields
 * back to null. The holder's constructor calls ButterKnife.bind, which leads to this binder, so
 * the fields stay null until that call returns.
 */
package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.view.RatioFrameLayout;

public class PhotowritesFeedAdapter$MainFeedViewHolder$$ViewBinder<T extends PhotowritesFeedAdapter.MainFeedViewHolder> implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object object, Object source) {
        // The object is cast without a check, so anything other than a MainFeedViewHolder throws
        // ClassCastException before any field is set.
        PhotowritesFeedAdapter.MainFeedViewHolder target = (PhotowritesFeedAdapter.MainFeedViewHolder) object;
        // The unbinder takes the holder reference here, but the caller gets it only after every
        // lookup below has succeeded.
        final Unbinder unbinder = new InnerUnbinder<>(target);
        // Each lookup throws when the id is missing under source, and the quoted text names the
        // field in that error; the cast step then checks that the found view has the field's type.
        target.caption = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.photowrite_caption, "field 'mCaption'"), R.id.photowrite_caption, "field 'mCaption'");
        target.previewContainer = (RatioFrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.pw_preview_container, "field 'mPwPreviewContainer'"), R.id.pw_preview_container, "field 'mPwPreviewContainer'");
        target.authorAvatar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.main_author_avatar, "field 'mAuthorAvatar'"), R.id.main_author_avatar, "field 'mAuthorAvatar'");
        target.authorName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.main_author_name, "field 'mAuthorName'"), R.id.main_author_name, "field 'mAuthorName'");
        target.timestamp = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.timestamp, "field 'mTimestamp'"), R.id.timestamp, "field 'mTimestamp'");
        // Held as a plain View, so the cast step is skipped.
        target.geoBlockView = (View) finder.findRequiredView(source, R.id.geo_block_big, "field 'mGeoBlockBig'");
        target.direction = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.direction, "field 'mDirection'"), R.id.direction, "field 'mDirection'");
        target.distanceBig = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.distance_big, "field 'mDistanceBig'"), R.id.distance_big, "field 'mDistanceBig'");
        target.distance = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.distance, "field 'mDistance'"), R.id.distance, "field 'mDistance'");
        target.privateView = (View) finder.findRequiredView(source, R.id.private_view, "field 'mPrivateView'");
        return unbinder;
    }

    protected static class InnerUnbinder<T extends PhotowritesFeedAdapter.MainFeedViewHolder> implements Unbinder {

        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
          // A second unbind throws, because the last step below clears the target.
          if (target == null) throw new IllegalStateException("Bindings already cleared.");
          target.caption = null;
          target.previewContainer = null;
          target.authorAvatar = null;
          target.authorName = null;
          target.timestamp = null;
          target.geoBlockView = null;
          target.direction = null;
          target.distanceBig = null;
          target.distance = null;
          target.privateView = null;
          // Dropping the reference releases the holder and also arms the double-unbind check
          // above.
          target = null;
        }
    }
}
