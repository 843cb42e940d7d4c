/*
 * Manages one GCM registration per process. init creates the singleton. Its constructor reads a
 * saved registration ID from private preferences and throws it away if the saved app version code
 * differs from the current one. When no valid ID remains, an AsyncTask registers in the
 * background, retrying with back-off, and then notifies the listeners and saves the ID with the
 * version code. getRegistrationId returns null before init and an empty string while registration
 * is pending. Listeners only hear about a registration that finishes after they were added.
 */
package com.evneza.app.dsglib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class GcmManager {
    private static final String tag = GcmManager.class.getName();
    private final String senderId;
    private static GcmManager instance = null;
    Context context;
    String registrationId;

    List<RegistrationListener> listeners = new LinkedList<>();

    private GcmManager(Context context, final String senderId) {
        this.context = context;
        this.senderId = senderId;

        SharedPreferences prefs = getPreferences(this.context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.info(tag, "[GcmManager] Registration not found.");
            registrationId = "";
        } else {
            // Integer.MIN_VALUE as the default makes a missing version count as changed, which
            // forces a new registration.
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            // Without Utils.init this returns a fixed fallback, so version comparisons depend on
            // Utils being initialised first.
            int currentVersion = Utils.getVersionCode();
            if (registeredVersion != currentVersion) {
                Log.info(tag, "[GcmManager] App version changed.");
                registrationId = "";
            }
        }

        this.registrationId = registrationId;

        if (this.registrationId.isEmpty()) {
            new AsyncTask() {
                @Override
                protected String doInBackground(Object[] params) {
                    // Runs on a background thread and blocks until registration succeeds.
                    return register();
                }

                @Override
                protected void onPostExecute(Object o) {
                    // Runs on the main thread with the value that register returned. An empty
                    // result counts as failure and nothing is saved.
                    if (!("".equals((String)o))) {
                        Log.info(tag, "[GcmManager] Device registered, registration ID = " + GcmManager.this.registrationId);

                        // Listeners are called in the order they were added. The ID is saved only
                        // after they have all run.
                        for (RegistrationListener listener : listeners) {
                            listener.onRegistered(GcmManager.this.registrationId);
                        }

                        SharedPreferences prefs = getPreferences(GcmManager.this.context);
                        int appVersion = Utils.getVersionCode();
                        Log.info(tag, "[GcmManager] Saving regId on app version " + appVersion);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("registration_id", GcmManager.this.registrationId);
                        editor.putInt("appVersion", appVersion);
                        // apply writes asynchronously, so the ID is in memory before it reaches
                        // disk.
                        editor.apply();
                    } else {
                        Log.error(tag, "[GcmManager] Background registration failed");
                    }
                }

                /**
                 * Waits for the given time, like a "sleep" method, and doubles the time
                 * while it is below 30 seconds.
                 * @param backoffTimeMillis time to wait
                 * @return the next back-off time
                 */
                private long backoff(long backoffTimeMillis) {
                    try {
                        synchronized (this) {
                            this.wait(backoffTimeMillis);
                            // Example: waits grow 1000, 2000, 4000, 8000, 16000, 32000 ms. 32000
                            // is not below 30000, so it stays at 32 s from then on.
                            if (backoffTimeMillis < 30000) {
                                backoffTimeMillis *= 2;
                            }
                        }
                    } catch (InterruptedException ie) {
                        // When interrupted, the doubling step is skipped and the same wait time is
                        // returned.
                        ie.printStackTrace();
                    }
                    return backoffTimeMillis;
                }

                /**
                 * Registers with GCM, retrying with a progressive back off until it succeeds.
                 */
                private String register() {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(GcmManager.this.context);
                    boolean tryAgain = false;
                    long backoff = 1000L; // wait at least 1 second
                    do {
                        try {
                            // On success this field is set directly, which is also the value
                            // returned to onPostExecute.
                            GcmManager.this.registrationId = gcm.register(senderId);
                            tryAgain = false;
                        } catch (IOException ex) {
                            Log.error(tag, "Error :" + ex.getMessage());
                            // if there is an error, do a progressive back off.
                            backoff = backoff(backoff);
                            // unless we can register right now, we want to keep trying forever.
                            tryAgain = true;
                        }
                    } while (tryAgain);
                    gcm.close();
                    return GcmManager.this.registrationId;
                }
            }.execute(null, null, null);
        }
    }

    /**
     * Both branches return true. A second call keeps the first instance and ignores the new
     * context and sender ID.
     */
    public static boolean init(Context context, final String senderId) {
        if (instance == null) {
            instance = new GcmManager(context, senderId);
            return true;
        } else {
            Log.warn(tag, "[GcmManager] Secondary init");
            return true;
        }
    }

    public static void addRegistrationListener(RegistrationListener obj) {
        // Before init, listeners are dropped without notice.
        if (instance != null) {
            instance.listeners.add(obj);
        }
    }

    public static String getRegistrationId() {
        return (instance == null) ? null : instance.registrationId;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(GcmManager.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public interface RegistrationListener {
        public void onRegistered(String registrationId);
    }
}
