/*
 * Binds an author's profile into a feed header holder built around a two-page ViewPager. The first
 * page shows the avatar, photo count, name, live place, completion bar and follow button; the
 * second shows the birthday, about text, gender and social links. The constructor creates
 * ProfileHeaderPagerAdapter first, because that adapter's constructor inflates both pages and
 * assigns most of the holder's view fields; only then does it call bindProfile, which fills every
 * view from the author and wires click navigation. Follow and unfollow go through the static
 * toggleSubscription, which changes counters and DataStore at once and rolls them back if the web
 * request fails. A ToggleSubscriptionListener rebinds the holder after each of those changes, and
 * profile-update notifications rebind the header when it shows the current user.
 */
package com.evneza.app.agakat2.fragments.feeds.headers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.BluredImageLoader;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.adapters.BaseFeedAdapter;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.evneza.app.dsglib.receiver.HttpResponseHandler;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class ProfileHeaderHolder extends BaseFeedAdapter.BaseViewHolder implements NotificationListener {

    /**
     * The profile being shown. The follow callbacks and profile-update notifications replace it
     * before each rebind.
     */
    private Author author;

    /**
     * Views of the second pager page, assigned by ProfileHeaderPagerAdapter rather than by this
     * class's constructor.
     */
    private TextView aboutText;
    private View vkButton;
    private View facebookButton;
    private ImageView genderIcon;

    /**
     * Views of the first pager page, also assigned in ProfileHeaderPagerAdapter's constructor;
     * birthdayText belongs to the second page.
     */
    private View photosArea;
    private TextView photoCount;
    private ImageView avatar;
    private ImageView settingsButton;
    private View progressContainer;
    private View progressBar;
    private TextView progressText;
    private TextView nameText;
    private TextView liveplaceText;
    private TextView followButton;
    private TextView birthdayText;

    /**
     * Blurred copy of the avatar behind the header; it is hidden when the author has the default
     * avatar.
     */
    private final ImageView backgroundImage;

    /**
     * Counter areas found directly in the holder's own view during the constructor. Java lets them
     * be final, unlike the pager-page views, which the inner adapter assigns.
     */
    private final View treksArea;
    private final TextView treksCount;
    private final View placesArea;
    private final TextView placesCount;
    private final View followingArea;
    private final TextView followingCount;
    private final TextView genderLabel;
    private final View followersArea;
    private final TextView followersCount;

    /**
     * The author is stored before the pager adapter is created, because the adapter reads it to
     * decide the follow button's visibility. bindProfile runs last because it needs the views the
     * adapter assigns.
     */
    public ProfileHeaderHolder(View view, final Author author) {
        super(view);
        this.author = author;
        backgroundImage = (ImageView) view.findViewById(R.id.blured_background);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.profile_header_pager);
        pager.setAdapter(new ProfileHeaderPagerAdapter(view.getContext()));

        // One indicator dot per pager page, in page order, matching the adapter's two pages.
        final ImageView dots[] = new ImageView[]{
                (ImageView) view.findViewById(R.id.switcher_dot_firts),
                (ImageView) view.findViewById(R.id.switcher_dot_second)
        };

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            // Marks only the dot whose index equals the selected page. For example, position 1
            // gives the second dot the selected drawable and the first the unselected one.
            @Override
            public void onPageSelected(final int position) {
                int length = dots.length;
                for (int i = 0; i < length; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(view.getContext(),
                            position == i ? R.drawable.dot_selected : R.drawable.dot_unselected));
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });

        placesArea = view.findViewById(R.id.user_places_area);
        placesCount = (TextView) view.findViewById(R.id.user_places_count);
        treksArea = view.findViewById(R.id.user_treks_area);
        treksCount = (TextView) view.findViewById(R.id.user_treks_count);
        followingArea = view.findViewById(R.id.user_following_area);
        followingCount = (TextView) view.findViewById(R.id.user_following_count);
        genderLabel = (TextView) view.findViewById(R.id.prefer_gender_label);
        followersArea = view.findViewById(R.id.user_followers_area);
        followersCount = (TextView) view.findViewById(R.id.user_followers_count);
        bindProfile(this, this.author);
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), view.findViewById(R.id.info_info_panel));
    }

    /**
     * Fills every header view from author and attaches navigation listeners; a null author leaves
     * the views untouched. It can run repeatedly on the same holder, so each visibility is set in
     * both branches rather than left to its previous state. Hidden fields come from
     * author.getPrivacy(): a listed field shows a placeholder unless the author is the current
     * user.
     */
    private void bindProfile(final ProfileHeaderHolder holder, final Author author) {
        if (author != null) {
            holder.photosArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Navigation happens only when the author has at least one photo. The current
                    // user's feed is opened by the fixed own-feed id; anyone else's is opened by
                    // their author id.
                    if (author.getCounter().getPhoto() > 0) {
                        UiNavigator.showPhotowriteFeedById(UserProfileManager.isCurrentUser(author) ? "own_photowrites_feed" : author.getId(),
                                this);
                    }
                }
            });
            // The current user sees the published-photo count, while other authors show the
            // general photo counter.
            holder.photoCount.setText(String.valueOf(UserProfileManager.isCurrentUser(author) ? author.getCounter().getPublishedPhotos() : author
                    .getCounter().getPhoto()));

            final String imageUrl = author.getImageUrl();
            // A non-default avatar is loaded with a placeholder and also drawn blurred into the
            // background, keyed by author id. A default avatar hides the background instead.
            if (AgakatUtils.isNotDefaultAvatar(imageUrl)) {
                AgakatUtils.loadImageWithPlaceholder(itemView.getContext(), imageUrl, R.drawable.default_avatar_big, holder.avatar);
                holder.backgroundImage.setVisibility(View.VISIBLE);
                new BluredImageLoader().load(author.getImageUrl(), holder.backgroundImage, author.getId());
            } else {
                holder.backgroundImage.setVisibility(View.GONE);
            }

            // The same button serves two roles: a settings icon that opens profile editing for the
            // current user, and a more icon that opens the private dialog for others.
            holder.settingsButton.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),
                    UserProfileManager.isCurrentUser(author) ? R.drawable.ic_profile_settings : R.drawable.ic_profile_more));

            holder.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (UserProfileManager.isCurrentUser(author)) {
                        UiNavigator.showEditUserProfile(this);
                    } else {
                        UiNavigator.showPrivateDialog(author, this);
                    }
                }
            });

            // The completion bar is shown only on the user's own profile while completion is below
            // 100 percent.
            if (UserProfileManager.isCurrentUser(author) && UserProfileManager.getProfileCompletionPercent() < 100) {
                holder.progressContainer.setVisibility(View.VISIBLE);
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.progressBar.getLayoutParams();
                // The bar width scales the container's layout-params width by the percentage using
                // integer division; a 400 px container at 65 percent gives 260 px.
                params.width = (holder.progressContainer.getLayoutParams().width * UserProfileManager.getProfileCompletionPercent()) / 100;
                holder.progressBar.setLayoutParams(params);
                holder.progressText.setText(holder.progressText.getContext().getString(R.string.profile_completion, UserProfileManager.getProfileCompletionPercent()));
            } else {
                holder.progressContainer.setVisibility(View.GONE);
            }

            // Privacy hides the name only from other viewers; the owner sees their own name
            // regardless.
            final boolean nameHidden = author.getPrivacy().contains("name") && !UserProfileManager.isCurrentUser(author);
            if (nameHidden) {
                holder.nameText.setText(itemView.getContext().getString(R.string.profile_name_hidden));
            } else {
                holder.nameText.setText(AgakatUtils.getAuthorName(author));
            }

            // The live-place line appears when there is a value or when the field is marked
            // private; the owner sees the real value even if it is private. With neither, the line
            // becomes INVISIBLE and keeps its space.
            if (!author.getLiveplace().isEmpty() || author.getPrivacy().contains("liveplace")) {
                final String livePlace = author.getPrivacy().contains("liveplace") && !UserProfileManager.isCurrentUser(author) ? itemView.getContext()
                        .getString(R.string.profile_liveplace_hidden) : author.getLiveplace();
                holder.liveplaceText.setText(livePlace);
                holder.liveplaceText.setVisibility(View.VISIBLE);
            } else {
                holder.liveplaceText.setVisibility(View.INVISIBLE);
            }

            // The button's look and label follow the author's current follow flag, so a rebind
            // after toggleSubscription updates them.
            final boolean followHim = author.isFollowHim();
            holder.followButton.setBackgroundResource(followHim ? R.drawable.btn_unfollow_bg : R.drawable.btn_follow_bg);
            holder.followButton.setText(itemView.getContext().getString(followHim ? R.string.unfollow : R.string.follow));

            String birthdayString;
            // Privacy hides the birthday from others. An empty birthday string is shown as it is,
            // with no age computed.
            if (author.getPrivacy().contains("birthday") && !UserProfileManager.isCurrentUser(author)) {
                birthdayString = itemView.getContext().getString(R.string.birthday_hidden);
            } else {
                birthdayString = author.getBirthday();
                if (!"".equals(birthdayString)) {
                    final Calendar birthDate = Calendar.getInstance();
                    // parseDottedDate's result is multiplied by 1000 to get milliseconds, so it is
                    // treated as seconds; formatRelativeDate below is given seconds again.
                    birthDate.setTimeInMillis(AgakatUtils.parseDottedDate(birthdayString) * 1000L);
                    final Calendar currentDate = Calendar.getInstance();
                    // Age in full years: one less if this year's birthday has not come yet
                    int age = currentDate.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
                    // Born on day 200 of 1990 and viewed on day 150 of 2020, the year difference
                    // is 30, then 29 because 200 - 150 > 0.
                    if (birthDate.get(Calendar.DAY_OF_YEAR) - currentDate.get(Calendar.DAY_OF_YEAR) > 0) {
                        age--;
                    }
                    // The quantity string picks its plural form by age and receives the age and
                    // the formatted birth date as format arguments.
                    birthdayString = itemView.getResources().getQuantityString(R.plurals.years_old, age, age, AgakatUtils.formatRelativeDate(birthDate.getTimeInMillis() / 1000, true));
                }
            }
            holder.birthdayText.setText(birthdayString);

            if (author.getPrivacy().contains("about") && !UserProfileManager.isCurrentUser(author)) {
                holder.aboutText.setText(itemView.getContext().getString(R.string.about_empty));
            } else {
                holder.aboutText.setText(author.getAbout());
            }

            // Both social buttons are reset to GONE first, so a rebind leaves no button from an
            // earlier bind that the current links no longer show.
            vkButton.setVisibility(View.GONE);
            facebookButton.setVisibility(View.GONE);
            // Social links are skipped entirely when the last name is private. The loop reads the
            // author field, which each caller of bindProfile sets to the same author before
            // binding.
            if (!this.author.getPrivacy().contains("user_lastname")) {
                // Only the vkontakte and facebook ids show a button, and other ids are ignored. A
                // later entry with the same id replaces the earlier link.
                for (final Author.Social social : this.author.getSocial()) {
                    if ("vkontakte".equals(social.getSocialId())) {
                        vkButton.setVisibility(View.VISIBLE);
                        vkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                UiNavigator.showLink(social.getProfileUrl(), this);
                            }
                        });
                    } else if ("facebook".equals(social.getSocialId())) {
                        facebookButton.setVisibility(View.VISIBLE);
                        facebookButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                UiNavigator.showLink(social.getProfileUrl(), this);
                            }
                        });
                    }
                }
            }

            // The gender icon shows the hidden icon to others when gender is private, no icon for
            // gender 0, male for 1 and female for any other value.
            genderIcon.setVisibility(View.VISIBLE);
            if (author.getPrivacy().contains("gender") && !UserProfileManager.isCurrentUser(author)) {
                genderIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_gender_hidden));
            } else if (author.getGender() == 0) {
                genderIcon.setVisibility(View.GONE);
            } else {
                genderIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), author.getGender() == 1 ? R.drawable.ic_gender_male
                        : R.drawable.ic_gender_female));
            }

            // Places open only when the place count is above zero, with bookmarked places added on
            // the user's own profile; for other authors, bookmarks count as 0.
            placesArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final int numberOfAllPlaces = author.getCounter().getPlaces();
                    final int numberOfBookmarkedPlaces = UserProfileManager.isCurrentUser(author) ? author.getCounter().getPlacesSubscribed() : 0;
                    if (numberOfAllPlaces + numberOfBookmarkedPlaces > 0) {
                        UiNavigator.showUserPlaces(author, this);
                    }
                }
            });
            placesCount.setText(String.valueOf(author.getCounter().getPlaces()));

            // Each remaining counter area navigates only when its count is above zero, and its
            // text shows that raw count.
            treksArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final int numberOfAllPhototreks = author.getCounter().getPhototreks();
                    if (numberOfAllPhototreks > 0) {
                        UiNavigator.showUserPhototreks(author, this);
                    }
                }
            });
            treksCount.setText(String.valueOf(author.getCounter().getPhototreks()));

            followingArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (author.getCounter().getFollowing() > 0) {
                        UiNavigator.showPhotowritersList(author, this);
                    }
                }
            });
            followingCount.setText(String.valueOf(author.getCounter().getFollowing()));
            // The preference label uses the female text only for gender 2; every other value,
            // including 0, gets the male text.
            genderLabel.setText(author.getGender() == 2 ? R.string.prefer_gender_female : R.string.prefer_gender_male);

            followersArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (author.getCounter().getFollowers() > 0) {
                        UiNavigator.showSubscribersList(author, this);
                    }
                }
            });
            followersCount.setText(String.valueOf(author.getCounter().getFollowers()));
        }
    }

    /**
     * Follows or unfollows author with an optimistic update. The follow flag, the author's
     * follower count, the current user's following count and their photowriters feed change at
     * once, and the listener is told. The web request then runs, and its failure handler undoes
     * the same changes. Unfollowing first asks for confirmation, following a blacklisted author
     * only shows a message, and a null author does nothing.
     */
    public static void toggleSubscription(final Author author, final ToggleSubscriptionListener listener) {
        if (author != null) {
            if (author.isFollowHim()) {
                UserNotifier.getInstance().notifyUserWithConfirm(R.string.unfollow_confirm, R.string.unfollow_confirm_button, new AgakatDialogFragment.OnClickListener() {
                    @Override
                    public void onButtonClick(final DialogInterface dialog, final String className, final int whichButton) {
                        // Counters are updated right away and restored if the request fails
                        author.setFollowHim(false);
                        author.getCounter().setFollowers(author.getCounter().getFollowers() - 1);

                        final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
                        if (currentUser != null) {
                            currentUser.getCounter().setFollowing(currentUser.getCounter().getFollowing() - 1);
                            DataStore.getUserPhotowritersFeed(currentUser.getId()).remove(author);
                        }
                        DataStore.putAuthor(author);
                        DataStore.putAuthor(currentUser);

                        // onFollowed is called after the local change in both directions;
                        // onUnfollowed is what signals a rollback.
                        if (listener != null) {
                            listener.onFollowed(author);
                        }

                        WebServiceManager.unsubscribeUser(author.getId(), new HttpResponseHandler() {
                            @Override
                            public void onFailure() {
                                // The rollback restores the unfollow: the flag goes back on, both
                                // counters go back up by one and the author is appended to the end
                                // of the feed.
                                author.setFollowHim(true);
                                author.getCounter().setFollowers(author.getCounter().getFollowers() + 1);

                                final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
                                if (currentUser != null) {
                                    currentUser.getCounter().setFollowing(currentUser.getCounter().getFollowing() + 1);
                                    DataStore.getUserPhotowritersFeed(currentUser.getId()).addLast(author);
                                }

                                if (listener != null) {
                                    listener.onUnfollowed(author);
                                }

                                Log.error("AgakatApp", "[ProfileViewFragment] Failed to remove user from photowriters list! " + error.getMessage());
                                // The error dialog appears from the timer's onFinish, about 250 ms
                                // after the failure; onTick has no work.
                                new CountDownTimer(250L, 250L) {
                                    @Override
                                    public void onTick(final long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        UserNotifier.getInstance().notifyUserOnDismiss(R.string.action_failed,
                                                R.string.error_title, (DialogInterface.OnDismissListener) null);
                                    }
                                }.start();
                            }
                        });

                    }
                });
            } else {
                // A blacklisted author is not followed: only an info message is shown and no
                // counters change.
                if (author.isInMyBlacklist()) {
                    UserNotifier.getInstance().notifyUserInfoWithTitle(R.string.follow_failed, 0);
                } else {
                    // Counters are updated right away and restored if the request fails
                    author.setFollowHim(true);
                    author.getCounter().setFollowers(author.getCounter().getFollowers() + 1);
                    final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
                    if (currentUser != null) {
                        currentUser.getCounter().setFollowing(currentUser.getCounter().getFollowing() + 1);
                        DataStore.getUserPhotowritersFeed(currentUser.getId()).addLast(author);
                    }
                    DataStore.putAuthor(author);
                    DataStore.putAuthor(UserProfileManager.getCurrentUser());

                    if (listener != null) {
                        listener.onFollowed(author);
                    }
                    WebServiceManager.subscribeUser(author.getId(), new SimpleResponseHandler() {
                        @Override
                        public void onFailure() {
                            // A failed follow is reversed: the flag goes off, both counters go
                            // back down by one and the author is removed from the feed. The
                            // listener is then told and an error dialog is shown without delay.
                            author.setFollowHim(false);
                            author.getCounter().setFollowers(author.getCounter().getFollowers() - 1);

                            final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
                            if (currentUser != null) {
                                currentUser.getCounter().setFollowing(currentUser.getCounter().getFollowing() - 1);
                                DataStore.getUserPhotowritersFeed(currentUser.getId()).remove(author);
                            }

                            if (listener != null) {
                                listener.onUnfollowed(author);
                            }
                            Log.error("AgakatApp", "[ProfileViewFragment] Failed to add user to photowriters list! " + error.getMessage());
                            UserNotifier.getInstance().notifyUserOnDismiss(R.string.action_failed,
                                    R.string.error_title, (DialogInterface.OnDismissListener) null);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only profile-update notifications cause a rebind, and only on the current user's own header.
     * The author is swapped for UserProfileManager's current user object before binding.
     */
    @Override
    public final void onNotification(final Notification notification) {
        if ("ntf_user_profile_updated".equals(notification.name)) {
            if (UserProfileManager.isCurrentUser(author)) {
                author = UserProfileManager.getCurrentUser();
                bindProfile(this, author);
            }
        }
    }

    /**
     * Two-page adapter whose pages are inflated once in its constructor and kept in pages. As an
     * inner class it also assigns the holder's view fields and wires the follow button, so it must
     * exist before bindProfile runs.
     */
    private class ProfileHeaderPagerAdapter extends PagerAdapter {

        private final ArrayList<View> pages = new ArrayList<View>();

        public ProfileHeaderPagerAdapter(final Context context) {

            View view1 = LayoutInflater.from(context).inflate(R.layout.header_profile_page_main, null);
            photosArea = view1.findViewById(R.id.user_photos_area);
            photoCount = (TextView) view1.findViewById(R.id.user_photos_count);
            avatar = (ImageView) view1.findViewById(R.id.user_logo);
            settingsButton = (ImageView) view1.findViewById(R.id.profile_setup_button);
            progressContainer = view1.findViewById(R.id.profile_stats_section);
            progressBar = view1.findViewById(R.id.profile_progress_bar);
            progressText = (TextView) view1.findViewById(R.id.profile_progress_text);
            nameText = (TextView) view1.findViewById(R.id.first_name);
            liveplaceText = (TextView) view1.findViewById(R.id.liveplace);
            followButton = (TextView) view1.findViewById(R.id.signfor_button);

            // On the user's own profile the follow button is INVISIBLE and keeps its space; author
            // must already be set when this runs.
            followButton.setVisibility(UserProfileManager.isCurrentUser(author) ? View.INVISIBLE : View.VISIBLE);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Both callbacks store the author and rebind, so the button text and counters
                    // follow the local change and its rollback after a failed request.
                    toggleSubscription(author, new ToggleSubscriptionListener() {
                        @Override
                        public void onFollowed(final Author updatedAuthor) {
                            author = updatedAuthor;
                            bindProfile(ProfileHeaderHolder.this, updatedAuthor);
                        }

                        @Override
                        public void onUnfollowed(final Author updatedAuthor) {
                            onFollowed(updatedAuthor);
                        }
                    });
                }
            });

            // Regular Roboto is set on the photos area and the follow button after the light face
            // is applied to the whole page, so regular is the last face set for those views.
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view1);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), photosArea);
            followButton.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));

            pages.add(view1);

            View view2 = LayoutInflater.from(context).inflate(R.layout.header_profile_page_info, null);
            birthdayText = (TextView) view2.findViewById(R.id.profile_date_of_birth);
            aboutText = (TextView) view2.findViewById(R.id.profile_about);
            vkButton = view2.findViewById(R.id.vk_button);
            facebookButton = view2.findViewById(R.id.facebook_button);
            genderIcon = (ImageView) view2.findViewById(R.id.gender_icon);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view2);
            aboutText.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
            pages.add(view2);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Returns the pre-inflated page for the position after adding it to the pager; the same
         * View object serves as the page key that isViewFromObject checks.
         */
        @Override
        public Object instantiateItem(final ViewGroup collection, final int position) {
            final View view = pages.get(position);
            collection.addView(view);
            return view;
        }

        /**
         * Only detaches the view. The page stays in pages and is added back on the next
         * instantiateItem for that position.
         */
        @Override
        public void destroyItem(final ViewGroup collection, final int position, final Object view) {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view.equals(object);
        }
    }

    /**
     * Base class with empty callbacks, so callers override only the events they need.
     */
    public static class ToggleSubscriptionListener {
        public void onFollowed(final Author author) {
        }

        public void onUnfollowed(final Author author) {
        }
    }

    /**
     * Opens the profile URL of the social entry it was built with; FacebookProfileLinkListener
     * below does the same for its own entry.
     */
    static final class VkProfileLinkListener implements View.OnClickListener {

        VkProfileLinkListener(final ProfileHeaderHolder holder, final Author.Social social) {
            this.holder = holder;
            this.social = social;
        }

        @Override
        public void onClick(final View view) {
            UiNavigator.showLink(social.getProfileUrl(), this);
        }

        final ProfileHeaderHolder holder;
        final Author.Social social;
    }

    static final class FacebookProfileLinkListener implements View.OnClickListener {

        FacebookProfileLinkListener(final ProfileHeaderHolder holder, final Author.Social social) {
            this.holder = holder;
            this.social = social;
        }

        @Override
        public void onClick(final View view) {
            UiNavigator.showLink(social.getProfileUrl(), this);
        }

        final ProfileHeaderHolder holder;
        final Author.Social social;
    }
}
