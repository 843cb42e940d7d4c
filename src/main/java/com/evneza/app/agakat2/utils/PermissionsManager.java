/*
 * Runs runtime permission requests through one activity held in a static singleton that init sets.
 * requestPermissions narrows a request to the permissions not yet granted. On API 23 and above it
 * either asks the system at once, or first shows a dialog the user cannot cancel that lists their
 * labels, and asks once it closes. Each system request is stored in pendingRequests under the
 * request's code, and onRequestPermissionsResult finds it by that code, removes it and runs
 * onGranted. When nothing is missing, including on every device below API 23, onGranted runs at
 * once.
 */
package com.evneza.app.agakat2.utils;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.dsglib.Log;

import java.util.ArrayList;
import java.util.Collections;

public class PermissionsManager {

    /**
     * Shared by every static method; null until init, and requestPermissions logs an error and
     * does nothing while it is.
     */
    static PermissionsManager instance = null;

    FragmentActivity activity;
    /**
     * Requests waiting for a system answer, keyed by requestCode; an entry is added just before
     * each system request and removed by onRequestPermissionsResult.
     */
    final SparseArray<PermissionRequest> pendingRequests = new SparseArray<>();

    private PermissionsManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Must be called before any permission request. Later calls replace the current activity.
     */
    public static void init(FragmentActivity activity) {
        if (instance == null) {
            instance = new PermissionsManager(activity);
        } else {
            instance.activity = activity;
        }
    }

    public static abstract class PermissionRequest {
        /**
         * One counter for all PermissionRequest instances, so each new request takes the next
         * code: the first gets 0, the second 1, the third 2.
         */
        private static int requestCounter = 0;

        ArrayList<Permission> permissions = new ArrayList<>();
        int requestCode;

        /**
         * Copies the elements of the given list, so later additions to the caller's list do not
         * reach this request.
         */
        public PermissionRequest(ArrayList<Permission> permissions) {
            this.requestCode = requestCounter;
            requestCounter++;
            this.permissions.addAll(permissions);
        }

        public PermissionRequest(Permission... permissions) {
            this.requestCode = requestCounter;
            requestCounter++;
            Collections.addAll(this.permissions, permissions);
        }

        /**
         * Runs when every listed permission is already held, or when onRequestPermissionsResult is
         * given this request's code.
         */
        public abstract void onGranted();

        public static class Permission {
            /**
             * String resource shown for this permission in the rationale dialog.
             */
            int labelRes;
            String name; // use Manifest.permission.<permission_name>

            public Permission(int labelRes, String manifestName) {
                this.labelRes = labelRes;
                this.name = manifestName;
            }
        }
    }

    /**
     * Below API 23 returns true without checking anything. From 23 on, returns false if there is
     * no activity or if any single name is not granted. An empty argument list returns true.
     */
    @TargetApi(23)
    public static boolean hasPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (instance.activity == null) {
                return false;
            }

            for (String permission : permissions) {
                if (instance.activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when the system asks for a rationale for at least one of the given permissions; false
     * below API 23 or without an activity.
     */
    @TargetApi(23)
    private static boolean shouldShowRationale(ArrayList<PermissionRequest.Permission> permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (instance.activity == null) {
                return false;
            }

            for (PermissionRequest.Permission permission : permissions) {
                if (instance.activity.shouldShowRequestPermissionRationale(permission.name)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @TargetApi(23)
    public static void requestPermissions(final PermissionRequest request) {
        if (instance == null) {
            Log.error("AgakatApp", "PermissionsManager must be initalized before this call");
        } else {
            // Only permissions not yet granted are requested: a request for camera and location
            // with camera already granted asks for location alone.
            final ArrayList<PermissionRequest.Permission> permissions = request.permissions;
            final ArrayList<PermissionRequest.Permission> denied;
            if (Build.VERSION.SDK_INT >= 23) {
                denied = new ArrayList<>(permissions.size());
                for (PermissionRequest.Permission p : permissions) {
                    if (!hasPermissions(p.name)) {
                        denied.add(p);
                    }
                }
            } else {
                // Below API 23 nothing counts as denied, so the flow goes straight to onGranted.
                denied = new ArrayList<>(0);
            }

            if (denied.size() > 0) {
                if (shouldShowRationale(denied)) {
                    // Explain the permissions first, then ask for them once the dialog is dismissed.
                    UserNotifier notifier = UserNotifier.getInstance();
                    String message = joinPermissionLabels(denied);
                    String title = instance.activity.getString(R.string.permissions_title);
                    // The system request waits until the dialog closes. It is skipped if the
                    // activity was cleared in the meantime, which leaves the request unstored and
                    // onGranted uncalled.
                    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            final int requestCode = request.requestCode;
                            if (instance.activity != null) {
                                instance.pendingRequests.put(requestCode, request);
                                instance.activity.requestPermissions(toPermissionNames(denied), requestCode);
                            }
                        }
                    };
                    // The dialog is hosted by the notifier's activity, which may differ from the
                    // one passed to init.
                    if (notifier.activity == null) {
                        throw new AssertionError("Context must be set at this point, probably you didn't call setContext from activity?");
                    }
                    AgakatDialogFragment.Builder builder = new AgakatDialogFragment.Builder(notifier.activity);
                    builder.title = title;
                    builder.message = message;
                    AgakatDialogFragment fragment = builder.create();
                    // Not cancelable, so the user leaves it only by a dismissal, and that
                    // dismissal triggers the request.
                    fragment.setCancelable(false);
                    fragment.dismissListener = dismissListener;
                    fragment.show(notifier.activity.getSupportFragmentManager(), "NotifyUser");
                } else {
                    final int requestCode = request.requestCode;
                    // Stored before asking, so the result callback can find it by code.
                    instance.pendingRequests.put(requestCode, request);
                    instance.activity.requestPermissions(toPermissionNames(denied), requestCode);
                }
            } else {
                request.onGranted();
            }
        }
    }

    /**
     * Returns the manifest names in list order, as the system request expects them.
     */
    private static String[] toPermissionNames(ArrayList<PermissionRequest.Permission> perm) {
        final int count = perm.size();
        String[] names = new String[count];
        for (int i = 0; i < names.length; i++) {
            names[i] = perm.get(i).name;
        }
        return names;
    }

    /**
     * Labels are resolved through the init activity and joined with HTML line breaks, so two
     * labels A and B become "A<br>B".
     */
    private static String joinPermissionLabels(ArrayList<PermissionRequest.Permission> perm) {
        final int count = perm.size();
        String[] labels = new String[count];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = instance.activity.getString(perm.get(i).labelRes);
        }
        return TextUtils.join("<br>", labels);
    }

    /**
     * Takes only the code, not the grant results. It fetches the request stored under that code,
     * removes the entry, then runs onGranted.
     */
    public static void onRequestPermissionsResult(int requestCode) {
        final PermissionRequest request = instance.pendingRequests.get(requestCode);
        instance.pendingRequests.remove(requestCode);
        request.onGranted();
    }

}
