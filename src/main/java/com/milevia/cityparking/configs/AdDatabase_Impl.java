/*
 * Implements AdDatabase on top of Room: it creates and validates the ad_data table, lazily hands
 * out a single AdDao_Impl, and clears the data. createOpenHelper builds a RoomOpenHelper whose
 * delegate creates, drops, migrates and checks the version 1 schema, then wraps it in the
 * configured SQLite open helper factory. onOpen stores the database and starts the invalidation
 * tracker, which watches ad_data, before running callbacks. Callbacks registered through the
 * builder are fired from the create, open and destructive-migration paths.
 */
package com.milevia.cityparking.configs;

import dao.AdDao;
import dao.AdDao_Impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdDatabase_Impl extends AdDatabase {
  /**
   * volatile, and paired with the lock in getAdDao, so all callers share one DAO instance.
   */
  private volatile AdDao adDao;

  @Override
  public AdDao getAdDao() {
    // Fast path without locking; the re-check inside synchronized stops two threads from each
    // creating a DAO.
    if (adDao != null) {
      return adDao;
    } else {
      synchronized(this) {
        if(adDao == null) {
          adDao = new AdDao_Impl(this);
        }
        return adDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming can block, so a call from the main thread is rejected here.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ad_data`");
      super.setTransactionSuccessful();
    } finally {
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file
      // and VACUUM then shrinks it. VACUUM cannot run inside a transaction, so it is skipped while
      // an outer transaction is still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // ad_data is the only observed table, with no shadow or view tables, so change notifications
    // fire only for writes to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ad_data");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version. The two trailing strings are the identity and legacy hashes that
    // Room compares with the stored one to detect schema changes.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Must match the column map in onValidateSchema: same names, types, nullability and
        // primary key. Otherwise validation fails on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ad_data` (`advert_id` INTEGER NOT NULL, `advert_name` TEXT, `put_start_time` TEXT, `put_end_time` TEXT, `files` TEXT, `app_redirect` TEXT, `status` INTEGER NOT NULL, PRIMARY KEY(`advert_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity hash must stay equal to the first hash string passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'df4e9bc651af542a1f9101dffbcc5872')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room discards the old schema; after the drop, each registered callback
        // receives onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `ad_data`");
        if (AdDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AdDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AdDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AdDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AdDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AdDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored before the invalidation tracker and the callbacks run, so
        // they already see it.
        AdDatabase_Impl.this.mDatabase = _db;
        AdDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AdDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AdDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AdDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected ad_data description. Column arguments are name, type, not-null flag,
        // primary-key position, default and origin, so advert_id is the non-null key at position 1
        // and status is the only other non-null column.
        final HashMap<String, TableInfo.Column> _columnsAdData = new HashMap<String, TableInfo.Column>(7);
        _columnsAdData.put("advert_id", new TableInfo.Column("advert_id", "INTEGER", true, 1, null, 1));
        _columnsAdData.put("advert_name", new TableInfo.Column("advert_name", "TEXT", false, 0, null, 1));
        _columnsAdData.put("put_start_time", new TableInfo.Column("put_start_time", "TEXT", false, 0, null, 1));
        _columnsAdData.put("put_end_time", new TableInfo.Column("put_end_time", "TEXT", false, 0, null, 1));
        _columnsAdData.put("files", new TableInfo.Column("files", "TEXT", false, 0, null, 1));
        _columnsAdData.put("app_redirect", new TableInfo.Column("app_redirect", "TEXT", false, 0, null, 1));
        _columnsAdData.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdData = new TableInfo("ad_data", _columnsAdData, _foreignKeysAdData, _indicesAdData);
        final TableInfo _existingAdData = TableInfo.read(_db, "ad_data");
        // Any difference from the table read from disk, such as a missing column or changed
        // nullability, fails validation and puts both descriptions in the message.
        if (! _infoAdData.equals(_existingAdData)) {
          return new RoomOpenHelper.ValidationResult(false, "ad_data(common.Advert).\n"
                  + " Expected:\n" + _infoAdData + "\n"
                  + " Found:\n" + _existingAdData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "df4e9bc651af542a1f9101dffbcc5872", "d69d48fefcd3bd68c7e6fd46da41040a");
    // The Room open callback is wired into a plain SQLite helper config that carries the
    // configured context and database name.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
          Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto migrations or specs, so this and the next method return empty collections.
    return Arrays.<Migration>asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps AdDao to the converters its implementation needs, so Room can check that they were
    // supplied.
    _typeConvertersMap.put(AdDao.class, AdDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
