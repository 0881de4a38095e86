package com.milevia.cityparking.configs;

import dao.AdDao;
import dao.AdDao_Impl;

import f0.i0_2;
import f0.k0_2;
import f0.n_2;

import j0.i_2;
import j0.j_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdDatabase_Impl extends AdDatabase {
  /**
   * Volatile plus the lock below give exactly one AdDao_Impl per database.
   */
  private volatile AdDao adDao;

  @Override
  public AdDao getAdDao() {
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
  protected n_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the table "ad_data" is tracked, with no shadow tables or views.
    return new n_2(this, _shadowTablesMap, _viewTables, "ad_data");
  }

  @Override
  protected j_2 h(f0.f_2 configuration) {
    final k0_2 _openCallback = new k0_2(configuration, new k0_2.b_2(1) {
      @Override
      public void a(i_2 _db) {
        // Must match the column map in g: same names, types, nullability and primary key.
        // Otherwise validation fails on open.
        _db.l("CREATE TABLE IF NOT EXISTS `ad_data` (`advert_id` INTEGER NOT NULL, `advert_name` TEXT, `put_start_time` TEXT, `put_end_time` TEXT, `files` TEXT, `app_redirect` TEXT, `status` INTEGER NOT NULL, PRIMARY KEY(`advert_id`))");
        _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity hash must stay equal to the first hash string passed to k0_2 below.
        _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'df4e9bc651af542a1f9101dffbcc5872')");
      }

      @Override
      public void b(i_2 _db) {
        // Drops the table, so all stored rows are lost, then notifies each registered callback.
        _db.l("DROP TABLE IF EXISTS `ad_data`");
        if (AdDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AdDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AdDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(i_2 _db) {
        if (AdDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AdDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AdDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(i_2 _db) {
        // The opened database is stored before u and the callbacks run, so they already see it.
        AdDatabase_Impl.this.a = _db;
        AdDatabase_Impl.this.u(_db);
        if (AdDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AdDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AdDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(i_2 _db) {
      }

      @Override
      public void f(i_2 _db) {
        h0.b_2.a(_db);
      }

      @Override
      public k0_2.c_2 g(i_2 _db) {
        // Expected schema. advert_id is the only non-null key column (position 1), status is
        // non-null, and all other columns are nullable TEXT.
        final HashMap<String, h0.d_2.a_2> _columnsAdData = new HashMap<String, h0.d_2.a_2>(7);
        _columnsAdData.put("advert_id", new h0.d_2.a_2("advert_id", "INTEGER", true, 1, null, 1));
        _columnsAdData.put("advert_name", new h0.d_2.a_2("advert_name", "TEXT", false, 0, null, 1));
        _columnsAdData.put("put_start_time", new h0.d_2.a_2("put_start_time", "TEXT", false, 0, null, 1));
        _columnsAdData.put("put_end_time", new h0.d_2.a_2("put_end_time", "TEXT", false, 0, null, 1));
        _columnsAdData.put("files", new h0.d_2.a_2("files", "TEXT", false, 0, null, 1));
        _columnsAdData.put("app_redirect", new h0.d_2.a_2("app_redirect", "TEXT", false, 0, null, 1));
        _columnsAdData.put("status", new h0.d_2.a_2("status", "INTEGER", true, 0, null, 1));
        final HashSet<h0.d_2.c_2> _foreignKeysAdData = new HashSet<h0.d_2.c_2>(0);
        final HashSet<h0.d_2.e_2> _indicesAdData = new HashSet<h0.d_2.e_2>(0);
        final h0.d_2 _infoAdData = new h0.d_2("ad_data", _columnsAdData, _foreignKeysAdData, _indicesAdData);
        final h0.d_2 _existingAdData = h0.d_2.a(_db, "ad_data");
        // A mismatch returns false with both the expected and the found schema in the message.
        if (! _infoAdData.equals(_existingAdData)) {
          return new k0_2.c_2(false, "ad_data(com.milevia.cityparking.configs.AdData).\n"
                  + " Expected:\n" + _infoAdData + "\n"
                  + " Found:\n" + _existingAdData);
        }
        return new k0_2.c_2(true, null);
      }
    }, "df4e9bc651af542a1f9101dffbcc5872", "d69d48fefcd3bd68c7e6fd46da41040a");
    final j_2.b_2 _sqliteConfig = j_2.b_2.a(configuration.a).c(configuration.b).b(_openCallback).a();
    final j_2 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<g0.a_2> j(
          Map<Class<Object>, Object> autoMigrationSpecs) {
    // No automatic migrations are defined.
    return Arrays.<g0.a_2>asList();
  }

  @Override
  public Set<Class<Object>> o() {
    return new HashSet<Class<Object>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers the converters AdDao_Impl needs under AdDao.
    _typeConvertersMap.put(AdDao.class, AdDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
