package com.evneza.app.agakat2.sharing;

import android.widget.Toast;

import com.evneza.app.agakat2.R;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.api.VKError;

/**
 * Login callback. Success resumes a pending share. Failure drops the pending share and posts an
 * auth-error notification.
 */
public class VKHelper$3 implements VKCallback<VKAccessToken> {
    final VKHelper helper;

    public VKHelper$3(VKHelper vkHelper) {
        this.helper = vkHelper;
    }

    @Override
    public void onResult(VKAccessToken res) {
        // Only resumes when a share was pending. A login with no share in flight ends here.
        if (helper.shareInfo != null) {
            helper.share(helper.shareInfo);
        }
    }

    @Override
    public void onError(VKError error) {
        String message;
        // Cleared first, so a failed login never resumes this share later, even after the re-login
        // below.
        helper.shareInfo = null;
        if (error == null) {
            message = helper.activity.getResources().getString(R.string.sharing_cancelled);
            Toast.makeText(helper.activity, message, 0).show();
            Utils.hideProgress();
            Log.error("AgakatApp", "onError. Unknown VK error. VKError == null ");
        } else {
            // Code -101 is the case that carries apiError. API codes 5 and 7 start a new login;
            // any other code shows a toast.
            if (error.errorCode == -101) {
                Log.error("AgakatApp", "VK API Error: " + error.apiError.errorMessage);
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
        // Posted on every failure path, including a null error.
        NotificationCenter.postNotification("ntf_social_auth_error", null, this);
    }
}
