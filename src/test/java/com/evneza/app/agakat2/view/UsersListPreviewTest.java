/*
 * Drives a UsersListPreview built on a bare Robolectric activity with generated authors: three
 * users give three children, four give four, and the fourth child's click reaches the listener
 * that was registered before any users were set.
 */
package com.evneza.app.agakat2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.evneza.app.agakat2.data.model.v3.Author;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The row of co-authors' or visitors' faces: three at most, and a "show all" only when there are more. */
@RunWith(RobolectricTestRunner.class)
public class UsersListPreviewTest {

    @Test
    public void threeFacesThenShowAllOnlyForMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UsersListPreview row = new UsersListPreview(activity);
        // A one-element array, because the lambda can only capture effectively final locals; the
        // listener flips its single slot.
        boolean[] showAll = new boolean[1];
        row.setShowAllClickListener(v -> showAll[0] = true);

        // The same row is given four users below, so a second count of 4 rather than 3 + 4 = 7
        // shows the children are replaced, not appended.
        row.setUsers(users(3));
        assertEquals(3, row.getChildCount());

        row.setUsers(users(4));
        assertEquals(4, row.getChildCount());
        View last = row.getChildAt(3);
        last.performClick();
        assertTrue(showAll[0]);
    }

    /**
     * Authors named user0, user1 and so on, with only the name set; every other field keeps its
     * Author default.
     */
    private static List<Author> users(int count) {
        List<Author> users = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Author author = new Author();
            author.setName("user" + i);
            users.add(author);
        }
        return users;
    }
}
