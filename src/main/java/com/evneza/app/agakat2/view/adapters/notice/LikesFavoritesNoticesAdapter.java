/*
 * Shows a feed of like or favourite notifications as rows, one per event group, each with the
 * avatars of the users involved and the item or comment they acted on. The caller supplies the
 * feed, the avatar limit and a variant number. The variant decides the action icon, and also
 * whether a show-more view is built, in the row holder's constructor. bindItemView hands each
 * group's events to the row's avatar list adapter, then fills the info block by group type. Types
 * 1, 10, 3 and 11 show a photowrite or phototrek; type 12 shows a liked comment.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.data.model.v3.PhotoItemEventGroup;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.notifications.LikesFavoritesFeed;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.view.adapters.HorizontalNoticesAvatarListAdapter;
import com.evneza.app.agakat2.widget.ShowMoreListView;

/**
 * Adapter for NotificationsFeed related to likes / favourites
 * In other words: list of notifications about people who LIKED / FAVOURITED my PhotoItem
 * Example: several users liked your picture
 * <p/>
 * Simply it represents the list where there are actions what happened with your photoitem
 * You will see who did it and with what picture
 */
public class LikesFavoritesNoticesAdapter extends BaseNoticeListAdapter {

    private final Context context3;
    /**
     * Passed to each row holder's avatar list adapter when the row is created.
     */
    private final int maxAvatars;
    private final int variant;

    /**
     * @param context    to provide access to resources
     * @param feed       via this parameter adapter has access to raw data
     * @param maxAvatars passed on to the avatar list adapter
     * @param variant    picks the action icon (one for 0, 2 and 4, another for the rest);
     *                   1 and 3 show no "show all" button after the avatars
     */

    public LikesFavoritesNoticesAdapter(Context context, LikesFavoritesFeed feed, int maxAvatars, int variant) {
        super(context, feed);
        this.maxAvatars = maxAvatars;
        // The inherited feed must point at the same feed given to the superclass, because
        // getDataCount and bindItemView read it.
        this.feed = feed;
        this.context3 = context;
        this.variant = variant;
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so they shift whenever rows before them change.
        return position;
    }

    @Override
    protected final BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new ActionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notice_likes, parent, false), maxAvatars, variant);
    }

    /* BaseNoticeListAdapter */

    @Override
    public final void reload() {
        // Requests the feed again, then redraws at once from its current contents.
        feed.performRequest();
        notifyDataSetChanged();
    }

    @Override
    protected final void bindItemView(BaseViewHolder holder, int position, int viewType) {
        switch (getItemViewType(position)) {
            case 0:
                // Only view type 0 rows are filled; other types are left untouched.
                final PhotoItemEventGroup group = (PhotoItemEventGroup) feed.get(position);
                final ActionViewHolder vh = (ActionViewHolder) holder;
                // Each holder creates its own HorizontalNoticesAvatarListAdapter in its
                // constructor, so this cast finds that adapter and reuses it for the new group.
                final HorizontalNoticesAvatarListAdapter avatarListAdapter = (HorizontalNoticesAvatarListAdapter) vh.avatarList.getAdapter();
                avatarListAdapter.events = group.getEvents();
                // The avatar adapter is told through its own observable that its events changed,
                // so the avatar list redraws with this group's users.
                avatarListAdapter.observable.notifyChanged();
                vh.actionImage.setImageResource((variant == 0 || variant == 2 || variant == 4) ? R.drawable.notice_action_like : R.drawable.notice_action_favourite);
                // Variants 1 and 3 build no show-more view in the holder, so getShowMoreView would
                // have nothing to search there; this check keeps those variants away from it.
                if (variant != 1 && variant != 3) {
                    View.OnClickListener showAllListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A photowrite id is used before a phototrek id. If the group has
                            // neither, the tap does nothing.
                            String photoItemId = null;
                            if (group.getPhotowrite() != null) {
                                photoItemId = group.getPhotowrite().getId();
                            } else if (group.getPhototrek() != null) {
                                photoItemId = group.getPhototrek().getId();
                            }
                            if (photoItemId != null) {
                                UiNavigator.showLikersFavouritersFeed(photoItemId, group.getType(), this);
                            }
                        }
                    };
                    vh.avatarList.getShowMoreView().findViewById(R.id.show_more).setOnClickListener(showAllListener);
                }
                // The last row hides its divider. With 4 rows, only position 3 hides it.
                vh.divider.setVisibility(position == feed.size() - 1 ? View.GONE : View.VISIBLE);
                // Types 1, 10, 3 and 11 describe a photowrite or phototrek, and type 12 a comment.
                // For any other type, the info block views keep whatever they showed before.
                if (group.getType() == 1
                        || group.getType() == 10
                        || group.getType() == 3
                        || group.getType() == 11) {
                    final Photowrite photowrite = group.getPhotowrite();
                    final Phototrek phototrek = group.getPhototrek();
                    SpannableStringBuilder description;
                    // A phototrek is preferred over a photowrite when both are present.
                    if (phototrek != null) {
                        vh.titleView.setVisibility(View.VISIBLE);
                        vh.titleView.setText(phototrek.getTitle());
                        description = SpannableStringBuilder.valueOf(phototrek.getDescription());
                        vh.descriptionView.setText(AgakatUtils.stripUrlSpans(context3, description));
                        vh.infoBlock.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiNavigator.showPhototrekDetails(phototrek, this);
                            }
                        });
                        if (phototrek.getImage() != null) {
                            AgakatUtils.loadImageWithColor(context3, phototrek.getImage(), 0,
                                    phototrek.getAColor(), vh.previewImage);
                        } else {
                            // A resource id of 0 clears the preview, so a recycled row does not
                            // keep the previous item's image when this item has none.
                            vh.previewImage.setImageResource(0);
                        }
                    } else if (photowrite != null) {
                        vh.titleView.setVisibility(View.GONE);
                        description = SpannableStringBuilder.valueOf(photowrite.getCompatDescription());
                        vh.descriptionView.setText(AgakatUtils.stripUrlSpans(context3, description));
                        vh.infoBlock.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiNavigator.showPhotowrite(photowrite, this);
                            }
                        });
                        if (photowrite.getImage() != null) {
                            AgakatUtils.loadImageWithColor(context3, photowrite.getImage(), 0,
                                    photowrite.getAColor(), vh.previewImage);
                        } else {
                            vh.previewImage.setImageResource(0);
                        }
                    }
                    // The image block must be made visible again here, because type 12 rows hide
                    // it and the holders are recycled.
                    vh.imageBlock.setVisibility(View.VISIBLE);
                    // The video icon shows only for a photowrite that is a video; a phototrek row
                    // always hides it.
                    vh.photowriteIcon.setVisibility((photowrite != null && photowrite.isVideo()) ? View.VISIBLE : View.GONE);
                } else if (group.getType() == 12) {

                    final Comment comment = group.getComment();
                    vh.infoBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The commented object type string chooses where a tap goes:
                            // "photowrite" opens details by id, and "phototrek" opens comments by
                            // id. Any other value does nothing.
                            if ("photowrite".equals(comment.getCommentedObjectType())) {
                                UiNavigator.showPhotowriteDetailsById(comment.getCommentedObjectId(), this);
                            } else if ("phototrek".equals(comment.getCommentedObjectType())) {
                                UiNavigator.showPhototrekCommentsById(comment.getCommentedObjectId(), this);
                            }
                        }
                    });
                    // Type 12 rows show a fixed title and the liked comment's text instead of an
                    // item's title and description.
                    vh.titleView.setVisibility(View.VISIBLE);
                    vh.titleView.setText(R.string.liked_your_comment);
                    SpannableStringBuilder commentText = SpannableStringBuilder.valueOf(comment.getText());
                    vh.descriptionView.setText(AgakatUtils.stripUrlSpans(context3, commentText));
                    vh.imageBlock.setVisibility(View.GONE);
                }
                break;
        }
    }

    /* ViewHolders */

    /*package*/
    static class ActionViewHolder extends BaseViewHolder {
        /*package*/ View infoBlock;
        /*package*/ View imageBlock;
        /*package*/ ImageView previewImage;
        /*package*/ View photowriteIcon;
        /*package*/ TextView titleView;
        /*package*/ TextView descriptionView;
        /*package*/ ImageView actionImage;
        /*package*/ ShowMoreListView avatarList;
        /*package*/ View divider;

        int variant;

        /**
         * The views are bound first, because the show-more view, the adapter and the fonts below
         * all act on bound fields.
         */
        ActionViewHolder(final View itemView, int maxAvatars, int variant) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            final Context context = itemView.getContext();

            this.variant = variant;
            // Variants 1 and 3 get a null show-more view. Every other variant inflates its own,
            // with no parent, and bindItemView later attaches the show-all listener to it.
            final View showMoreView = (variant == 1 || variant == 3) ? null : LayoutInflater.from(context).inflate(R.layout.item_notice_show_more, null);
            avatarList.setShowMoreView(showMoreView);
            // maxAvatars goes to this row's own avatar adapter, whose events bindItemView replaces
            // on every bind.
            avatarList.setAdapter(new HorizontalNoticesAvatarListAdapter(context, maxAvatars));
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), itemView);
            // The regular face is applied after the light face on the whole item, so the title is
            // the view that ends with the regular face.
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), titleView);
        }
    }

}
