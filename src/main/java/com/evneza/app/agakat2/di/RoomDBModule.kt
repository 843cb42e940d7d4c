/*
 * Builds a fresh in-memory Room database on each call and returns its place-category DAO. Data
 * lasts only as long as that database instance, and main-thread queries are allowed.
 */
package com.evneza.app.agakat2.di

import android.arch.persistence.room.Room
import com.evneza.app.agakat2.AgakatApp
import com.evneza.app.agakat2.utils.roomDB.PlaceCategoriesDatabase
import com.evneza.app.agakat2.utils.roomDB.daos.PlaceCategoryDao

object RoomDBModule {

    @JvmStatic
    fun providePlaceCategoryDao(app: AgakatApp): PlaceCategoryDao = Room
            .inMemoryDatabaseBuilder(app, PlaceCategoriesDatabase::class.java)
            .allowMainThreadQueries()
            .build()
            .placeCategoryDao!!
}
