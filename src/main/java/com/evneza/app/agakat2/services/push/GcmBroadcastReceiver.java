/*
 * Handles GCM push intents for a logged-in user. Send-error and deleted-messages types are only
 * logged. A regular "gcm" message has its "message" extra parsed into an event, which either
 * cancels an earlier notification or posts a new one that opens FeedActivity. A shared
 * "pref_silence_timer" preference allows sound, vibration and default lights on only one
 * notification in each 180-second window; setSilenceTimer writes that same timestamp. Each normal
 * return path calls completeWakefulIntent, which releases the wake lock held for the intent.
 */
package com.evneza.app.agakat2.services.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.GcmAgakatEvent;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.dsglib.Log;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Overwritten on every onReceive, so it only holds the context of the latest broadcast.
     */
    private Context context;

    /**
     * Устанавливает время последнего оглушения
     *
     * @param context контекст приложения
     * @param time    новое время
     */
    public static void setSilenceTimer(Context context, long time) {
        // The value is milliseconds since the epoch, compared against System.currentTimeMillis()
        // in onReceive; a stored 0 means the next notification always makes sound.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("pref_silence_timer", time).apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.info("AgakatApp", "GCMReceiver - Received intent: " + intent.toString());
        // Injection runs before the login check, so it happens for ignored intents too.
        AgakatApp.getComponent().inject(this);
        if (!UserProfileManager.isLoggedIn()) {
            Log.info("AgakatApp", "GCMReceiver - User is not authenticated, ignoring event.");
            completeWakefulIntent(intent);
            return;
        }

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this.context);
        String messageType = gcm.getMessageType(intent);
        // Intents with empty extras skip all handling but still reach completeWakefulIntent.
        if (!extras.isEmpty()) {
            switch (messageType) {
                case "send_error":
                    Log.info("AgakatApp", "Send error: " + extras.toString());
                    break;
                case "deleted_messages":
                    Log.info("AgakatApp", "Deleted messages on server: " + extras.toString());
                    break;
                case "gcm":
                    Log.info("AgakatApp", "Received: " + extras.toString());
                    // The server-side push flag gates only the notification; the profile refresh
                    // below runs either way.
                    if (UserProfileManager.getCurrentUser().getSettings().notices.push) {
                        NotificationManager notificationManager =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Bundle args = new Bundle();

                        GcmAgakatEvent event = PacketReader.parseGcmEvent(extras.getString("message"));
                        // Messages that cannot be parsed or fail valid() produce no notification.
                        if (event != null && event.valid()) {
                            if (event.isDiscard()) {
                                // A discard event removes the notification posted under the same
                                // id instead of showing a new one.
                                notificationManager.cancel(event.getNotificationId());
                            } else {
                                // The event travels to FeedActivity inside the intent extras under
                                // "agk_event".
                                args.putSerializable("agk_event", event);
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                String title = event.generateTitle(context);
                                String desc = event.generateDescription();
                                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), event.getLargeIcon());
                                NotificationCompat.Builder mBuilder =
                                        new NotificationCompat.Builder(context)
                                                .setLargeIcon(largeIcon)
                                                .setSmallIcon(event.getSmallIcon())
                                                .setContentTitle(title)
                                                .setContentInfo(String.valueOf(event.getCount().all))
                                                .setContentText(desc)
                                                .setColor(context.getResources().getColor(event.getSmallIconBgColor()));

                                if (UserProfileManager.getLocalNoticesSettings().lightEnabled) {
                                    // Opaque blue LED, on for 500 ms and off for 1000 ms.
                                    mBuilder.setLights(Color.argb(255, 25, 135, 176), 500, 1000);
                                }

                                Notification notification = mBuilder.build();

                                long lastSilenceTime = prefs.getLong("pref_silence_timer", 0);
                                long now = System.currentTimeMillis();
                                // Example: a stored 0 gives sound; a last sound 100000 ms ago is
                                // silent; 200000 ms ago gives sound and resets the timer. Only
                                // audible notifications reset the timer, so the window counts from
                                // the last one that made sound.
                                boolean doSound = lastSilenceTime == 0 || now - lastSilenceTime > 180000;
                                if (doSound) {
                                    Log.info("AgakatApp", "Received first notification, generating sound");
                                    GcmBroadcastReceiver.setSilenceTimer(context, now);
                                    prefs.edit().putLong("pref_silence_timer", now).apply();
                                    if (UserProfileManager.getLocalNoticesSettings().vibrateEnabled) {
                                        // These default bits are set on the built Notification
                                        // object, after the builder's own settings.
                                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                                    }
                                    if (UserProfileManager.getLocalNoticesSettings().soundEnabled) {
                                        notification.defaults |= Notification.DEFAULT_SOUND;
                                    }
                                    if (UserProfileManager.getLocalNoticesSettings().lightEnabled) {
                                        notification.defaults |= Notification.DEFAULT_LIGHTS;
                                    }
                                } else {
                                    Log.debug("AgakatApp", "Received non-first notification, skipping sound generation");
                                }

                                Intent resultIntent = new Intent(context, FeedActivity.class);
                                resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                resultIntent.setAction("agk_ack");
                                resultIntent.putExtras(args);
                                notification.contentIntent =
                                        PendingIntent.getActivity(context, event.getNotificationId(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                // Posting under an id already shown replaces that notification.
                                notificationManager.notify(event.getNotificationId(), notification);
                            }
                        }
                    }
                    // Runs for every "gcm" message, even when push is off or the event was
                    // invalid.
                    UserProfileManager.refreshProfile();
                    break;
                default:
                    break;
            }
        }
        completeWakefulIntent(intent);
    }
}
