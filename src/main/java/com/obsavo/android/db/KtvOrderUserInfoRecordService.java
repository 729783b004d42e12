/*
 * Keeps a short list of name and phone pairs in the ktv_order.db table through the shared
 * KtvOrderUserInfoRecordDB helper. addUserRecord first checks for an existing pair, then reads the
 * list newest first, trimming the oldest pair when there are already 5. After that it inserts the
 * new pair; each of these steps is its own transaction. getAllOrderUserRecordList returns each
 * pair joined into one string, and addUserRecord splits those strings back apart.
 */
package com.obsavo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obsavo.android.common.util.MyLog;

import java.util.ArrayList;

//对数据库中的内容进行增删查改的操作都在这里进行。
public class KtvOrderUserInfoRecordService {

	private KtvOrderUserInfoRecordDB mOpenHelper;
	private Context mContext;

	public KtvOrderUserInfoRecordService(Context context) {
		mContext = context;
		mOpenHelper = KtvOrderUserInfoRecordDB.getInstance(mContext);
	}

	public void addUserRecord(final String name, final String phone) {
		MyLog.d(getClass() , "name:" + name + ",phone:" + phone);
		// Empty name or phone, or a pair already stored, skips the add entirely; an existing pair
		// keeps its old record_time.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !isUesrRecordExist(name, phone)) {
		    
		    // keep at most 5 records: drop the oldest one (stored as name followed by an 11-digit phone)
		    ArrayList<String> recordList = getAllOrderUserRecordList();
		    // The list is ordered by record_time descending, so its last element is the oldest
		    // pair.
		    if(recordList != null && recordList.size() >= 5){
		        String itemInfo = recordList.get(recordList.size() - 1);
		        // The phone is taken as the last 11 characters; for example "abc12345678901" has
		        // length 14, giving name "abc" and phone "12345678901".
		        String oldUsername = itemInfo.substring(0, itemInfo.length() - 11);
		        String oldUserphone = itemInfo.substring(itemInfo.length() - 11, itemInfo.length());
		        // Deletes every row with that exact name and phone, not just one.
		        deleteOldUserRecords(oldUsername, oldUserphone);
		    }
		    
			TableWriteOperator operator = new TableWriteOperator() {

				@Override
				public void doWork(SQLiteDatabase db) {
				    
                    // record_time is the insertion moment in milliseconds, which the list query
                    // sorts on.
                    db.execSQL("insert into table_order_user_record (name , phone , record_time)"
                            + " values (?,?,?)",

                            new Object[] {
                            name,
                            phone,
                            System.currentTimeMillis()
                    });

					MyLog.d(getClass() , "addAllHaveOrderSongList insert disklist is OK");
				}
			};
			mOpenHelper.writeOperator(operator);
		}
	}

	public void clearAllOrderUserRecords(final String name, final String phone) {

		MyLog.d(getClass() , "clearAllSearchKeyRecords");
		TableWriteOperator operator = new TableWriteOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				// _id > 0 matches every row, so the whole record list is emptied.
				db.execSQL("delete from table_order_user_record where _id > ?",
						new Object[] { Integer.valueOf(0) });
			}
		};

		mOpenHelper.writeOperator(operator);
	}

	public void deleteOldUserRecords(final String name, final String phone) {

		MyLog.d(getClass() , "deleteOldUserRecords");
		TableWriteOperator operator = new TableWriteOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				// Both values are bound as strings and must match exactly.
				db.execSQL("delete from table_order_user_record where name = ? AND phone = ?",
						new String[] { name, phone });
			}
		};

		mOpenHelper.writeOperator(operator);
	}

	public ArrayList<String> getAllOrderUserRecordList() {
		MyLog.d(getClass() , "getAllOrderUserRecordList");
		TableReadOperator operator = new TableReadOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {

				ArrayList<String> userList = new ArrayList<String>();

				// Newest first, so index 0 is the latest record and the last index the oldest.
				cursor = db.rawQuery(
						"select * from table_order_user_record ORDER BY record_time DESC ",
						null);

				while (cursor != null && cursor.moveToNext()) {

					String name = cursor.getString(cursor
							.getColumnIndex("name"));

					String phone = cursor
							.getString(cursor
									.getColumnIndex("phone"));

					// Name and phone are joined with no separator, which is why addUserRecord
					// splits on a fixed phone length.
					userList.add(name + phone);
				}

				MyLog.d(getClass() , "getAllOrderUserRecordList size:" + userList.size());
				return_value = userList;

				if (cursor != null) {
					cursor.close();
				}

			}
		};

		mOpenHelper.readOperator(operator);

		// Returns an empty list rather than null when the read failed.
		ArrayList<String> userList = new ArrayList<String>();
		if (operator.return_value != null) {
			userList = (ArrayList<String>) operator.return_value;
		}
		return userList;
	}

	private boolean isUesrRecordExist(final String name, final String phone) {
		TableReadOperator operator = new TableReadOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				cursor = db.rawQuery(
						"select * from table_order_user_record where name = ? AND phone = ?",
						new String[] { name, phone });
				// Any matching row sets return_value, so duplicates still yield just true.
				while (cursor != null && cursor.moveToNext()) {
					return_value = true;
					MyLog.d(getClass() , "isUesrRecordExist name:" + name + ",phone:" + phone);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		};

		mOpenHelper.readOperator(operator);
		// return_value stays null when nothing matched or the read failed, both giving false.
		return operator.return_value != null;
	}
}
