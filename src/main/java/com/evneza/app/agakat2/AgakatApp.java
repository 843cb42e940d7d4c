/*
 * Sets up process-wide services when the app starts and exposes the single application object and
 * its dependency component through static getters. onCreate records the instance and starts
 * logging. In non-debuggable builds it also enables crash reporting and wraps the default
 * uncaught-exception handler. It then checks Play services, builds the component and injects
 * runtimeConfigManager before WebServiceManager reads the API base URL from it. Geolocation and
 * GCM start only if the Play services check succeeded. onNotification, reached through
 * NotificationCenter, tags crash reports with the current user id and restarts the upload service
 * when it gets a connection-state notification.
 */
package com.evneza.app.agakat2;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsListener;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.di.AgakatAppModule;
import com.evneza.app.agakat2.di.AgakatComponent;
import com.evneza.app.agakat2.di.AnalyticsModule;
import com.evneza.app.agakat2.di.DaggerAgakatComponent;
import com.evneza.app.agakat2.di.RuntimeConfigManagerModule;
import com.evneza.app.agakat2.di.VideoProxyCacheServerModule;
import com.evneza.app.agakat2.services.upload.UploadService;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.GcmManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.effect.BlurEffect;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.google.android.gms.common.ConnectionResult;
import com.vk.sdk.VKSdk;

import javax.inject.Inject;

import io.fabric.sdk.android.Fabric;

public class AgakatApp extends MultiDexApplication implements GcmManager.RegistrationListener, NotificationListener {
    private static final String TAG = "AgakatApp";

    // Project number
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Result code from Utils.checkGooglePlayServices, set in onCreate; it gates geolocation and
     * GCM setup, and isPlayServicesAvailable compares it with ConnectionResult.SUCCESS.
     */
    public int playServicesResult;

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    protected static AgakatApp instance = null;


    public static AgakatApp getInstance() {
        return instance;
    }

    /**
     * The action string becomes the intent action UploadService receives; onNotification passes
     * ConnectivityManager.CONNECTIVITY_ACTION here.
     */
    public final void startUploadService(String action) {
        Intent intent = new Intent(this, UploadService.class);

        intent.setAction(action);

        startService(intent);

        Log.info(TAG, "Upload Service startup intent sent: " + action);
    }

    public final boolean isPlayServicesAvailable() {
        return playServicesResult == ConnectionResult.SUCCESS;
    }

    /**
     * The registration id is ignored; this class registers as a listener in onCreate but does
     * nothing with the result.
     */
    @Override
    public final void onRegistered(String registrationId) { }

    @Override
    public final void onNotification(Notification ntf) {
        if ("ntf_user_profile_updated".equals(ntf.name)) {
            // Tag crash reports with the current user id
            if (!Utils.isDebuggable(this) && Fabric.isInitialized()) {
                ExtendedAuthor author = UserProfileManager.getCurrentUser();
                // A missing user or an empty id sets the identifier to "none", so reports do not
                // keep an identifier set earlier.
                if (author != null && !"".equals(author.getId())) {
                    Crashlytics.setUserIdentifier(author.getId());
                } else {
                    Crashlytics.setUserIdentifier("none");
                }
            }
        } else if ("connection_state_changed".equals(ntf.name)) {
            this.startUploadService(ConnectivityManager.CONNECTIVITY_ACTION);
        }
    }

    /**
     * Dereferences instance directly, so it throws NullPointerException if called before onCreate.
     */
    public static AgakatComponent getComponent() {
        return instance.component;
    }

    /**
     * Filled by component.inject(this) in onCreate, and must be set before WebServiceManager.init
     * reads its config.
     */
    @Inject
    RuntimeConfigManager runtimeConfigManager;

    protected AgakatComponent component;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        Log.init(this);

        // Crash reporting and the wrapped exception handler are installed only when the app is not
        // debuggable.
        if (!Utils.isDebuggable(this)) {
            Fabric.with(this, new Crashlytics());
            if (!Fabric.isDebuggable()) {
                Crashlytics.getInstance().setListener(new CrashlyticsListener() {
                    @Override
                    public final void crashlyticsDidDetectCrashDuringPreviousExecution() {
                        Log.error(TAG, "[AgakatApp] detected crash at previous execution.");
                    }
                });
            }

            // The previous handler is captured so it still runs after logging, and the platform's
            // usual crash handling follows.
            final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    if (Fabric.isInitialized()) {
                        Log.errorWithStack(TAG, "[AgakatApp] Uncaught exception in thread " + thread.getName(), e);
                    }
                    Log.dumpContext(TAG);
                    if (defaultUncaughtExceptionHandler != null) {
                        defaultUncaughtExceptionHandler.uncaughtException(thread, e);
                    }
                }
            });
        }

        this.playServicesResult = Utils.checkGooglePlayServices(this);

        NotificationCenter.addObserver(this, "ntf_user_profile_updated");

        Utils.init(this);

        BlurEffect.init(this);

        FontsManager.INSTANCE.loadTypefaces(this);

        component = DaggerAgakatComponent
                .builder()
                .agakatAppModule(new AgakatAppModule(this))
                .analyticsModule(new AnalyticsModule())
                .runtimeConfigManagerModule(new RuntimeConfigManagerModule())
                .videoProxyCacheServerModule(new VideoProxyCacheServerModule())
                .build();
        component.inject(this);

        AgakatUtils.init(this);

        ConnectionManager.init(this);

        UserProfileManager.init(this);
        WebServiceManager.init(this, runtimeConfigManager.config.apiUrlBase);
        LocalPhotowriteHandler.init3(this);

        // Geolocation and GCM both depend on Play services; when the check fails they are skipped,
        // while the other initializers above and below still run.
        if (this.playServicesResult == ConnectionResult.SUCCESS) {
            GeoLocationHandler.init(this);
            Log.error(TAG, "GeoLocationHandler.init");

            GcmManager.init(this, SENDER_ID);
            GcmManager.addRegistrationListener(this);
        } else {
            Log.error(TAG, "GooglePlay services are not available, skipped almost all init");
        }

        VKSdk.initialize(this);

        Log.verbose(TAG, "[AgakatApp] application started");
    }

    @Override
    public void onTerminate() {
        // Geolocation is stopped before the framework's own termination handling runs.
        GeoLocationHandler.terminate();

        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.warn(TAG, "[AgakatApp] Low memory received!");
    }

}
