/*
 * Binds GameTipOffPlayerInfo entries to grid cells that show a Base64-encoded avatar, the player's
 * name and a selection marker. setVoting switches the adapter into a voted state in which every
 * player not marked is_choose is dimmed. The caller has to refresh the grid for that change to
 * show. The list is public and held as given, so callers can change is_choose directly before a
 * refresh.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.custom.view.RoundedImageView;
import com.obsavo.android.common.structure.GameTipOffPlayerInfo;
import com.obsavo.android.common.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class GameTipOffPlayersListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public List<GameTipOffPlayerInfo> mPlayersList;
	private Context mContext;
	// 是否已经投票
	private boolean mIsVoted = false;

	public GameTipOffPlayersListAdapter(Context context, ArrayList<GameTipOffPlayerInfo> playersList) {
		mContext = context;
		mPlayersList = playersList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mPlayersList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPlayersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GameTipOffPlayerInfo info = mPlayersList.get(position);
		ViewHolder viewHolder;
		// A cell is inflated only once and its views are cached in a ViewHolder tag; recycled
		// cells reuse them.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_for_game_tip_off_player_gridview, null);
			viewHolder = new ViewHolder();

			viewHolder.playerAvatarImg = (RoundedImageView) convertView.findViewById(R.id.player_avatar_img);

			viewHolder.playerNameTxt = (TextView) convertView.findViewById(R.id.player_name_txt);

			viewHolder.makerImg = (ImageView) convertView.findViewById(R.id.marker_select_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MyLog.d(getClass(), "getview info.name:" + info.name + ",info.avatar: ");
		// The avatar arrives as Base64 text. Base64.decode throws IllegalArgumentException on
		// malformed input, and decodeByteArray returns null for bytes it cannot read as an image,
		// which setImageBitmap shows as no image.
		if (!TextUtils.isEmpty(info.avatar_str)) {
			byte[] byte_avatar = Base64.decode(info.avatar_str, Base64.DEFAULT);

			MyLog.d(getClass(), "byte_avatar:" + byte_avatar);
			if (byte_avatar != null && byte_avatar.length > 0) {
				Bitmap bitmapAvatar = BitmapFactory.decodeByteArray(byte_avatar, 0, byte_avatar.length);
				MyLog.d(getClass(), "bitmapAvatar:" + bitmapAvatar);
				viewHolder.playerAvatarImg.setImageBitmap(bitmapAvatar);
			}
		}

		// Alpha uses the 0-255 scale. After voting, unchosen players are drawn at 80 and chosen
		// ones at 255; before voting every cell is drawn at 255, which also resets a recycled
		// cell.
		if (mIsVoted && !info.is_choose) {
			viewHolder.playerAvatarImg.setAlpha(80);
		} else {
			viewHolder.playerAvatarImg.setAlpha(255);
		}

		viewHolder.playerNameTxt.setText(info.name);
		// The marker shows only for entries whose is_choose is set, whether or not voting has
		// happened.
		if (mPlayersList.get(position).is_choose) {
			viewHolder.makerImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.makerImg.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Only stores the flag; getView reads it, so a refresh is needed before the dimming changes.
	 */
	public void setVoting(boolean isVote) {
		mIsVoted = isVote;
	}

	class ViewHolder {
		RoundedImageView playerAvatarImg;
		TextView playerNameTxt;
		ImageView makerImg;
	}
}
