package com.obsavo.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.ConstactsInfo;

import java.util.ArrayList;

/**
 * 手机联系人列表：已是用户的显示“已添加”，其余的可以短信邀请
 */
public class BindPhoneConstactsListAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final ArrayList<ConstactsInfo> mConstactsList;

	public BindPhoneConstactsListAdapter(Context context, ArrayList<ConstactsInfo> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mConstactsList = list;
	}

	@Override
	public int getCount() {
		return mConstactsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mConstactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field and listener below is set again on each bind.
		View v = convertView != null ? convertView : mInflater.inflate(R.layout.item_for_bind_phone_contacts_list, null);
		final ConstactsInfo info = mConstactsList.get(position);
		((TextView) v.findViewById(R.id.user_name_txt)).setText(info.name);
		((TextView) v.findViewById(R.id.user_phone_txt)).setText(info.phone_number);
		// Exactly one of "added" and "invite" is visible for a contact.
		v.findViewById(R.id.added_btn).setVisibility(info.is_added ? View.VISIBLE : View.GONE);
		View inviteBtn = v.findViewById(R.id.invite_btn);
		inviteBtn.setVisibility(info.is_added ? View.GONE : View.VISIBLE);
		// The listener is replaced on every bind so a recycled row invites its current contact.
		inviteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 短信邀请
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + info.phone_number));
				intent.putExtra("sms_body", mContext.getString(R.string.invite_friend_msg));
				// NEW_TASK is required when mContext is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		return v;
	}
}
