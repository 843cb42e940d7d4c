/*
 * A single helper per process holds the latest Context, a VKHelper built from it, and the Facebook
 * CallbackManager. getInstance must be called first. It re-targets the helper whenever a different
 * context is passed, so login and share act on that context. login starts a sign-in. share picks
 * the link and text, routes the share by network code to the VK helper, the clipboard or a text
 * intent, and then counts it in Flurry through trackShare. A cancelled or failed Facebook sign-in
 * reaches listeners as a NotificationCenter notification.
 */
package com.evneza.app.agakat2.utils.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;

import com.evneza.app.agakat2.sharing.VKHelper;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * Sign-in to and sharing on social networks. Network codes: 0 VK, 1 Facebook, 2 Twitter,
 * 6 SMS (e-mail for the application itself), 7 WhatsApp, 8 Viber, 9 Skype, 10 Telegram,
 * 11 copy the link. VK goes through its SDK, Facebook sign-in through its login manager, the
 * others through the apps that handle a shared text.
 */
public class SocialHelper {

    /**
     * Set by getInstance the first time, then reused. It keeps a reference to the last context it
     * was given.
     */
    private static SocialHelper instance;

    public Context context;
    public VKHelper vkHelper;
    /**
     * Created with the helper and registered with the login manager in the constructor. The
     * Facebook callbacks below run only when activity results are handed to this manager.
     */
    public final CallbackManager callbackManager = CallbackManager.Factory.create();

    private SocialHelper(Context context) {
        setContext(context);
        // The SDK is set up with the application context before the login manager is touched. This
        // is skipped when it is already initialised.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
        // Registered once, because the constructor runs once per instance. Cancel and error are
        // broadcast with this helper as the sender; success posts nothing.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The login manager keeps the new token as the current one.
            }

            @Override
            public void onCancel() {
                NotificationCenter.postNotification("ntf_social_auth_canceled", null, SocialHelper.this);
            }

            @Override
            public void onError(FacebookException error) {
                Log.warn("AgakatApp", "[SocialHelper] Facebook login failed: " + error.getMessage());
                NotificationCenter.postNotification("ntf_social_auth_error", null, SocialHelper.this);
            }
        });
    }

    /**
     * The helper follows the activity it was last asked from.
     */
    public static synchronized SocialHelper getInstance(Context context) {
        // The first call needs a non-null context when the Facebook SDK is not yet initialised,
        // because the constructor then takes its application context.
        if (instance == null) {
            instance = new SocialHelper(context);
        } else if (context != null && context != instance.context) {
            instance.setContext(context);
        }
        return instance;
    }

    private void setContext(Context context) {
        this.context = context;
        // Only a FragmentActivity gets a new VKHelper. Any other context leaves the previous
        // VKHelper in place, and that one was built from an earlier activity.
        if (context instanceof FragmentActivity) {
            vkHelper = new VKHelper((FragmentActivity) context);
        }
    }

    public static VKAccessToken getVkToken() {
        return VKAccessToken.currentToken();
    }

    public static AccessToken getFbToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Forgets the sessions of both networks.
     */
    public static void logout() {
        VKSdk.logout();
        // The Facebook logout runs only once the SDK is set up, which the constructor does. The VK
        // logout runs in any case.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Starts the sign-in of network 0 (VK) or 1 (Facebook); the result comes back through the
     * activity's onActivityResult.
     */
    public void login(int networkCode) {
        switch (networkCode) {
            case 0:
                vkHelper.login();
                break;
            case 1:
                // The cast requires the stored context to be an Activity. The sign-in asks for the
                // profile and e-mail permissions.
                LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "email"));
                break;
            default:
                Log.error("AgakatApp", "[SocialHelper] Unsupported social network code " + networkCode);
        }
    }

    public void share(ShareInfo info, int networkCode, String networkName) {
        // The link falls back to shareLink, then url. It is written back into info, so the pending
        // VK share and the clipboard see it too.
        if (info.link == null) {
            info.link = info.shareLink != null ? info.shareLink : info.url;
        }
        // The text prefers fullText, then messageText, then the link. For example, with only url
        // set to u, both link and text become u.
        String text = info.fullText != null ? info.fullText : info.messageText != null ? info.messageText : info.link;
        switch (networkCode) {
            case 0:
                // Both VK branches return early, so trackShare is not called here for code 0.
                if (VKSdk.isLoggedIn()) {
                    vkHelper.share(info);
                } else {
                    // Kept pending: the login's callback (VKHelper.LoginResultCallback) shares it after the login.
                    vkHelper.shareInfo = info;
                    vkHelper.login();
                }
                return;
            case 1:
                // This route is sent only the link, not the chosen text.
                sendText("com.facebook.katana", info.subject, info.link);
                break;
            case 2:
                sendText("com.twitter.android", info.subject, text);
                break;
            case 6:
                // Sharing the application itself goes out as e-mail with a subject. Every other
                // type goes to an SMS app with the text in sms_body.
                if ("share_application".equals(info.type)) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                            .putExtra(Intent.EXTRA_SUBJECT, info.subject)
                            .putExtra(Intent.EXTRA_TEXT, text));
                } else {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text));
                }
                break;
            case 7:
                sendText("com.whatsapp", info.subject, text);
                break;
            case 8:
                sendText("com.viber.voip", info.subject, text);
                break;
            case 9:
                sendText("com.skype.raider", info.subject, text);
                break;
            case 10:
                sendText("org.telegram.messenger", info.subject, text);
                break;
            case 11:
                // Copies the link, not the text, with the subject as the clip's label.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(info.subject, info.link));
                break;
            // An unknown code is logged and returns without tracking.
            default:
                Log.error("AgakatApp", "[SocialHelper] Unsupported social network code " + networkCode);
                return;
        }
        // Reached for codes 1, 2 and 6 to 11. It also runs when startActivity found no app and
        // only logged a warning.
        trackShare(info, networkName);
    }

    /**
     * Shares through the given app, or through any app that takes text when it is not installed.
     */
    private void sendText(String packageName, String subject, String text) {
        // setPackage limits the send to that one app. If the app is absent, the first
        // startActivity throws, and a chooser is built from the same intent with the package
        // cleared, so any app that takes text can receive it.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text)
                .setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(Intent.createChooser(intent.setPackage(null), subject));
        }
    }

    /**
     * Used for the chooser and for the e-mail and SMS intents. When nothing handles the intent, it
     * logs a warning and returns, so share carries on to tracking.
     */
    private void startActivity(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.warn("AgakatApp", "[SocialHelper] No app to share with: " + intent);
        }
    }

    /**
     * Counts a completed share in the analytics.
     */
    public static void trackShare(ShareInfo info, String networkName) {
        // String.valueOf turns a null type or network name into the text "null" instead of
        // failing.
        Map<String, String> params = new ArrayMap<>();
        params.put("type", String.valueOf(info.type));
        params.put("network", String.valueOf(networkName));
        FlurryAgent.logEvent("share", params);
    }

    /**
     * What is shared: the object's kind ("share_photowrite", "share_phototrek", "share_place",
     * "share_user", "share_application") and id, its texts, link and picture.
     */
    public static class ShareInfo implements Serializable {
        /**
         * type also picks e-mail over SMS for code 6, and it is reported as the analytics type.
         */
        public String type;
        public String id;
        public String title;
        public String text;
        public String description;
        public String subject;
        public String fullText;
        public String messageText;
        public String caption;
        public String link;
        public String shareLink;
        public String url;
        public String imageUrl;
        public String authorName;
        public String authorImageUrl;
    }
}
