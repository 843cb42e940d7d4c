/*
 * Drives CameraViewport with synthetic MotionEvents inside a bare Robolectric activity and records
 * what its two listeners report. The tap listener keeps the last point, and the scale listener
 * appends every scale factor. This lets each test check which gesture fired and which did not. One
 * test sends a single-finger down and up at one spot. The other builds two-pointer events through
 * touch that spread the fingers apart, and expects zoom factors above 1 with no tap.
 */
package com.evneza.app.agakat2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The camera's touch layer: a tap asks for focus at its point, a pinch asks for zoom instead. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewportTest {

    private CameraViewport viewport;
    private PointF tapped;
    /**
     * Every reported factor in order; an empty list means no pinch was recognized.
     */
    private final List<Float> scales = new ArrayList<>();

    @Before
    public void showViewport() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        viewport = new CameraViewport(activity);
        activity.setContentView(viewport);
        viewport.setOnTapListener(point -> tapped = point);
        viewport.setOnScaleListener(scales::add);
    }

    @Test
    public void aTapAsksForFocusWhereItTouched() {
        long now = SystemClock.uptimeMillis();
        // The down must be consumed, as a view must in the framework to receive the rest of a
        // gesture.
        assertTrue(viewport.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 340, 0)));
        // The up comes 50 ms later at the same point, short and still enough to count as a tap.
        viewport.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 120, 340, 0));

        assertEquals(new PointF(120, 340), tapped);
        assertTrue(scales.isEmpty());
    }

    @Test
    public void aPinchZoomsAndIsNoTap() {
        long now = SystemClock.uptimeMillis();
        touch(now, MotionEvent.ACTION_DOWN, 1, 300, 300, 0, 0);
        // POINTER_DOWN with index 1 shifted into the action marks the second finger landing, at
        // 400,400 beside the first at 300,300.
        touch(now + 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 300, 300, 400, 400);
        for (int step = 1; step <= 5; step++) {
            // Each step moves both fingers 20 px outward on both axes; after five steps they are
            // at 200,200 and 500,500, so the gap per axis has grown from 100 to 300.
            touch(now + 10 + step * 20, MotionEvent.ACTION_MOVE, 2, 300 - step * 20, 300 - step * 20, 400 + step * 20, 400 + step * 20);
        }
        // The second finger lifts at the final positions before the first finger's up, the order
        // in which a real pinch ends.
        touch(now + 200, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 200, 200, 500, 500);
        touch(now + 210, MotionEvent.ACTION_UP, 1, 200, 200, 0, 0);

        assertTrue(!scales.isEmpty());
        // A growing span should give factors above 1; only the last factor is checked.
        assertTrue(scales.get(scales.size() - 1) > 1f);
        // The down and up that open and close the pinch must not also count as a tap.
        assertNull(tapped);
    }

    private void touch(long time, int action, int fingers, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        // Holds positions for up to two pointers; fingers decides how many are used, so
        // single-finger events ignore the second pair.
        float[][] at = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Arguments after action: pointer count, properties, coords, metaState 0, buttonState 0, x
        // and y precision 1, deviceId 0, edgeFlags 0, source 0, flags 0; downTime is time rounded
        // down to a whole second.
        viewport.dispatchTouchEvent(MotionEvent.obtain(time - (time % 1000), time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
