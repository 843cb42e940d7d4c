/*
 * Shows a PhototreksFeed as a list of cards. The adapter reports the feed size as its data count,
 * inflates item_phototrek for each card, and passes feed.itemAt(position) to the holder's
 * bindPhototrek. That method fills in the title, counters, author, coauthors and buttons. It also
 * builds a fresh preview pager of up to four photo pages plus a map page, draws one indicator per
 * page, and attaches listeners that either navigate through UiNavigator or update the like and
 * favorite counters in place. ButterKnife fills the holder's view fields in its constructor, so
 * those fields are set before any bind.
 */
package com.evneza.app.agakat2.view.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PhototreksFeed;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.DoubleTapListener;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.ObjectUpdateListener;
import com.evneza.app.agakat2.utils.PhototrekFavoriteClickListener;
import com.evneza.app.agakat2.utils.PhototrekLikeClickListener;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.UsersListPreview;
import com.evneza.app.dsglib.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhototreksFeedAdapter extends BaseFeedAdapter {
    /**
     * Kept alongside the copy passed to the base class so the feed-specific size and itemAt can be
     * called here.
     */
    private final PhototreksFeed feed;

    public PhototreksFeedAdapter(Context context, PhototreksFeed feed) {
        super(context, feed);

        this.feed = feed;
    }

    @Override
    public final int getDataCount() {
        // The number of data rows comes straight from the feed size.
        return feed.size();
    }

    @Override
    protected final BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for layout params but not attached, since the list attaches the
        // row itself.
        return new PhototrekViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_phototrek, parent, false));
    }

    /**
     * position is used directly as the feed index; type is ignored because every data row here is
     * a phototrek card.
     */
    @Override
    protected final void bindItemView(BaseViewHolder holder, int position, int type) {
        ((PhototrekViewHolder) holder).bindPhototrek(feed.itemAt(position));
    }

    static class PhototrekViewHolder extends BaseViewHolder {

        /**
         * Loaded once per holder and replayed on likeImage at each double tap.
         */
        final Animation likeAnimation;
        TextView photowritesCount;
        View subscriptionIcon;
        View unpublishedView;
        TextView trekTitle;
        ViewPager previewPager;
        LinearLayout pagerIndicators;
        ImageView authorAvatar;
        TextView authorName;
        UsersListPreview coauthorsList;
        View likeImage;
        TextView likesCount;
        TextView commentsCount;
        TextView favoritesCount;
        TextView addPhotowritesButton;

        PhototrekViewHolder(View itemView) {
            super(itemView);

            // Must run before the typeface calls below, which read the bound fields.
            ButterKnife.bind(this, itemView);

            // The light face goes on the whole card first, and the next call then overrides the
            // listed views with the regular face; swapping the two calls would leave every view
            // light.
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), itemView);
            FontsManager.INSTANCE.applyTypeface(
                    FontsManager.INSTANCE.getTypeface("roboto_regular"),

                    unpublishedView,
                    photowritesCount,
                    trekTitle,
                    authorName,
                    likesCount,
                    commentsCount,
                    favoritesCount
            );
            authorName.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));

            likeAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.just_liked_scale);
        }

        @Override
        public final void bind(Object data) {
            // Generic entry point; data must be a Phototrek or the cast fails.
            bindPhototrek(((Phototrek) data));
        }

        public final void bindPhototrek(final Phototrek phototrek) {
            super.bind(phototrek);

            Context c = itemView.getContext();

            photowritesCount.setText(String.valueOf(phototrek.getCount()));
            // The subscription icon shows only when subscribed to comments, and GONE removes its
            // space from the layout.
            subscriptionIcon.setVisibility(phototrek.isSubscribedToComments() ? View.VISIBLE : View.GONE);
            // The unpublished marker is the inverse: visible only while the phototrek is not
            // published.
            unpublishedView.setVisibility(phototrek.isPublished() ? View.GONE : View.VISIBLE);

            trekTitle.setText(phototrek.getCompatTitle());

            // A new pager adapter is built on every bind, so a recycled card never shows the
            // previous phototrek's pages.
            previewPager.setAdapter(new PhototrekPreviewPagerAdapter(
                    itemView.getContext(),
                    phototrek,
                    new DoubleTapListener(itemView.getContext()) {
                        @Override
                        public final void onDoubleTapped() {
                            likeImage.startAnimation(likeAnimation);

                            // A double tap only ever adds a like; if the trek is already liked,
                            // only the animation plays. performClick runs whatever listener
                            // likesCount holds at tap time, which is the one set further down in
                            // this method.
                            if (!phototrek.isILiked()) {
                                likesCount.performClick();
                            }
                        }
                    }
            ));

            // Negative left and right margins of 3dp pull neighbouring indicator dots closer
            // together.
            int pagerIndicatorsMargin = Utils.dpToPx(-3.0f);
            // Drops the indicators from an earlier bind before rebuilding them.
            pagerIndicators.removeAllViews();
            // Uses the same cap of four as the pager adapter, so indicators match pages one to
            // one; for example, 6 photos give dots 0 to 3 and a map indicator at index 4.
            for (int i = 0, count = phototrek.getLastPhotos().size(); i < count && i < 4; i++) {
                ImageView imageView = new ImageView(itemView.getContext());
                imageView.setImageResource(R.drawable.indicator_dot);
                // The dot for the current page is fully opaque and the others are at half alpha.
                imageView.setAlpha(previewPager.getCurrentItem() == i ? 1.0f : 0.5f);
                pagerIndicators.addView(imageView);
                // Read after addView, because the layout params only exist once LinearLayout has
                // assigned its MarginLayoutParams.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                params.rightMargin = pagerIndicatorsMargin;
                params.leftMargin = pagerIndicatorsMargin;
                imageView.setLayoutParams(params);
            }
            ImageView imageView = new ImageView(itemView.getContext());
            imageView.setImageResource(R.drawable.indicator_map);
            pagerIndicators.addView(imageView);
            // the map indicator is the last child
            imageView.setAlpha(previewPager.getCurrentItem() != pagerIndicators.getChildCount() - 1 ? 0.5f : 1.0f);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
            params.rightMargin = pagerIndicatorsMargin;
            params.leftMargin = pagerIndicatorsMargin;
            imageView.setLayoutParams(params);

            // onPageSelected relies on each indicator's child index being equal to its page index,
            // which the shared cap of four guarantees.
            previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageScrollStateChanged(int state) {

                }

                @Override
                public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public final void onPageSelected(int position) {
                    for (int i = 0, count = pagerIndicators.getChildCount(); i < count; i++) {
                        pagerIndicators.getChildAt(i).setAlpha(position == i ? 1.0f : 0.5f);
                    }
                }
            });


            // One listener instance serves both the avatar and the name.
            final View.OnClickListener OPEN_USER_CLICK_LISTENER = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiNavigator.showUserProfile(phototrek.getAuthor(), this);
                }
            };
            // The default 24dp avatar drawable is shown as the placeholder.
            AgakatUtils.loadImageWithPlaceholder(c, phototrek.getAuthor().getImageUrl(), R.drawable.ic_default_avatar_24dp, authorAvatar);
            authorName.setText(phototrek.getAuthor().getName());
            authorAvatar.setOnClickListener(OPEN_USER_CLICK_LISTENER);
            authorName.setOnClickListener(OPEN_USER_CLICK_LISTENER);

            // A tap anywhere else on the card opens the phototrek details.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiNavigator.showPhototrekDetails(phototrek, this);
                }
            });

            // The coauthor strip is fed from DataStore by phototrek id, not from the phototrek
            // object itself.
            coauthorsList.setUsersFeed(DataStore.getPhototrekCoauthorsFeed(phototrek.getId()));
            coauthorsList.setShowAllClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiNavigator.showPhototrekCoauthors(phototrek.getId(), this);
                }
            });

            // Text and icon reflect the state at bind time; the listener below refreshes both from
            // the model it receives back.
            likesCount.setText(String.valueOf(phototrek.getLikes()));
            likesCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(
                    c,
                    phototrek.isILiked() ? R.drawable.ic_like_active_24dp : R.drawable.ic_like_24dp
            ), null, null, null);
            likesCount.setOnClickListener(new PhototrekLikeClickListener(phototrek, new ObjectUpdateListener() {
                @Override
                public final void onUpdate(Object model) {
                    // This local shadows the captured phototrek, so the count and icon come from
                    // the updated model passed to onUpdate.
                    Phototrek phototrek = (Phototrek) model;

                    likesCount.setText(String.valueOf(phototrek.getLikes()));
                    likesCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(
                            c,
                            phototrek.isILiked() ? R.drawable.ic_like_active_24dp : R.drawable.ic_like_24dp
                    ), null, null, null);
                }
            }));

            // The comment icon is the active one when the current user has commented.
            commentsCount.setText(String.valueOf(phototrek.getComments()));
            commentsCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(
                    c,
                    phototrek.isICommented() ? R.drawable.ic_comment_active_24dp : R.drawable.ic_comment_24dp
            ), null, null, null);
            commentsCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    UiNavigator.showPhototrekComments(phototrek, this);
                }
            });

            favoritesCount.setText(String.valueOf(phototrek.getFavorites()));
            favoritesCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(
                    c,
                    phototrek.isInFavorites() ? R.drawable.ic_favorites_active_24dp : R.drawable.ic_favorites_24dp
            ), null, null, null);
            // Same refresh pattern as likes, using the favorites count and isInFavorites.
            favoritesCount.setOnClickListener(new PhototrekFavoriteClickListener(phototrek, new ObjectUpdateListener() {
                @Override
                public final void onUpdate(Object model) {
                    Phototrek phototrek = (Phototrek) model;

                    favoritesCount.setText(String.valueOf(phototrek.getFavorites()));
                    favoritesCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(
                            c,
                            phototrek.isInFavorites() ? R.drawable.ic_favorites_active_24dp : R.drawable.ic_favorites_24dp
                    ), null, null, null);
                }
            }));

            addPhotowritesButton.setOnClickListener(
                    new PhotowritesFeedFragment.PhototrekAddPhotowriteClickListener(itemView.getContext(), phototrek)
            );
            // The button is hidden entirely when canAdd is false, though its text below is still
            // set.
            addPhotowritesButton.setVisibility(phototrek.canAdd() ? View.VISIBLE : View.GONE);
            // The label is delete_from_phototrek when canDelete is true or the current user is the
            // author, and add_to_favourites otherwise; for example, an author viewing their own
            // trek sees the delete label even when canDelete is false.
            addPhotowritesButton.setText(phototrek.canDelete() || UserProfileManager.isCurrentUser(phototrek.getAuthor())
                    ? R.string.delete_from_phototrek
                    : R.string.add_to_favourites);
        }

        /**
         * Builds every page view up front in the constructor; instantiateItem hands back these
         * views instead of creating new ones.
         */
        private static class PhototrekPreviewPagerAdapter extends PagerAdapter {

            private List<View> pageViews;

            PhototrekPreviewPagerAdapter(Context context, final Phototrek phototrek, DoubleTapListener dubleTapListener) {
                // The capacity is min(photos, 4) + 1; for example, 7 photos give 5 pages, and 0
                // photos give a single map page.
                pageViews = new ArrayList<>(
                        (phototrek.getLastPhotos().size() > 4 ? 4 : phototrek.getLastPhotos().size()) +
                                1  // +1 for the map preview page
                );

                final View.OnClickListener OPEN_PHOTOWRITE_CLICK_LISTENER = new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        UiNavigator.showPhototrekDetails(phototrek, this);
                    }
                };

                for (int i = 0, count = phototrek.getLastPhotos().size(); i < count && i < 4; i++) {
                    ImageView imageView = new ImageView(context);
                    // Each photo page takes the shared double-tap listener as its touch listener,
                    // while a single click still opens the details.
                    imageView.setOnTouchListener(dubleTapListener);
                    pageViews.add(imageView);
                    imageView.setOnClickListener(OPEN_PHOTOWRITE_CLICK_LISTENER);

                    Photowrite photowrite = phototrek.getLastPhotos().get(i);
                    // Loads the photo together with the photowrite's color from getAColor.
                    AgakatUtils.loadImageWithColor(
                            context,
                            photowrite.getImage(),
                            2,
                            photowrite.getAColor(),
                            imageView
                    );
                }

                // The map page is always added last, so its index equals the number of photo
                // pages, matching the map indicator built in bindPhototrek.
                ImageView imageView = new ImageView(context);
                imageView.setOnTouchListener(dubleTapListener);
                pageViews.add(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiNavigator.showPhototrekMap(phototrek, this);
                    }
                });

                AgakatUtils.loadImage(context, phototrek.getMapPreview(), imageView);
            }

            @Override
            public final int getCount() {
                return pageViews.size();
            }

            @Override
            public final Object instantiateItem(ViewGroup container, int position) {
                // Adds the prebuilt view for this position rather than inflating a new one.
                View view = pageViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public final boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so equality identifies the page.
                return view.equals(object);
            }

            @Override
            public final void destroyItem(ViewGroup container, int position, Object object) {
                // The view is only removed from the container; it stays in pageViews and is reused
                // if the page comes back.
                container.removeView((View) object);
            }
        }
    }
}
