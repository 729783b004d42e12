/*
 * Opens the app_update.db SQLite file, which holds one table of app update details: apk address,
 * change log, force flag, version, tag and time. It also runs caller-supplied work against that
 * table. getInstance hands out one shared helper built on the application context. readOperator
 * and writeOperator each open the database, run the operator's doWork inside a transaction, then
 * end the transaction and close the database, so no connection stays open between calls. Both
 * methods hold the same static lock, so reads and writes through this class run one at a time.
 */
package com.obsavo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavo.android.common.util.MyLog;

//这里面封装了关于数据库的创建的东西，以及提供获得一个可用的连接的接口。
public class AppUpdateDB extends SQLiteOpenHelper {


	/**
	 * 数据库的名字
	 */
	private static final String DBNAME = "app_update.db";

	/**
	 * 数据库版本
	 */
	private static final int VERSION = 1;

	// =======================================================================
	public static final String TABLE_APP_UPDATE_INFO = "table_app_update_info";

	/**
	 * Autoincrement key starting at 1, which is why a delete with _id > 0 matches every row.
	 */
	public final static String KEY_ID = "_id";//主键ID

	public final static String KEY_ANDROID_APK_URL = "android_apk";
	public final static String KEY_ANDROID_CHANGE_LOG = "android_changelog";
	public final static String KEY_ANDROID_FORCE = "android_force";
	public final static String KEY_ANDROID_VERSION = "android_version";
	public final static String KEY_VERSION_TAG = "versiontag";
	public final static String KEY_TIME = "time";

	private static volatile AppUpdateDB instance = null;

	/**
	 * Zero-length array used only as a monitor, shared by readOperator and writeOperator.
	 */
	public final static byte[] _writeLock = new byte[0];

	/**
	 * Keeps the application context, so the shared helper does not hold on to an Activity;
	 * synchronized, so two threads cannot build two helpers.
	 */
	public static synchronized AppUpdateDB getInstance(Context context) {
		if (instance == null) {
			instance = new AppUpdateDB(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * After this call the next getInstance builds a fresh helper.
	 */
	public static synchronized void setInstanceNull() {
		if (instance != null) {
			instance = null;
		}
	}

	private AppUpdateDB(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TAB_APP_UPDATE_INFO = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_APP_UPDATE_INFO + " (" + KEY_ID
				+ " integer primary key autoincrement," + KEY_ANDROID_APK_URL
				+ " varchar(200), " + KEY_ANDROID_CHANGE_LOG
				+ " varchar(200), " + KEY_ANDROID_FORCE
				+ " interger, " + KEY_ANDROID_VERSION
				+ " varchar(100), " + KEY_VERSION_TAG
				+ " varchar(100), " + KEY_TIME + " varchar(100))";

		db.execSQL(CREATE_TAB_APP_UPDATE_INFO);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and its rows before recreating it, so stored update
		// info does not survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_UPDATE_INFO);
		onCreate(db);
	}

	public boolean readOperator(TableReadOperator paramDBSearchKeyHistory) {
		synchronized (_writeLock) {
			boolean flag = false;
			SQLiteDatabase sqlitedatabase = null;
			try {
				sqlitedatabase = getReadableDatabase();
				// setTransactionSuccessful is reached only when doWork returns normally; otherwise
				// endTransaction in finally rolls the work back.
				sqlitedatabase.beginTransaction();
				if (sqlitedatabase == null) {
					MyLog.d(getClass() , "db null");
				}
				
				paramDBSearchKeyHistory.doWork(sqlitedatabase);
				
				sqlitedatabase.setTransactionSuccessful();

				flag = true;
			} catch (Exception exception) {
				// Exceptions are logged and swallowed, so callers only see false.
				MyLog.d(getClass() , "readOperator:" + exception.getMessage());
			} finally {
				// Closes a cursor that doWork left in the operator's cursor field, including when
				// doWork threw before it could close the cursor itself.
				if (paramDBSearchKeyHistory.cursor != null)
					paramDBSearchKeyHistory.cursor.close();
				if (sqlitedatabase != null) {
					sqlitedatabase.endTransaction();
					// The database is closed after every call, and the next call reopens it
					// through the helper.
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
