/*
 * Implements PlaceCategoriesDatabase on Room's open-helper machinery. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops, checks and opens the single PlaceCategoriesDatabase
 * table, then hands it to the configured SQLite helper factory. On open the delegate stores the
 * live database in mDatabase and starts the invalidation tracker for that table. clearAllTables
 * and the lazily built DAO both work through this instance.
 */
package com.evneza.app.agakat2.utils.roomDB;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.evneza.app.agakat2.utils.roomDB.daos.PlaceCategoryDao;
import com.evneza.app.agakat2.utils.roomDB.daos.PlaceCategoryDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class PlaceCategoriesDatabase_Impl extends PlaceCategoriesDatabase {
  /**
   * Volatile so that threads reading it without the lock see a DAO that was fully built under the
   * lock in getPlaceCategoryDao.
   */
  private volatile PlaceCategoryDao _placeCategoryDao;

  // Sets up the temporary modification log table used by the invalidation tracker (only once).
  static void initInvalidationTracker(PlaceCategoriesDatabase_Impl impl, SupportSQLiteDatabase _db) {
    impl.internalInitInvalidationTracker(_db);
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1. The hash passed after the delegate must equal the one
    // written to room_master_table in createAllTables, or RoomOpenHelper rejects the open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns, types and NOT NULL flags must stay in step with the TableInfo check in validateMigration() and
        // the DAO's INSERT column order. Only the color column is NOT NULL. SQLite allows NULL in
        // a TEXT primary key, so rows with a null id can exist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlaceCategoriesDatabase` (`place_category_id` TEXT, `place_category_icon` TEXT, `place_category_name` TEXT, `place_category_subcategories` TEXT, `place_subcategory_color` INTEGER NOT NULL, PRIMARY KEY(`place_category_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on id 42 keeps a single identity row even if this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a36e25d9e523fc46b5bca27f0e8cbc39\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped, and room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `PlaceCategoriesDatabase`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is checked for null before looping. Callbacks run in list order, after the
        // tables exist.
        if (PlaceCategoriesDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PlaceCategoriesDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PlaceCategoriesDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first, so the invalidation tracker and the onOpen callbacks run against
        // a database this instance already holds.
        PlaceCategoriesDatabase_Impl.this.mDatabase = _db;
        PlaceCategoriesDatabase_Impl.initInvalidationTracker(PlaceCategoriesDatabase_Impl.this, _db);
        if (PlaceCategoriesDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PlaceCategoriesDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PlaceCategoriesDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes a name, a type, a NOT NULL flag and a primary-key position, where 0
        // means the column is not in the key and 1 marks place_category_id as the first key
        // column.
        final HashMap<String, TableInfo.Column> _columnsPlaceCategoriesDatabase = new HashMap<String, TableInfo.Column>(5);
        _columnsPlaceCategoriesDatabase.put("place_category_id", new TableInfo.Column("place_category_id", "TEXT", false, 1));
        _columnsPlaceCategoriesDatabase.put("place_category_icon", new TableInfo.Column("place_category_icon", "TEXT", false, 0));
        _columnsPlaceCategoriesDatabase.put("place_category_name", new TableInfo.Column("place_category_name", "TEXT", false, 0));
        _columnsPlaceCategoriesDatabase.put("place_category_subcategories", new TableInfo.Column("place_category_subcategories", "TEXT", false, 0));
        _columnsPlaceCategoriesDatabase.put("place_subcategory_color", new TableInfo.Column("place_subcategory_color", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaceCategoriesDatabase = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoPlaceCategoriesDatabase = new TableInfo("PlaceCategoriesDatabase", _columnsPlaceCategoriesDatabase, _foreignKeysPlaceCategoriesDatabase);
        // Reads the real columns and foreign keys from the open file. Any difference, such as an
        // extra column or a changed type, throws with both descriptions so they can be compared.
        final TableInfo _existingPlaceCategoriesDatabase = TableInfo.read(_db, "PlaceCategoriesDatabase");
        if (! _infoPlaceCategoriesDatabase.equals(_existingPlaceCategoriesDatabase)) {
          throw new IllegalStateException("Migration didn't properly handle PlaceCategoriesDatabase(com.evneza.app.agakat2.data.model.v3.PlaceCategory).\n"
                  + " Expected:\n" + _infoPlaceCategoriesDatabase + "\n"
                  + " Found:\n" + _existingPlaceCategoriesDatabase);
        }
      }
    }, "a36e25d9e523fc46b5bca27f0e8cbc39");
    // The schema version is the delegate's (1).
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "PlaceCategoriesDatabase");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread before it touches the database.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // endTransaction in finally commits the delete only if setTransactionSuccessful was reached.
      // The table itself is kept.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PlaceCategoriesDatabase`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public PlaceCategoryDao getPlaceCategoryDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // inside the lock stops two threads from each building a DAO.
    if (_placeCategoryDao != null) {
      return _placeCategoryDao;
    } else {
      synchronized(this) {
        if(_placeCategoryDao == null) {
          _placeCategoryDao = new PlaceCategoryDao_Impl(this);
        }
        return _placeCategoryDao;
      }
    }
  }
}
