/*
 * Saves, removes and loads the signed-in user's profile through the login user database helper.
 * addUserInfo first empties the table and then inserts one row, so a later getUserInfo reads back
 * that single row. Each step is its own write transaction, handed to the helper as an anonymous
 * operator. The nickname is also copied into preferences when the user is saved.
 */
package com.obsavo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obsavo.android.common.structure.UserInfo;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;

public class LoginUserService {
	private Context mContext;
	private LoginUserDB mOpenHelper;
	public LoginUserService(Context context) {
		mContext = context;
		mOpenHelper = LoginUserDB.getInstance(mContext);
	}
	
	public void addUserInfo(final UserInfo userinfo) {
		if(userinfo == null) {
			return;
		}
		// only one logged-in user is kept
		clearUserInfo();
		// Written to preferences before the database insert runs, so it stays saved even if that
		// insert fails.
		PreferencesUtils.saveUserDataItem(mContext, "key_nick_name", userinfo.nickname);
		MyLog.d(getClass(), "addUserInfo  userinfo:" + userinfo.username);
		TableWriteOperator operator = new TableWriteOperator() {
			@Override
			public void doWork(SQLiteDatabase db) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("insert into ");
				stringBuilder
						.append(LoginUserDB.TABLE_LOGIN_USER_DATA);
				stringBuilder.append(" (");
				stringBuilder.append(LoginUserDB.KEY_USER_NAME
						+ " , ");
				stringBuilder.append(LoginUserDB.KEY_USER_PHONE + " , ");
				stringBuilder.append(LoginUserDB.KEY_SESSION_PASSWORD + " , ");
				
				stringBuilder.append(LoginUserDB.KEY_AUTH_INFO + " , ");
				stringBuilder.append(LoginUserDB.KEY_UID + " , ");
				stringBuilder.append(LoginUserDB.KEY_BIRTHDAY + " , ");
				
				stringBuilder.append(LoginUserDB.KEY_NICK_NAME + " , ");
				stringBuilder.append(LoginUserDB.KEY_SEX + " , ");
				stringBuilder.append(LoginUserDB.KEY_SEX_COUNT + " , ");
				
				stringBuilder.append(LoginUserDB.KEY_SIGNATURE + " , ");
				stringBuilder.append(LoginUserDB.KEY_FRIEND_CHOOSE + " , ");
				stringBuilder.append(LoginUserDB.KEY_FAV_KTV + " , ");
				stringBuilder.append(LoginUserDB.KEY_FAV_SINGER + " , ");
				stringBuilder.append(LoginUserDB.KEY_FAV_SING + " , ");
				stringBuilder.append(LoginUserDB.KEY_OFTEN_HAUNT + " , ");
				stringBuilder.append(LoginUserDB.KEY_PERSON_INTRODUCE + " , ");
				stringBuilder.append(LoginUserDB.KEY_HOMETOWN + " , ");
				
				stringBuilder.append(LoginUserDB.KEY_TIME);
				// There are eighteen placeholders, one per column listed above, and the argument
				// array fills them in the same order. A new column needs a matching entry in all
				// three places.
				stringBuilder.append(") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

				db.execSQL(stringBuilder.toString(), new Object[] {
						userinfo.username,
						userinfo.phone,
						userinfo.session_password,
						userinfo.auth_info,
						userinfo.uid,
						userinfo.birthday,
						userinfo.nickname,
						userinfo.sex,
						userinfo.sex_count,
						userinfo.signature,
						userinfo.friend_choose,
						userinfo.fav_ktv,
						userinfo.fav_singer,
						userinfo.fav_sing,
						userinfo.often_haunt,
						userinfo.person_introduce,
						userinfo.hometown,
						System.currentTimeMillis() });
				MyLog.d(getClass(),
						"addUserInfo insert is OK");
			}
		};

		mOpenHelper.writeOperator(operator);
	}
	
	public void clearUserInfo() {
		MyLog.d(getClass(), "clearAllSearchKeyRecords");
		TableWriteOperator operator = new TableWriteOperator() {
			@Override
			public void doWork(SQLiteDatabase db) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("delete from ");
				stringBuilder.append(LoginUserDB.TABLE_LOGIN_USER_DATA);
				stringBuilder.append(" where ");
				// Automatically assigned _id values start at 1, so this condition removes every
				// row.
				stringBuilder.append(LoginUserDB.KEY_ID + " > ?");

				db.execSQL(stringBuilder.toString(), new Object[] {
						0});
			}
		};

		mOpenHelper.writeOperator(operator);
	}
	
	public UserInfo getUserInfo() {
		MyLog.d(getClass(), "getUpdateInfo");
		TableReadOperator operator = new TableReadOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				
				UserInfo info = null;
				cursor = db.rawQuery("select * from "
						+ LoginUserDB.TABLE_LOGIN_USER_DATA + " ORDER BY record_time DESC ", null);
				// Each row replaces info, so the result comes from the last row read; under the
				// descending order that row has the oldest record_time. With the single row that
				// addUserInfo leaves, this is the saved user. record_time itself is not copied
				// into the result.
				while (cursor != null && cursor.moveToNext()) {
					info = new UserInfo();
					// These literal column names must stay equal to the LoginUserDB key constants.
					info.auth_info = cursor.getString(cursor.getColumnIndex("auth_info"));
					info.session_password = cursor.getString(cursor.getColumnIndex("session_password"));
					info.uid = cursor.getString(cursor.getColumnIndex("uid"));
					info.username = cursor.getString(cursor.getColumnIndex("user_name"));
					info.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
					info.nickname = cursor.getString(cursor.getColumnIndex("nick_name"));
					info.phone = cursor.getString(cursor.getColumnIndex("phone"));
					info.sex = cursor.getInt(cursor.getColumnIndex("sex"));
					info.sex_count = cursor.getInt(cursor.getColumnIndex("sex_count"));
					info.signature = cursor.getString(cursor.getColumnIndex("signature"));
					info.friend_choose = cursor.getString(cursor.getColumnIndex("friend_choose"));
					
					info.fav_ktv = cursor.getString(cursor.getColumnIndex("fav_ktv"));
					info.fav_singer = cursor.getString(cursor.getColumnIndex("fav_singer"));
					info.fav_sing = cursor.getString(cursor.getColumnIndex("fav_sing"));
					info.often_haunt = cursor.getString(cursor.getColumnIndex("often_haunt"));
					info.person_introduce = cursor.getString(cursor.getColumnIndex("person_introduce"));
					info.hometown = cursor.getString(cursor.getColumnIndex("hometown"));
					
				}
				return_value = info;
				if (cursor != null) {
					cursor.close();
				}
			}

		};

		mOpenHelper.readOperator(operator);
		// Null is returned both when the table is empty and when the read failed.
		UserInfo userinfo = null;
		if(operator.return_value != null) {
			userinfo = (UserInfo)operator.return_value;
		}
		return userinfo;
	}
}
