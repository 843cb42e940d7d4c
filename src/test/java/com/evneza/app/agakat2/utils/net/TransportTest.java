package com.evneza.app.agakat2.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.volley.Request;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.ResponsePhototrek;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TransportTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Another client's call; gives the reply's "response". */
    private JSONObject call(String path, String form) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        call.setDoOutput(true);
        try (OutputStream body = call.getOutputStream()) {
            body.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(readAll(call), StandardCharsets.UTF_8)).getJSONObject("response");
    }

    private static byte[] readAll(HttpURLConnection call) throws IOException {
        try (java.io.InputStream in = call.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private Author signUp(String email) throws Exception {
        Author author = new Author();
        author.setId(call("auth/signup", "email=" + email.replace("@", "%40")).getJSONObject("auth_user_info").getString("id"));
        return author;
    }

    @Test
    public void aFormWithListsReachesTheServerWithBasicAuthAndItsReplyRefreshesTheUser() throws Exception {
        server = StartedApp.startServer();
        File config = StartedApp.configFile();
        String json = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        Files.write(config.toPath(), json.replaceFirst("\\{", "{\"apiUsername\":\"agakat\",\"apiPassword\":\"s3cret\",")
                .getBytes(StandardCharsets.UTF_8));
        Author bob = signUp("bob@example.org");
        Author carl = signUp("carl@example.org");
        StartedApp.loggedIn(server, "ann@example.org");
        String token = UserProfileManager.getCurrentUserToken();
        call("place/save", "token=" + token + "&name=Home&location=10,10&radius=100");
        assertEquals(0, UserProfileManager.getCurrentUser().getCounter().getPlaces());

        Phototrek trek = new Phototrek();
        trek.setTitle("Coast");
        trek.setAllowed(new ArrayList<>(Arrays.asList(bob, carl)));
        ResponsePhototrek[] saved = new ResponsePhototrek[1];
        Request request = WebServiceManager.savePhototrek(trek, "", false, true, new ApiResponseHandler<ResponsePhototrek>(ResponsePhototrek.class) {
            @Override
            public void onSuccess() {
                saved[0] = result;
            }
        });
        assertEquals("Basic " + Base64.encodeToString("agakat:s3cret".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                request.getHeaders().get("Authorization"));
        StartedApp.waitFor(() -> saved[0] != null);

        JSONObject invited = call("trek/invited", "token=" + token + "&id=" + saved[0].getPhototrek().getId());
        assertEquals(2, invited.getInt("count"));
        assertEquals(bob.getId(), invited.getJSONArray("data").getJSONObject(0).getJSONObject("user").getString("id"));
        assertEquals(carl.getId(), invited.getJSONArray("data").getJSONObject(1).getJSONObject("user").getString("id"));
        // The reply's auth_user_info brought the place saved elsewhere.
        assertEquals(1, UserProfileManager.getCurrentUser().getCounter().getPlaces());
        assertTrue(saved[0].getPhototrek().isPublished());
    }
}
