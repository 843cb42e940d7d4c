/*
 * Shows phototrek notifications from the notifications store as list rows. One kind announces a
 * photo added to a trek, one gives thanks for a trek photo, and one invites the user to join a
 * trek. bindItemView reads each PhototrekEventInfo and calls bindNotice for the shared avatar and
 * clickable text. It then sets the preview, badges and the two buttons by notice type. Button
 * clicks call the web service, change the shared event objects or the feed list, and redraw the
 * row through refreshItem, which shifts feed indexes by the header and footer counts. Holders are
 * reused, so most view state is set again on every bind.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.PhototrekEventInfo;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.PhotowriteImageView;
import com.evneza.app.agakat2.view.adapters.BaseFeedAdapter;
import com.evneza.app.agakat2.view.spans.AgakatTypefaceSpan;
import com.evneza.app.agakat2.view.spans.LinkTouchMovementMethod;
import com.evneza.app.agakat2.view.spans.TouchableSpan;
import com.evneza.app.agakat2.widget.EllipsizingTextView;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

public class PhototreksNoticesAdapter extends BaseNoticeListAdapter {

    /**
     * The base adapter and this class's feed field both take the phototreks feed from the
     * notifications store.
     */
    public PhototreksNoticesAdapter(Context context) {
        super(context, DataStore.getNotifications().phototreksFeed);
        feed = DataStore.getNotifications().phototreksFeed;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    protected final void bindItemView(BaseFeedAdapter.BaseViewHolder baseHolder, int position, int viewType) {
        // Only view type 0 is bound here. Rows of any other type keep whatever state they already
        // have.
        if (getItemViewType(position) == 0) {
            final PhototrekNoticeViewHolder holder = (PhototrekNoticeViewHolder) baseHolder;

            // Every item of this feed is treated as a PhototrekEventInfo, and any other element
            // type fails the cast.
            final PhototrekEventInfo info = (PhototrekEventInfo) feed.get(position);
            switch (info.getType()) {
                // A photo was added to a trek. The text names the photo's author and the trek.
                case 7: {
                    final Phototrek phototrek = info.getEvent().getPhototrek();
                    final Photowrite photowrite = info.getPhotowrite();
                    final Author blindAuthor = photowrite.getAuthor();
                    final Author phototrekAuthor = phototrek.getAuthor();

                    // When the current user owns the trek, the wording changes and the thank and
                    // remove controls can appear. Otherwise those controls stay hidden.
                    final boolean iAmAuthor = UserProfileManager.isCurrentUser(phototrekAuthor);
                    int textResId = R.string.notice_photowrite_in_trek;
                    if (iAmAuthor) {
                        textResId = R.string.notice_photowrite_added_to_your_trek;
                    }

                    // bindNotice hides the extra controls, so the visibility check below must come
                    // after it to show them again.
                    bindNotice(holder, textResId, blindAuthor, phototrek);

                    holder.photowritePreview.setVisibility(View.VISIBLE);
                    holder.photowritePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiNavigator.showPhotowrite(photowrite, PhototreksNoticesAdapter.this);
                        }
                    });

                    // The new-photo icon shows only while the event is marked new.
                    holder.photowriteIcon.setVisibility(info.getEvent().isNew() ? View.VISIBLE : View.GONE);

                    AgakatUtils.loadImageWithColor(context, photowrite.getImage(), 1, photowrite.getAColor(), holder.photowritePreview);
                    holder.photowriteVideoIcon.setVisibility(photowrite.isVideo() ? View.VISIBLE : View.GONE);

                    // The controls show only for the trek owner and only until thanks is sent.
                    // Once the thank click sets the flag and redraws the row, this branch hides
                    // them.
                    if (info.getEvent().isThanks() || !iAmAuthor) {
                        holder.additionControls.setVisibility(View.GONE);
                    } else {
                        holder.additionControls.setVisibility(View.VISIBLE);
                    }
                    // A recycled holder may come from an invitation row whose positive button was
                    // disabled and relabeled, so the label, the enabled state and the negative
                    // button are all reset here.
                    holder.positiveBtn.setText(R.string.notice_thank);
                    holder.positiveBtn.setEnabled(true);
                    holder.negativeBtn.setVisibility(View.VISIBLE);
                    holder.positiveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When offline, the click only shows a delayed error and changes
                            // nothing.
                            if (!ConnectionManager.isConnected()) {
                                UserNotifier.getInstance().notifyUserDelayed(
                                        R.string.places_not_found, R.string.error_title);
                            } else {
                                // The thanked flag is set and the row redrawn before the request,
                                // so the controls vanish at once. onFailure clears the flag and
                                // redraws, which brings them back. indexOf finds the notice's
                                // current index, which can differ from the position bound earlier.
                                info.getEvent().setThanks(true);
                                refreshItem(feed.indexOf(info));
                                WebServiceManager.thankPhototrek(info.getPhotowrite().getId(), info.getEvent().getPhototrek().getId(), new SimpleResponseHandler() {
                                    @Override
                                    public final void onFailure() {
                                        super.onFailure();
                                        info.getEvent().setThanks(false);
                                        refreshItem(feed.indexOf(info));
                                        Toast.makeText(context, R.string.error_title, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                    holder.negativeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removal asks for confirmation first, and the dialog listener does
                            // the work.
                            UserNotifier.getInstance().notifyUserWithButtons(
                                    R.string.remove_from_trek_message, R.string.remove_from_trek_title,
                                    R.string.remove_from_trek_button, new AgakatDialogFragment.OnClickListener() {
                                        @Override
                                        public void onButtonClick(DialogInterface dialog, String tag, int which) {
                                            if (!ConnectionManager.isConnected()) {
                                                UserNotifier.getInstance().notifyUserDelayed(
                                                        R.string.places_not_found, R.string.error_title);
                                            } else {
                                                // The notice leaves the feed before the request is
                                                // sent. On failure only a toast appears.
                                                feed.remove(info);
                                                WebServiceManager.reversePhototrek(info.getEvent().getPhototrek().getId(), info.getPhotowrite().getId(),
                                                        new SimpleResponseHandler() {
                                                            @Override
                                                            public final void onFailure() {
                                                                super.onFailure();
                                                                Toast.makeText(context, R.string.error_title, Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                );
                                            }
                                        }
                                    }
                            );
                        }
                    });
                    break;
                }
                // Thanks for a trek photo. The text names the trek's author, the new-photo icon is
                // hidden, and the extra controls stay hidden from bindNotice.
                case 13: {
                    final Phototrek phototrek = info.getEvent().getPhototrek();
                    final Photowrite photo = info.getEvent().getPhoto();
                    bindNotice(holder, R.string.notice_trek_thanks, phototrek.getAuthor(), phototrek);

                    holder.photowriteIcon.setVisibility(View.GONE);
                    holder.photowritePreview.setVisibility(View.VISIBLE);
                    // The photo is optional here. The image, the video badge and the click are set
                    // only when it is present.
                    if (photo != null) {
                        AgakatUtils.loadImageWithColor(context, photo.getImage(), 1, photo.getAColor(), holder.photowritePreview);
                        holder.photowriteVideoIcon.setVisibility(photo.isVideo() ? View.VISIBLE : View.GONE);
                        holder.photowritePreview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiNavigator.showPhotowrite(photo, PhototreksNoticesAdapter.this);
                            }
                        });
                    }
                    break;
                }
                // An invitation to a trek. The text names the event's author and the preview opens
                // the trek. The controls are always shown, with labels chosen by the invitation
                // state.
                case 8: {
                    final Phototrek phototrek = info.getPhototrek();
                    final Author author = info.getEvent().getAuthor();
                    bindNotice(holder, R.string.notice_trek_invitation, author, phototrek);

                    holder.photowriteIcon.setVisibility(View.GONE);
                    holder.photowriteVideoIcon.setVisibility(View.GONE);
                    holder.photowritePreview.setVisibility(View.VISIBLE);
                    holder.photowritePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiNavigator.showPhototrekDetails(phototrek, PhototreksNoticesAdapter.this);
                        }
                    });

                    AgakatUtils.loadImageWithColor(context, phototrek.getImage(), 1, phototrek.getAColor(), holder.photowritePreview);
                    holder.additionControls.setVisibility(View.VISIBLE);
                    // Accepted or declined invitations show a disabled label and hide the negative
                    // button as INVISIBLE, which keeps its space in the layout. Any other state
                    // offers accept and decline.
                    switch (info.getState()) {
                        case PhototrekEventInfo.PHOTOTREK_I_ACCEPTED:
                            holder.positiveBtn.setEnabled(false);
                            holder.positiveBtn.setText(R.string.invitation_accepted);
                            holder.negativeBtn.setVisibility(View.INVISIBLE);
                            break;
                        case PhototrekEventInfo.PHOTOTREK_I_DECLINED:
                            holder.positiveBtn.setEnabled(false);
                            holder.positiveBtn.setText(R.string.invitation_declined);
                            holder.negativeBtn.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            holder.positiveBtn.setEnabled(true);
                            holder.positiveBtn.setText(R.string.invitation_accept);
                            holder.negativeBtn.setVisibility(View.VISIBLE);
                            break;
                    }
                    holder.positiveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps act only while the state is still invited, so a finished
                            // invitation ignores them. The state changes only in onSuccess, after
                            // the server accepts, and the redraw then shows the accepted label.
                            if (info.getState() == PhototrekEventInfo.PHOTOTREK_I_INVITED) {
                                WebServiceManager.acceptPhototrek(phototrek.getId(), true, new SimpleResponseHandler() {
                                    @Override
                                    public final void onSuccess() {
                                        info.setState(PhototrekEventInfo.PHOTOTREK_I_ACCEPTED);
                                        UserNotifier.getInstance().notifyInfoByResource(
                                                R.string.coauthor_now_message, R.string.coauthor_now_title, 1);
                                        refreshItem(feed.indexOf(info));
                                        super.onSuccess();
                                    }
                                });
                            }
                        }
                    });
                    holder.negativeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining needs confirmation. The state becomes declined, and the
                            // row redraws, only after the server call succeeds.
                            if (info.getState() == PhototrekEventInfo.PHOTOTREK_I_INVITED) {
                                UserNotifier.getInstance().notifyUserWithButtons(
                                        R.string.decline_invitation_message, R.string.decline_invitation_title,
                                        R.string.remove_from_trek_button, new AgakatDialogFragment.OnClickListener() {
                                            @Override
                                            public void onButtonClick(DialogInterface dialog, String tag, int which) {
                                                WebServiceManager.acceptPhototrek(phototrek.getId(), false, new SimpleResponseHandler() {
                                                    @Override
                                                    public final void onSuccess() {
                                                        info.setState(PhototrekEventInfo.PHOTOTREK_I_DECLINED);
                                                        refreshItem(feed.indexOf(info));
                                                        super.onSuccess();
                                                    }
                                                });
                                            }
                                        }
                                );
                            }
                        }
                    });
                    AgakatUtils.loadImageWithPlaceholder(context, author.getImageUrl(), R.drawable.default_avatar_big, holder.avatar);

                    break;
                }
                // Other notice types leave the holder as the previous bind left it.
                default:
                    break;
            }
        }
    }

    /**
     * Sets what every notice shares: the avatar, whose click opens the author's profile, and the
     * notice text. The text comes from textResId formatted with the author's name and the trek
     * title, in that order. Both name and title get a clickable span and a regular typeface.
     */
    private void bindNotice(PhototrekNoticeViewHolder holder, int textResId, final Author author, final Phototrek phototrek) {
        String avatarUrl = author.getImageUrl();
        AgakatUtils.loadImageWithPlaceholder(context, avatarUrl, R.drawable.default_avatar_big, holder.avatar);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiNavigator.showUserProfile(author, PhototreksNoticesAdapter.this);
            }
        });

        String title = phototrek.getTitle();
        String text = context.getResources().getString(textResId, author.getName(), title);
        SpannableStringBuilder noticeBuilder = SpannableStringBuilder.valueOf(text);

        // set typeface to fonts and add clicking to links
        int authorLength = author.getName().length();
        // The author span starts at index 0 and spans the name's length, so the formatted text
        // must begin with the name. For example, the name Ann gives a span from 0 to 3.
        noticeBuilder.setSpan(new TouchableSpan(context, false) {
            @Override
            public void onClick(View widget) {
                UiNavigator.showUserProfileById(author.getId(), PhototreksNoticesAdapter.this);
            }
        }, 0, authorLength, 0);
        noticeBuilder.setSpan(new AgakatTypefaceSpan(FontsManager.INSTANCE.getTypeface("roboto_regular")), 0, authorLength, 0);

        // The trek span is measured from the end, so the formatted text must end with the title.
        // For example, "Ann added a photo to Alps" has length 25 and the title Alps has length 4,
        // so the span runs from 21 to 25.
        int phototrekStart = text.length() - title.length();
        int phototrekEnd = text.length();
        noticeBuilder.setSpan(new TouchableSpan(context, false) {
            @Override
            public void onClick(View widget) {
                UiNavigator.showPhototrekDetailsById(phototrek.getId(), PhototreksNoticesAdapter.this);
            }
        }, phototrekStart, phototrekEnd, 0);
        noticeBuilder.setSpan(new AgakatTypefaceSpan(FontsManager.INSTANCE.getTypeface("roboto_regular")), phototrekStart, phototrekEnd, 0);
        holder.noticeText.setText(noticeBuilder);

        // The touchable spans receive clicks only through this movement method.
        holder.noticeText.setMovementMethod(new LinkTouchMovementMethod());

        // hide additional controls
        holder.additionControls.setVisibility(View.GONE);
    }

    @Override
    protected final BaseFeedAdapter.BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent to get layout params but is not attached, because
        // the list attaches it itself.
        return new PhototrekNoticeViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_notice_phototrek, parent, false)
        );
    }

    /**
     * The fields are package-private so that the ViewBinder can assign and clear them.
     */
    static class PhototrekNoticeViewHolder extends BaseFeedAdapter.BaseViewHolder {
        ImageView avatar;

        EllipsizingTextView noticeText;

        ImageView photowriteIcon;

        PhotowriteImageView photowritePreview;

        View photowriteVideoIcon;

        View additionControls;

        TextView positiveBtn;

        TextView negativeBtn;

        PhototrekNoticeViewHolder(View itemView) {
            super(itemView);
            // Views are bound before the light font is applied across the whole row.
            ButterKnife.bind(this, itemView);
            FontsManager.INSTANCE.applyLightFont(itemView);
        }
    }

    @Override
    public final void reload() {
        // The feed is emptied first and then reloaded.
        feed.clear();
        feed.reload();
    }

    /**
     * Redraws the row of the feed item at this data position.
     */
    private void refreshItem(int dataPosition) {
        // Turns a feed index into an adapter position by adding both the header and footer counts.
        // For example, index 2 with one header and one footer redraws position 4.
        notifyItemChanged(dataPosition + getHeaderCount() + getFooterCount());
    }

}
