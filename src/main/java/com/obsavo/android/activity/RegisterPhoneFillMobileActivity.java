/*
 * First step of phone registration: collects the phone number, requires the agreement box to be
 * ticked, and asks the SMS endpoint to send a verification code. A valid tap on next generates or
 * reuses mVerifyCode and posts it with the number through the shared thread pool. parse reduces
 * the reply to a string or null, onSuccess and onFail turn that into a handler message, and the
 * success branch opens the code-entry screen with the code, phone and info extras. Errors from the
 * reply or a generic prompt appear as toasts.
 */
package com.obsavo.android.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.util.FormatCheckUtil;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

public class RegisterPhoneFillMobileActivity extends BaseActivity implements OnClickListener, ParseCallback,
		ResultCallback {

	private EditText mPhoneEdit;
	private CheckBox mAgreeCheck;
	private TextView mAgreementTxt;
	private Button mNextBtn;

	/**
	 * Generated on the first send and kept for later taps, so repeated sends from this screen
	 * carry the same code; it is also passed to the next screen for local comparison.
	 */
	private String mVerifyCode;

	private static final int MSG_VERIFY_CODE_COMMIT_SUCCESS = 0;
	private static final int MSG_VERIFY_CODE_COMMIT_FAILED = 1;
	/**
	 * Created with the activity, so UI work triggered by the network callbacks runs on that thread
	 * through this handler.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VERIFY_CODE_COMMIT_SUCCESS:
				dismissLoadingDialog();
				String info = (String) msg.obj;
				Intent intent = new Intent();
				intent.setClass(RegisterPhoneFillMobileActivity.this, RegisterFillVerifyCodeActivity.class);
				intent.putExtra("verify_code", mVerifyCode);
				// The phone extra is read from the field when the reply arrives, not when the
				// request was sent.
				intent.putExtra("phone", mPhoneEdit.getEditableText().toString());
				intent.putExtra("info", info);
				startActivity(intent);
				break;
			case MSG_VERIFY_CODE_COMMIT_FAILED:
				dismissLoadingDialog();
				// mErrMsg comes from the reply's "error" field in parse; when it is empty, a
				// generic send-failed prompt is used instead.
				String errMsg = mErrMsg;
				if (TextUtils.isEmpty(errMsg)) {
					errMsg = mContext.getString(R.string.prompt_sms_send_failed);
				}
				showToast(errMsg);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register_fill_mobile;
	}

	@Override
	protected void setupView() {
		mPhoneEdit = (EditText) findViewById(R.id.phone_edittxt);
		mAgreeCheck = (CheckBox) findViewById(R.id.agree_check);
		mAgreementTxt = (TextView) findViewById(R.id.user_agreement_txt);
		mNextBtn = (Button) findViewById(R.id.next_btn);
		// Underlines the agreement text so it reads as a link; taps on it open
		// ServiceProtocolActivity.
		mAgreementTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.title_bar_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTxt = (TextView) findViewById(R.id.title_bar_title_txt);
		titleTxt.setText(mContext.getString(R.string.title_register));
	}

	@Override
	protected void initializedData() {
		mNextBtn.setOnClickListener(this);
		mAgreementTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// checkPhone runs only when the box is ticked, so an unticked box shows the agreement
			// prompt alone; a ticked box with a bad number gets checkPhone's own toast.
			if (mAgreeCheck.isChecked() && checkPhone(mPhoneEdit.getEditableText().toString())) {
				sendVerifyCodeHttpRequest();
			} else if(!mAgreeCheck.isChecked()) {
				showToast(mContext.getString(R.string.prompt_please_read_agreement));
			}
			break;
		case R.id.user_agreement_txt:
			Intent serviceProtocolIntent = new Intent();
			serviceProtocolIntent.setClass(this, ServiceProtocolActivity.class);
			startActivity(serviceProtocolIntent);
			break;
		default:
			break;
		}
	}

	private boolean checkPhone(String phone) {
		boolean isPass = false;
		// An empty field gets its own prompt; otherwise FormatCheckUtil.checkPhoneNo decides
		// whether the format is accepted.
		if (TextUtils.isEmpty(phone)) {
			showToast(mContext.getString(R.string.prompt_phone_is_empty));
		} else if (!FormatCheckUtil.checkPhoneNo(phone)) {
			showToast(mContext.getString(R.string.prompt_phone_is_illegality));
		} else {
			isPass = true;
		}
		return isPass;
	}

	private void sendVerifyCodeHttpRequest() {
		if (Utils.IsNetworkAvailable(mContext)) {
			// Clears the previous error so the failure branch cannot show a stale message; without
			// network nothing is sent and no dialog appears.
			mErrMsg = null;
			showLoadingDialog(null);

			if (TextUtils.isEmpty(mVerifyCode)) {
				// four-digit code in the range 1000..8999
				mVerifyCode = String.valueOf(new SecureRandom().nextInt(8000) + 1000);
			}
			HashMap<String, String> paramter = new HashMap<String, String>();
			paramter.put("type", "validate");
			paramter.put("content", new StringBuilder().append(mVerifyCode).toString());
			paramter.put("mobiles", mPhoneEdit.getEditableText().toString());
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://testapi.example/sms/validate", paramter, this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDefaultThreadPool.execute(httpPost);
		}
	}

	private void sendMessage(int msgid, Object obj) {
		if (null != obj) {
			Message msg = new Message();
			msg.what = msgid;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendEmptyMessage(msgid);
		}
	}

	private void showToast(String content) {
		Toast.makeText(mContext, content, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSuccess(Object obj) {
		// parse returns null for an empty reply, invalid JSON or a non-empty "error" field, so
		// null here is treated as failure.
		if (null != obj) {
			sendMessage(MSG_VERIFY_CODE_COMMIT_SUCCESS, null);
		} else {
			sendMessage(MSG_VERIFY_CODE_COMMIT_FAILED, null);
		}
	}

	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_VERIFY_CODE_COMMIT_FAILED, null);
	}

	@Override
	public Object parse(String str) {
		MyLog.d(getClass(), "str:" + str);
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject jsonObj = new JSONObject(str);
				mErrMsg = JsonParser.jsonToString(jsonObj, "error");
				if (!TextUtils.isEmpty(mErrMsg)) {
					str = null;
				}
			} catch (Exception e) {
				str = null;
				e.printStackTrace();
			}
		} else {
			str = null;
		}
		return str;
	}
}
