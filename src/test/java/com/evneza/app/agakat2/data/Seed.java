/*
 * Acts as other accounts against the server started for a test, by posting forms through
 * StartedApp and unpacking the JSON reply. An instance pairs a server with an account id and that
 * account's token. signUp creates a fresh account, and app wraps the account the app is logged in
 * with. call and photo then post on that account's behalf. Every reply passes through one parser,
 * which turns an error object into an IOException and otherwise yields the response object.
 */
package com.evneza.app.agakat2.data;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data seeded as other people make it: their calls to the stand-in server's HTTP API, each with
 * its own account's token.
 */
final class Seed {

    /**
     * Shared by all instances, so every uploaded image has distinct bytes ("photo 1", "photo 2",
     * …) and no two uploads carry identical content.
     */
    private static final AtomicInteger files = new AtomicInteger();

    final AgakatServer server;
    final String id, token;

    private Seed(AgakatServer server, String id, String token) {
        this.server = server;
        this.id = id;
        this.token = token;
    }

    /** Another person signed up on the server. */
    static Seed signUp(AgakatServer server, String email) throws IOException, JSONException {
        // The e-mail goes into a form body, so it is URL-encoded. No token exists yet, and the
        // null image selects a plain form post.
        JSONObject reply = reply(server, "auth/signup", "email=" + URLEncoder.encode(email, "UTF-8"), null);
        // The id comes from auth_user_info and the token from data, both in the same reply.
        return new Seed(server, reply.getJSONObject("auth_user_info").getString("id"), reply.getJSONObject("data").getString("token"));
    }

    /** The account the app is logged in with, for calls made outside the app's screens. */
    static Seed app(AgakatServer server) {
        // Reads the current user at call time, so the tests call this after StartedApp.loggedIn.
        ExtendedAuthor user = UserProfileManager.getCurrentUser();
        return new Seed(server, user.getId(), UserProfileManager.getCurrentUserToken());
    }

    /** A call with this account's token; gives the reply's "response". */
    JSONObject call(String path, String form) throws IOException, JSONException {
        // The token leads the body, and an empty form adds no trailing ampersand, e.g.
        // call("feed/own", "") posts only the token field.
        return reply(server, path, "token=" + token + (form.isEmpty() ? "" : "&" + form), null);
    }

    /** Posts a new photowrite (a file of its own), with the form's fields; gives its id. */
    String photo(String form) throws IOException, JSONException {
        byte[] image = ("photo " + files.incrementAndGet()).getBytes("UTF-8");
        // The form's own fields come first, so a "publish=0" there wins.
        String fields = (form.isEmpty() ? "" : form + "&") + "token=" + token + "&publish=1";
        return reply(server, "photo/upload", fields, image).getJSONObject("data").getString("id");
    }

    /** Posts a form, or a photowrite's upload with its image, and returns the reply's "response". */
    private static JSONObject reply(AgakatServer server, String path, String form, byte[] image)
            throws IOException, JSONException {
        // A non-null image selects the upload route, which takes no path. Everything else is a
        // form post to the given path.
        String body = image == null ? StartedApp.call(server, path, form, null) : StartedApp.upload(server, form, image);
        JSONObject packet = new JSONObject(body);
        // Any error object aborts with the path and the error text, so a seeding step the server
        // refuses stops the test at that step.
        if (packet.optJSONObject("error") != null) throw new IOException(path + ": " + packet.getJSONObject("error"));
        // Callers unwrap further, usually into "data".
        return packet.getJSONObject("response");
    }
}
