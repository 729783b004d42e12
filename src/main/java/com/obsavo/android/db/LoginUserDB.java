/*
 * Owns the SQLite file holding the signed-in user's profile: credentials, identifiers and profile
 * text in one table, plus a record time. As with the other helpers here, getInstance gives one
 * shared helper built on the application context. Callers run operator objects through
 * readOperator or writeOperator, which take a class-wide lock, open the database, run doWork in a
 * transaction and close the connection afterwards. Raising VERSION makes onUpgrade wipe both the
 * table and the user data kept in preferences.
 */
package com.obsavo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;

public class LoginUserDB extends SQLiteOpenHelper {

	public static final String TABLE_LOGIN_USER_DATA = "table_login_user_data";
	public static final String KEY_ID = "_id";
	public static final String KEY_UID = "uid";
	public static final String KEY_USER_NAME = "user_name";
	public static final String KEY_USER_PHONE = "phone";
	public static final String KEY_SESSION_PASSWORD = "session_password";
	public static final String KEY_AUTH_INFO = "auth_info";
	public static final String KEY_BIRTHDAY = "birthday";
	public static final String KEY_NICK_NAME = "nick_name";
	public static final String KEY_SEX = "sex";
	public static final String KEY_SEX_COUNT = "sex_count";
	public static final String KEY_SIGNATURE = "signature";
	public static final String KEY_FRIEND_CHOOSE = "friend_choose";
	public static final String KEY_FAV_KTV = "fav_ktv";
	public static final String KEY_FAV_SINGER = "fav_singer";
	public static final String KEY_FAV_SING = "fav_sing";
	public static final String KEY_OFTEN_HAUNT = "often_haunt";
	public static final String KEY_PERSON_INTRODUCE = "person_introduce";
	public static final String KEY_HOMETOWN = "hometown";
	public static final String KEY_TIME = "record_time";

	private static final String DBNAME = "login_user.db";
	/**
	 * Changing this value on an installed copy triggers onUpgrade, which discards the stored user
	 * and the user data saved in preferences.
	 */
	private static final int VERSION = 4;
	
	private static volatile LoginUserDB instance;

	public final static byte[] _writeLock = new byte[0];
	/**
	 * Application context kept so that onUpgrade can reach the preferences store.
	 */
	private Context mContext;
	
	public synchronized static LoginUserDB getInstance(Context context) {
		if (instance == null) {
			// The application context is used so the shared helper does not keep a passed-in
			// activity alive.
			instance = new LoginUserDB(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized static void setInstanceNull() {
		if (instance != null) {
			// This only drops the reference; the next getInstance call builds a new helper.
			instance = null;
		}
	}

	private LoginUserDB(Context context) {
		super(context, DBNAME, null, VERSION);
		mContext = context;

	}

	public String signature;
	public String fav_ktv;
	public String fav_singer;
	public String fav_sing;
	public String often_haunt;
	public String person_introduce;
	public String friend_choose;
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE IF NOT EXISTS ");
		stringBuilder.append(TABLE_LOGIN_USER_DATA + " (");
		stringBuilder.append(KEY_ID
				+ " integer primary key autoincrement,");
		// Column order here need not match the insert in the service, because that insert names
		// each column explicitly.
		stringBuilder.append(KEY_USER_NAME + " varchar(100), ");
		stringBuilder.append(KEY_USER_PHONE + " varchar(100), ");
		
		stringBuilder.append(KEY_SESSION_PASSWORD + " varchar(200), ");
		stringBuilder.append(KEY_AUTH_INFO + " varchar(200), ");
		
		stringBuilder.append(KEY_UID + " varchar(100), ");
		stringBuilder.append(KEY_BIRTHDAY + " varchar(100), ");
		stringBuilder.append(KEY_NICK_NAME + " varchar(100), ");
		
		stringBuilder.append(KEY_SEX + " interger, ");
		stringBuilder.append(KEY_SEX_COUNT + " interger, ");
		stringBuilder.append(KEY_SIGNATURE + " varchar(200), ");
		
		stringBuilder.append(KEY_FRIEND_CHOOSE + " varchar(20), ");
		stringBuilder.append(KEY_FAV_KTV + " varchar(50), ");
		stringBuilder.append(KEY_FAV_SINGER + " varchar(50), ");
		stringBuilder.append(KEY_FAV_SING + " varchar(100), ");
		stringBuilder.append(KEY_OFTEN_HAUNT + " varchar(100), ");
		stringBuilder.append(KEY_PERSON_INTRODUCE + " varchar(200), ");
		stringBuilder.append(KEY_HOMETOWN + " varchar(50), ");
		
		stringBuilder.append(KEY_TIME + " varchar(100))");
		
		db.execSQL(stringBuilder.toString());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Preferences are cleared before the table is dropped, so the stored user row and the user
		// data in preferences are discarded together.
		PreferencesUtils.clearUserData(mContext);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN_USER_DATA);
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
				// doWork runs inside a transaction. endTransaction in the finally block commits
				// only if setTransactionSuccessful was reached, so an exception leaves nothing
				// committed and the method returns false.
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
					// Because the database is closed after each call, every operation reopens it
					// through getReadableDatabase or getWritableDatabase.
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
				// Any exception from doWork is logged and swallowed, so callers learn of a failure
				// only from the false return.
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
