/*
 * Saves and loads the city list through the shared CityListDB helper. addCityList replaces the
 * whole table: it clears it and then inserts every city in one write transaction. getCityList
 * reads the rows back ordered by sort letter.
 */
package com.obsavo.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obsavo.android.common.structure.CityInfo;
import com.obsavo.android.common.util.MyLog;

import java.util.ArrayList;

//对数据库中的内容进行增删查改的操作都在这里进行。
public class CityListService {

	private CityListDB mOpenHelper;
	private Context mContext;

	public CityListService(Context context) {
		mContext = context;
		mOpenHelper = CityListDB.getInstance(mContext);
	}

	public void addCityList(final ArrayList<CityInfo> cityList) {
		// A null or empty list does nothing at all, so the stored cities are kept rather than
		// cleared.
		if (cityList != null && cityList.size() != 0) {
			MyLog.d(getClass() , "addCityList cityList:" + cityList.size());

			// The clear commits in its own transaction before the inserts start.
			clearCityList();

			TableWriteOperator operator = new TableWriteOperator() {

				@Override
				public void doWork(SQLiteDatabase db) {
					// All inserts share one transaction, so a failing insert rolls back every
					// insert, while the earlier clear stays.
					for(CityInfo city : cityList){
						db.execSQL("insert into table_city_list (city_name , city_letter)"
										+ " values (?,?)",

								new Object[] {
										city.name,
										city.sort_letter
								});
					}
					MyLog.d(getClass() , "addCityList insert cityList is OK");
				}
			};
			mOpenHelper.writeOperator(operator);
		}
	}

	public void clearCityList() {

		MyLog.d(getClass() , "clearCityList");
		TableWriteOperator operator = new TableWriteOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				// _id starts at 1, so this condition deletes every row.
				db.execSQL("delete from table_city_list where _id > ?",
						new Object[] { Integer.valueOf(0) });
			}
		};

		mOpenHelper.writeOperator(operator);
	}

	public ArrayList<CityInfo> getCityList() {
		MyLog.d(getClass() , "getCityList");
		TableReadOperator operator = new TableReadOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {

				ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();

				// Ascending city_letter puts cities in alphabetical groups; the order within one
				// letter is not fixed by the query.
				cursor = db.rawQuery(
						"select * from table_city_list ORDER BY city_letter ASC ",
						null);

				while (cursor != null && cursor.moveToNext()) {

					CityInfo info = new CityInfo();

					info.name = cursor.getString(cursor
							.getColumnIndex(CityListDB.KEY_CITY_NAME));

					info.sort_letter = cursor.getString(cursor
							.getColumnIndex(CityListDB.KEY_CITY_LETTER));

					cityList.add(info);
				}

				MyLog.d(getClass() , "getCityList size:" + cityList.size());

				return_value = cityList;

				if (cursor != null) {
					cursor.close();
				}
			}
		};

		mOpenHelper.readOperator(operator);

		// Null when the read failed before doWork set return_value; an empty table gives an empty
		// list instead.
		ArrayList<CityInfo> cityList = null;
		if (operator.return_value != null) {
			cityList = (ArrayList<CityInfo>) operator.return_value;
		}
		return cityList;
	}
}
