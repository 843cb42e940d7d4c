/*
 * Turns a finished response body into a typed result with Jackson through PacketReader, and keeps
 * the server's error packet when the request failed. onFinish2 parses result first and then, only
 * while no error is recorded, the embedded user profile. onError logs the user out on HTTP 406 and
 * then parses the error packet. Subclasses read result, error and apiError in their own callbacks.
 */
package com.evneza.app.agakat2.utils.net;

import com.evneza.app.agakat2.data.model.ErrorWrapper;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;

/**
 * Parses the body into ResponseType. When that succeeds, it also reads an ExtendedAuthor from the
 * same body and, if one is present, passes it to UserProfileManager.updateUser. error holds
 * exceptions, and apiError holds the server's error packet.
 */
public class ApiResponseHandler<ResponseType> extends SimpleResponseHandler {

    private static final String TAG = ApiResponseHandler.class.getName();
    protected ResponseType result;
    protected ErrorWrapper apiError;
    /**
     * Target type for PacketReader; the JavaType constructor accepts generic types, such as lists,
     * that a Class cannot express.
     */
    private final JavaType javaType;

    public ApiResponseHandler(Class<ResponseType> responseTypeClass) {
        javaType = TypeFactory.defaultInstance().constructType(responseTypeClass);
    }

    public ApiResponseHandler(JavaType javaType) {
        this.javaType = javaType;
    }

    @Override public final void onFinish2() {
        super.onFinish2();
        try {
            long StartTime = System.nanoTime();
            result = PacketReader.readResponseFromBytes(body, javaType);
            long EndTime = System.nanoTime();
            // Nanoseconds are divided by 1000000 with integer division, so 2500000 ns logs as 2
            // ms.
            Log.debug("AgakatApp",tag+" parse time: "+((EndTime-StartTime)/1000000)+" ms");
        } catch (IOException e) {
            Log.error(TAG, "Failed to parse packet from server: " + e.getMessage());
            Log.error(TAG, "Packet dump: " + (body == null ? "[null]" : new String(body)));
            // A body that cannot be parsed as the expected type is also tried as an error packet,
            // which fills apiError if that parse succeeds.
            error = e;
            parseError();
        }

        // error is inherited, so this block runs only when neither it nor apiError has been set,
        // whether by the parse above or elsewhere.
        if ((error != null || apiError != null)  == false) {
            ExtendedAuthor parsedUser = null;
            try {
                long StartTime = System.nanoTime();
                parsedUser = PacketReader.readAuthUser(body);
                long EndTime = System.nanoTime();
                Log.debug("AgakatApp",tag+" profile parse time: "+((EndTime-StartTime)/1000000)+" ms");
                if (parsedUser != null) UserProfileManager.updateUser(parsedUser);
            } catch (IOException e) {
                Log.error(TAG, "[Non-fatal] Failed to parse ExtendedAuthor from server: " + e.getMessage());
                // A failed profile read still sets error, even though result was already parsed.
                error = e;
            }
        }
    }

    @Override public void onError() {
        super.onError();
        // A 406 status triggers logout before the error body is parsed.
        if (statusCode == 406) {
            UiNavigator.logout(this);
        }

        parseError();
    }

    private void parseError() {
        try {
            // apiError stays null when the body is not an error packet; the failure is only
            // logged.
            apiError = PacketReader.readError(body);
        } catch (IOException e) {
            Log.error(TAG, "Failed to parse error from server: " + e.getMessage());
            Log.debug(TAG, "Failed to parse error from server: " + e.getMessage() + "\n" + new String(body).replace('\n', ' '));
        }
    }
}
