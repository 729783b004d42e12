/*
 * Lists songs with buttons to add, remove or move a song to the top, optionally under a header row
 * for one singer. When the SingerInfo has a non-empty name, mOffset becomes 1 and getCount adds a
 * row. Position 0 then renders the header with the avatar, a song count and a blurred background,
 * and every other position reads mSongInfoList at position minus mOffset. The two row buttons
 * update the song's is_add flag and send a "song" request as JSON through the socket service,
 * sharing one throttle timestamp across all rows.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.custom.view.CircleAvatarImageView;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.structure.SingerInfo;
import com.obsavo.android.common.structure.SongInfo;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.image.utils.FastBlur;
import com.obsavo.android.service.SocketInternetServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SongInfoListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private AdapterView.OnItemClickListener mItemClickListener;
	/**
	 * getView reads this list on each bind, and the buttons write is_add back into its items, so
	 * later binds and the caller both see the new state.
	 */
	public ArrayList<SongInfo> mSongInfoList;
	/**
	 * Time of the last accepted button press in milliseconds. It is shared by every row, so a
	 * press on one song also throttles presses on all the others.
	 */
	private long mLastOperateTime;
	/**
	 * Set to 1 when a singer header occupies position 0, and 0 otherwise. Subtracting it from the
	 * adapter position gives the index into mSongInfoList; for example, with a header, position 3
	 * reads item 2.
	 */
	private int mOffset = 0;
	private SingerInfo mSingerInfo;
	private float mDensity;
	private int[] positionBgIds = { R.drawable.already_tip_1, R.drawable.already_tip_2, R.drawable.already_tip_3 };
	private boolean mIsShowPosition = false;
	private int mWidthPixel;
	private Bitmap singerAvatarBitmap;

	public SongInfoListAdapter(Context context, AdapterView.OnItemClickListener itemClickListener, ArrayList<SongInfo> songInfoList, SingerInfo singerInfo, Bitmap singerAvatarBitmap) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mItemClickListener = itemClickListener;
		mSongInfoList = songInfoList;
		mSingerInfo = singerInfo;
		if (mSingerInfo != null && !TextUtils.isEmpty(mSingerInfo.singer_name)) {
			mOffset = 1;
		}
		this.singerAvatarBitmap = singerAvatarBitmap;
		mDensity = context.getResources().getDisplayMetrics().density;
		mWidthPixel = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getCount() {
		return mSingerInfo == null || TextUtils.isEmpty(mSingerInfo.singer_name) ? mSongInfoList.size() : mSongInfoList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SongInfoViewHolder holder;
		if (convertView == null) {
			holder = new SongInfoViewHolder();
			// With a singer, every row inflates the layout that holds both the header and the song
			// section, then shows one of them. Without a singer, the song-only layout is used and
			// the header fields stay null. Later uses of avatarRel and songInfoRel occur only
			// under the same singer test or in the header branch, which needs it.
			if (mSingerInfo != null && !TextUtils.isEmpty(mSingerInfo.singer_name)) {
				convertView = mInflater.inflate(R.layout.item_for_singer_avatar_song_list, null);
				holder.avatarRel = (RelativeLayout) convertView.findViewById(R.id.singer_avatar_rel);
				holder.songInfoRel = (RelativeLayout) convertView.findViewById(R.id.song_normal_rel);
				holder.avatarSingerIconImg = (CircleAvatarImageView) convertView.findViewById(R.id.avatar_img);
				holder.avatarSingerNameTxt = (TextView) convertView.findViewById(R.id.avatar_singer_name_txt);
				holder.avatarSongNumTxt = (TextView) convertView.findViewById(R.id.avatar_singer_song_num_txt);
			} else {
				convertView = mInflater.inflate(R.layout.item_for_song_info_list, null);
			}
			holder.songName = (TextView) convertView.findViewById(R.id.song_name_txt);
			holder.singerName = (TextView) convertView.findViewById(R.id.singer_name_txt);
			holder.bespeakOrDeleteBtn = (CheckBox) convertView.findViewById(R.id.bespeak_or_delete_check_img);
			holder.statusImg = (ImageView) convertView.findViewById(R.id.song_status_img);
			holder.firstBtn = (ImageButton) convertView.findViewById(R.id.first_imgbtn);
			holder.positionLin = (LinearLayout) convertView.findViewById(R.id.position_lin);
			holder.positionTxt = (TextView) convertView.findViewById(R.id.position_txt);
			convertView.setTag(holder);
		} else {
			holder = (SongInfoViewHolder) convertView.getTag();
		}
		holder.statusImg.setVisibility(View.GONE);
		// This test is true for every position when mOffset is 0, and for positions 1 and up when
		// it is 1, so only position 0 with a header takes the else branch.
		if (position > mOffset - 1) {
			// init firstBtn
			if (mSingerInfo != null && !TextUtils.isEmpty(mSingerInfo.singer_name)) {
				holder.songInfoRel.setVisibility(View.VISIBLE);
				holder.avatarRel.setVisibility(View.GONE);
			}
			holder.firstBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Because of integer division, at least 2000 ms must pass: 1999 ms gives 1,
					// which is not greater than 1 and shows the toast, while 2000 ms gives 2.
					if ((System.currentTimeMillis() - mLastOperateTime) / 1000 > 1) {
						mLastOperateTime = System.currentTimeMillis();
						// Top first marks the song as added locally by checking the box and
						// showing the status icon. The request is sent only when the socket
						// service exists, but is_add is set either way.
						holder.bespeakOrDeleteBtn.setChecked(true);
						holder.statusImg.setVisibility(View.VISIBLE);
						RequestMessageInfo requestMessageInfo = new RequestMessageInfo();
						HashMap<String, Object> contentMap = new HashMap<String, Object>();
						contentMap.put("serialid", mSongInfoList.get(position - mOffset).serial_id);
						contentMap.put("function", "top");
						requestMessageInfo.setContentMap(contentMap);
						requestMessageInfo.setFunction("song");
						mSongInfoList.get(position - mOffset).is_add = true;
						if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
							SocketInternetServiceHelper.getInstance(mContext).mSocketService.sendRequestMessageInfo(requestMessageInfo.getJsonString());
						}
					} else {
						showToast(mContext.getString(R.string.prompt_operate_quick));
					}
				}
			});
			holder.bespeakOrDeleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if ((System.currentTimeMillis() - mLastOperateTime) / 1000 > 1) {
						mLastOperateTime = System.currentTimeMillis();
						RequestMessageInfo requestMessageInfo = new RequestMessageInfo();
						requestMessageInfo.setFunction("song");
						HashMap<String, Object> contentMap = new HashMap<String, Object>();
						contentMap.put("serialid", mSongInfoList.get(position - mOffset).serial_id);
						// The CheckBox has already toggled itself when onClick runs, so its
						// checked state is the user's new choice: checked sends "add", unchecked
						// sends "remove", and is_add follows it.
						if (((CheckBox) view).isChecked()) {
							holder.statusImg.setVisibility(View.VISIBLE);
							contentMap.put("function", "add");
							mSongInfoList.get(position - mOffset).is_add = true;
							MyLog.d(getClass(), "add song:" + mSongInfoList.get(position - mOffset).song_name);
						} else {
							holder.statusImg.setVisibility(View.GONE);
							contentMap.put("function", "remove");
							mSongInfoList.get(position - mOffset).is_add = false;
						}
						requestMessageInfo.setContentMap(contentMap);
						if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
							SocketInternetServiceHelper.getInstance(mContext).mSocketService.sendRequestMessageInfo(requestMessageInfo.getJsonString());
						}
					} else {
						// A throttled press flips the box back, undoing the toggle the click
						// already made, so the box still matches is_add.
						showToast(mContext.getString(R.string.prompt_operate_quick));
						((CheckBox) view).setChecked(!((CheckBox) view).isChecked());
					}
				}
			});
			holder.songName.setText(mSongInfoList.get(position - mOffset).song_name.trim());
			holder.singerName.setText(mSongInfoList.get(position - mOffset).singer_name.trim());
			// Bound from the model on every call, so a recycled row shows this song's is_add state
			// rather than the previous song's.
			holder.bespeakOrDeleteBtn.setChecked(mSongInfoList.get(position - mOffset).is_add);
			if (mSongInfoList.get(position - mOffset).is_add) {
				holder.statusImg.setVisibility(View.VISIBLE);
			} else {
				holder.statusImg.setVisibility(View.GONE);
			}
		} else {
			holder.songInfoRel.setVisibility(View.GONE);
			holder.avatarRel.setVisibility(View.VISIBLE);
			if (singerAvatarBitmap == null) {
				holder.avatarSingerIconImg.setImageResource(R.drawable.head_default);
			} else {
				holder.avatarSingerIconImg.setImageBitmap(singerAvatarBitmap);
			}
			// The count text comes from mSingerInfo.song_count, not from the list size; the list
			// check only decides whether the text is shown.
			if (mSongInfoList != null) {
				holder.avatarSongNumTxt.setText(String.format(mContext.getString(R.string.singer_song_num), mSingerInfo.song_count));
				holder.avatarSongNumTxt.setVisibility(View.VISIBLE);
			} else {
				holder.avatarSongNumTxt.setVisibility(View.GONE);
			}
			holder.avatarSingerNameTxt.setText(mSingerInfo.singer_name);
			blur(singerAvatarBitmap, holder.avatarRel);
		}
		if (mIsShowPosition) {
			holder.positionLin.setVisibility(View.VISIBLE);
			// The rank uses the raw adapter position. Positions 0 to 2 get the badge backgrounds
			// with no text, and from 3 on the text is the position plus one; for example, position
			// 3 shows "4".
			switch (position) {
			case 0:
			case 1:
			case 2:
				holder.positionTxt.setBackgroundResource(positionBgIds[position]);
				holder.positionTxt.setText("");
				break;
			default:
				holder.positionTxt.setBackgroundColor(Color.TRANSPARENT);
				holder.positionTxt.setText(new StringBuilder(String.valueOf(position + 1)).toString());
				break;
			}
		} else {
			holder.positionLin.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class SongInfoViewHolder {
		public TextView songName;
		public TextView singerName;
		public CheckBox bespeakOrDeleteBtn;
		public RelativeLayout avatarRel;
		public RelativeLayout songInfoRel;
		public CircleAvatarImageView avatarSingerIconImg;
		public TextView avatarSingerNameTxt;
		public TextView avatarSongNumTxt;
		public ImageView statusImg;
		public ImageButton firstBtn;
		public LinearLayout positionLin;
		public TextView positionTxt;
	}

	/**
	 * Draws the bitmap onto a 20 by 10 ARGB_8888 canvas scaled by one sixth with bitmap filtering,
	 * runs FastBlur.doBlur with radius 1 on that small overlay, and sets the result as the view's
	 * background. A null bitmap leaves the view unchanged.
	 */
	private void blur(Bitmap bkg, View view) {
		if (bkg != null) {
			long startMs = System.currentTimeMillis();
			float scaleFactor = 6;
			float radius = 1;
			Bitmap overlay = Bitmap.createBitmap((int) (20), (int) (10), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(overlay);
			canvas.scale(1 / scaleFactor, 1 / scaleFactor);
			Paint paint = new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bkg, 0, 0, paint);
			overlay = FastBlur.doBlur(overlay, (int) radius, true);
			view.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), overlay));
		}
	}

	/**
	 * One-way switch, since nothing in the adapter turns ranks off again; rows that are already
	 * bound change only when getView runs for them again.
	 */
	public void setShowPosition() {
		mIsShowPosition = true;
	}

	private void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
}
