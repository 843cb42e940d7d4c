package com.evneza.app.agakat2.utils.roomDB;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;

import com.evneza.app.agakat2.data.model.v3.PlaceCategory;
import com.evneza.app.agakat2.utils.roomDB.daos.PlaceCategoryDao;

@Database(entities = {PlaceCategory.class}, version = 1, exportSchema = false)
public abstract class PlaceCategoriesDatabase extends RoomDatabase {

    public abstract PlaceCategoryDao getPlaceCategoryDao();

    /**
     * No migrations are listed, so no schema version change has a step to move existing rows
     * forward.
     */
    public static final Migration[] ALL_MIGRATIONS = new Migration[]{
    };
}
