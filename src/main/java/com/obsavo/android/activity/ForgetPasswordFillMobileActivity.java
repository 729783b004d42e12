/*
 * Collects a phone number for password recovery and checks it. If it passes, the code generates a
 * random numeric code and sends it with the phone number as an asynchronous HTTP GET on the shared
 * thread pool. The request hands the response text to parse, and its result reaches onSuccess or
 * onFail, which post a message to mHandler. The handler either opens the verify-code screen or
 * shows a toast. mVerifyCode and mErrMsg carry state between the sending, parsing and handling
 * steps.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.util.FormatCheckUtil;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPasswordFillMobileActivity extends BaseActivity implements ParseCallback, ResultCallback {
	private static final int MSG_VERIFY_CODE_COMMIT_SUCCESS = 0;
	private static final int MSG_VERIFY_CODE_COMMIT_FAILED = 1;
	private Context mContext;
	private EditText mPhoneEdit;

	private Button mNextBtn;
	private String mVerifyCode;
	private String mErrMsg;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_forget_password_fill_mobile;
	}

	@Override
	protected void setupView() {
		mContext = this;
		ImageButton titleBackBtn = (ImageButton) findViewById(R.id.title_bar_back_btn);
		titleBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleTxt = (TextView) findViewById(R.id.title_bar_title_txt);
		titleTxt.setText(mContext.getString(R.string.title_forget_password));
		mPhoneEdit = (EditText) findViewById(R.id.phone_edittxt);
		mNextBtn = (Button) findViewById(R.id.next_btn);
	}

	@Override
	protected void initializedData() {
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber = mPhoneEdit.getEditableText().toString();
				if (checkPhone(phoneNumber)) {
					sendVerifyCodeHttpRequest();
				}
			}
		});
	}
	/**
	 * Shows a toast for empty or badly formatted input and returns true only when both checks
	 * pass.
	 */
	private boolean checkPhone(String phoneNumber) {
		boolean result = false;
		if (TextUtils.isEmpty(phoneNumber)) {
			showToast(mContext.getString(R.string.prompt_phone_is_empty));
		} else if (!FormatCheckUtil.checkPhoneNo(phoneNumber)) {
			showToast(mContext.getString(R.string.prompt_phone_is_illegality));
		} else {
			result = true;
		}
		return result;
	}
	private void sendVerifyCodeHttpRequest() {
		// When no network is available, nothing is sent and no feedback is shown.
		if (Utils.IsNetworkAvailable(mContext)) {
			showLoadingDialog(null);
			// Clearing mErrMsg keeps an earlier failure's message from showing for this request.
			mErrMsg = null;
			// nextInt(10000) gives 0 to 9999 with no zero padding, so 42 is sent as "42", not
			// "0042".
			mVerifyCode = String.valueOf(new SecureRandom().nextInt(10000));
			HashMap<String, String> paramter = new HashMap<String, String>();
			paramter.put("content", new StringBuilder().append(mVerifyCode).toString());
			paramter.put("phone", mPhoneEdit.getEditableText().toString());
			AsyncHttpGet httpGet = null;
			try {
				httpGet = new AsyncHttpGet("https://testapi.example/sms/checkphoneAndsms", paramter, this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDefaultThreadPool.execute(httpGet);
		}
	}

	@Override
	public Object parse(String json) {
		MyLog.d(getClass(), "str:" + json);
		Object object = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				boolean status = JsonParser.jsonToBoolean(jsonObject, "status");
				if (!status) {
					mErrMsg = JsonParser.jsonToString(jsonObject, "error");
				} else {
					object = JsonParser.jsonToString(jsonObject, "info");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	@Override
	public void onSuccess(Object result) {
		if (result != null) {
			sendMessage(MSG_VERIFY_CODE_COMMIT_SUCCESS, result);
		} else {
			sendMessage(MSG_VERIFY_CODE_COMMIT_FAILED, null);
		}
	}

	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_VERIFY_CODE_COMMIT_FAILED, null);
	}

	/**
	 * With a null obj, only the what code is sent, as an empty message.
	 */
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

	/**
	 * Created along with the activity, so messages are handled on the thread that constructed it.
	 * The failure case falls back to the generic send-failed text when no server error was
	 * recorded.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VERIFY_CODE_COMMIT_SUCCESS:
				dismissLoadingDialog();
				String info = (String) msg.obj;
				Intent intent = new Intent();
				intent.setClass(ForgetPasswordFillMobileActivity.this, ForgetPasswordFillVerifyCodeActivity.class);
				// The phone number is read from the field again here, so any edit made while the
				// request was pending changes what is passed on.
				intent.putExtra("verify_code", mVerifyCode);
				intent.putExtra("phone", mPhoneEdit.getEditableText().toString());
				intent.putExtra("info", info);
				startActivity(intent);
				break;

			case MSG_VERIFY_CODE_COMMIT_FAILED:
				dismissLoadingDialog();
				String errMsg = mErrMsg;
				if (TextUtils.isEmpty(errMsg)) {
					errMsg = mContext.getString(R.string.prompt_sms_send_failed);
				}
				showToast(errMsg);
				break;
			}
		}
	};
	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
}
