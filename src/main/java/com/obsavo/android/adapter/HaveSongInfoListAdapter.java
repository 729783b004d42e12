/*
 * Lists a queue of songs. Positions 0 to 2 carry badge drawables and later rows show their
 * one-based number as text; the first row can show a status image in place of the checkbox. Each
 * row has a checkbox that sends an add or remove request, and when the order-service flag is on, a
 * button that asks to move the song to the top. Both requests go through the socket service as
 * JSON built by RequestMessageInfo. The two buttons of every row share one timestamp, so a tap
 * within two seconds of the last accepted tap is refused with a toast. The song list is public and
 * held as given, and taps change its is_add flags in place.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.structure.SongInfo;
import com.obsavo.android.service.SocketInternetServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class HaveSongInfoListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<SongInfo> mSongInfoList;
	private Context mContext;
	/**
	 * Badge backgrounds for positions 0, 1 and 2 only; getView indexes this array only in those
	 * three cases.
	 */
	private int[] positionBgIds = { R.drawable.already_tip_1, R.drawable.already_tip_2, R.drawable.already_tip_3, };

	/**
	 * The time of the last accepted tap, shared by every row and both buttons. It starts at zero,
	 * so the first tap is always accepted.
	 */
	private long mLastOperateTime;

	// 是否预点服务
	private boolean mIsHaveOrder;

	public HaveSongInfoListAdapter(Context context, ArrayList<SongInfo> songList, boolean isHaveOrder) {
		mContext = context;
		mIsHaveOrder = isHaveOrder;
		mInflater = LayoutInflater.from(mContext);
		mSongInfoList = songList;
	}

	@Override
	public int getCount() {
		return mSongInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only once and its views are cached in a ViewHolder tag. Each branch
		// below sets the visibility of the status image, the checkbox and the top button, so a
		// recycled row does not keep another position's state.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_for_have_song_info_list, null);
			viewHolder.positionTxt = (TextView) convertView.findViewById(R.id.position_txt);

			viewHolder.songName = (TextView) convertView.findViewById(R.id.song_name_txt);

			viewHolder.singerName = (TextView) convertView.findViewById(R.id.singer_name_txt);
			viewHolder.bespeakOrDeleteBtn = (CheckBox) convertView.findViewById(R.id.bespeak_or_delete_check_img);
			viewHolder.statusImg = (ImageView) convertView.findViewById(R.id.song_status_img);
			viewHolder.firstBtn = (ImageButton) convertView.findViewById(R.id.first_imgbtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Position decides the badge: positions 0 to 2 use a drawable with empty text, and later
		// positions use a transparent background with the one-based number, so index 5 shows "6".
		switch (position) {
		// 正在唱的歌曲
		case 0:
			viewHolder.positionTxt.setBackgroundResource(positionBgIds[position]);
			viewHolder.positionTxt.setText("");
			// 如果是正在唱的歌曲，处理完状态图片
			if (mIsHaveOrder) {
				// With the order service, this row shows the status image and hides the checkbox;
				// without it, the checkbox stays usable.
				viewHolder.statusImg.setVisibility(View.VISIBLE);
				viewHolder.bespeakOrDeleteBtn.setVisibility(View.GONE);
			} else {
				viewHolder.statusImg.setVisibility(View.GONE);
				viewHolder.bespeakOrDeleteBtn.setVisibility(View.VISIBLE);
			}
			viewHolder.firstBtn.setVisibility(View.GONE);
			break;

		// 要唱的歌曲
		case 1:
		case 2:
			viewHolder.positionTxt.setBackgroundResource(positionBgIds[position]);
			viewHolder.positionTxt.setText("");
			// The top button appears only when the order service is on; the checkbox is shown
			// either way.
			if (mIsHaveOrder) {
				viewHolder.firstBtn.setVisibility(View.VISIBLE);
				viewHolder.bespeakOrDeleteBtn.setVisibility(View.VISIBLE);
			} else {
				viewHolder.firstBtn.setVisibility(View.GONE);
				viewHolder.bespeakOrDeleteBtn.setVisibility(View.VISIBLE);
			}
			viewHolder.statusImg.setVisibility(View.GONE);
			break;

		default:
			viewHolder.positionTxt.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.positionTxt.setText((position + 1) + "");
			if (mIsHaveOrder) {
				viewHolder.firstBtn.setVisibility(View.VISIBLE);
				viewHolder.bespeakOrDeleteBtn.setVisibility(View.VISIBLE);
			} else {
				viewHolder.firstBtn.setVisibility(View.GONE);
				viewHolder.bespeakOrDeleteBtn.setVisibility(View.VISIBLE);
			}
			viewHolder.statusImg.setVisibility(View.GONE);
			viewHolder.positionTxt.setVisibility(View.VISIBLE);
			break;

		}
		// Listeners are replaced on every bind and capture this call's position, so a recycled row
		// acts on the song it now shows.
		viewHolder.firstBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because of integer division, at least two whole seconds must pass: a gap of 1999
				// ms gives 1 and is refused, while 2000 ms gives 2 and is accepted.
				if ((System.currentTimeMillis() - mLastOperateTime) / 1000 > 1) {
					mLastOperateTime = System.currentTimeMillis();
					RequestMessageInfo messageInfo = new RequestMessageInfo();
					messageInfo.setFunction("song");
					HashMap<String, Object> contentMap = new HashMap<String, Object>();
					contentMap.put("serialid", mSongInfoList.get(position).serial_id);
					contentMap.put("function", "top");
					messageInfo.setContentMap(contentMap);
					messageInfo.setFunction("song");
					// The flag is set locally before sending, and it stays set even when no socket
					// service is bound, in which case no request goes out.
					mSongInfoList.get(position).is_add = true;
					if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
						SocketInternetServiceHelper.getInstance(mContext).mSocketService.sendRequestMessageInfo(messageInfo.getJsonString());
					}

				} else {
					showToast(mContext.getString(R.string.prompt_operate_quick));
				}

			}
		});
		viewHolder.bespeakOrDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((System.currentTimeMillis() - mLastOperateTime) / 1000 > 1) {
					mLastOperateTime = System.currentTimeMillis();
					RequestMessageInfo messageInfo = new RequestMessageInfo();
					messageInfo.setFunction("song");
					HashMap<String, Object> contentMap = new HashMap<String, Object>();
					contentMap.put("serialid", mSongInfoList.get(position).serial_id);
					// The checkbox has already toggled by the time onClick runs, so its new state
					// picks add or remove and is copied into is_add.
					if (((CheckBox) v).isChecked()) {
						contentMap.put("function", "add");
						mSongInfoList.get(position).is_add = true;
					} else {
						contentMap.put("function", "remove");
						mSongInfoList.get(position).is_add = false;
					}

					messageInfo.setContentMap(contentMap);
					if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
						SocketInternetServiceHelper.getInstance(mContext).mSocketService.sendRequestMessageInfo(messageInfo.getJsonString());
					}
				} else {
					// A refused tap shows the toast and flips the checkbox back, undoing the
					// toggle the click already made.
					showToast(mContext.getString(R.string.prompt_operate_quick));
					((CheckBox) v).setChecked(((CheckBox) v).isChecked() ? false : true);
				}
			}
		});
		// Both names must be non-null, because trim() is called on them.
		viewHolder.songName.setText(mSongInfoList.get(position).song_name.trim());
		viewHolder.singerName.setText(mSongInfoList.get(position).singer_name.trim());
		// Checkbox state comes from is_add, so a redrawn row shows what the last tap stored.
		// setChecked does not fire the click listener, so rebinding sends no request.
		viewHolder.bespeakOrDeleteBtn.setChecked(mSongInfoList.get(position).is_add);

		return convertView;
	}

	private class ViewHolder {
		public TextView positionTxt;
		public TextView songName;
		public TextView singerName;
		public CheckBox bespeakOrDeleteBtn;
		public ImageView statusImg;
		public ImageButton firstBtn;
	}

	private void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

}
