/*
 * Shows the sharing notifications list. Items come from DataStore's sharingFeed, and each item's
 * type code chooses one of four holder kinds; bindItemView then passes the item to that holder's
 * bindInfo. Every holder extends SharedInfoViewHolder, whose bindInfo fills the author avatar, the
 * new marker and the styled sharing sentence. Each subclass calls it first and then fills its own
 * preview and click target. View fields are filled through ButterKnife.bind in the base holder's
 * constructor, which uses the ViewBinder classes.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.SharingEventInfo;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.BaseFeedAdapter;
import com.evneza.app.agakat2.view.spans.AgakatTypefaceSpan;

import java.util.List;

public class SharingNoticeAdapter extends BaseNoticeListAdapter {

	/**
	 * The base constructor and the feed field receive the same sharingFeed list object, so changes
	 * made through this adapter, such as reload, act on the list that DataStore holds.
	 */
	public SharingNoticeAdapter(final Context context) {
		super(context, DataStore.getNotifications().sharingFeed);
		feed = DataStore.getNotifications().sharingFeed;
	}

	@Override
	public final void reload() {
		// This clears the list object that DataStore.getNotifications().sharingFeed refers to, so
		// anything else reading that list also sees it empty.
		feed.clear();
		notifyDataSetChanged();
	}

	@Override
	public final int getDataViewType(final int position) {
		// Every item in sharingFeed must be a SharingEventInfo, or this cast throws
		// ClassCastException. The adapter position is reduced by the header and footer counts.
		SharingEventInfo feedItem = (SharingEventInfo) feed.get(position - getHeaderCount() - getFooterCount());
		return feedItem.getType();
	}

	@Override
	protected final BaseFeedAdapter.BaseViewHolder createDataViewHolder(final ViewGroup parent, final int viewType) {
		BaseFeedAdapter.BaseViewHolder holder;
		// The codes come from SharingEventInfo.getType: 14 is photowrite, 15 phototrek, 16 profile
		// and 18 place. Any other code gets an empty plain View as its holder.
		switch (viewType) {
			case 14:
				holder = new SharedPhotowriteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sharing_notice_photowrite, parent, false));
				break;

			case 15:
				holder = new SharedPhototrekViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sharing_notice_phototrek, parent, false));
				break;

			case 18:
				holder = new SharedPlaceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sharing_notice_place, parent, false));
				break;

			case 16:
				holder = new SharedProfileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sharing_notice_profile, parent, false));
				break;

			default:
				holder = new BaseFeedAdapter.BaseViewHolder(new View(parent.getContext()));
				break;

		}
		return holder;
	}

	@Override
	protected final void bindItemView(final BaseFeedAdapter.BaseViewHolder holder, final int position, final int viewType) {
		final SharingEventInfo info = (SharingEventInfo) feed.get(position);
		// Types outside the four cases fall through without binding, which matches the empty
		// placeholder view that createDataViewHolder makes for them.
		switch (viewType) {
			case 14:
				((SharedPhotowriteViewHolder) holder).bindInfo(info);
				break;

			case 15:
				((SharedPhototrekViewHolder) holder).bindInfo(info);
				break;

			case 18:
				((SharedPlaceViewHolder) holder).bindInfo(info);
				break;

			case 16:
				((SharedProfileViewHolder) holder).bindInfo(info);
		}
	}

	static class SharedProfileViewHolder extends SharedInfoViewHolder {

		/**
		 * Bound to the separate shared-user avatar view, which its binder also wires to open the
		 * current user's profile.
		 */
		ImageView avatar2;

		SharedProfileViewHolder(final View itemView) {
			super(itemView, R.string.item_notice_sharing_profile);
		}

		@Override
		public void bindInfo(final SharingEventInfo info) {
			super.bindInfo(info);

			// The second avatar is loaded from the current user's image, not from anyone in the
			// event, so it is the same in every profile notice.
			AgakatUtils.loadImageWithPlaceholder(avatar2.getContext(), UserProfileManager.getCurrentUser().getImageUrl(),
					R.drawable.icon_menu_avatar, avatar2);
		}

	}

	static class SharedPlaceViewHolder extends SharedInfoViewHolder {

		View placeImageView;

		SharedPlaceViewHolder(final View itemView) {
			super(itemView, R.string.item_notice_sharing_place);
		}

		@Override
		public void bindInfo(final SharingEventInfo info) {
			super.bindInfo(info);

			final Place place = info.getEvent().getPlace();
			// When the event has no place, the listener is set to null so that a recycled row does
			// not keep a click target from a place bound earlier.
			placeImageView.setOnClickListener(place == null ? null : new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					UiNavigator.showPlaceFeed(place.getId(), true, SharedPlaceViewHolder.this);
				}
			});
		}

	}

	static class SharedPhototrekViewHolder extends SharedInfoViewHolder {

		List<ImageView> previews;
		View previewContainer;

		SharedPhototrekViewHolder(final View itemView) {
			super(itemView, R.string.item_notice_sharing_phototrek);
		}

		@Override
		public void bindInfo(final SharingEventInfo info) {
			super.bindInfo(info);

			final Phototrek phototrek = info.getEvent().getPhototrek();
			// With no phototrek, every preview is cleared and the click is removed, so a recycled
			// row shows no stale images.
			if (phototrek == null) {
				previewContainer.setOnClickListener(null);
				for (final ImageView preview : previews) {
					Glide.clear(preview);
				}
			} else {
				previewContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						UiNavigator.showPhototrekDetailsById(phototrek.getId(), SharedPhototrekViewHolder.this);
					}
				});
				// Walks every preview slot, which is four as bound. For example, with two last
				// photos, slots 0 and 1 load photos 0 and 1, and slots 2 and 3 are cleared.
				final int imageCount = previews.size();
				for (int i = 0; i < imageCount; i++) {
					if (i >= phototrek.getLastPhotos().size()) {
						//TODO find better way to hide current empty preview
						Glide.clear(previews.get(i));
					} else {
						AgakatUtils.loadImageWithColor(previews.get(i).getContext(),
								phototrek.getLastPhotos().get(i).getImage(), 0, phototrek.getLastPhotos().get(i).getAColor(), previews.get(i));
					}
				}
			}
		}
	}

	static class SharedPhotowriteViewHolder extends SharedInfoViewHolder {

		ImageView image;

		SharedPhotowriteViewHolder(final View itemView) {
			super(itemView, R.string.item_notice_sharing_photowrite);
		}

		@Override
		public void bindInfo(final SharingEventInfo info) {
			super.bindInfo(info);

			final Photowrite photowrite = info.getEvent().getPhotowrite();
			// With no photowrite, the image request is cleared and the click removed, so a
			// recycled row keeps neither from an earlier item.
			if (photowrite == null) {
				Glide.clear(image);
				image.setOnClickListener(null);
			} else {
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						UiNavigator.showPhotowrite(photowrite, SharedPhotowriteViewHolder.this);
					}
				});
				AgakatUtils.loadImageWithColor(image.getContext(), photowrite.getImage(), 1, photowrite.getAColor(), image);
				// videoIndicator comes from an optional binding and is null in layouts without the
				// video icon, hence the check.
				if (videoIndicator != null) {
					videoIndicator.setVisibility(photowrite.isVideo() ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	/**
	 * Holds the parts shared by every sharing notice row. textResId picks the sentence format for
	 * each subclass, and typefaceSpan is built once per holder and reused on each bind.
	 */
	static abstract class SharedInfoViewHolder extends BaseFeedAdapter.BaseViewHolder {
		TextView sharingText;
		ImageView avatar;
		View videoIndicator;
		View newEventIndicator;
		int textResId;
		private AgakatTypefaceSpan typefaceSpan;

		/**
		 * The span is created before binding and does not depend on the views. ButterKnife.bind
		 * fills the view fields through the ViewBinder classes, and then the light face is applied
		 * to the whole row. The regular-face span later restyles only the author name in the
		 * sentence.
		 */
		SharedInfoViewHolder(final View itemView, final int textResId) {
			super(itemView);
			final Typeface typeface = FontsManager.INSTANCE.getTypeface("roboto_regular");
			typefaceSpan = new AgakatTypefaceSpan(typeface);
			ButterKnife.bind(this, itemView);
			this.textResId = textResId;
			FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), itemView);
		}

		@Override
		public void bind(final Object data) {
			// Entry point from the base adapter: the data is cast to SharingEventInfo, so any
			// other object throws ClassCastException.
			bindInfo((SharingEventInfo) data);
		}

		public void bindInfo(final SharingEventInfo info) {
			AgakatUtils.loadImageWithPlaceholder(avatar.getContext(), info.getEvent().getAuthor().getImageUrl(),
					R.drawable.icon_menu_avatar, avatar);

			newEventIndicator.setVisibility(info.getEvent().isNew() ? View.VISIBLE : View.GONE);

			// A new listener is set on every bind, so after recycling the click follows the info
			// that is currently bound.
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					UiNavigator.showUserProfileWithRoot(info.getEvent().getAuthor(), SharedInfoViewHolder.this, false);
				}
			});

			final String authorName = info.getEvent().getAuthor().getName();
			// The format string receives the author name first and the service second. Both spans
			// cover 0 to authorName.length, so they mark the name only if the formatted text
			// starts with it. For example, a name of "Ann" gives a span over characters 0 to 3.
			final SpannableStringBuilder sb = SpannableStringBuilder.valueOf(itemView.getContext().
					getString(textResId, authorName, info.getEvent().getService()));
			sb.setSpan(new ForegroundColorSpan(itemView.getContext().getResources().getColor(R.color.colorPrimary)), 0, authorName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			sb.setSpan(typefaceSpan, 0, authorName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			sharingText.setText(sb);
		}
	}
}
