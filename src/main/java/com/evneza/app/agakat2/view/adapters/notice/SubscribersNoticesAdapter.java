/*
 * Shows the new-subscribers list. Items come from DataStore's subscribersFeed, and each row is an
 * item_subscriber view whose subviews ViewHolder looks up once by id. bindItemView fills a row
 * from the NotifyAuthorEvent at its position. It sets a follow button whose icon follows the
 * author state that the toggle reports back, a row click that opens the author's profile, a new
 * marker, and a divider shown for every item but the last. reload clears the shared list itself.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.NotifyAuthorEvent;
import com.evneza.app.agakat2.fragments.feeds.headers.ProfileHeaderHolder;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.view.adapters.BaseFeedAdapter;

public class SubscribersNoticesAdapter extends BaseNoticeListAdapter {

	public SubscribersNoticesAdapter(final Context context) {
		super(context, DataStore.getNotifications().subscribersFeed);
		feed = DataStore.getNotifications().subscribersFeed;
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	protected final BaseFeedAdapter.BaseViewHolder createDataViewHolder(final ViewGroup parent, final int viewType) {
		final View view = LayoutInflater.from(context).inflate(R.layout.item_subscriber, parent, false);
		return new ViewHolder(view);
	}

	@Override
	protected final void bindItemView(final BaseFeedAdapter.BaseViewHolder holder, final int position, final int viewType) {
		// Only rows of view type 0 are filled; other holders keep the views as inflated.
		if (getItemViewType(position) == 0) {
			// The feed is indexed by position as given, and the item must be a NotifyAuthorEvent,
			// or the cast throws.
			final NotifyAuthorEvent event = (NotifyAuthorEvent) feed.get(position);
			final ViewHolder viewHolder = (ViewHolder) holder;
			final String imageUrl = event.getAuthor().getImageUrl();

			AgakatUtils.loadImageWithPlaceholder(context, imageUrl, R.drawable.icon_subscribers_placeholder, viewHolder.authorAvatar);

			viewHolder.userName.setText(event.getAuthor().getName());
			viewHolder.firstName.setText(event.getAuthor().getFirstname());
			viewHolder.lastName.setText(event.getAuthor().getLastname());

			viewHolder.subscribeButton.setImageResource(event.getAuthor().isFollowHim() ? R.drawable.ic_user_following : R.drawable.ic_user_follow);

			viewHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// The callback writes the author returned by the toggle back into the event,
					// so later binds and profile clicks see the new follow state. The icon is then
					// recomputed from that author.
					ProfileHeaderHolder.toggleSubscription(event.getAuthor(), new ProfileHeaderHolder.ToggleSubscriptionListener() {
						@Override
						public void onFollowed(final Author author) {
							event.setAuthor(author);
							viewHolder.subscribeButton.setImageResource(event.getAuthor().isFollowHim() ?
									R.drawable.ic_user_following :
									R.drawable.ic_user_follow);
						}
					});
				}
			});

			viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					UiNavigator.showUserProfile(event.getAuthor(), SubscribersNoticesAdapter.this);
				}
			});

			viewHolder.newIndicator.setVisibility(event.isNew() ? View.VISIBLE : View.GONE);
			// For example, with 5 data items, positions 0 to 3 show the divider and position 4
			// hides it.
			viewHolder.divider.setVisibility(position != getDataCount() - 1 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public final void reload() {
		// This clears the list object held by DataStore, not a separate copy, and then redraws the
		// list.
		feed.clear();
		notifyDataSetChanged();
	}

	/**
	 * Views are looked up once per holder here, and the same holder is reused for every row it is
	 * recycled into.
	 */
	private static class ViewHolder extends BaseFeedAdapter.BaseViewHolder {

		View rootView;
		View divider;
		ImageView authorAvatar;
		ImageView newIndicator;
		TextView userName;
		TextView firstName;
		TextView lastName;
		ImageButton subscribeButton;

		public ViewHolder(final View view) {
			super(view);
			rootView = view;
			divider = view.findViewById(R.id.bottom_line);
			authorAvatar = (ImageView) view.findViewById(R.id.item_subscribers_author_avatar);
			newIndicator = (ImageView) view.findViewById(R.id.item_new_subscriber);
			userName = (TextView) view.findViewById(R.id.item_subscribers_user_name);
			firstName = (TextView) view.findViewById(R.id.item_subscribers_first_name);
			lastName = (TextView) view.findViewById(R.id.item_subscribers_last_name);
			subscribeButton = (ImageButton) view.findViewById(R.id.item_subscribers_follow_unfollow_button);

			// If applyTypeface on the row also reaches userName, the order matters: the regular
			// face is applied after the light one, so it is the one that stays on userName.
			FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);
			FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), userName);
		}
	}
}
