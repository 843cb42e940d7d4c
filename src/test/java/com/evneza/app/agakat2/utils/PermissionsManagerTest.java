/*
 * Checks how opening the camera asks for its permissions. With the shadow package manager set to
 * show a rationale for CAMERA, an explanation dialog must appear before anything is requested.
 * Dismissing it triggers one request for four permissions. A result granting only the camera then
 * produces a refusal notice. Each step drains the main looper before inspecting the activity's
 * dialogs or its last permission request.
 */
package com.evneza.app.agakat2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.server.AgakatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The camera's permissions: explained first where the system asks for it, then requested, and a
 * refusal reported.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PermissionsManagerTest {

    @Test
    public void theCameraPermissionsAreExplainedRequestedAndTheirRefusalReported() throws Exception {
        AgakatServer server = StartedApp.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Only CAMERA is marked as needing a rationale. That alone is expected to make the
        // explanation cover all four permissions.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        FeedActivity feed = StartedApp.openFeed();

        // Opening the default camera without the permissions is what starts the check. No camera
        // screen is expected here.
        PhotowriteMakingFlowController.openDefaultCamera();
        ShadowLooper.idleMainLooper();
        AgakatDialogFragment explanation = (AgakatDialogFragment) feed.getSupportFragmentManager().findFragmentByTag("NotifyUser");
        // The explanation joins one string per permission with "<br>", in the same order as the
        // permissions requested below.
        assertEquals(feed.getString(R.string.permission_camera_video) + "<br>" + feed.getString(R.string.permission_location_camera)
                + "<br>" + feed.getString(R.string.permission_microphone) + "<br>" + feed.getString(R.string.permission_storage_video),
                explanation.getArguments().getString("message_text"));
        // Nothing may be requested while the explanation is still up.
        assertNull(shadowOf(feed).getLastRequestedPermission());

        // Dismissing the explanation is what triggers the actual request.
        explanation.dismiss();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(feed).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        // The user allows the camera only.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The result is handed back with the request code the activity used, so it matches its own
        // request. The grant results line up by index with `requestedPermissions`: only the first
        // (camera) is granted.
        feed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        // Three refusals out of four produce one notice under the "NotifyUserAndHide" tag, not one
        // per permission.
        AgakatDialogFragment refusal = (AgakatDialogFragment) feed.getSupportFragmentManager().findFragmentByTag("NotifyUserAndHide");
        assertEquals(feed.getString(R.string.permissions_denied), refusal.getArguments().getString("message_text"));
        server.stop();
    }
}
