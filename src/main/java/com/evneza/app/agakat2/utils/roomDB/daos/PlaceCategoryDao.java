/*
 * Declares bulk insert, clear-all, list-all and lookup-by-id operations on stored place
 * categories. PlaceCategoryDao_Impl runs them against SQLite.
 */
package com.evneza.app.agakat2.utils.roomDB.daos;

import com.evneza.app.agakat2.data.model.v3.PlaceCategory;

import java.util.List;

public interface PlaceCategoryDao {

    void insertAll(List<PlaceCategory> placeCategories);

    void deleteAll();

    List<PlaceCategory> getAll();

    PlaceCategory findById(String placeCategoryId);

}
