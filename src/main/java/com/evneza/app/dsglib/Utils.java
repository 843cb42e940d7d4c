/*
 * Singleton that keeps the application context and version code, and caches the status bar,
 * navigation bar and screen heights in static fields during init. It also loads the "dsglib"
 * native library behind signFile and md5. The static helpers cover clipboard copy, dp-to-pixel
 * conversion, soft keyboard control and one shared progress dialog. Most of them need init first.
 * copyToClipboard and dpToPx throw an AssertionError without it, while the keyboard helpers read
 * the instance directly and throw a NullPointerException. The cached heights read 0 until init.
 */
package com.evneza.app.dsglib;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.GoogleApiAvailability;

import javax.security.auth.x500.X500Principal;

public final class Utils {
    private static final String tag = Utils.class.getName();

    private static final X500Principal debugPrincipal =
            new X500Principal("CN=Android Debug,O=Android,C=US");

    private int versionCode;
    private static Utils instance = null;
    private Context context;

    /**
     * Static, so they are shared across calls and stay 0 when the resource lookup fails.
     */
    private static int statusBarHeight = 0;
    private static int navigationBarHeight = 0;
    private static int screenHeight = 0;

    /**
     * Backed by the native library loaded in the constructor. A call before a successful load
     * throws UnsatisfiedLinkError.
     */
    public native static String signFile(String filepath);

    public native static String md5(byte[] bytes);

    /**
     * Both branches return true. A second call keeps the first context.
     */
    public static boolean init(Context context) {
        if (instance == null) {
            instance = new Utils(context);
            return true;
        } else {
            Log.warn(tag, "Secondary init attempted");
            return true;
        }
    }

    private Utils(Context context) {
        this.context = context;
        this.versionCode = readVersionCode();

        int statusBarHeightResourceId =
                this.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension resource, so the height
        // then stays 0.
        if (statusBarHeightResourceId > 0) {
            statusBarHeight =
                    this.context.getResources().getDimensionPixelSize(statusBarHeightResourceId);
        }

        boolean hasBackKey = false;
        boolean hasHomeKey = false;
        try {
            hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        } catch (NullPointerException ignored) {
            // Keys are treated as missing
        }
        // A navigation bar is assumed whenever either hardware key is missing, and its height is
        // only read in that case.
        if (!hasBackKey || !hasHomeKey) {
            //The device has a navigation bar
            int navigationBarHeightResourceId =
                    this.context.getResources().getIdentifier(
                            "navigation_bar_height", "dimen", "android");
            if (navigationBarHeightResourceId > 0) {
                navigationBarHeight =
                        this.context.getResources().getDimensionPixelSize(
                                navigationBarHeightResourceId);
            }
        }

        // Save screen size
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        // Only the height is kept. The width measured here is discarded.
        screenHeight = size.y;

        try {
            // A failed load is only logged. Construction still succeeds, but the native methods
            // are then unusable.
            System.loadLibrary("dsglib");
        } catch (UnsatisfiedLinkError e) {
            Log.error(tag, "Failed to load dsglib native library");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyToClipboard(String string) {
        if (instance == null) {
            throw new AssertionError("AgakatUtils must be initalized before this call");
        }

        ClipboardManager clipboard = (ClipboardManager) instance.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("pw_photo_link", string);
        clipboard.setPrimaryClip(clip);
    }

    public static int dpToPx(float dp) {
        if (instance == null) {
            throw new AssertionError("AgakatUtils must be initalized before this call");
        }

        Resources r = instance.context.getResources();
        // Example: 16 dp at density 2.0 gives 32.0 and so 32 px, and 10.5 dp at density 1.5 gives
        // 15.75, which rounds to 16 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return Math.round(px);
    }

    private int readVersionCode() {
        int v = 0;
        try {
            v = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is turned into an unchecked exception, so Utils construction
            // fails.
            throw new RuntimeException("Could not get package name: " + e);
        }
        return v;
    }

    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        // Check application info if it was marked debuggable in the build config
        ApplicationInfo app_info = ctx.getApplicationInfo();
        // True when the installed application carries the debuggable flag, which Log.init uses to
        // choose its logger.
        debuggable = (0 != (app_info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        return debuggable;
    }

    public static int checkGooglePlayServices(Context ctx) {
        // Returns the Play Services status code, which is ConnectionResult.SUCCESS when the
        // services are usable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
    }

    public static int getVersionCode() {
        // Before init, a fixed fallback value is returned instead of the real version code.
        return instance != null ? instance.versionCode : 11;
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            Log.warn(tag, "Attempt to hide kbd on null widget, skipping");
        } else {
            hideSoftInput(view.getWindowToken());
        }
    }

    public static void hideSoftInput(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) instance.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showKeyboard(View et) {
        if (et.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) instance.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forcing the keyboard on first and then asking for it on this view makes it appear
            // even when an implicit show would be ignored.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            imm.showSoftInput(et, 0);
        }
    }

    static public int getStatusBarHeight() {
        return statusBarHeight;
    }

    static public int getScreenHeight() {
        return screenHeight;
    }

    static private ProgressDialog progressDialog;

    public static void showProgress(Context context) {
        // An existing dialog is reused, so it stays bound to the context it was first created
        // with. Later calls only reset its message and show it again.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.PW_PLEASE_WAIT));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Clearing the field makes the next showProgress build a dialog for its own context.
        progressDialog = null;
    }
}
