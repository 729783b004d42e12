package com.obsavo.android.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.adapter.BindPhoneConstactsListAdapter;
import com.obsavo.android.common.structure.ConstactsInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 手机联系人列表
 */
public class BindPhoneContactsListActivity extends BaseActivity implements ParseCallback, ResultCallback {
	private Context mContext;
	private ListView mListView;
	private BindPhoneConstactsListAdapter mAdapter;
	private ArrayList<ConstactsInfo> mConstactsList;
	private ArrayList<String> mAddedPhoneList;
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };
	private static final int MSG_READ_CONSTACTS_LIST_SUCCESS = 0;
	private static final int MSG_GET_HAVE_ADD_CONTACTS_LIST_SUCCESS = 1;
	private static final int MSG_GET_HAVE_ADD_CONTACTS_LIST_FAILED = 2;

	@Override
	protected int getLayoutId() {
		mContext = this;
		return R.layout.activity_bind_phone_contacs_list;
	}

	@Override
	protected void setupView() {
		TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		titleTxt.setText(mContext.getString(R.string.title_phone_contacts_list));
		mListView = (ListView) findViewById(R.id.constacts_listview);

		ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initializedData() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				getPhoneContacts();
			}
		};
		thread.start();

	}

	private void getPhoneContacts() {
		mConstactsList = new ArrayList<ConstactsInfo>();
		ContentResolver resolver = mContext.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(1);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				ConstactsInfo info = new ConstactsInfo();
				// 得到联系人名称
				String contactName = phoneCursor.getString(0);
				info.name = contactName;
				info.phone_number = phoneNumber;
				MyLog.d(getClass(), "phoneNumber:" + phoneNumber + ",contactName:" + contactName);
				mConstactsList.add(info);
			}

			phoneCursor.close();
			sendMessage(MSG_READ_CONSTACTS_LIST_SUCCESS, null);

		}
	}

	private void sendFriendsMobileHttpPost() {
		showLoadingDialog(mContext.getString(R.string.loading_is_synchronous_data));
		HashMap<String, String> parameter = new HashMap<String, String>();
		for (ConstactsInfo info : mConstactsList) {
			parameter.put(info.phone_number, info.name);
		}
		AsyncHttpPost httpPost = null;
		try {
			httpPost = new AsyncHttpPost("https://testapi.ktvhost.example/friends/mobiles/v3", parameter, this, this);
		} catch (Exception e) {
		}
		executeAuthorAsyncHttpPost(httpPost);
	}
	
	private void sendMessage(int what, Object obj) {
		if (obj != null) {
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			mHandler.sendMessage(message);
		} else {
			mHandler.sendEmptyMessage(what);
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_READ_CONSTACTS_LIST_SUCCESS:
				mAdapter = new BindPhoneConstactsListAdapter(mContext, mConstactsList);
				mListView.setAdapter(mAdapter);
				sendFriendsMobileHttpPost();
				break;
			case MSG_GET_HAVE_ADD_CONTACTS_LIST_SUCCESS:
				dismissLoadingDialog();
				ArrayList<String> mobileList = (ArrayList<String>) msg.obj;
				synchronousMobiles(mobileList);
				break;
			case MSG_GET_HAVE_ADD_CONTACTS_LIST_FAILED:
				dismissLoadingDialog();
				break;
			}

		}

	};

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSuccess(Object obj) {
		if (obj != null) {
			sendMessage(MSG_GET_HAVE_ADD_CONTACTS_LIST_SUCCESS, obj);
		} else {
			sendMessage(MSG_GET_HAVE_ADD_CONTACTS_LIST_FAILED, null);
		}
	}

	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_GET_HAVE_ADD_CONTACTS_LIST_FAILED, null);
	}

	@Override
	public Object parse(String str) {
		MyLog.d(getClass(), "str:" + str);
		if (!TextUtils.isEmpty(str)) {
			try {
				return JsonParser.toParserMobiles(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 同步好友数据
	 * 
	 * @param mobileList
	 *            返回已经添加的列表
	 */
	private void synchronousMobiles(ArrayList<String> mobileList) {

		for (ConstactsInfo info : mConstactsList) {
			if (mobileList.contains(info.phone_number.replace(" ", ""))) {
				info.is_added = true;
			}
		}

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

	}
	
	
	

}
