/*
 * Declares the Room database for place categories as an abstract base:
 * PlaceCategoriesDatabase_Impl supplies the DAO accessor, and ALL_MIGRATIONS holds no migrations.
 */
package com.evneza.app.agakat2.utils.roomDB;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;

import com.evneza.app.agakat2.utils.roomDB.daos.PlaceCategoryDao;

public abstract class PlaceCategoriesDatabase extends RoomDatabase {

    public abstract PlaceCategoryDao getPlaceCategoryDao();

    public static final Migration[] ALL_MIGRATIONS = new Migration[]{
    };
}
