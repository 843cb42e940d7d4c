package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.view.RatioFrameLayout;

/**
 * Fills the view fields of MainFeedViewHolder from its layout. ButterKnife.bind in that holder's
 * constructor runs this, so the fields are set before the constructor applies typefaces to caption
 * and timestamp.
 */
public class PhotowritesFeedAdapter$MainFeedViewHolder$$ViewBinder<T extends PhotowritesFeedAdapter.MainFeedViewHolder> implements ViewBinder {
    @Override
    public final Unbinder bind(Finder finder, Object object, Object source) {
        PhotowritesFeedAdapter.MainFeedViewHolder target = (PhotowritesFeedAdapter.MainFeedViewHolder) object;
        // The returned unbinder only keeps a reference to the target holder.
        final Unbinder unbinder = new InnerUnbinder<>(target);
        target.caption = (TextView) Finder.a((View) finder.a(source, R.id.photowrite_caption, "field 'mCaption'"));
        target.previewContainer = (RatioFrameLayout) Finder.a((View) finder.a(source, R.id.pw_preview_container, "field 'mPwPreviewContainer'"));
        target.authorAvatar = (ImageView) Finder.a((View) finder.a(source, 2131755522, "field 'mAuthorAvatar'"));
        target.authorName = (TextView) Finder.a((View) finder.a(source, 2131755523, "field 'mAuthorName'"));
        target.timestamp = (TextView) Finder.a((View) finder.a(source, R.id.timestamp, "field 'mTimestamp'"));
        // geoBlockView and privateView are used as plain View, so they are assigned without a
        // narrower cast.
        target.geoBlockView = (View) finder.a(source, R.id.geo_block_big, "field 'mGeoBlockBig'");
        target.direction = (ImageView) Finder.a((View) finder.a(source, R.id.direction, "field 'mDirection'"));
        target.distanceBig = (TextView) Finder.a((View) finder.a(source, 2131755526, "field 'mDistanceBig'"));
        target.distance = (TextView) Finder.a((View) finder.a(source, R.id.distance, "field 'mDistance'"));
        target.privateView = (View) finder.a(source, R.id.private_view, "field 'mPrivateView'");
        return unbinder;
    }

    protected static class InnerUnbinder<T extends PhotowritesFeedAdapter.MainFeedViewHolder> implements Unbinder {

        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }
    }
}
