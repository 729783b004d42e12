/*
 * Owns a SQLite file with two song lists that share one layout: position, serial id, song name and
 * singer name under an autoincrement key. Like the other helpers here, it is a process-wide
 * singleton. Its readOperator and writeOperator run a caller's doWork inside a transaction,
 * serialised on a class-wide lock, and close the database after each call. Upgrading the version
 * drops and recreates both tables, discarding their rows.
 */
package com.obsavo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavo.android.common.util.MyLog;

public class SongHaveOrderAndSingDB extends SQLiteOpenHelper {
	public static final String TABLE_HAVE_ORDER_LIST = "table_have_order_list";
	public static final String TABLE_HAVE_SING_LIST = "table_have_sing_list";
	
	public static final String KEY_ID = "_id";
	public static final String KEY_POSITION = "position";
	public static final String KEY_SERIALID = "serialid";
	public static final String KEY_SONG_NAME = "song_name";
	public static final String KEY_SINGER_NAME = "singer_name";
	
	private static final String DBNAME = "song_have.db";
	private static final int VERSION = 1;

	/**
	 * This volatile reference is read and written only inside the synchronized getInstance and
	 * setInstanceNull.
	 */
	private static volatile SongHaveOrderAndSingDB instance;

	/**
	 * The lock is static, so it is shared even by a helper built after setInstanceNull replaced
	 * the old one.
	 */
	public final static byte[] _writeLock = new byte[0];

	public synchronized static SongHaveOrderAndSingDB getInstance(Context context) {
		if (instance == null) {
			instance = new SongHaveOrderAndSingDB(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized static void setInstanceNull() {
		if (instance != null) {
			instance = null;
		}
	}

	private SongHaveOrderAndSingDB(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ");
		stringBuilder.append(TABLE_HAVE_ORDER_LIST + " (");
		stringBuilder.append(KEY_ID
				+ " integer primary key autoincrement,");
		stringBuilder.append(KEY_POSITION + " integer, ");
		stringBuilder.append(KEY_SERIALID + " varchar(50), ");
		stringBuilder.append(KEY_SONG_NAME + " varchar(100), ");
		stringBuilder.append(KEY_SINGER_NAME + " varchar(100))");
		db.execSQL(stringBuilder.toString());
		
		// A fresh builder is needed for the second statement, since reusing the old one would
		// append to the first table's SQL.
		stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ");
		stringBuilder.append(TABLE_HAVE_SING_LIST + " (");
		stringBuilder.append(KEY_ID
				+ " integer primary key autoincrement,");
		stringBuilder.append(KEY_POSITION + " integer, ");
		stringBuilder.append(KEY_SERIALID + " varchar(50), ");
		stringBuilder.append(KEY_SONG_NAME + " varchar(100), ");
		stringBuilder.append(KEY_SINGER_NAME + " varchar(100))");
		db.execSQL(stringBuilder.toString());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped before onCreate, so neither keeps a layout from the old version.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HAVE_ORDER_LIST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HAVE_SING_LIST);
		onCreate(db);
	}
	
	public boolean readOperator(TableReadOperator operator) {
		synchronized (_writeLock) {
			boolean flag = false;
			SQLiteDatabase db = null;
			try {
				db = getReadableDatabase();
				db.beginTransaction();
				if(db == null) {
					MyLog.d(getClass(), "db null");
				}
				operator.doWork(db);
				db.setTransactionSuccessful();
				flag = true;
			} catch (Exception e) {
				MyLog.d(getClass(), "readOperator:" + e.getMessage());
			} finally {
				// The operator's cursor is closed here as well, so a cursor still open when doWork
				// throws is released.
				if (operator.cursor != null)
					operator.cursor.close();
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
			return flag;
		}
	}

	public boolean writeOperator(TableWriteOperator operator) {
		synchronized (_writeLock) {
			boolean flag = false;
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				db.beginTransaction();
				operator.doWork(db);
				db.setTransactionSuccessful();
				flag = true;
			} catch (Exception e) {
				MyLog.d(getClass(), "writeOperator:" + e.getMessage());
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
			return flag;
		}
	}
}
