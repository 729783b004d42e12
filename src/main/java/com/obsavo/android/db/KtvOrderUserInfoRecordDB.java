/*
 * Opens the ktv_order.db SQLite file, which holds one table of name and phone records with a
 * record time, and runs caller-supplied work against it. The schema is at version 2. getInstance
 * shares one helper built on the application context. Each readOperator or writeOperator call
 * opens the database, runs the operator's doWork inside a transaction, ends it and closes the
 * database. Both calls hold one static lock and report failure by returning false.
 */
package com.obsavo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavo.android.common.util.MyLog;

//这里面封装了关于数据库的创建的东西，以及提供获得一个可用的连接的接口。
public class KtvOrderUserInfoRecordDB extends SQLiteOpenHelper {

	/**
	 * 数据库的名字
	 */
	private static final String DBNAME = "ktv_order.db";

	/**
	 * 数据库版本
	 */
	private static final int VERSION = 2;

	// =======================================================================
	public static final String TABLE_ORDER_USER_RECORD = "table_order_user_record";

	/**
	 * Autoincrement key; ids start at 1, so _id > 0 covers every row.
	 */
	public final static String KEY_ID = "_id";//主键ID

	public final static String KEY_USER_NAME = "name";
	public final static String KEY_USER_PHONE = "phone";
	public final static String KEY_TIME = "record_time";

	private static volatile KtvOrderUserInfoRecordDB instance = null;

	/**
	 * Monitor that makes reads and writes through this helper run one at a time.
	 */
	public final static byte[] _writeLock = new byte[0];

	/**
	 * Synchronized and built on the application context, so one helper serves all callers.
	 */
	public static synchronized KtvOrderUserInfoRecordDB getInstance(Context context) {
		if (instance == null) {
			instance = new KtvOrderUserInfoRecordDB(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The next getInstance after this creates a new helper.
	 */
	public static synchronized void setInstanceNull() {
		if (instance != null) {
			instance = null;
		}
	}

	private KtvOrderUserInfoRecordDB(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE_USER_RECORD = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_ORDER_USER_RECORD + " (" + KEY_ID
				+ " integer primary key autoincrement," + KEY_USER_NAME
				+ " varchar(100), " + KEY_USER_PHONE
				+ " varchar(100), " + KEY_TIME + " varchar(100))";

		db.execSQL(CREATE_TABLE_USER_RECORD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Opening a database made at version 1 runs this, so the old records are dropped and the
		// table is rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_USER_RECORD);
		onCreate(db);
	}

	public boolean readOperator(TableReadOperator paramDBSearchKeyHistory) {
		synchronized (_writeLock) {
			boolean flag = false;
			SQLiteDatabase sqlitedatabase = null;
			try {
				sqlitedatabase = getReadableDatabase();
				// The transaction commits only if doWork returns and setTransactionSuccessful
				// runs; otherwise endTransaction rolls back.
				sqlitedatabase.beginTransaction();
				if (sqlitedatabase == null) {
					MyLog.d(getClass() , "db null");
				}
				
				paramDBSearchKeyHistory.doWork(sqlitedatabase);
				
				sqlitedatabase.setTransactionSuccessful();

				flag = true;
			} catch (Exception exception) {
				// The exception is logged and swallowed, and the method returns false.
				MyLog.d(getClass() , "readOperator:" + exception.getMessage());
			} finally {
				// Closes a cursor that doWork left set in the operator, even after an exception.
				if (paramDBSearchKeyHistory.cursor != null)
					paramDBSearchKeyHistory.cursor.close();
				if (sqlitedatabase != null) {
					sqlitedatabase.endTransaction();
					// Closed after every call; the next call reopens it through the helper.
					sqlitedatabase.close();
				}

			}
			return flag;
		}
	}

	public boolean writeOperator(TableWriteOperator paramDBSearchKeyHistory) {
		synchronized (_writeLock) {
			boolean flag = false;
			SQLiteDatabase sqlitedatabase = null;
			try {
				sqlitedatabase = this.getWritableDatabase();
				sqlitedatabase.beginTransaction();
				paramDBSearchKeyHistory.doWork(sqlitedatabase);
				sqlitedatabase.setTransactionSuccessful();
				flag = true;
			} catch (Exception exception) {
				MyLog.d(getClass() , "writeOperator:" + exception.getMessage());
			} finally {
				if (sqlitedatabase != null) {
					sqlitedatabase.endTransaction();
					sqlitedatabase.close();
				}
			}
			return flag;
		}
	}
}
