package com.jallania.corelib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper whose subclasses create and upgrade the schema in onCreate/onUpgrade. openWrite
 * opens the database once; every other call works on that handle.
 */
public abstract class AbsDb extends SQLiteOpenHelper {

  private SQLiteDatabase mDb;

  protected AbsDb(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  /**
   * Opens (creating or upgrading if needed) the database for writing.
   */
  public synchronized SQLiteDatabase openWrite() {
    if (mDb == null || !mDb.isOpen()) {
      mDb = getWritableDatabase();
    }
    return mDb;
  }

  public Cursor select(String sql, String[] args) {
    return openWrite().rawQuery(sql, args);
  }

  /**
   * Inserts the row or replaces the one it conflicts with; returns the row id or -1.
   */
  public long replace(String table, String nullColumnHack, ContentValues values) {
    return openWrite().replace(table, nullColumnHack, values);
  }

  public int update(String table, ContentValues values, String where, String[] whereArgs) {
    return openWrite().update(table, values, where, whereArgs);
  }

  public int delete(String table, String where, String[] whereArgs) {
    return openWrite().delete(table, where, whereArgs);
  }

  public void execSQL(String sql, Object... args) {
    openWrite().execSQL(sql, args);
  }

  public void beginTransaction() {
    openWrite().beginTransaction();
  }

  public void setTransactionSuccessful() {
    openWrite().setTransactionSuccessful();
  }

  public void endTransaction() {
    openWrite().endTransaction();
  }
}
