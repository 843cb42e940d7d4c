/*
 * Acts as a second account on the test server through its HTTP API. signUp registers the account
 * and logs it in through auth/login, keeping the token and id from that reply. Every later call
 * then prefixes its key/value pairs with the token.
 */
package com.evneza.app.agakat2.activities;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.server.AgakatServer;

import org.json.JSONObject;

/**
 * Another person on the stand-in server, acting through its HTTP API as their own app would.
 */
public final class OtherUser {

    private final AgakatServer server;
    public final String token;
    public final String id;

    private OtherUser(AgakatServer server, JSONObject login) throws Exception {
        this.server = server;
        // The login reply carries the token under "data" and the account id under
        // "auth_user_info".
        token = login.getJSONObject("data").getString("token");
        id = login.getJSONObject("auth_user_info").getString("id");
    }

    /** Signs the account up and logs it in. */
    public static OtherUser signUp(AgakatServer server, String email) throws Exception {
        String password = StartedApp.signUp(server, email);
        return new OtherUser(server, Seeds.call(server, "auth/login", "email", email, "password", password));
    }

    /** A form post with this user's token; returns the reply's "response" object. */
    public JSONObject call(String path, String... pairs) throws Exception {
        // The token pair goes in front of the caller's pairs. For example, call(p, "a", "1") sends
        // {"token", token, "a", "1"}, so pairs must alternate key and value.
        String[] all = new String[pairs.length + 2];
        all[0] = "token";
        all[1] = token;
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return Seeds.call(server, path, all);
    }
}
