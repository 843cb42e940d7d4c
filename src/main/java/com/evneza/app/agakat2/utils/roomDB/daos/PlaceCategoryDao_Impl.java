/*
 * Implements PlaceCategoryDao with SQL on the PlaceCategoriesDatabase table. Writes go through
 * reusable statements held in fields: an insertion adapter binds the five columns of each
 * PlaceCategory, and a shared DELETE clears the table. Each write runs in a transaction, so a
 * failure leaves the table unchanged. Reads acquire a pooled query and map each cursor row back to
 * a PlaceCategory, converting subcategories with PlaceSubcategoryConverter. They close the cursor
 * and release the query in finally.
 */
package com.evneza.app.agakat2.utils.roomDB.daos;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.evneza.app.agakat2.data.model.v3.PlaceCategory;
import com.evneza.app.agakat2.utils.roomDB.typeConverters.PlaceSubcategoryConverter;

import java.util.ArrayList;
import java.util.List;

public class PlaceCategoryDao_Impl implements PlaceCategoryDao {
  /**
   * Owns the transactions and statement caches that every method here goes through.
   */
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT, which insertAll reuses for every row on every call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPlaceCategory;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPlaceCategory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PlaceCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaceCategory = new EntityInsertionAdapter<PlaceCategory>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a duplicate place_category_id throw. In insertAll that exception skips
        // the setTransactionSuccessful() call after the loop.
        return "INSERT OR ABORT INTO `PlaceCategoriesDatabase`(`place_category_id`,`place_category_icon`,`place_category_name`,`place_category_subcategories`,`place_subcategory_color`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaceCategory value) {
        // Each nullable field is checked and bound as SQL NULL when it is absent, which matches
        // the table's nullable TEXT columns.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIconUrl());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final String _tmp;
        // The subcategory list is stored as one TEXT value. stringToSubcategories turns it back
        // when reading, so the two converter methods must stay inverse.
        _tmp = PlaceSubcategoryConverter.subcategoriesToString(value.getSubcategories());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // The int color is widened to a long for binding. It needs no null check, which matches
        // the NOT NULL column.
        stmt.bindLong(5, value.getColor());
      }
    };
    this.__deletionAdapterOfPlaceCategory = new EntityDeletionOrUpdateAdapter<PlaceCategory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PlaceCategoriesDatabase` WHERE `place_category_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaceCategory value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // A single shared DELETE with no arguments. deleteAll acquires it and releases it around each
    // use.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PlaceCategoriesDatabase";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<PlaceCategory> placeCategories) {
    // Example: if the third of five rows has a duplicate id, the exception skips
    // setTransactionSuccessful, so endTransaction rolls back the first two rows as well.
    __db.beginTransaction();
    try {
      // A null list throws here before any row is written. An empty list writes nothing. The
      // adapter binds and inserts each row with one shared statement, and hands the statement
      // back even when a row fails.
      __insertionAdapterOfPlaceCategory.insert(placeCategories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released only after endTransaction, so
    // it is handed back whether or not the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row. The count of removed rows is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<PlaceCategory> getAll() {
    final String _sql = "SELECT * FROM PlaceCategoriesDatabase";
    // The second argument is the number of bind arguments, 0 here. The pooled query must be
    // released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name once, before the loop, so SELECT * works whatever the column
      // order. A missing column throws.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("place_category_id");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("place_category_icon");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("place_category_name");
      final int _cursorIndexOfSubcategories = _cursor.getColumnIndexOrThrow("place_category_subcategories");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("place_subcategory_color");
      // Sized from the row count up front, so 3 rows give capacity 3. An empty table returns an
      // empty list, not null.
      final List<PlaceCategory> _result = new ArrayList<PlaceCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlaceCategory _item;
        _item = new PlaceCategory();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSubcategories);
        // A NULL column arrives as a null string and goes to the converter unchanged.
        _item.setSubcategories(PlaceSubcategoryConverter.stringToSubcategories(_tmp));
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _item.setColor(_tmpColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlaceCategory findById(String placeCategoryId) {
    final String _sql = "SELECT * FROM PlaceCategoriesDatabase WHERE place_category_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument makes the SQL compare place_category_id = NULL, which is never true. So
    // findById(null) returns null even when a row with a null id exists.
    if (placeCategoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, placeCategoryId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("place_category_id");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("place_category_icon");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("place_category_name");
      final int _cursorIndexOfSubcategories = _cursor.getColumnIndexOrThrow("place_category_subcategories");
      final int _cursorIndexOfColor = _cursor.getColumnIndexOrThrow("place_subcategory_color");
      final PlaceCategory _result;
      // Only the first row is read. A non-null id matches at most one row because it is the
      // primary key.
      if(_cursor.moveToFirst()) {
        _result = new PlaceCategory();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(_tmpIconUrl);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSubcategories);
        _result.setSubcategories(PlaceSubcategoryConverter.stringToSubcategories(_tmp));
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        _result.setColor(_tmpColor);
      } else {
        // No matching row gives null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
