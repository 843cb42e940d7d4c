package com.evneza.app.agakat2.utils.roomDB.daos;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.evneza.app.agakat2.data.model.v3.PlaceCategory;

import java.util.List;

/**
 * Reads and writes PlaceCategory rows in the PlaceCategoriesDatabase table.
 */
@Dao
public interface PlaceCategoryDao {

    @Insert
    void insertAll(List<PlaceCategory> placeCategories);

    @Query("DELETE FROM PlaceCategoriesDatabase")
    void deleteAll();

    @Query("SELECT * FROM PlaceCategoriesDatabase")
    List<PlaceCategory> getAll();

    @Query("SELECT * FROM PlaceCategoriesDatabase WHERE place_category_id = :placeCategoryId")
    PlaceCategory findById(String placeCategoryId);

}
