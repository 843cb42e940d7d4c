/*
 * Checks the cached feed of the user's own treks. A trek is saved on the server, and a reload of
 * the online feed makes the cached feed pick it up. Offline, DataStore hands out the cached feed
 * itself. A feed created afresh after the server stops reads the same trek back from the cache
 * file.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CachedPhototreksFeedTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void ownTreksAreCachedWhenTheServerReportsAChangeAndServeOffline() throws Exception {
        server = StartedApp.startServer();
        StartedApp.loggedIn(server, "ann@example.org");
        Seed ann = Seed.app(server);
        String first = ann.photo("title=p1&location=55.75,37.62");
        String second = ann.photo("title=p2&location=55.76,37.63");
        // A published trek made of the two photos just created.
        ann.call("trek/save", "name=Mine&publish=1&photos=" + first + "," + second);
        // The cached feed is looked up by its key before any reload, so its size grows only
        // through the change reported by later replies.
        PhototreksFeed cached = DataStore.getPhototreksFeed("own_cached_phototreks_feed");

        // Any reply now carries the newer trek stamp of the account, and the cache reloads.
        PhototreksFeed online = DataStore.getOwnPhototreksFeed();
        online.reload();
        StartedApp.waitFor(() -> cached.size() == 1);
        assertEquals("Mine", cached.get(0).getTitle());

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, DataStore hands out the cached feed as the own treks feed, not a
        // feed that would go to the server.
        assertSame(cached, DataStore.getOwnPhototreksFeed());
        // The next start of the app reads the same treks from the cache file. This run's last
        // replies are through before it starts, so no profile of theirs makes it reload offline.
        server.stop();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        // A new instance reads the cache file written during this run, not the server, which has
        // already stopped.
        CachedPhototreksFeed restarted = CachedPhototreksFeed.create("user");
        StartedApp.waitFor(() -> restarted.size() == 1);
        assertEquals("Mine", restarted.get(0).getTitle());
    }
}
