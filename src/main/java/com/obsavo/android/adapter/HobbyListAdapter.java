/*
 * Shows a fixed grid of six hobbies, each with an icon, a name from the hobby_array resource and a
 * checkbox, and keeps the caller's list of selected hobby keys in step with the checkboxes. Keys
 * are one-based position strings from "1" to "6". A tap adds the key if it is absent and removes
 * it if present, editing the passed list in place so the caller can read the selection from it. A
 * null list is replaced by a new empty one, which then holds the selection only inside the
 * adapter.
 */
package com.obsavo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class HobbyListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> mHobbyList;
	private String[] mHobbyArrays;
	/**
	 * Icons in display order. The count of six in getCount, this array and hobby_array must line
	 * up, because getView indexes both arrays by position.
	 */
	private final int[] mHobbyIconIds = { R.drawable.person_icon_sing, R.drawable.person_icon_chat, R.drawable.person_icon_wine,
			R.drawable.person_icon_friend, R.drawable.person_icon_play_cards, R.drawable.person_icon_match };

	public HobbyListAdapter(Context mContext, List<String> list) {
		mInflater = LayoutInflater.from(mContext);
		mHobbyArrays = mContext.getResources().getStringArray(R.array.hobby_array);
		mHobbyList = list;
		if (mHobbyList == null) {
			mHobbyList = new ArrayList<String>();
		}
	}

	@Override
	public int getCount() {
		return 6;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call with no recycling, so the checkbox starts unchecked
		// and is checked only when its key is in the list.
		View v = mInflater.inflate(R.layout.item_for_hobby_list, null);

		ImageView iconImg = (ImageView) v.findViewById(R.id.hobby_icon_img);
		TextView nameTxt = (TextView) v.findViewById(R.id.hobby_name_txt);

		iconImg.setImageResource(mHobbyIconIds[position]);
		nameTxt.setText(mHobbyArrays[position]);
		CheckBox hobbyCheck = (CheckBox) v.findViewById(R.id.hobby_checbox);
		// Position 0 maps to key "1" and position 5 maps to key "6".
		final String key = String.valueOf(position + 1);
		if (mHobbyList != null && mHobbyList.contains(key)) {
			hobbyCheck.setChecked(true);
		}
		hobbyCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mHobbyList != null) {
					if (mHobbyList.contains(key)) {
						int index = mHobbyList.indexOf(key);
						MyLog.d(getClass(), "index:" + index);
						// Because key is a String, this calls List.remove(Object), which drops the
						// first matching entry rather than the entry at an index.
						mHobbyList.remove(key);
						MyLog.d(getClass(), "mHobbyList.size:" + mHobbyList.size());
					} else {
						mHobbyList.add(key);
						MyLog.d(getClass(), "mHobbyList.size:" + mHobbyList.size());
					}
				}
			}
		});
		return v;
	}

}
