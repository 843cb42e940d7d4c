/*
 * Checks the message screens against a mock server: the list of conversations, then one
 * conversation paged back to its oldest message and topped up with messages sent afterwards. bob
 * sends twelve messages to the logged-in ann before anything loads. The final list must hold all
 * fourteen texts, newest first, with no gaps or duplicates.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.Message;
import com.evneza.app.agakat2.data.model.v3.MessageThread;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessageThreadFeedTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls until the feed reports no running request.
     */
    private static void await(BaseFeed<?> feed) throws InterruptedException {
        StartedApp.waitFor(() -> !feed.isRequestRunning());
    }

    @Test
    public void aConversationLoadsItsNewestMessagesThenOlderOnesAndPrependsNewOnes() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        StartedApp.loggedIn(server, "ann@example.org");
        Seed ann = Seed.app(server);
        // Twelve messages, m1 to m12, all still unread by ann.
        for (int i = 1; i <= 12; i++) bob.call("message/send", "user_id=" + ann.id + "&text=m" + i);

        FilterableFeed<MessageThread> threads = DataStore.getMessageThreads();
        threads.reload();
        await(threads);
        assertEquals(1, threads.size());
        // Every one of the twelve counts as new, and the thread shows the last one sent.
        assertEquals(12, threads.get(0).getCountNew());
        assertEquals("m12", threads.get(0).getLastMessage().getText());

        MessageThreadFeed thread = DataStore.getMessageThreadFeed(bob.id);
        thread.reload();
        await(thread);
        // The second page brings the remaining older messages.
        thread.loadNextPage();
        await(thread);
        bob.call("message/send", "user_id=" + ann.id + "&text=m13");
        bob.call("message/send", "user_id=" + ann.id + "&text=m14");
        // m13 and m14 arrive after both pages, so only loadPrevious can bring them in, and they go
        // to the front.
        thread.loadPrevious();
        await(thread);

        List<String> texts = new ArrayList<>();
        for (Message message : thread) texts.add(message.getText());
        List<String> expected = new ArrayList<>();
        // Expected order m14, m13, …, m1.
        for (int i = 14; i >= 1; i--) expected.add("m" + i);
        assertEquals(expected, texts);
        assertEquals(bob.id, thread.get(0).getAuthor().getId());
    }
}
