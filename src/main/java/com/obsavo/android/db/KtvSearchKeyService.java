/*
 * Stores, clears and lists search keywords through the search-keyword database helper. Each method
 * wraps its SQL in an anonymous read or write operator and hands it to the helper, which supplies
 * the open database and the transaction. Results come back through the operator's return_value
 * field.
 */
package com.obsavo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obsavo.android.common.util.MyLog;

import java.util.ArrayList;

public class KtvSearchKeyService {
	private Context mContext;
	private KtvSearchKeyRecordDB mOpenHelper;
	public KtvSearchKeyService(Context context) {
		mContext = context;
		mOpenHelper = KtvSearchKeyRecordDB.getInstance(mContext);
	}
	
	public void addSerachKey(final String searchKey) {
		MyLog.d(getClass(), "addSerachKey:" + searchKey);
		// TextUtils.isEmpty is true for both null and "", so neither is stored. No check is made
		// for an existing keyword, so searching the same word twice leaves two rows.
		if(TextUtils.isEmpty(searchKey)) {
			return;
		}
		
		TableWriteOperator operator = new TableWriteOperator() {
			@Override
			public void doWork(SQLiteDatabase db) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("insert into ");
				stringBuilder
						.append(KtvSearchKeyRecordDB.TABLE_SEARCH_KEY_RECORD);
				stringBuilder.append(" (");
				stringBuilder.append(KtvSearchKeyRecordDB.KEY_SEARCH_KEYWORD
						+ " , ");
				stringBuilder.append(KtvSearchKeyRecordDB.KEY_TIME);
				stringBuilder.append(") values (?,?)");

				// Bind arguments fill the two placeholders in column order: first the keyword,
				// then the current time in milliseconds, which the list query sorts on.
				db.execSQL(stringBuilder.toString(), new Object[] {
						searchKey,
						System.currentTimeMillis()});
				MyLog.d(getClass(),
						"addAllHaveOrderSongList insert disklist is OK");
			}
		};

		mOpenHelper.writeOperator(operator);
	}
	
	
	public void clearAllSearchKeyRecords() {
		MyLog.d(getClass(), "clearAllSearchKeyRecords");
		TableWriteOperator operator = new TableWriteOperator() {
			@Override
			public void doWork(SQLiteDatabase db) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("delete from ");
				stringBuilder
						.append(KtvSearchKeyRecordDB.TABLE_SEARCH_KEY_RECORD);
				stringBuilder.append(" where ");
				// Automatically assigned _id values start at 1, so the condition _id > 0 matches
				// every inserted row.
				stringBuilder.append(KtvSearchKeyRecordDB.KEY_ID + " > ?");

				db.execSQL(stringBuilder.toString(), new Object[] {
						0});
			}
		};

		mOpenHelper.writeOperator(operator);
	}
	
	public ArrayList<String> getAllSearchKeyList() {
		MyLog.d(getClass(), "getAllSearchKeyList");
		TableReadOperator operator = new TableReadOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				java.util.ArrayList<String> keyList = new java.util.ArrayList<String>();
				// Rows are ordered by saved time, descending, so the returned list starts with the
				// latest search.
				cursor = db.rawQuery("select * from "
						+ KtvSearchKeyRecordDB.TABLE_SEARCH_KEY_RECORD + " ORDER BY time DESC ", null);
				while (cursor != null && cursor.moveToNext()) {
					String key = cursor
							.getString(cursor
									.getColumnIndex(KtvSearchKeyRecordDB.KEY_SEARCH_KEYWORD));
					
					keyList.add(key);
				}
				MyLog.d(getClass(), "getAllSearchKeyList size:" + keyList.size());
				return_value = keyList;
				if (cursor != null) {
					cursor.close();
				}
			}

		};

		mOpenHelper.readOperator(operator);

		// If readOperator failed before return_value was set, the caller still gets an empty list
		// rather than null.
		java.util.ArrayList<String> keyList = new java.util.ArrayList<String>();
		if(operator.return_value != null) {
			keyList = (java.util.ArrayList<String>)operator.return_value;
		}
		return keyList;
	}

	
}
