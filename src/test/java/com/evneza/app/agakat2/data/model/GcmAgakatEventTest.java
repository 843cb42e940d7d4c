/*
 * Parses push payloads with PacketReader.parseGcmEvent and checks what the resulting event
 * reports. A like message yields its text, target, sender, counts, icon, background colour and
 * notification id. A discard message is valid and flagged as a discard. An unknown event type
 * parses but is invalid, and JSON cut off mid-value gives null instead of an event.
 */
package com.evneza.app.agakat2.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.net.PacketReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmAgakatEventTest {

    @Test
    public void aPushMessageGivesItsTextTargetSenderCountsAndNotificationLook() {
        GcmAgakatEvent event = PacketReader.parseGcmEvent("{\"alert\":\"bob liked your photowrite\",\"eventType\":\"pr_like\","
                + "\"targetId\":\"17\",\"targetText\":\"harbour\",\"userId\":{\"id\":\"2\",\"name\":\"bob\"},"
                + "\"count\":{\"all\":3,\"object\":2,\"user\":1},\"extra\":true}");

        assertTrue(event.valid());
        assertFalse(event.isDiscard());
        assertEquals("bob liked your photowrite", event.generateDescription());
        assertEquals("17", event.getTargetId());
        assertEquals("harbour", event.getTargetText());
        assertEquals("bob", event.getUser().getName());
        // The "user" count is sent but not checked here.
        assertEquals(3, event.getCount().all);
        assertEquals(2, event.getCount().object);
        assertEquals(R.drawable.ic_like_gcm_url_small, event.getSmallIcon());
        assertEquals(R.color.gcm_bg_small_icon_photowrite_like, event.getSmallIconBgColor());
        // The like event gets 1 and the pm discard below gets 5, so the notification id follows
        // the type.
        assertEquals(1, event.getNotificationId());
    }

    @Test
    public void aDiscardNamesTheNotificationOfTheTypeItTakesBack() {
        GcmAgakatEvent event = PacketReader.parseGcmEvent("{\"eventType\":\"discard_message\",\"discardTypeString\":\"pm\"}");

        assertTrue(event.valid());
        assertTrue(event.isDiscard());
        assertEquals(5, event.getNotificationId());
    }

    @Test
    public void anUnknownTypeIsInvalidAndABrokenMessageGivesNothing() {
        // Well-formed JSON with an unrecognised type still yields an event, which is invalid. Only
        // unparseable text yields null.
        assertFalse(PacketReader.parseGcmEvent("{\"eventType\":\"weather\"}").valid());
        assertNull(PacketReader.parseGcmEvent("{\"eventType\":"));
    }
}
