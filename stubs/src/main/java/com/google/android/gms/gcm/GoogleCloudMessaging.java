package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for play-services-gcm's GoogleCloudMessaging (not served here; GCM has shut down).
 * register() hands out a registration id, kept per sender for this install; it delivers nothing by
 * itself: a run delivers a push as GCM would, by broadcasting the RECEIVE intent with its extras.
 */
public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        SharedPreferences prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        // Only the first sender id keys the stored id, and later ones are ignored; no network call
        // is made, unlike the real register.
        String id = prefs.getString(senderIds[0], null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(senderIds[0], id).apply();
        }
        return id;
    }

    /**
     * The "message_type" extra of a delivered intent, "gcm" (a message) when it has none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }

    public void close() {
    }
}
