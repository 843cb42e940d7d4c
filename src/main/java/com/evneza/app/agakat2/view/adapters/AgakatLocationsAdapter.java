/*
 * Binds a feed of place previews to list rows. Each row shows the place name, a new-photo counter,
 * distance, direction icon and map image, up to four photo previews, the author, a strip of
 * visitors and a subscribe button. bindItemView reads an item from the feed, adjusts the place
 * model, hands it to the holder's bindPreview and flashes an indicator for places whose ids are in
 * the feed's placeIds. Listeners created on each bind open screens through UiNavigator, and
 * subscribing flips the model flag and sends it to the server.
 */
package com.evneza.app.agakat2.view.adapters;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.AgakatLocationsFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.PlacePreview;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.PhotowriteImageView;
import com.evneza.app.agakat2.view.RatioFrameLayout;
import com.evneza.app.agakat2.view.UsersListPreview;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер списка мест
 */
public class AgakatLocationsAdapter extends BaseFeedAdapter {

    /**
     * Assigned by the members injector during construction, so it is not private; bindItemView
     * reads its base URL for the fallback map image.
     */
    RuntimeConfigManager runtimeConfig;

    private AgakatLocationsFeed feed;

    public AgakatLocationsAdapter(Context context, AgakatLocationsFeed feed) {
        super(context, feed);

        // Injection runs after the base constructor, so runtimeConfig is null until this line.
        AgakatApp.getComponent().inject(this);

        this.feed = feed;
    }

    /**
     * layoutType is ignored; every row inflates the same layout.
     */
    @Override
    protected final BaseViewHolder createDataViewHolder(ViewGroup parent, final int layoutType) {
        return new LocationsViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.content_frame_lp, parent, false));
    }

    /**
     * Changes the Place model before binding, so the changes stay in the feed. The new-photo count
     * is zeroed when the feed's author isn't the current user, and a default image URL is replaced
     * by a map picture under the configured base URL. Both happen before bindPreview, which reads
     * them.
     */
    @Override
    protected final void bindItemView(final BaseViewHolder vh, int dataPosition, int position) {
        final LocationsViewHolder viewHolder = (LocationsViewHolder) vh;
        final PlacePreview placePreview = feed.itemAt(dataPosition);
        final Place place = placePreview.getPlace();
        if (!UserProfileManager.isCurrentUser(feed.author))
            place.getCount().setNewPhotos(0);
        if (!AgakatUtils.isNotDefaultAvatar(place.getImageUrl()))
            place.setImageUrl(runtimeConfig.config.agakatUrlSt1 + "img/v3/img_map_preview-place.jpg");

        viewHolder.bindPreview(placePreview);

        // если место новое, то мигаем его картинкой
        boolean isNew = place != null && feed.placeIds.contains(place.getId());
        // The indicator shows fully, stays for 3 s, then fades over 2 s. The id leaves placeIds
        // only when the fade completes, so a canceled fade flashes again on the next bind.
        if (isNew) {
            // Starts fully visible on each bind of a new place, because a recycled row may hold an
            // indicator that faded earlier.
            viewHolder.newPlaceIndicator.setAlpha(1f);
            viewHolder.newPlaceIndicator.animate()
                    .alpha(0f)
                    .setStartDelay(3000)
                    .setDuration(2000)
                    .setListener(new Animator.AnimatorListener() {
                        // Set by onAnimationCancel so that the onAnimationEnd a canceled animation
                        // also receives leaves the id in placeIds.
                        boolean canceled = false;

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!canceled) {
                                viewHolder.newPlaceIndicator.setAlpha(0f);
                                if (place != null)
                                    feed.placeIds.remove(place.getId());
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            canceled = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
        }
    }

    @Override
    public final int getDataCount() {
        return feed.size();
    }

    /**
     * Its view fields and the three preview lists are set by the generated view binder during
     * ButterKnife.bind; the lists declared here are replaced at that point.
     */
    static class LocationsViewHolder extends BaseViewHolder {
        View newPlaceIndicator;
        TextView caption;
        TextView newPhotosCounter;
        ImageView mapPreview;
        TextView distance;
        ImageView locationDirection;
        View placePreviewBlock;
        View showAllPhotowrites;
        TextView photowritesCounter;
        ImageView authorAvatar;
        TextView authorUsername;
        UsersListPreview photowritersList;
        View subscribeButton;

        List<PhotowriteImageView> previews = new ArrayList<>(4);

        List<RatioFrameLayout> previewContainers = new ArrayList<>(4);

        List<View> previewVideoIcons = new ArrayList<>(4);

        /**
         * Lets the base holder bind a PlacePreview without knowing its type; any other object
         * fails the cast.
         */
        @Override
        public final void bind(Object o) {
            bindPreview((PlacePreview) o);
        }

        LocationsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The light typeface goes to the whole item view first and the regular one to the
            // listed views afterwards, so the listed views end up regular; the second call must
            // stay after the first.
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), itemView);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"),
                    caption, distance, photowritesCounter, authorUsername, subscribeButton);
        }

        /**
         * Sets every view in both branches of each condition, because holders are recycled and
         * state left over from a previous place would otherwise show.
         */
        public final void bindPreview(final PlacePreview placePreview) {
            final Place place = placePreview.getPlace();

            caption.setText(placePreview.getPlace().getName());

            int newPhotos = place.getCount().getNewPhotos();
            // A zero count hides the badge; any other count is formatted with 99 passed to
            // formatCount.
            if (newPhotos == 0)
                newPhotosCounter.setVisibility(View.GONE);
            else {
                newPhotosCounter.setText(AgakatUtils.formatCount(newPhotos, 99, false));
                newPhotosCounter.setVisibility(View.VISIBLE);
            }

            mapPreview.setOnClickListener(new OnLocationClickListener(placePreview));
            distance.setText(distance.getContext().getString(R.string.place_distance, AgakatUtils.formatDistance(place.getDistance())));
            locationDirection.setImageResource(AgakatUtils.getWindIcon(placePreview.getPlace().getDirection()));
            Glide.with(mapPreview.getContext()).load(place.getImageUrl()).into(mapPreview);

            // One listener opens the place feed from both the show-all block and the whole row.
            GotoPlaceFeedClick click = new GotoPlaceFeedClick(place);

            final List<Photowrite> photowrites = placePreview.getPhotoData().getPhotowrites();
            int photowritesSize = photowrites.size();
            // With no photowrites the whole preview block is hidden and the per-slot loop is
            // skipped.
            if (photowritesSize == 0)
                placePreviewBlock.setVisibility(View.GONE);
            else {
                placePreviewBlock.setVisibility(View.VISIBLE);
                int imageSize = 0;
                float ratio = 1f;
                // The cell ratio and image size depend on the photowrite count. One photowrite
                // gives 4.1071 and size 2, two give 2.0357 and three give 1.3393, both with size
                // 1, and four or more keep ratio 1 and size 0.
                switch (photowritesSize) {
                    case 1:  ratio = 4.1071f; imageSize = 2; break;
                    case 2:  ratio = 2.0357f; imageSize = 1; break;
                    case 3:  ratio = 1.3393f; imageSize = 1; break;
                }
                // Walks the four slots; slot i shows photowrite i or is hidden. With two
                // photowrites, slots 0 and 1 are filled and slots 2 and 3 hidden; with six, only
                // the first four are shown.
                for (int i = 0, c = previews.size(); i < c; ++i) {
                    if (i < photowritesSize) {
                        final Photowrite photowrite = photowrites.get(i);
                        previewContainers.get(i).setVisibility(View.VISIBLE);
                        previewContainers.get(i).setRatio(ratio);
                        previews.get(i).setProportion(ratio);
                        // On tap, this preview's photowrites are passed to the place's feed from
                        // DataStore through prependAll, and showPhotowriteInFeed then opens the
                        // tapped one with that feed.
                        previews.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhotowriteFeed photowritesFeed = DataStore.getPlacePhotowriteFeed(place.getId());
                                photowritesFeed.prependAll(photowrites);
                                UiNavigator.showPhotowriteInFeed(photowrite, photowritesFeed, this);
                            }
                        });
                        AgakatUtils.loadImageWithColor(previews.get(i).getContext(), photowrite.getImage(), imageSize, photowrite.getAColor(), previews.get(i));
                        // Set on every filled slot so a recycled cell doesn't keep a video badge
                        // from an earlier place.
                        previewVideoIcons.get(i).setVisibility(photowrite.isVideo() ? View.VISIBLE : View.GONE);
                    } else {
                        previewContainers.get(i).setVisibility(View.GONE);
                    }
                }

                int allPhotos = placePreview.getPlace().getCount().getAllPhotos();
                // The show-all block appears only when the place has more photos than there are
                // slots. For example, 10 photos show it with the text 10, while exactly 4 hide it.
                if (allPhotos > previews.size()) {
                    showAllPhotowrites.setVisibility(View.VISIBLE);
                    showAllPhotowrites.setOnClickListener(click);
                    photowritesCounter.setText(String.valueOf(allPhotos));
                    // показываем все фотки, очищаем последний видео индикатор
                    previewVideoIcons.get(previewVideoIcons.size() - 1).setVisibility(View.GONE);
                } else {
                    showAllPhotowrites.setVisibility(View.GONE);
                }
            }

            final Author author = place.getAuthor();
            // With no author, the avatar, name and both listeners are reset, so a recycled row
            // neither shows the previous author nor opens that author's profile.
            if (author == null) {
                authorAvatar.setImageResource(R.drawable.avatar_placeholder);
                authorUsername.setText("");
                authorAvatar.setOnClickListener(null);
                authorUsername.setOnClickListener(null);
            } else {
                OnAuthorClickListener authorClick = new OnAuthorClickListener(author);
                AgakatUtils.loadImageWithPlaceholder(authorAvatar.getContext(), author.getImageUrl(), R.drawable.avatar_placeholder, authorAvatar);
                authorUsername.setText(author.getName());
                authorAvatar.setOnClickListener(authorClick);
                authorUsername.setOnClickListener(authorClick);
            }

            // A null whoWas list leaves the visitor strip empty. The show-all listener is replaced
            // on each bind so it opens this place's visitors.
            photowritersList.setUsers(place.getWhoWas());
            photowritersList.setShowAllClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiNavigator.showPlaceVisitors(place.getId(), this);
                }
            });

            // The button is hidden for the user's own place and for places already subscribed.
            if (UserProfileManager.isCurrentUser(place.getAuthor()) || place.isSubscribed())
                subscribeButton.setVisibility(View.GONE);
            else {
                subscribeButton.setVisibility(View.VISIBLE);
                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline, only a delayed notice is shown and the model stays unchanged.
                        if (!ConnectionManager.isConnected())
                            UserNotifier.getInstance().notifyUserDelayed(R.string.places_not_found, R.string.error_title);
                        else {
                            // The flag is flipped before the request so the call sends the new
                            // state; the button hides at once, without waiting for the response.
                            place.setIsSubscribed(!place.isSubscribed());
                            WebServiceManager.setPlaceSubscription(place.getId(), place.isSubscribed(), new SimpleResponseHandler());
                            subscribeButton.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Tapping anywhere else on the row opens the place feed.
            itemView.setOnClickListener(click);
        }
    }

    /**
     * Clears the place's new-photo count in the model before opening the map; the badge keeps its
     * text until the row is bound again. fromList is always true.
     */
    private static class OnLocationClickListener implements View.OnClickListener {

        private final boolean fromList;
        private final PlacePreview placePreview;

        public OnLocationClickListener(PlacePreview placePreview) {
            this.placePreview = placePreview;
            this.fromList = true;
        }

        @Override
        public void onClick(View v) {
            placePreview.getPlace().getCount().setNewPhotos(0);
            UiNavigator.showPlaceMap(placePreview.getPlace(), fromList, this);
        }
    }

    /**
     * Opens the place feed by id; fromList is always true.
     */
    private static class GotoPlaceFeedClick implements View.OnClickListener {
        private final Place place;
        private final boolean fromList;

        public GotoPlaceFeedClick(Place place) {
            this.place = place;
            this.fromList = true;
        }

        @Override
        public void onClick(View v) {
            UiNavigator.showPlaceFeed(place.getId(), fromList, this);
        }
    }

    private static class OnAuthorClickListener implements View.OnClickListener {
        private final Author author;

        OnAuthorClickListener(Author author) {
            this.author = author;
        }

        @Override
        public void onClick(View v) {
            UiNavigator.showUserProfileWithRoot(author, this, false);
        }
    }
}
