/*
 * Builds a CloudView of fixed width with an adapter of plain views of set widths. It measures the
 * cloud until its background line search yields a height, then lays it out at an offset inside an
 * imagined parent. Every child must end within the cloud's width and height, and all six items
 * must be placed. The adapter tags each view with its position, so placed items can be counted
 * without duplicates.
 */
package com.evneza.app.agakat2.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evneza.app.agakat2.StartedApp;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tag cloud wraps its items into lines no wider than itself, wherever its parent puts it, and
 * narrows an item wider than a whole line.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudViewTest {

    /** Items of the given widths, 40 pixels high. */
    static class Tags extends BaseAdapter {
        /**
         * Used to build a new View for every position.
         */
        final Context context;
        /**
         * Each item's width in pixels, by position; the count is the array's length.
         */
        final int[] widths;

        Tags(Context context, int... widths) {
            this.context = context;
            this.widths = widths;
        }

        @Override
        public int getCount() {
            return widths.length;
        }

        @Override
        public Object getItem(int position) {
            return widths[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is made on every call and convertView is never reused. The position tag
            // lets the test tell placed items apart.
            View tag = new View(context);
            tag.setLayoutParams(new ViewGroup.LayoutParams(widths[position], 40));
            tag.setTag(position);
            return tag;
        }
    }

    @Test
    public void linesStayWithinTheCloudPlacedAnywhere() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final CloudView cloud = new CloudView(context);
        cloud.setLayoutParams(new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        cloud.setInteritemSpacing(10);
        cloud.setLineSpacing(5);
        // The cloud is 300 wide with 10 px between items. The 350-wide item is wider than a whole
        // line, so it must be narrowed to fit.
        cloud.setAdapter(new Tags(context, 120, 100, 90, 80, 60, 350));

        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The line search runs in the background; the cloud has its height once it is done.
        StartedApp.waitFor(() -> {
            // Measuring is repeated on each poll, because the height is only known once the search
            // has finished.
            cloud.measure(width, height);
            return cloud.getMeasuredHeight() > 0;
        });
        // The parent puts the cloud 100 pixels from its left and 50 from its top.
        cloud.layout(100, 50, 400, 50 + cloud.getMeasuredHeight());

        // A set of tags counts each item once, even if a view were placed twice.
        Set<Object> placed = new HashSet<>();
        for (int i = 0; i < cloud.getChildCount(); i++) {
            View tag = cloud.getChildAt(i);
            placed.add(tag.getTag());
            // getRight is in the cloud's own coordinates, so the limit is the cloud's 300 and not
            // the parent's 400; the offset layout checks that lines do not use the parent's
            // position.
            assertTrue("tag " + tag.getTag() + " ends at " + tag.getRight(), tag.getRight() <= 300);
            // Every item must also end within the cloud's laid-out height.
            assertTrue(tag.getBottom() <= cloud.getHeight());
        }
        assertEquals(6, placed.size());
    }
}
