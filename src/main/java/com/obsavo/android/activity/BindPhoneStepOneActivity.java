package com.obsavo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.util.FormatCheckUtil;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 绑定手机
 * 
 */
public class BindPhoneStepOneActivity extends BaseActivity implements OnClickListener, ParseCallback, ResultCallback {
	private Context mContext;
	private Button mGetVerifyBtn;
	private EditText mPhoneEdit;
	private String mVerifyCode;

	private static final int MSG_COMMIT_SUCCESS = 0;
	private static final int MSG_COMMIT_FAILED = 1;

	@Override
	protected int getLayoutId() {
		mContext = this;
		return R.layout.activity_bind_phone_step_one;
	}

	@Override
	protected void setupView() {
		mGetVerifyBtn = (Button) findViewById(R.id.get_verify_code_btn);
		mPhoneEdit = (EditText) findViewById(R.id.phone_edittxt);
		TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		titleTxt.setText(mContext.getString(R.string.title_bind_phone));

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
		mGetVerifyBtn.setOnClickListener(this);
		mPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verify_code_btn:
			if (checkPhone(mPhoneEdit.getEditableText().toString())) {
				sendVerifyCodeHttpRequest();
			}
			break;

		}

	}

	private boolean checkPhone(String phoneNumber) {

		if (TextUtils.isEmpty(phoneNumber)) {
			showToast(mContext.getString(R.string.prompt_phone_is_empty));
			return false;
		} else {
			if (!FormatCheckUtil.checkPhoneNo(phoneNumber)) {
				showToast(mContext.getString(R.string.prompt_phone_is_illegality));
				return false;
			}
		}
		return true;
	}

	private void sendVerifyCodeHttpRequest() {
		if (Utils.IsNetworkAvailable(mContext)) {
			mErrMsg = null;
			showLoadingDialog(null);
			if (TextUtils.isEmpty(mVerifyCode)) {
				// 四位验证码 1000-8999
				mVerifyCode = String.valueOf(new SecureRandom().nextInt(8000) + 1000);
			}
			MyLog.d(getClass(), "mVerifyCode generated");
			HashMap<String, String> paramter = new HashMap<String, String>();
			paramter.put("type", "validate");
			paramter.put("content", mVerifyCode + "");
			paramter.put("mobiles", mPhoneEdit.getEditableText().toString());
			paramter.put("uid", PreferencesUtils.getUserData(mContext, "key_uid"));
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://testapi.ktvhost.example/sms/validate", paramter, this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			executeAuthorAsyncHttpPost(httpPost);
		}
	}

	@Override
	public void onSuccess(Object obj) {
		if (obj != null) {
			sendMessage(MSG_COMMIT_SUCCESS, null);
		} else {
			sendMessage(MSG_COMMIT_FAILED, null);
		}
	}

	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_COMMIT_FAILED, null);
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
			case MSG_COMMIT_SUCCESS:
				dismissLoadingDialog();
				Intent intent = new Intent();
				intent.setClass(mContext, BindPhoneStepTwoActivity.class);
				intent.putExtra("verify_code", mVerifyCode);
				intent.putExtra("phone", mPhoneEdit.getEditableText().toString());
				startActivity(intent);
				break;
			case MSG_COMMIT_FAILED:
				dismissLoadingDialog();
				if (!TextUtils.isEmpty(mErrMsg)) {
					showToast(mErrMsg);
				} else {
					showToast("\u53d1\u9001\u5931\u8d25!");
				}
				break;
			}

		}

	};

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
}
