/*
 * Pins the text and format helpers of AgakatUtils with worked inputs. processText shortens a long
 * URL and marks it, one hashtag, one mention and two smileys with spans. The hashtag and username
 * suggestion lists keep the latest first without repeats and match inside words. Coordinates,
 * distances, counters and a past-year date format to fixed strings.
 */
package com.evneza.app.agakat2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.evneza.app.agakat2.view.spans.AgakatURLSpan;
import com.evneza.app.agakat2.view.spans.HashtagSpan;
import com.evneza.app.agakat2.view.spans.UserMentionSpan;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the text and formats the app shows: links, tags, mentions and smileys in a text,
 * the suggestions remembered for the search fields, coordinates, distances and counters.
 */
@RunWith(RobolectricTestRunner.class)
public class AgakatUtilsTest {

    private static String spanned(Editable text, Object span) {
        // The part of the text a span covers, so a span's range can be compared with a plain
        // string.
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void aTextGetsItsLinksShortenedAndItsTagsMentionsAndSmileysMarked() {
        String link = "https://example.org/a/rather/long/path/to/a/page";
        Editable text = AgakatUtils.processText(new SpannableStringBuilder("See " + link + " #walk a#b with @bob_1 :) :-\\"),
                RuntimeEnvironment.getApplication());

        // Here the link keeps its first 29 characters, up to the slash after rather, with an
        // ellipsis added. The rest of the text is unchanged.
        assertEquals("See https://example.org/a/rather/… #walk a#b with @bob_1 :) :-\\", text.toString());
        AgakatURLSpan[] links = text.getSpans(0, text.length(), AgakatURLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://example.org/a/rather/…", spanned(text, links[0]));
        HashtagSpan[] tags = text.getSpans(0, text.length(), HashtagSpan.class);
        // Only #walk is a tag. In a#b the # sits inside a word and is not marked.
        assertEquals(1, tags.length);
        assertEquals("#walk", spanned(text, tags[0]));
        UserMentionSpan[] mentions = text.getSpans(0, text.length(), UserMentionSpan.class);
        // The underscore and the digit stay inside the mention.
        assertEquals("@bob_1", spanned(text, mentions[0]));
        ImageSpan[] smileys = text.getSpans(0, text.length(), ImageSpan.class);
        // Both smileys become image spans, in text order. The second is colon, dash, backslash,
        // with the backslash escaped in the Java literal.
        assertEquals(2, smileys.length);
        assertEquals(":)", spanned(text, smileys[0]));
        assertEquals(":-\\", spanned(text, smileys[1]));
    }

    @Test
    public void suggestionsKeepTheLatestFirstWithoutRepeatsAndMatchAnywhere() {
        AgakatUtils.saveHashtagSuggestions(Arrays.asList("walk", "sea"));
        AgakatUtils.saveHashtagSuggestions(Collections.singletonList("sea"));
        AgakatUtils.saveHashtagSuggestions(Collections.singletonList("Sunset"));
        // The leading # of the query is ignored, and S matches both Sunset and sea regardless of
        // case. Sunset, saved last, comes first, and sea, saved twice, appears once.
        assertEquals(Arrays.asList("Sunset", "sea"), AgakatUtils.getHashtagSuggestions("#S"));
        // A match moves to the front.
        assertEquals(Arrays.asList("walk"), AgakatUtils.getHashtagSuggestions("al"));
        // The empty query returns everything. walk now leads because of the lookup above, and the
        // rest keep their earlier order.
        assertEquals(Arrays.asList("walk", "Sunset", "sea"), AgakatUtils.getHashtagSuggestions(""));

        AgakatUtils.saveUsernameSuggestions(Arrays.asList("bob", "ann"));
        List<String> users = AgakatUtils.getUsernameSuggestions("@b");
        assertEquals(Collections.singletonList("bob"), users);
        // A bare @ still returns suggestions.
        assertFalse(AgakatUtils.getUsernameSuggestions("@").isEmpty());
    }

    @Test
    public void coordinatesDistancesAndCountersAreFormatted() {
        // -33.5 gives 33°30' S, since half a degree is 30 minutes. 151.25 gives 151°15' E.
        assertEquals("33°30'0\"S 151°15'0\"E", AgakatUtils.formatLatLng(-33.5, 151.25));
        // A negative longitude gives W. 0.625 × 60 = 37.5 minutes, which is written 37'30".
        assertEquals("55°45'0\"N 37°37'30\"W", AgakatUtils.formatLatLng(55.75, -37.625));
        assertEquals("850 " + AgakatUtils.shortUnit, AgakatUtils.formatDistance(850));
        // 150900 shows as 150, so the fraction is dropped rather than rounded. Below, 1234567
        // shows as 1 234, with thousands grouped by a space.
        assertEquals("150 " + AgakatUtils.longUnit, AgakatUtils.formatDistance(150900));
        assertEquals("1 234 " + AgakatUtils.longUnit, AgakatUtils.formatDistance(1234567));
        // A zero count is empty unless the third argument asks for it to be shown. 150, above the
        // limit of 99, becomes 99+.
        assertEquals("", AgakatUtils.formatCount(0, 99, false));
        assertEquals("0", AgakatUtils.formatCount(0, 99, true));
        assertEquals("99+", AgakatUtils.formatCount(150, 99, false));
    }

    @Test
    public void aDateOfAPastYearTakesTheMonthAsShortAsTheLocaleWritesIt() {
        // The default locale is swapped for this one check and restored in finally, so later tests
        // run under the old one.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        try {
            // 15 March 2020, noon UTC.
            assertEquals("15 3\u6708 2020", AgakatUtils.formatRelativeDate(1584273600, false));
        } finally {
            Locale.setDefault(before);
        }
    }
}
