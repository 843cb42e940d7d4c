package com.evneza.app.agakat2.utils.roomDB;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.database.DefaultDatabaseErrorHandler;
import android.util.Log;

import com.evneza.app.agakat2.utils.roomDB.daos.PlaceCategoryDao;
import com.evneza.app.agakat2.utils.roomDB.daos.PlaceCategoryDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class PlaceCategoriesDatabase_Impl extends PlaceCategoriesDatabase {
  private volatile PlaceCategoryDao _placeCategoryDao;

  // Sets up the temporary modification log table used by the invalidation tracker (only once).
  static void initInvalidationTracker(PlaceCategoriesDatabase_Impl impl, SupportSQLiteDatabase _db) {
    InvalidationTracker tracker = impl.c;
    synchronized (tracker) {
      // The flag checked here is set only after all setup below has finished. A second call logs
      // and returns without recreating the temp table.
      if (tracker.d) {
        Log.e("ROOM", "Invalidation tracker is initialized twice :/.");
      } else {
        _db.a();
        try {
          _db.c("PRAGMA temp_store = MEMORY;");
          _db.c("PRAGMA recursive_triggers='ON';");
          _db.c("CREATE TEMP TABLE room_table_modification_log(version INTEGER PRIMARY KEY AUTOINCREMENT, table_id INTEGER)");
          _db.c();
        } finally {
          _db.b();
        }
        // Keeps only the newest version row per table_id. For example, rows (1,A), (2,A) and (3,B)
        // reduce to (2,A) and (3,B).
        tracker.e = _db.a("DELETE FROM room_table_modification_log WHERE version NOT IN( SELECT MAX(version) FROM room_table_modification_log GROUP BY table_id)");
        tracker.d = true;
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper b(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate() {
      @Override
      public void b(SupportSQLiteDatabase _db) {
        // Columns, types and NOT NULL flags must stay in step with the TableInfo check in d() and
        // the DAO's INSERT column order. Only the color column is NOT NULL. SQLite allows NULL in
        // a TEXT primary key, so rows with a null id can exist.
        _db.c("CREATE TABLE IF NOT EXISTS `PlaceCategoriesDatabase` (`place_category_id` TEXT, `place_category_icon` TEXT, `place_category_name` TEXT, `place_category_subcategories` TEXT, `place_subcategory_color` INTEGER NOT NULL, PRIMARY KEY(`place_category_id`))");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal must match the one passed to RoomOpenHelper at the end of this
        // constructor call. Fixed id 42 with INSERT OR REPLACE keeps a single row.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a36e25d9e523fc46b5bca27f0e8cbc39\")");
      }

      @Override
      public void a(SupportSQLiteDatabase _db) {
        // Dropping the only entity table discards every stored category.
        _db.c("DROP TABLE IF EXISTS `PlaceCategoriesDatabase`");
      }

      @Override
      protected void a() {
        if (PlaceCategoriesDatabase_Impl.this.d != null) {
          for (int _i = 0, _size = PlaceCategoriesDatabase_Impl.this.d.size(); _i < _size; _i++) {
            PlaceCategoriesDatabase_Impl.this.d.get(_i);
          }
        }
      }

      @Override
      public void c(SupportSQLiteDatabase _db) {
        PlaceCategoriesDatabase_Impl.this.a = _db;
        PlaceCategoriesDatabase_Impl.initInvalidationTracker(PlaceCategoriesDatabase_Impl.this, _db);
        if (PlaceCategoriesDatabase_Impl.this.d != null) {
          for (int _i = 0, _size = PlaceCategoriesDatabase_Impl.this.d.size(); _i < _size; _i++) {
            PlaceCategoriesDatabase_Impl.this.d.get(_i);
          }
        }
      }

      @Override
      protected void d(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPlaceCategoriesDatabase = new HashMap<String, TableInfo.Column>(5);
        // The third argument is true only for the NOT NULL color column. The fourth gives the
        // primary key position, 1 for the id and 0 for the rest.
        _columnsPlaceCategoriesDatabase.put("place_category_id", new TableInfo.Column("place_category_id", "TEXT", false, 1));
        _columnsPlaceCategoriesDatabase.put("place_category_icon", new TableInfo.Column("place_category_icon", "TEXT", false, 0));
        _columnsPlaceCategoriesDatabase.put("place_category_name", new TableInfo.Column("place_category_name", "TEXT", false, 0));
        _columnsPlaceCategoriesDatabase.put("place_category_subcategories", new TableInfo.Column("place_category_subcategories", "TEXT", false, 0));
        _columnsPlaceCategoriesDatabase.put("place_subcategory_color", new TableInfo.Column("place_subcategory_color", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaceCategoriesDatabase = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoPlaceCategoriesDatabase = new TableInfo("PlaceCategoriesDatabase", _columnsPlaceCategoriesDatabase, _foreignKeysPlaceCategoriesDatabase);
        final TableInfo _existingPlaceCategoriesDatabase = TableInfo.a(_db, "PlaceCategoriesDatabase");
        // Any difference from the table on disk throws, including an extra, missing or retyped
        // column, so a changed schema fails at open time.
        if (! _infoPlaceCategoriesDatabase.equals(_existingPlaceCategoriesDatabase)) {
          throw new IllegalStateException("Migration didn't properly handle PlaceCategoriesDatabase(com.evneza.app.agakat2.data.model.v3.PlaceCategory).\n"
                  + " Expected:\n" + _infoPlaceCategoriesDatabase + "\n"
                  + " Found:\n" + _existingPlaceCategoriesDatabase);
        }
      }
    }, "a36e25d9e523fc46b5bca27f0e8cbc39");
    final SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.a(configuration.b);
    _builder.b = configuration.c;
    // schema version
    _builder.c = 1;
    _builder.d = _openCallback;
    if (_builder.d == null) {
      throw new IllegalArgumentException("Must set a callback to create the configuration.");
    }
    // Fails fast when the configuration carried no context.
    if (_builder.a == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // Falls back to the platform default handler only when none was set.
    if (_builder.e == null) {
      _builder.e = new DefaultDatabaseErrorHandler();
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_builder.a,
            _builder.b, _builder.c, _builder.e, _builder.d);
    final SupportSQLiteOpenHelper _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker a() {
    // Only the PlaceCategoriesDatabase table is tracked.
    return new InvalidationTracker(this, "PlaceCategoriesDatabase");
  }

  @Override
  public PlaceCategoryDao getPlaceCategoryDao() {
    // Double-checked lazy creation. The volatile field makes the unsynchronized read see a fully
    // built DAO, and the database keeps one DAO instance.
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
