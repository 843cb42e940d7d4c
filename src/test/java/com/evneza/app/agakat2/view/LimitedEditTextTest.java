/*
 * Tests LimitedEditText through simulated keyboard input sent by Seed.type. Each field is built in
 * a plain activity with a given limit and a listener that counts overflow reports. JUnit creates a
 * new instance for each test, so the count starts at zero every time.
 */
package com.evneza.app.agakat2.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.evneza.app.agakat2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The text fields with a length limit: longer text is cut back to the limit and reported. */
@RunWith(RobolectricTestRunner.class)
public class LimitedEditTextTest {

    private Activity activity;
    private int overflows;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private LimitedEditText field(int limit) {
        LimitedEditText field = new LimitedEditText(activity);
        field.setMaxLength(limit);
        field.setTextOverflowListener(() -> overflows++);
        return field;
    }

    @Test
    public void textOverTheLimitIsCutAndReportedOnce() {
        LimitedEditText field = field(10);
        Seed.type(field, "0123456789");
        assertEquals(0, overflows);
        // At the limit, typing two more characters keeps the text at 10 characters with the caret
        // at the end, and the whole commit is reported once, not once per extra character.
        Seed.type(field, "ab");
        assertEquals("0123456789", field.getText().toString());
        assertEquals(10, field.getSelectionEnd());
        assertEquals(1, overflows);
    }

    @Test
    public void noLimitTakesAnyLength() {
        // A limit of 0 means no limit, so all 16 characters are kept and nothing is reported.
        LimitedEditText field = field(0);
        Seed.type(field, "0123456789abcdef");
        assertEquals(16, field.length());
        assertEquals(0, overflows);
    }

    @Test
    public void theLimitComesFromTheLayoutsIntegerResource() {
        // Inflates the real layout so the limit it sets on the description field is compared with
        // the integer resource.
        View screen = LayoutInflater.from(activity).inflate(R.layout.fragment_create_pheototrek, null);
        assertEquals(activity.getResources().getInteger(R.integer.default_description_limit),
                ((LimitedEditText) screen.findViewById(R.id.description)).getMaxLength());
    }
}
