/*
 * Owns the SQLite file of saved search keywords, one row per search with the keyword and the time
 * it was saved. getInstance hands out one helper per process. Callers pass operator objects to
 * readOperator or writeOperator, which open the database and run the operator's doWork inside a
 * transaction while holding a shared lock, then end the transaction and close the connection. Any
 * version change drops the table, losing the stored keywords.
 */
package com.obsavo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavo.android.common.util.MyLog;

public class KtvSearchKeyRecordDB extends SQLiteOpenHelper {
	public static final String TABLE_SEARCH_KEY_RECORD = "table_serach_key_record";
	public static final String KEY_ID = "_id";
	public static final String KEY_SEARCH_KEYWORD = "key_word";
	public static final String KEY_TIME = "time";
	
	private static final String DBNAME = "ktv_search.db";
	private static final int VERSION = 1;

	private static volatile KtvSearchKeyRecordDB instance;

	/**
	 * Shared by both operator methods, so reads and writes through this helper run one at a time.
	 */
	public final static byte[] _writeLock = new byte[0];

	public synchronized static KtvSearchKeyRecordDB getInstance(Context context) {
		if (instance == null) {
			// The application context is stored rather than the caller's, so the shared helper
			// does not keep a passed-in activity alive.
			instance = new KtvSearchKeyRecordDB(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized static void setInstanceNull() {
		if (instance != null) {
			instance = null;
		}
	}

	private KtvSearchKeyRecordDB(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ");
		stringBuilder.append(TABLE_SEARCH_KEY_RECORD + " (");
		stringBuilder.append(KEY_ID
				+ " integer primary key autoincrement,");
		stringBuilder.append(KEY_SEARCH_KEYWORD + " varchar(100), ");
		stringBuilder.append(KEY_TIME + " varchar(100))");
		db.execSQL(stringBuilder.toString());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_KEY_RECORD);
		onCreate(db);
	}
	
	/**
	 * Returns true only when doWork completes. An exception is logged and swallowed, the
	 * transaction ends without being marked successful, and false is returned.
	 */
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
