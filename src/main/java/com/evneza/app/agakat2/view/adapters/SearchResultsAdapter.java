/*
 * Shows a search feed as a list whose rows come in five kinds: photowrites, phototreks, users,
 * places, and a fifth kind that is either a location preview or a place with its author, depending
 * on the feed's type string. BaseFeedAdapter drives it through getDataCount, getDataViewType,
 * createDataViewHolder and bindItemView. The numeric code from SearchFeed.typeCode picks the
 * holder class when rows are created and the cast when they are bound, so both switches must stay
 * in step. Each holder binds its views with ButterKnife and sets fonts once, then on every bind
 * fills text, images and a row click action.
 */
package com.evneza.app.agakat2.view.adapters;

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
import com.evneza.app.agakat2.data.SearchFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.PlacePreview;
import com.evneza.app.agakat2.data.model.v3.SearchItem;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.PhotowriteClickListener;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.UiNavigator;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends BaseFeedAdapter {

    /**
     * Filled by the Dagger injection in the constructor, so it cannot be private. bindItemView
     * reads its URL base for places that have no image of their own.
     */
    RuntimeConfigManager runtimeConfigManager;

    /**
     * Same object that is handed to super, kept typed as SearchFeed so this class can read its
     * items and its type string.
     */
    private final SearchFeed feed;

    public SearchResultsAdapter(Context context, SearchFeed data) {
        super(context, data);

        // Injection runs inside the constructor, before any row can be bound, so
        // runtimeConfigManager is set by the time bindItemView reads it.
        AgakatApp.getComponent().inject(this);

        this.feed = data;
    }

    @Override
    public final int getDataCount() {
        // A null feed counts as zero rows rather than failing.
        return feed == null ? 0 : feed.size();
    }

    private SearchItem getItem(int position) {
        // Returns null for a null or empty feed; otherwise position must be a valid index into
        // feed.
        return feed == null || feed.isEmpty() ? null : feed.get(position);
    }

    @Override
    public final int getDataViewType(int position) {
        // Converts the adapter position to a feed index by subtracting the header and footer
        // counts; with one header and no footer, position 3 reads item 2. The item's type is then
        // mapped to the code used by the two switches below.
        return SearchFeed.typeCode(getItem(position - getHeaderCount() - getFooterCount()).getType());
    }

    @Override
    protected final BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Each layout is inflated with attachToRoot false, so it gets the parent's layout params
        // without being added to parent here.
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 1:
                return new PhotowriteViewHolder(inflater.inflate(R.layout.list_item_photowrite_lp, parent, false));

            case 2:
                return new PhototrekViewHolder(inflater.inflate(R.layout.list_item_phototrek_lp, parent, false));

            case 3:
                return new UserViewHolder(inflater.inflate(R.layout.list_item_author_lp, parent, false));

            case 4:
                return new PlaceViewHolder(inflater.inflate(R.layout.list_item_place_lp, parent, false));

            case 5:
                // feed.type decides which holder backs code 5. bindItemView repeats the same
                // check, so the two must stay identical or its cast fails.
                if ("places_users".equals(feed.type)) {
                    return new AgakatLocationsAdapter.LocationsViewHolder(inflater.inflate(R.layout.content_frame_lp, parent, false));
                } else {
                    return new UsersPlaceViewHolder(inflater.inflate(R.layout.list_item_place_with_author_lp, parent, false));
                }

            default:
                // Unknown codes get an empty View, so an unexpected item type shows as a blank row
                // instead of throwing. bindItemView has no case for it and only touches the
                // divider.
                return new BaseViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    protected final void bindItemView(BaseViewHolder holder, int position, int viewType) {
        // Each cast relies on createDataViewHolder having built the holder for the same viewType,
        // and on getScheme returning the model that matches that type code.
        switch (viewType) {
            case 1:
                PhotowriteViewHolder photowriteHolder = (PhotowriteViewHolder) holder;
                photowriteHolder.bindPhotowrite((Photowrite) getItem(position).getScheme());
                break;

            case 2:
                PhototrekViewHolder phototrekHolder = (PhototrekViewHolder) holder;
                phototrekHolder.bindPhototrek((Phototrek) getItem(position).getScheme());
                break;

            case 3:
                UserViewHolder userHolder = (UserViewHolder) holder;
                userHolder.bindAuthor((Author) getItem(position).getScheme());
                break;

            case 4:
                PlaceViewHolder placeViewHolder = (PlaceViewHolder) holder;
                placeViewHolder.bindPlace((Place) getItem(position).getScheme());
                break;

            case 5:
                if ("places_users".equals(feed.type)) {
                    AgakatLocationsAdapter.LocationsViewHolder locationsViewHolder = (AgakatLocationsAdapter.LocationsViewHolder) holder;

                    // For places_users feeds, the place and the item's photos are packed into a
                    // new PlacePreview, which is what LocationsViewHolder binds.
                    final PlacePreview preview = new PlacePreview();
                    preview.setPlace((Place) getItem(position).getScheme());
                    preview.setPhotoData(getItem(position).getPhotos());

                    locationsViewHolder.bindPreview(preview);

                } else {
                    UsersPlaceViewHolder userPlaceViewHolder = (UsersPlaceViewHolder) holder;

                    final Place place = (Place) getItem(position).getScheme();
                    // Fall back to the generic map preview image
                    if (!AgakatUtils.isNotDefaultAvatar(place.getImageUrl())) {
                        // setImageUrl changes the Place returned by getScheme, so the fallback URL
                        // is already on that object when bindPlace loads its map preview.
                        place.setImageUrl(runtimeConfigManager.config.agakatUrlSt1 + "img/v2/img_map_preview-place.jpg");
                    }

                    userPlaceViewHolder.bindPlace(place);
                }
                break;
        }

        // Hide the divider above the first item
        final View divider = holder.itemView.findViewById(R.id.item_list_divider);
        // Layouts without this id return null and are skipped, as is the blank default row.
        if (divider != null) {
            // INVISIBLE keeps the divider's space, so the first row keeps the same height as the
            // others. The VISIBLE branch is needed because a holder that showed position 0 can be
            // reused for a later row.
            divider.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Row for one photowrite: its image, a video mark, the author, title, distance and time, with
     * a PhotowriteClickListener on the whole row.
     */
    static class PhotowriteViewHolder extends BaseViewHolder<Photowrite> {

        ImageView image;
        View videoIcon;
        ImageView authorAvatar;
        TextView authorUsername;
        TextView title;
        TextView distanceFromYou;
        TextView distance;
        TextView timestamp;

        PhotowriteViewHolder(View view) {
            super(view);
            // ButterKnife.bind fills the view fields, so the font calls below must come after it.
            ButterKnife.bind(this, view);

            // The light face is applied to the whole row first; the two calls after it override it
            // on distance and authorUsername, so this order must stay.
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);

            distance.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
            authorUsername.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
        }

        @Override
        public final void bind(Photowrite photowrite) {
            bindPhotowrite(photowrite);
        }

        public final void bindPhotowrite(final Photowrite photowrite) {
            AgakatUtils.loadImageWithColor(
                    image.getContext(),
                    photowrite.getImage(),
                    0,
                    photowrite.getAColor(),
                    image
            );

            // Both visibilities are set on every bind because holders are reused and may still
            // carry the previous row's state.
            videoIcon.setVisibility(photowrite.isVideo() ? View.VISIBLE : View.GONE);

            AgakatUtils.loadImageWithPlaceholder(
                    authorAvatar.getContext(),
                    photowrite.getAuthor().getImageUrl(),
                    R.drawable.ic_photowrite_placeholder_author,
                    authorAvatar
            );

            authorUsername.setText(photowrite.getAuthor().getName());

            title.setText(photowrite.getCompatTitle());

            // Only an accurate location shows a number, with the full label and the formatted
            // distance. Otherwise the short label is shown and the number view is hidden.
            if (photowrite.isAccurate()) {
                distanceFromYou.setText(R.string.distance_label_full);
                distance.setText(AgakatUtils.formatDistance(photowrite.getDistance()));
                distance.setVisibility(View.VISIBLE);

            } else {
                distanceFromYou.setText(R.string.distance_label_lite);
                distance.setVisibility(View.GONE);
            }

            timestamp.setText(AgakatUtils.formatDateWithTime(photowrite.getTimeStamp(), false));

            // A new listener is set on each bind and replaces the previous one, so a reused row
            // never acts on the old photowrite.
            itemView.setOnClickListener(new PhotowriteClickListener(photowrite, null));
        }
    }

    static class PhototrekViewHolder extends BaseViewHolder<Phototrek> {

        /**
         * Replaced in the constructor by the binder's list of five preview ImageViews; this empty
         * list is only its value before binding.
         */
        List<ImageView> previews = new ArrayList<>(5);
        ImageView authorAvatar;
        TextView authorUsername;
        TextView title;

        PhototrekViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);

            authorUsername.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
        }

        @Override
        public final void bind(Phototrek phototrek) {
            bindPhototrek(phototrek);
        }

        public final void bindPhototrek(final Phototrek phototrek) {
            final int size = previews.size();
            // Fills slot i with the i-th latest photo while photos remain, and clears the other
            // slots. With 3 photos, slots 0 to 2 load and slots 3 and 4 are cleared; photos past
            // the fifth are not shown.
            for (int i = 0; i < size; i++) {
                final ImageView view = previews.get(i);
                if (i < phototrek.getLastPhotos().size()) {
                    AgakatUtils.loadImageWithColor(
                            view.getContext(),
                            phototrek.getLastPhotos().get(i).getImage(),
                            0,
                            phototrek.getLastPhotos().get(i).getAColor(),
                            view
                    );

                } else {
                    // Glide.clear stops any pending load into the slot and drops its image, so a
                    // reused row shows no picture from the previous phototrek.
                    Glide.clear(view);
                }
            }

            AgakatUtils.loadImageWithPlaceholder(
                    authorAvatar.getContext(),
                    phototrek.getAuthor().getImageUrl(),
                    R.drawable.ic_photowrite_placeholder_author,
                    authorAvatar
            );

            authorUsername.setText(phototrek.getAuthor().getName());

            title.setText(phototrek.getTitle());

            // The listener captures this bind's phototrek, so it is replaced on every bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiNavigator.showPhototrekDetails(phototrek, this);
                }
            });
        }
    }

    static class UserViewHolder extends BaseViewHolder<Author> {

        ImageView avatar;
        TextView username;
        TextView fullname;
        TextView liveplace;
        View distanceContainer;
        TextView distance;
        TextView distanceTimestamp;

        UserViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);

            distance.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
            username.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
        }

        @Override
        public final void bind(Author author) {
            bindAuthor(author);
        }

        public final void bindAuthor(final Author author) {
            AgakatUtils.loadImageWithPlaceholder(
                    avatar.getContext(),
                    author.getImageUrl(),
                    R.drawable.ic_avatar_placeholder,
                    avatar
            );

            username.setText(author.getName());

            fullname.setText(AgakatUtils.getAuthorName(author));

            // Liveplace is shown only when set and not marked private
            liveplace.setVisibility(author.getLiveplace().isEmpty() || author.getPrivacy().contains("liveplace") ? View.GONE : View.VISIBLE);
            liveplace.setText(author.getLiveplace());

            // A location date of 0 means there is no known location, so the whole distance block
            // is hidden. Any other value shows the block with the computed distance and that date.
            if (author.getLocationDate() == 0) {
                distanceContainer.setVisibility(View.GONE);

            } else {
                distanceContainer.setVisibility(View.VISIBLE);

                // Measures from the device's last known location to the author's location and
                // keeps the distance field of the result, truncated to int, so 1534.8 becomes 1534
                // before formatting.
                int direction = (int) AgakatUtils.calculateDirection(GeoLocationHandler.getLastLocation(), author.getLocation()).distance;

                distance.setText(AgakatUtils.formatDistance(direction));
                distanceTimestamp.setText(AgakatUtils.formatDateWithTime(author.getLocationDate(), false));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiNavigator.showUserProfile(author, this);
                }
            });
        }
    }

    static class PlaceViewHolder extends BaseViewHolder<Place> {

        TextView placeName;
        TextView placeDistance;

        PlaceViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);

            // The regular face overrides the light one on both text views and leaves the light
            // face on the rest of the row.
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), placeDistance, placeName);
        }

        @Override
        public final void bind(Place place) {
            bindPlace(place);
        }

        public final void bindPlace(final Place place) {
            placeName.setText(place.getName());

            placeDistance.setText(AgakatUtils.formatDistance(place.getDistance()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiNavigator.showAroundPlaceFeed(place, this);
                }
            });
        }
    }

    static class UsersPlaceViewHolder extends BaseViewHolder<Place> {

        ImageView placeMapPreview;
        TextView placeName;
        TextView placeDistance;
        ImageView authorAvatar;
        TextView authorUsername;

        UsersPlaceViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), placeDistance, authorUsername);
        }

        @Override
        public final void bind(Place place) {
            bindPlace(place);
        }

        public final void bindPlace(final Place place) {
            placeName.setText(place.getName());

            placeDistance.setText(AgakatUtils.formatDistance(place.getDistance()));

            // With no author, every author view is reset, listeners included, so a reused row
            // neither shows nor reacts for the previous author.
            if (place.getAuthor() == null) {
                authorUsername.setText("");
                authorUsername.setOnClickListener(null);
                authorAvatar.setImageResource(R.drawable.ic_photowrite_placeholder_author);
                authorAvatar.setOnClickListener(null);

            } else {
                // One listener serves both the name and the avatar, so both call
                // UiNavigator.showUserProfileWithRoot for the place's author.
                final View.OnClickListener authorClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiNavigator.showUserProfileWithRoot(place.getAuthor(), this, false);
                    }
                };

                authorUsername.setText(place.getAuthor().getName());
                authorUsername.setOnClickListener(authorClickListener);

                AgakatUtils.loadImageWithPlaceholder(
                        authorAvatar.getContext(),
                        place.getAuthor().getImageUrl(),
                        R.drawable.ic_photowrite_placeholder_author,
                        authorAvatar
                );
                authorAvatar.setOnClickListener(authorClickListener);
            }

            // Loads the map preview through Glide with a cross-fade and the place placeholder
            // drawable; in search results the URL may be the fallback set in bindItemView.
            AgakatUtils.loadImageWithCrossFade(
                    Glide.with(placeMapPreview.getContext()),
                    place.getImageUrl(),
                    placeMapPreview.getContext().getResources().getDrawable(R.drawable.ic_place_placeholder),
                    placeMapPreview
            );

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiNavigator.showPlaceFeed(place.getId(), true, this);
                }
            });
        }
    }
}
