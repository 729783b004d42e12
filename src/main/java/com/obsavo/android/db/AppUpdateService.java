/*
 * Stores and reads the app update record through the shared AppUpdateDB helper. Each public method
 * wraps its SQL in a table operator and hands it to the helper's readOperator or writeOperator,
 * which runs it in its own transaction. addUpdateInfo clears the table before inserting, so the
 * table normally holds a single row. getUpdateInfo returns null when there is no row or the read
 * fails.
 */
package com.obsavo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obsavo.android.common.structure.UpdateInfo;
import com.obsavo.android.common.util.MyLog;

//对数据库中的内容进行增删查改的操作都在这里进行。
public class AppUpdateService {

	private AppUpdateDB mOpenHelper;
	private Context mContext;

	public AppUpdateService(Context context) {
		mContext = context;
		mOpenHelper = AppUpdateDB.getInstance(mContext);
	}

	public void addUpdateInfo(final UpdateInfo updateInfo) {
		if (updateInfo != null) {
			MyLog.d(getClass() , "addUpdateInfo  updateInfo:" + updateInfo.android_apk_url);

			// Clearing and inserting run as two separate transactions, so an insert that fails
			// leaves the table empty.
			clearUpdateInfo();

			TableWriteOperator operator = new TableWriteOperator() {

				@Override
				public void doWork(SQLiteDatabase db) {
					// Values are bound in the listed column order; the time column gets the moment
					// of insertion in milliseconds.
					db.execSQL("insert into table_app_update_info (android_apk , android_changelog , android_force , android_version , versiontag , time)"
									+ " values (?,?,?,?,?,?)",

							new Object[] { updateInfo.android_apk_url,
									updateInfo.android_change_log,
									updateInfo.android_force,
									updateInfo.android_version,
									updateInfo.version_tag,
									System.currentTimeMillis() });

					MyLog.d(getClass() , "addUpdateInfo insert disklist is OK");
				}
			};
			mOpenHelper.writeOperator(operator);
		}
	}

	public void clearUpdateInfo() {

		MyLog.d(getClass() , "clearAllSearchKeyRecords");
		TableWriteOperator operator = new TableWriteOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				// Autoincrement ids start at 1, so _id > 0 removes every row.
				db.execSQL("delete from table_app_update_info where _id > ?",
						new Object[] { Integer.valueOf(0) });
			}
		};

		mOpenHelper.writeOperator(operator);
	}


	public UpdateInfo getUpdateInfo() {
		MyLog.d(getClass() , "getUpdateInfo");
		TableReadOperator operator = new TableReadOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				UpdateInfo info = null;

				cursor = db.rawQuery(
						"select * from table_app_update_info ORDER BY time DESC ",
						null);

				// Each row replaces info, so with several rows the result comes from the last one
				// visited, which is the row with the smallest time.
				while (cursor != null && cursor.moveToNext()) {

					info = new UpdateInfo();

					info.android_apk_url = cursor.getString(cursor
							.getColumnIndex(AppUpdateDB.KEY_ANDROID_APK_URL));

					info.android_change_log = cursor
							.getString(cursor
									.getColumnIndex(AppUpdateDB.KEY_ANDROID_CHANGE_LOG));

					info.android_force = cursor.getInt(cursor
							.getColumnIndex(AppUpdateDB.KEY_ANDROID_FORCE));

					info.android_version = cursor
							.getString(cursor
									.getColumnIndex(AppUpdateDB.KEY_ANDROID_VERSION));

					info.version_tag = cursor.getString(cursor
							.getColumnIndex(AppUpdateDB.KEY_VERSION_TAG));

				}

				// Stays null on an empty table, and getUpdateInfo passes that on as null.
				return_value = info;

				if (cursor != null) {
					cursor.close();
				}

			}
		};

		mOpenHelper.readOperator(operator);

		UpdateInfo updateInfo = null;
		// return_value is also still null when readOperator caught an exception before doWork set
		// it.
		if (operator.return_value != null) {
			updateInfo = (UpdateInfo) operator.return_value;
		}
		return updateInfo;
	}

}
