package com.obsavo.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends BaseActivity implements OnClickListener, ParseCallback, ResultCallback {
	private TextView mTitleTxt;
	private Button mBindBtn;
	private ImageButton mTitleMoreBtn;
	private LinearLayout mUnBindLin;
	private LinearLayout mHaveBindLin;
	private TextView mBindPhoneTxt;
	private Button mPhoneContactsBtn;
	private ImageView mStateImg;
	
	private static final int MSG_UNBIND_PHONE_SUCCESS = 0;
	private static final int MSG_UNBIND_PHONE_FAILED = 1;
	
	protected int getLayoutId() {
		return R.layout.activity_bind_phone;
	}

	protected void setupView() {
		mTitleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		mTitleTxt.setText(mContext.getString(R.string.title_bind_phone));
		mBindPhoneTxt = (TextView) findViewById(R.id.bind_phone_info_txt);
		mBindBtn = (Button) findViewById(R.id.bind_phone_btn);
		mPhoneContactsBtn = (Button) findViewById(R.id.phone_constacts_btn);
		mStateImg = (ImageView) findViewById(R.id.bind_phone_state_img);
		mUnBindLin = (LinearLayout) findViewById(R.id.unbind_lin);
		mHaveBindLin = (LinearLayout) findViewById(R.id.have_bind_lin);

		ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitleMoreBtn = (ImageButton) findViewById(R.id.title_more_imgbtn);

	}

	protected void initializedData() {
		mBindBtn.setOnClickListener(this);
		mPhoneContactsBtn.setOnClickListener(this);
		mTitleMoreBtn.setOnClickListener(this);
		refreshBindViewState();
	}

	private void refreshBindViewState() {
		String phone = PreferencesUtils.getUserData(mContext, "key_phone");

		if (TextUtils.isEmpty(phone)) {
			mUnBindLin.setVisibility(View.VISIBLE);
			mHaveBindLin.setVisibility(View.GONE);
			mStateImg.setImageResource(R.drawable.binding_pic_contact_gray);
			mTitleMoreBtn.setVisibility(View.GONE);
		} else {
			mHaveBindLin.setVisibility(View.VISIBLE);
			mUnBindLin.setVisibility(View.GONE);
			mBindPhoneTxt.setText(String.format(mContext.getString(R.string.have_bind_phone_number_info_format), phone));
			mStateImg.setImageResource(R.drawable.binding_pic_contact_normal);
			mTitleMoreBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_phone_btn:
			Intent intent = new Intent();
			intent.setClass(this, BindPhoneStepOneActivity.class);
			startActivity(intent);
			break;

		case R.id.phone_constacts_btn:
			Intent phoneContactsIntent = new Intent();
			phoneContactsIntent.setClass(mContext, BindPhoneContactsListActivity.class);
			startActivity(phoneContactsIntent);
			break;
		case R.id.title_more_imgbtn:
			showUnBindPhoneDialog();
			break;
		}

	}

	private void sendUnBindPhoneHttpRequest() {
		if (Utils.IsNetworkAvailable(mContext)) {
			mErrMsg = null;
			showLoadingDialog(null);
			HashMap<String, String> paramter = new HashMap<String, String>();
			paramter.put("user[phonevalid]", "0");
			String uid = PreferencesUtils.getUserData(mContext, "key_uid");
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://testapi.ktvhost.example/users/" + uid + "/newedit", paramter, this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			executeAuthorAsyncHttpPost(httpPost);
		}
	}

	@Override
	public void onSuccess(Object obj) {
		if (obj == null) {
			sendMessage(MSG_UNBIND_PHONE_FAILED, null);
			return;
		}
		sendMessage(MSG_UNBIND_PHONE_SUCCESS, null);
	}

	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_UNBIND_PHONE_FAILED, null);
	}

	@Override
	public Object parse(String str) {
		MyLog.d(getClass(), "str:" + str);
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject job = new JSONObject(str);
				mErrMsg = JsonParser.jsonToString(job, "error");
				if (!TextUtils.isEmpty(mErrMsg)) {
					str = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return str;
	}

	/**
	 * 显示解绑手机提示Dialog
	 */
	private void showUnBindPhoneDialog() {

		new AlertDialog.Builder(this)
				.setMessage(mContext.getString(R.string.dialog_phone_unbind_prompt_msg))
				.setNegativeButton(mContext.getString(R.string.alt_cancel), null)
				.setPositiveButton(mContext.getString(R.string.alt_define), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> authInfoMap = PreferencesUtils.getQQOauthInfo(mContext);
						String open_id = authInfoMap.get("key_qq_open_id");
						String access_token = authInfoMap.get("key_qq_access_token");
						String expires_in_time = authInfoMap.get("key_qq_expires_in_time");
						MyLog.d(getClass(), "open_id:" + open_id + ",expires_in_time:" + expires_in_time);
						if (Utils.isMatchEmailRegister(mContext) || !TextUtils.isEmpty(open_id) || !TextUtils.isEmpty(access_token)
								|| !TextUtils.isEmpty(expires_in_time) || PreferencesUtils.getIsBindSina(mContext)) {
							sendUnBindPhoneHttpRequest();
						} else {
							showToast(mContext.getString(R.string.cannot_unbind));
						}
					}
				}).show();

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
			case MSG_UNBIND_PHONE_SUCCESS:
				dismissLoadingDialog();
				PreferencesUtils.saveUserDataItem(mContext, "key_phone", "");
				refreshBindViewState();
				break;
			case MSG_UNBIND_PHONE_FAILED:
				if (!TextUtils.isEmpty(mErrMsg)) {
					showToast(mErrMsg);
				} else {
					showToast("\u624b\u673a\u53f7\u89e3\u7ed1\u5931\u8d25!");
				}
				dismissLoadingDialog();
				break;
			}

		}

	};
	
	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
}
