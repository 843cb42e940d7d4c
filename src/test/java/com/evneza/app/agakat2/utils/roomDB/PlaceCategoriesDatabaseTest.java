/*
 * Checks that the Room PlaceCategoriesDatabase stores place categories together with their nested
 * subcategories and returns them by id. Two builders fill only the fields the assertions read. The
 * database is in memory and allows main-thread queries, so DAO calls complete synchronously on the
 * test thread. The test covers insertAll, getAll, findById for a present id, a childless id and an
 * absent id, and deleteAll.
 */
package com.evneza.app.agakat2.utils.roomDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.arch.persistence.room.Room;

import com.evneza.app.agakat2.data.model.v3.PlaceCategory;
import com.evneza.app.agakat2.data.model.v3.PlaceSubcategory;
import com.evneza.app.agakat2.utils.roomDB.daos.PlaceCategoryDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaceCategoriesDatabaseTest {

    private static PlaceCategory category(String id, String name, String color, PlaceSubcategory... children) {
        PlaceCategory category = new PlaceCategory();
        category.setId(id);
        category.setName(name);
        // The URL keeps literal {os} and {dir} placeholders for getIconUrl to fill; for food with
        // "xhdpi" the test expects .../android/xhdpi/food.png.
        category.setIconUrl("https://icons.example/{os}/{dir}/" + id + ".png");
        category.setColor(color);
        // With no children this is an empty list, which must come back from the database as an
        // empty list, not null.
        category.setSubcategories(Arrays.asList(children));
        return category;
    }

    private static PlaceSubcategory subcategory(String id, String name, String color) {
        PlaceSubcategory subcategory = new PlaceSubcategory();
        subcategory.setId(id);
        subcategory.setName(name);
        subcategory.setColor(color);
        return subcategory;
    }

    @Test
    public void categoriesCachedWithTheirSubcategoriesAreFoundAgainById() {
        PlaceCategoryDao dao = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), PlaceCategoriesDatabase.class)
                .allowMainThreadQueries()
                .build()
                .getPlaceCategoryDao();

        dao.insertAll(Arrays.asList(
                category("food", "Food", "ff0000", subcategory("cafe", "Cafe", "00ff00"), subcategory("bar", "Bar", "0000ff")),
                category("sport", "Sport", "00ff00")));

        List<PlaceCategory> all = dao.getAll();
        assertEquals(2, all.size());
        PlaceCategory food = dao.findById("food");
        assertEquals("Food", food.getName());
        // Colors are stored as six hex digits and read back as ARGB ints with full alpha, so
        // "ff0000" becomes 0xFFFF0000.
        assertEquals(0xFFFF0000, food.getColor());
        assertEquals("https://icons.example/android/xhdpi/food.png", food.getIconUrl("xhdpi"));
        assertEquals(2, food.getSubcategories().size());
        // Index 1 must still be bar, so the subcategory order survives storage.
        assertEquals("bar", food.getSubcategories().get(1).getId());
        assertEquals(0xFF0000FF, food.getSubcategories().get(1).getColorInt());
        assertEquals(Collections.emptyList(), dao.findById("sport").getSubcategories());
        // An unknown id gives null instead of throwing.
        assertNull(dao.findById("shops"));

        dao.deleteAll();
        assertEquals(0, dao.getAll().size());
    }
}
