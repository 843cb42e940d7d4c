/*
 * Shares a link with an image to VK: share stores the share info, downloads the image, and on
 * success opens the SDK share dialog with that image attached. While this runs a progress
 * indicator is shown, and the load error and each dialog outcome hide it again. login asks VK for
 * wall, photo and offline scopes. LoginResultCallback handles the login result: on success it
 * replays the share kept in shareInfo, and on failure it clears that pending share, reports the
 * error and may start login again. The helper and its callback share the activity and shareInfo
 * fields.
 */
package com.evneza.app.agakat2.sharing;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.social.SocialHelper;
import com.evneza.app.dsglib.ImageLoader;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

public class VKHelper {

    /**
     * Host activity for the login flow, the dialog, toasts and strings; package-visible so
     * LoginResultCallback can reach it through its helper.
     */
    FragmentActivity activity;
    /**
     * Last share requested; LoginResultCallback resumes it after a successful login and sets it to
     * null after a failed one.
     */
    public SocialHelper.ShareInfo shareInfo;

    //
    // CTOR
    //

    public VKHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    //
    // Logic
    //

    public final void login() {
        VKSdk.login(activity, VKScope.WALL, VKScope.PHOTOS, VKScope.OFFLINE);
    }

    //
    // Sharing
    //

    public final void share(final SocialHelper.ShareInfo shareInfo) {
        // Stored before the image loads so that a login finishing later can repeat this same
        // share.
        this.shareInfo = shareInfo;

        ImageLoader.load(shareInfo.imageUrl, new ImageLoader.ImageListener() {
            @Override
            public final void onSuccess(final Bitmap bitmap) {
                if (bitmap != null) {
                    // The downloaded bitmap is attached as a JPEG at quality 0.9 for upload.
                    VKUploadImage vui = new VKUploadImage(bitmap, VKImageParameters.jpgImage(0.9f));
                    // The link comes from the share info passed to this call, so a later share
                    // call made while this image was loading does not change it.
                    new VKShareDialog()
                            .setAttachmentLink("", shareInfo.link)
                            .setAttachmentImages(new VKUploadImage[]{
                                    vui
                            })
                            .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                                @Override
                                public void onVkShareComplete(int postId) {
                                    // After a completed post the user is told, the share is
                                    // tracked under "vkontakte", and the progress indicator
                                    // started in share is hidden.
                                    Toast.makeText(activity, activity.getString(R.string.sharedToNetwork, "\u0412\u043a\u043e\u043d\u0442\u0430\u043a\u0442\u0435"), Toast.LENGTH_LONG).show();
                                    SocialHelper.trackShare(shareInfo, "vkontakte");
                                    Utils.hideProgress();
                                }
                                @Override
                                public void onVkShareCancel() {
                                    Utils.hideProgress();
                                }
                                @Override
                                public void onVkShareError(VKError error) {
                                    Toast.makeText(activity, R.string.error_vk_sharing, Toast.LENGTH_SHORT).show();
                                    Utils.hideProgress();
                                }
                            })
                            .show(activity.getSupportFragmentManager(), "VK_SHARE_DIALOG");
                }
            }

            @Override
            public final void onError(final Exception e) {
                Toast.makeText(activity, activity.getResources().getString(R.string.share_image_loading_error), Toast.LENGTH_SHORT).show();
                Utils.hideProgress();
            }
        });

        // Shown right after the image load is started; the load error and each dialog outcome
        // above hide it again.
        Utils.showProgress(activity);
    }

    public static class LoginResultCallback implements VKCallback<VKAccessToken> {
        final VKHelper helper;

        public LoginResultCallback(VKHelper vkHelper) {
            this.helper = vkHelper;
        }

        @Override
        public void onResult(VKAccessToken res) {
            // Only a share left pending by an earlier share call is replayed; a login with no
            // share requested does nothing here.
            if (helper.shareInfo != null) {
                helper.share(helper.shareInfo);
            }
        }

        @Override
        public void onError(VKError error) {
            String message;
            // Cleared first, so a login that succeeds afterwards, including one restarted below,
            // does not resume the share.
            helper.shareInfo = null;
            // A null error is treated as a cancelled login: the user sees the cancel message and
            // progress is hidden.
            if (error == null) {
                message = helper.activity.getResources().getString(R.string.sharing_cancelled);
                Toast.makeText(helper.activity, message, 0).show();
                Utils.hideProgress();
                Log.error("AgakatApp", "onError. Unknown VK error. VKError == null ");
            } else {
                // Only error code -101 leads to reading apiError; other codes are just logged
                // below.
                if (error.errorCode == -101) {
                    Log.error("AgakatApp", "VK API Error: " + error.apiError.errorMessage);
                    // API error codes 5 and 7 start the login again instead of showing a message;
                    // any other code shows the cancel message.
                    switch (error.apiError.errorCode) {
                        case 5:
                        case 7:
                            helper.login();
                            break;
                        default:
                            message = helper.activity.getResources().getString(R.string.sharing_cancelled);
                            Toast.makeText(helper.activity, message, 0).show();
                            break;
                    }
                }
                Utils.hideProgress();
                Log.error("AgakatApp", "onError " + error.errorMessage);
            }
            // Posted for every failure, whichever branch ran above.
            NotificationCenter.postNotification("ntf_social_auth_error", null, this);
        }
    }
}
