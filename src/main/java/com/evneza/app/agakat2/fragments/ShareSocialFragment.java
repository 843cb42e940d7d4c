/*
 * Builds a screen that shares one object, or the app itself, through a list of social targets.
 * Each factory method stores a type string and the model object in the arguments. onCreate reads
 * them back and fills the shared ShareInfo with the title, texts, URLs and image for that type.
 * onCreateView inflates the layout once, loads the preview image from shareInfo.imageUrl and adds
 * one row per target to a LinearLayout. A row click hands shareInfo, the row's type code and its
 * label to SocialHelper.share, so onCreate must have filled shareInfo before any row can be used.
 */
package com.evneza.app.agakat2.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.utils.social.SocialHelper;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ShareSocialFragment extends AgakatBaseFragment {

    /**
     * Read from the arguments in onCreate, then used by onCreateView to pick the mail or SMS row
     * and by the row click handler to accept or reject the share. It stays null when the fragment
     * has no arguments.
     */
    private String shareType;
    /**
     * Created with the fragment and filled in place by onCreate. onCreateView reads only imageUrl
     * from it, and row clicks pass the whole object on. Fields that a branch of onCreate does not
     * set keep whatever ShareInfo gives them by default.
     */
    SocialHelper.ShareInfo shareInfo = new SocialHelper.ShareInfo();

    /**
     * Set by AgakatApp.getComponent().inject(this) at the start of onCreate. In this class it is
     * read only by the share_application branch, which takes the base URL of the share image from
     * it.
     */
    @Inject
    RuntimeConfigManager runtimeConfig;

    /**
     * This adapter is never attached to a list view. onCreateView calls getView once for each
     * position and adds the returned rows itself, so the items array is fixed from construction
     * onward.
     */
    class SocialNetsAdapter extends BaseAdapter implements ListAdapter {
        private final Context context;
        private final NetsListData [] items;

        /**
         * The varargs array is stored as given. onCreateView passes a new array made by
         * list.toArray, so nothing else holds a reference to it.
         */
        public SocialNetsAdapter(Context context, NetsListData ... items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The drawable resource id doubles as the item id. Ids stay distinct only while no two
            // entries use the same icon, and in the list built by onCreateView every entry has its
            // own drawable.
            return items[position].iconRes;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // onCreateView always passes a null convertView and a null parent, so each call
            // inflates a new row.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.share_social_net_item, parent, false);
            }

            final NetsListData item = items[position];

            ImageView icon = (ImageView) convertView.findViewById(R.id.social_icon);
            TextView label = (TextView) convertView.findViewById(R.id.social_text);

            icon.setImageDrawable(ContextCompat.getDrawable(context, item.iconRes));
            label.setText(item.label);

            // The listener captures this row's item. It reads shareType and shareInfo when the row
            // is clicked, not when the row is built, so it sees the values that onCreate set.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final SocialHelper.ShareInfo info = shareInfo;
                    if (info == null) {
                        throw new AssertionError("ShareInfo is null");
                    }
                    // All five types produced by the factory methods lead to the same SocialHelper
                    // call. Any other value throws AssertionError when the row is clicked.
                    switch (shareType) {
                        case "share_user":
                        case "share_application":
                        case "share_place":
                        case "share_phototrek":
                        case "share_photowrite":
                            SocialHelper.getInstance(getActivity()).share(shareInfo, item.type, item.label);
                            break;

                        default:
                            throw new AssertionError("Unknown object for share");
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the inflated view so that later onCreateView calls return it instead of inflating
     * again.
     */
    private View rootView;

    /**
     * Every factory follows the same pattern. It clears the arguments with resetArguments, then
     * sets a new Bundle with "share_type_key" and, when the type has a model, the model stored as
     * Serializable under a type-specific key. onCreate reads the model back from the same key.
     */
    public static ShareSocialFragment newPlaceInstance(Place lbs) {
        Log.info("AgakatApp", "Share social fragment newInstance()");
        ShareSocialFragment fragment = new ShareSocialFragment();
        fragment.resetArguments();
        Bundle bundle = new Bundle();
        bundle.putString("share_type_key", "share_place");
        bundle.putSerializable("agakat_location_key", lbs);
        fragment.setArguments(bundle);
        fragment.setFabHidden(true);
        return fragment;
    }

    public static ShareSocialFragment newPhotowriteInstance(Photowrite photowrite) {
        Log.info("AgakatApp", "Share social fragment newInstance()");
        ShareSocialFragment fragment = new ShareSocialFragment();
        fragment.resetArguments();
        Bundle bundle = new Bundle();
        bundle.putString("share_type_key", "share_photowrite");
        bundle.putSerializable("agakat_photowrite_key", photowrite);
        fragment.setArguments(bundle);
        fragment.setFabHidden(true);
        return fragment;
    }

    public static ShareSocialFragment newAuthorInstance(Author author) {
        Log.info("AgakatApp", "Share social fragment newInstance(Author)");
        ShareSocialFragment fragment = new ShareSocialFragment();
        fragment.resetArguments();
        Bundle bundle = new Bundle();
        bundle.putString("share_type_key", "share_user");
        bundle.putSerializable("agakat_user_key", author);
        fragment.setArguments(bundle);
        fragment.setFabHidden(true);
        return fragment;
    }

    /**
     * Stores no model object. Unlike the other four factories, it does not call
     * setFabHidden(true).
     */
    public static ShareSocialFragment newApplicationInstance() {
        Log.info("AgakatApp", "Share social fragment newInstance()");
        ShareSocialFragment fragment = new ShareSocialFragment();
        fragment.resetArguments();
        Bundle bundle = new Bundle();
        bundle.putString("share_type_key", "share_application");
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ShareSocialFragment newPhototrekInstance(Phototrek phototrek) {
        ShareSocialFragment fragment = new ShareSocialFragment();
        fragment.resetArguments();
        Bundle bundle = new Bundle();
        bundle.putString("share_type_key", "share_phototrek");
        bundle.putSerializable("agakat_phototrek_key", phototrek);
        fragment.setArguments(bundle);
        fragment.setFabHidden(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before the switch below, because the share_application branch reads
        // runtimeConfig.
        AgakatApp.getComponent().inject(this);

        Log.info("AgakatApp", "Share social fragment onCreate()");

        // Without arguments the problem is only logged. shareType and shareInfo.type stay null,
        // and a later row click then fails in the switch in the click handler.
        if (getArguments() == null) {
            Log.error("AgakatApp", "Nothing for share");
        } else {
            shareType = getArguments().getString("share_type_key");
            // Each branch fills the same set of ShareInfo fields from its model. When the model in
            // the arguments is null, the branch leaves shareInfo untouched, except for the type
            // that is assigned after the switch.
            switch (shareType) {
                case "share_application":
                    shareInfo.title = getResources().getString(R.string.share_app_title);
                    shareInfo.authorName = "";
                    shareInfo.authorImageUrl = "";
                    shareInfo.caption = "";
                    // The image URL is the configured base string with a relative path appended to
                    // it, with no separator added in between.
                    shareInfo.imageUrl = runtimeConfig.config.agakatUrlSt1 + "img/v3/share/service.jpg";
                    shareInfo.url = "https://m.travelapp.example/";
                    // text, fullText and link all carry the same apps URI string.
                    shareInfo.text = AgakatUtils.getAppsUri().toString();
                    shareInfo.subject = "";
                    shareInfo.fullText = AgakatUtils.getAppsUri().toString();
                    shareInfo.link = AgakatUtils.getAppsUri().toString();
                    break;
                case "share_place":
                    Place place = (Place) getArguments().getSerializable("agakat_location_key");
                    if (place != null) {
                        shareInfo.id = place.getId();
                        shareInfo.title = place.getName();
                        shareInfo.description = getActivity().getString(R.string.share_desc_place);

                        // When there is no current user, the place share gets empty strings for
                        // the author name and the author image.
                        Author user = UserProfileManager.getCurrentUser();
                        shareInfo.authorName = (user == null) ? "" : user.getName();
                        shareInfo.authorImageUrl = (user == null) ? "" : user.getImageUrl();

                        shareInfo.caption = AgakatUtils.formatLatLng(place.getLatitude(), place.getLongitude());
                        shareInfo.imageUrl = place.getShareImageUrl();
                        shareInfo.url = AgakatUtils.getPlaceUrl(place);
                        // The text is four parts joined by single spaces: an intro string, the
                        // place name, the place URL and a closing string.
                        shareInfo.text = getResources().getString(R.string.share_fragment_content_new_place) + " " +
                                place.getName() + " " + AgakatUtils.getPlaceUrl(place) + " " +
                                getResources().getString(R.string.share_fragment_content_new_place_all);
                        shareInfo.subject = getResources().getString(R.string.share_fragment_subject);
                        shareInfo.fullText = getResources().getString(R.string.share_fragment_content_subject_new_place,
                                place.getName(), AgakatUtils.getPlaceUrl(place));
                        shareInfo.link = AgakatUtils.getPlaceUrl(place);

                        // Sharing an unpublished place also asks the server to publish it. The
                        // share data is already filled in and does not wait for the reply, and a
                        // failure is only logged.
                        if (!place.isPublish()) {
                            WebServiceManager.publishPlace(place.getId(), new SimpleResponseHandler() {
                                @Override
                                public final void onSuccess() {
                                }

                                @Override
                                public final void onFailure() {
                                    // error is not declared in this class, so it comes from
                                    // SimpleResponseHandler.
                                    Log.error("AgakatApp", "ShareSocialFragment. publishPlace error:" + error);
                                }
                            });
                        }
                    }
                    break;
                case "share_photowrite":
                    Photowrite photowrite = (Photowrite) getArguments().getSerializable("agakat_photowrite_key");
                    if (photowrite != null) {
                        shareInfo.id = photowrite.getId();
                        shareInfo.title = photowrite.getCompatDescription();
                        shareInfo.description = photowrite.getCompatDescription();
                        // The photowrite's author is dereferenced without a null check, in the
                        // same way as the phototrek branch below.
                        shareInfo.authorName = photowrite.getAuthor().getName();
                        shareInfo.authorImageUrl = photowrite.getAuthor().getImageUrl();
                        shareInfo.caption = AgakatUtils.formatLatLng(photowrite.getLatitude(), photowrite.getLongitude());
                        shareInfo.imageUrl = photowrite.getShareImageUrl();
                        shareInfo.url = AgakatUtils.getPhotowriteUrl(photowrite);
                        shareInfo.text = getResources().getString(R.string.share_fragment_content_photowrite_intro) + " " + AgakatUtils.getPhotowriteUrl(photowrite);
                        shareInfo.subject = getResources().getString(R.string.share_fragment_subject_photowrite);
                        shareInfo.fullText = getResources().getString(R.string.share_fragment_content_subject_photowrite,
                                AgakatUtils.getPhotowriteUrl(photowrite));
                        shareInfo.link = AgakatUtils.getPhotowriteUrl(photowrite);
                    }
                    break;
                case "share_user":
                    Author author = (Author) getArguments().getSerializable("agakat_user_key");
                    if (author != null) {
                        String userProfileUrl = AgakatUtils.getAgakatUrl(author.getName());

                        // The suffix holds the real name in parentheses. For example, firstname
                        // "A" and lastname "B" give " (A B)", and firstname "A" with lastname ""
                        // gives " (A )". The suffix stays empty when UserProfileManager reports
                        // the "name" privacy flag or when both name parts equal "".
                        String suffix = "";
                        if (!UserProfileManager.hasPrivacyFlag("name")) {
                            if (!"".equals(author.getFirstname()) || !"".equals(author.getLastname())) {
                                suffix = " (" + author.getFirstname() + " " + author.getLastname() + ")";
                            }
                        }

                        shareInfo.id = author.getId();
                        shareInfo.title = author.getName() + suffix;
                        // The about text is replaced by an empty string when the "about" privacy
                        // flag is set.
                        shareInfo.description = UserProfileManager.hasPrivacyFlag("about") ? "" : author.getAbout();
                        // For a user share, authorName holds only the parenthesised suffix, not
                        // the author's name, so it is empty whenever the suffix is.
                        shareInfo.authorName = suffix;
                        shareInfo.authorImageUrl = "";
                        shareInfo.caption = "";
                        shareInfo.imageUrl = author.getShareImageUrl();
                        shareInfo.url = userProfileUrl;
                        shareInfo.text = getResources().getString(R.string.share_fragment_content_see_user_profile,
                                author.getName() + suffix, userProfileUrl);
                        shareInfo.subject = getResources().getString(R.string.share_fragment_subject_user);
                        shareInfo.fullText = getResources().getString(R.string.share_fragment_content_subject_user,
                                author.getName() + suffix, userProfileUrl);
                        shareInfo.link = userProfileUrl;
                    }
                    break;
                case "share_phototrek":
                    Phototrek ptrek = (Phototrek) getArguments().getSerializable("agakat_phototrek_key");
                    if (ptrek != null) {
                        shareInfo.id = ptrek.getId();
                        shareInfo.title = ptrek.getTitle();
                        shareInfo.description = ptrek.getDescription();
                        shareInfo.authorName = ptrek.getAuthor().getName();
                        shareInfo.authorImageUrl = ptrek.getAuthor().getImageUrl();
                        // The caption is a fixed literal here, unlike the coordinate captions used
                        // for places and photowrites.
                        shareInfo.caption = "TRAVELAPP.EXAMPLE";
                        shareInfo.imageUrl = ptrek.getShareImageUrl();
                        shareInfo.url = AgakatUtils.getPhototrekUrl(ptrek);
                        shareInfo.text = getResources().getString(R.string.share_fragment_see_phototrek, AgakatUtils.getPhototrekUrl(ptrek));
                        shareInfo.subject = getResources().getString(R.string.share_fragment_subject_phototrek);
                        shareInfo.fullText = getResources().getString(R.string.share_fragment_see_phototrek, AgakatUtils.getPhototrekUrl(ptrek));
                        shareInfo.link = AgakatUtils.getPhototrekUrl(ptrek);
                    } else {
                        // A null phototrek is only logged. shareInfo keeps its defaults, apart
                        // from the type set below.
                        Log.error("AgakatApp", "Invalid Phototrek received, aborting read");
                    }
                    break;
                default:
                    Log.error("AgakatApp", "Invalid share fragment type: " + shareType);
                    break;
            }
            // This runs for every type, including unknown ones, so shareInfo.type always equals
            // shareType after onCreate.
            shareInfo.type = shareType;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info("AgakatApp", "Share social fragment onCreateView()");

        // reuse the view inflated earlier
        if (AgakatUtils.removeFromParent(rootView) || rootView != null) {
            // removeFromParent is the left operand, so it runs on every call. A view that already
            // exists is detached from its old container and returned. Because of that, the preview
            // load and the row building below happen only once per fragment instance.
            return rootView;
        }

        rootView = inflater.inflate(R.layout.share_social_fragment, container, false);

        final ImageView preview = (ImageView) rootView.findViewById(R.id.preview);
        // The bitmap is loaded from shareInfo.imageUrl with source-level disk caching. The custom
        // target places the bitmap on the preview directly, and Glide.with(this) ties the request
        // to this fragment's lifecycle.
        Glide.with(this)
            .load(shareInfo.imageUrl)
            .asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(new BitmapImageViewTarget(preview) {
                @Override protected final void setResource(Bitmap bitmap) {
                    preview.setImageBitmap(bitmap);
                }
            });

        LinearLayout mainLL = (LinearLayout) rootView.findViewById(R.id.main_container);

        // The capacity of 9 matches the entries added below: seven fixed targets, then either mail
        // or SMS, then copy. The numbers passed as the third argument are the type codes handed to
        // SocialHelper.share.
        List<NetsListData> list = new ArrayList<>(9);
        list.add(new NetsListData(R.drawable.social_ic_vk, "Вконтакте", 0));
        list.add(new NetsListData(R.drawable.social_ic_facebook, "Facebook", 1));
        list.add(new NetsListData(R.drawable.social_ic_twitter, "Twitter", 2));
        list.add(new NetsListData(R.drawable.social_ic_telegram, "Telegram", 10));
        list.add(new NetsListData(R.drawable.social_ic_whatsapp, "WhatsApp", 7));
        list.add(new NetsListData(R.drawable.social_ic_viber, "Viber", 8));
        list.add(new NetsListData(R.drawable.social_ic_skype, "Skype", 9));

        // An application share offers e-mail, and every other type offers SMS instead. Both rows
        // use type code 6 and differ only in icon and label.
        if ("share_application".equals(shareType)) {
            list.add(new NetsListData(R.drawable.social_ic_email, getResources().getString(R.string.social_action_share_mail), 6));
        } else {
            list.add(new NetsListData(R.drawable.social_ic_sms, getResources().getString(R.string.social_action_share_sms), 6));
        }

        list.add(new NetsListData(R.drawable.social_ic_other, getResources().getString(R.string.social_text_copy),
                11));

        SocialNetsAdapter adapter = new SocialNetsAdapter(getActivity(), list.toArray(new NetsListData [list.size()]));

        // The rows are added in list order directly to the container, so all of them are inflated
        // at once, with no view recycling.
        for (int i = 0; i < adapter.getCount(); i++) {
            mainLL.addView(adapter.getView(i, null, null));
        }

        // The typeface is applied after the rows have been added to mainLL, which sits inside
        // rootView.
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        Log.info("AgakatApp", "Share social fragment onResume()");
        super.onResume();
    }

    /**
     * Holds one target row: the drawable that is shown, the label that is shown and also passed to
     * SocialHelper.share, and the numeric type code passed with it.
     */
    static class NetsListData {
        int iconRes;
        String label;
        int type;

        public NetsListData(int iconRes, String label, int type) {
            this.iconRes = iconRes;
            this.label = label;
            this.type = type;
        }
    }
}
