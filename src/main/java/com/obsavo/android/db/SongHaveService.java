/*
 * Keeps two song lists, the ordered queue and the already-sung history, in two SQLite tables
 * reached through one shared helper instance. Each database step is wrapped in a write or read
 * operator callback and handed to the helper, which runs its doWork on the database. The add
 * methods first empty the target table, then insert every given entry in a single write operator,
 * then broadcast a change action. The get methods read rows sorted by position and pass the built
 * list back through the read operator's return_value.
 */
package com.obsavo.android.db;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.obsavo.android.common.structure.SongInfo;
import com.obsavo.android.common.util.MyLog;

import java.util.ArrayList;

public class SongHaveService {
	/**
	 * Used both to look up the helper and to send the change broadcasts, so it must stay valid for
	 * the life of this service.
	 */
	private Context mContext = null;
	private SongHaveOrderAndSingDB mOpenHelper = null;

	public SongHaveService(Context context) {
		this.mContext = context;
		mOpenHelper = SongHaveOrderAndSingDB.getInstance(mContext);
	}

	// begin : 已点列表相关接口 ----------------------------------------
	public void addAllHaveOrderSongList(final ArrayList<SongInfo> songlist) {
		MyLog.d(getClass(), "addAllHaveOrderSongList");
		// A null or empty list returns before the clear, so the old rows stay in the table and no
		// broadcast is sent.
		if (songlist == null || songlist.size() == 0) {
			return;
		}
		MyLog.d(getClass(), "addAllHaveOrderSongList list.size:"
				+ songlist.size());
		// The clear runs as its own write operation before the insert, so stored rows are replaced
		// rather than appended to.
		clearAllHaveOrderSongListCache();
		TableWriteOperator operator = new TableWriteOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				for (SongInfo songinfo : songlist) {
					// Position is stored with each row, and the getters sort on it, so the order
					// read back follows the stored position values and not the insert order.
					db.execSQL(
							"insert into table_have_order_list (position , serialid , song_name , singer_name) values (?,?,?,?)",
							new Object[] { songinfo.position,
									songinfo.serial_id, songinfo.song_name,
									songinfo.singer_name });
				}
				MyLog.d(getClass(), "addAllHaveOrderSongList insert disklist is OK");
			}
		};
		mOpenHelper.writeOperator(operator);
		// Sent only after the helper has run the insert operator.
		sendBroadCast("broadcast.msg.have.order.song.change");
	}

	/**
	 * Returns an empty list, never null, when the operator leaves return_value unset.
	 */
	public ArrayList<SongInfo> getAllHaveOrderSongList() {
		MyLog.d(getClass(), "getAllHaveOrderSongList");
		final TableReadOperator operator = new TableReadOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				ArrayList<SongInfo> songlist = new ArrayList<SongInfo>();
				cursor = db
						.rawQuery(
								"select * from table_have_order_list ORDER BY position ASC ",
								null);
				while (cursor != null && cursor.moveToNext()) {
					SongInfo info = new SongInfo();
					info.position = cursor.getInt(cursor
							.getColumnIndex("position"));
					info.serial_id = cursor.getString(cursor
							.getColumnIndex("serialid"));
					info.song_name = cursor.getString(cursor
							.getColumnIndex("song_name"));
					info.singer_name = cursor.getString(cursor
							.getColumnIndex("singer_name"));
					// Only rows from the ordered table are marked is_add; the sung-list reader
					// leaves that flag at its default.
					info.is_add = true;
					songlist.add(info);
				}
				MyLog.d(getClass(), "getAllHaveOrderSongList songlist size:"
						+ songlist.size());
				// The result leaves doWork only through return_value, which the caller reads after
				// readOperator returns.
				return_value = songlist;
				if (cursor != null) {
					cursor.close();
				}
			}
		};
		mOpenHelper.readOperator(operator);
		if (operator.return_value != null) {
			// The cast is unchecked and relies on doWork having stored an ArrayList of SongInfo.
			return (ArrayList<SongInfo>) operator.return_value;
		} else {
			return new ArrayList<SongInfo>();
		}
	}

	public void clearAllHaveOrderSongListCache() {
		MyLog.d(getClass(), "clearAllHaveOrderSongListCache");
		TableWriteOperator operator = new TableWriteOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				// Deletes every row whose _id is greater than 0.
				db.execSQL("delete from table_have_order_list where _id > ?",
						new Object[] { 0 });
			}
		};
		mOpenHelper.writeOperator(operator);
	}

	// begin : 已唱列表相关接口 ----------------------------------------

	public void addAllHaveSingSongList(final ArrayList<SongInfo> songlist) {
		MyLog.d(getClass(), "addAllHaveSingSongList");
		if (songlist == null || songlist.size() == 0) {
			return;
		}
		MyLog.d(getClass(), "addAllHaveSingSongList list.size:"
				+ songlist.size());
		clearAllHaveSingSongListCache();
		TableWriteOperator operator = new TableWriteOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				for (SongInfo songinfo : songlist) {
					db.execSQL(
							"insert into table_have_sing_list (position , serialid , song_name , singer_name) values (?,?,?,?)",
							new Object[] { songinfo.position,
									songinfo.serial_id, songinfo.song_name,
									songinfo.singer_name });
				}
				MyLog.d(getClass(), "addAllHaveSingSongList insert disklist is OK");
			}
		};
		mOpenHelper.writeOperator(operator);
		sendBroadCast("broadcast.msg.have.sing.song.change");
	}

	public ArrayList<SongInfo> getAllHaveSingSongList() {
		MyLog.d(getClass(), "getAllHaveSingSongList");
		final TableReadOperator operator = new TableReadOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				ArrayList<SongInfo> songlist = new ArrayList<SongInfo>();
				cursor = db
						.rawQuery(
								"select * from table_have_sing_list ORDER BY position ASC ",
								null);
				while (cursor != null && cursor.moveToNext()) {
					SongInfo info = new SongInfo();
					info.position = cursor.getInt(cursor
							.getColumnIndex("position"));
					info.serial_id = cursor.getString(cursor
							.getColumnIndex("serialid"));
					info.song_name = cursor.getString(cursor
							.getColumnIndex("song_name"));
					info.singer_name = cursor.getString(cursor
							.getColumnIndex("singer_name"));
					songlist.add(info);
				}
				MyLog.d(getClass(), "getAllHaveOrderSongList songlist size:"
						+ songlist.size());
				return_value = songlist;
				if (cursor != null) {
					cursor.close();
				}
			}
		};
		mOpenHelper.readOperator(operator);
		if (operator.return_value != null) {
			return (ArrayList<SongInfo>) operator.return_value;
		} else {
			return new ArrayList<SongInfo>();
		}
	}
	
	/**
	 * Reads the same ordered table as getAllHaveOrderSongList but keeps only the serialid column,
	 * in the same position order.
	 */
	public ArrayList<String> getAllHaveOrderSongSerialIdList() {
        MyLog.d(getClass(), "getAllHaveOrderSongSerialIdList");
        final TableReadOperator operator = new TableReadOperator() {

            @Override
            public void doWork(SQLiteDatabase db) {
            	ArrayList<String> serialIdList = new ArrayList<String>();
                cursor = db
                        .rawQuery(
                                "select * from table_have_order_list ORDER BY position ASC ",
                                null);
                while (cursor != null && cursor.moveToNext()) {
                    String serial_id = cursor.getString(cursor
                            .getColumnIndex("serialid"));
                    serialIdList.add(serial_id);
                }
                MyLog.d(getClass(), "getAllHaveOrderSongSerialIdList serialIdList size:"
                        + serialIdList.size());
                return_value = serialIdList;
                if (cursor != null) {
                    cursor.close();
                }
            }
        };
        mOpenHelper.readOperator(operator);
        if (operator.return_value != null) {
            return (ArrayList<String>) operator.return_value;
        } else {
            return new ArrayList<String>();
        }
    }

	public void clearAllHaveSingSongListCache() {
		MyLog.d(getClass(), "clearAllHaveSingSongListCache");
		TableWriteOperator operator = new TableWriteOperator() {

			@Override
			public void doWork(SQLiteDatabase db) {
				db.execSQL("delete from table_have_sing_list where _id > ?",
						new Object[] { 0 });
			}
		};
		mOpenHelper.writeOperator(operator);
	}

	/**
	 * The action string is the only content of the intent, so receivers must filter on that exact
	 * action.
	 */
	public void sendBroadCast(String action) {
		Intent intent = new Intent(action);
		mContext.sendBroadcast(intent);
	}

}
