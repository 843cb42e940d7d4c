/*
 * Checks FontsManager. Named typefaces load as distinct objects, and an unknown name gives null.
 * applyTypeface sets the typeface on every TextView in a view tree, including one nested in an
 * inner layout. applyBoldFont switches a single view to the roboto_bold typeface.
 */
package com.evneza.app.agakat2.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's fonts, loaded from its assets at the start and set on whole view trees.
 */
@RunWith(RobolectricTestRunner.class)
public class FontsManagerTest {

    @Test
    public void aFontReachesEveryTextOfATree() {
        Typeface light = FontsManager.INSTANCE.getTypeface("roboto_light");
        assertNotSame(light, FontsManager.INSTANCE.getTypeface("roboto_bold"));
        assertNull(FontsManager.INSTANCE.getTypeface("comic"));

        LinearLayout tree = new LinearLayout(RuntimeEnvironment.getApplication());
        FrameLayout inner = new FrameLayout(tree.getContext());
        TextView text = new TextView(tree.getContext());
        // Button extends TextView. Placing it inside the FrameLayout checks that applyTypeface
        // descends into nested view groups.
        Button button = new Button(tree.getContext());
        inner.addView(button);
        tree.addView(text);
        tree.addView(inner);
        FontsManager.INSTANCE.applyTypeface(light, tree);
        assertSame(light, text.getTypeface());
        assertSame(light, button.getTypeface());

        FontsManager.INSTANCE.applyBoldFont(button);
        // The same roboto_bold object is returned here as before, since assertSame compares
        // identity.
        assertSame(FontsManager.INSTANCE.getTypeface("roboto_bold"), button.getTypeface());
    }
}
