/*
 * Implements AdDao over a RoomDatabase. The constructor builds a reusable insertion adapter and a
 * shared DELETE statement once, and each call runs its SQL and maps rows back to Advert objects by
 * column name. A write commits only if setTransactionSuccessful is reached, so an exception rolls
 * back the whole batch. Cursors, queries and statements are released in finally blocks, so the
 * pooled objects are returned even when a call fails.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import common.Advert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdDao_Impl implements AdDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Advert> __insertionAdapterOfAdvert;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public AdDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order in the INSERT must match the bind indexes below, from 1 for advert_id
    // through 7 for status.
    this.__insertionAdapterOfAdvert = new EntityInsertionAdapter<Advert>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ad_data` (`advert_id`,`advert_name`,`put_start_time`,`put_end_time`,`files`,`app_redirect`,`status`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Advert value) {
        stmt.bindLong(1, value.advertId);
        bindString(stmt, 2, value.advertName);
        bindString(stmt, 3, value.putStartTime);
        bindString(stmt, 4, value.putEndTime);
        bindString(stmt, 5, value.imageUrl);
        bindString(stmt, 6, value.redirectUrl);
        stmt.bindLong(7, value.status);
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ad_data";
      }
    };
  }

  /**
   * Writes SQL NULL for a null field and the text otherwise, so nullable Advert strings round-trip
   * as NULL.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insertAll(final List<Advert> ads) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every element of the list goes through the same INSERT OR REPLACE inside one transaction.
      // An empty list commits nothing.
      __insertionAdapterOfAdvert.insert(ads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released only after the
    // transaction ends, so it is handed back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<Advert> queryAds(final String time) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ad_data WHERE put_start_time <= ? AND put_end_time >= ?", 2);
    // The same time fills both placeholders. A null time binds NULL, and no comparison with NULL
    // is true, so no row matches.
    if (time == null) {
      _statement.bindNull(1);
      _statement.bindNull(2);
    } else {
      _statement.bindString(1, time);
      _statement.bindString(2, time);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfAdvertId = CursorUtil.getColumnIndexOrThrow(_cursor, "advert_id");
      final int _cursorIndexOfAdvertName = CursorUtil.getColumnIndexOrThrow(_cursor, "advert_name");
      final int _cursorIndexOfPutStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "put_start_time");
      final int _cursorIndexOfPutEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "put_end_time");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
      final int _cursorIndexOfRedirectUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "app_redirect");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // getCount sizes the list up front. An empty result yields an empty list, never null.
      final List<Advert> _result = new ArrayList<Advert>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Advert _item = new Advert();
        _item.advertId = _cursor.getInt(_cursorIndexOfAdvertId);
        // Text columns check isNull first, so a stored NULL comes back as a null field rather than
        // as text.
        _item.advertName = _cursor.isNull(_cursorIndexOfAdvertName) ? null : _cursor.getString(_cursorIndexOfAdvertName);
        _item.putStartTime = _cursor.isNull(_cursorIndexOfPutStartTime) ? null : _cursor.getString(_cursorIndexOfPutStartTime);
        _item.putEndTime = _cursor.isNull(_cursorIndexOfPutEndTime) ? null : _cursor.getString(_cursorIndexOfPutEndTime);
        _item.imageUrl = _cursor.isNull(_cursorIndexOfImageUrl) ? null : _cursor.getString(_cursorIndexOfImageUrl);
        _item.redirectUrl = _cursor.isNull(_cursorIndexOfRedirectUrl) ? null : _cursor.getString(_cursorIndexOfRedirectUrl);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every Advert field is an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
