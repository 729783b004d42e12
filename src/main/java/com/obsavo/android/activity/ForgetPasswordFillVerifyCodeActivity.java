/*
 * Runs the verify-code step of a password reset. It shows the masked phone number and compares the
 * typed code with a code held in memory. On a match it opens the reset-password screen and passes
 * on the info extra. A 60-second countdown locks the send-again button. Pressing it afterwards
 * makes a new code, sends it with the phone by HTTP GET and restarts the countdown. The response
 * goes through parse, then onSuccess or onFail, which post messages to the handler; on failure the
 * handler shows an error toast and unlocks the button.
 */
package com.obsavo.android.activity;

import android.content.Intent;
import android.os.CountDownTimer;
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
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPasswordFillVerifyCodeActivity extends BaseActivity implements OnClickListener,
		ParseCallback, ResultCallback {
	
	/**
	 * What codes for mHandler; sendMessage posts them with no payload.
	 */
	private static final int MSG_VERIFY_CODE_COMMIT_SUCCESS = 0;
	private static final int MSG_VERIFY_CODE_COMMIT_FAILED = 1;
	private TextView mReminderTxt;
	private EditText mVerifyCodeEdit;
	private String mPhone;
	private Button mNextBtn;
	/**
	 * The code the typed input must match. It starts as the intent extra and is replaced each time
	 * a resend generates a new one.
	 */
	private String mVerifyCode;
	private Button mSendAgainBtn;
	private TimeCount mTimeCount;
	private String mInfo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_forget_password_fill_verify_code;
	}

	@Override
	protected void setupView() {
		mReminderTxt = (TextView) findViewById(R.id.have_send_reminder_txt);
		mVerifyCodeEdit = (EditText) findViewById(R.id.verify_edittxt);
		mNextBtn = (Button) findViewById(R.id.next_btn);
		mSendAgainBtn = (Button) findViewById(R.id.send_again_btn);
	
		ImageButton titleBackBtn = (ImageButton) findViewById(R.id.title_bar_back_btn);
		titleBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTxt = (TextView) findViewById(R.id.title_bar_title_txt);
		titleTxt.setText(mContext.getString(R.string.title_forget_password));

	}

	@Override
	protected void initializedData() {
		mVerifyCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		mVerifyCode = getIntent().getStringExtra("verify_code");
		mPhone = getIntent().getStringExtra("phone");
		mInfo = getIntent().getStringExtra("info");
		// Keeps the first three characters and everything from index 7 on, so an 11-digit number
		// shows three digits, four stars and its last four. mPhone must be non-null and at least 7
		// characters long, or substring throws.
		mReminderTxt.setText(String.format(
				mContext.getString(R.string.verify_have_send_prompt_msg_format),
				mPhone.substring(0, 3) + "****" + mPhone.substring(7)));
		mNextBtn.setOnClickListener(this);
		mSendAgainBtn.setOnClickListener(this);
		// 60 seconds with 1-second ticks, started here so the button is locked from the moment the
		// screen opens.
		mTimeCount = new TimeCount(60000, 1000);
		mTimeCount.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_again_btn:
			// The button is locked and greyed before the request, and the restarted countdown
			// unlocks it in onFinish. The failure branch of the handler also unlocks it.
			mSendAgainBtn.setClickable(false);
			mSendAgainBtn.setBackgroundResource(R.drawable.common_gray_btn_bg_selector);
			sendVerifyCodeHttpRequest();
			mTimeCount.start();
			break;

		case R.id.next_btn:
			if (checkVerifyCode()) {
				Intent intent = new Intent();
				intent.setClass(this, ForgetPasswordResetPasswordActivity.class);
				intent.putExtra("info", mInfo);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only when the field is non-empty and matches mVerifyCode. Each failing case
	 * shows its own toast.
	 */
	private boolean checkVerifyCode() {
		boolean result = false;
		if (TextUtils.isEmpty(mVerifyCodeEdit.getText())) {
			showToast(mContext.getString(R.string.input_verify_code_prompt));
		} else {
			MyLog.d(getClass(), "verify code entered");
			// The comparison ignores case. If mVerifyCode is null, equalsIgnoreCase returns false,
			// so any input counts as a mismatch.
			if(!mVerifyCodeEdit.getText().toString().equalsIgnoreCase(mVerifyCode)){
				showToast(mContext.getString(R.string.verify_code_is_not_match));
			} else {
				result = true;
			}
		}
		return result;
	}

	private void sendVerifyCodeHttpRequest() {
		// With no network nothing is generated or sent, and the button stays locked until the
		// countdown finishes.
		if(Utils.IsNetworkAvailable(mContext)){
			// four-digit code in the range 1000..8999
			mVerifyCode = String.valueOf(new SecureRandom().nextInt(8000) + 1000);
			MyLog.d(getClass(), "verify code generated");
			HashMap<String, String> paramter = new HashMap<String, String>();
			paramter.put("content", mVerifyCode + "");
			paramter.put("phone", mPhone);
			
			AsyncHttpGet httpGet = null;
			try {
				httpGet = new AsyncHttpGet("https://api.example/sms/checkphoneAndsms", paramter, this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDefaultThreadPool.execute(httpGet);
		}
	}

	@Override
	public void onSuccess(Object obj) {
		if (obj != null) {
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
	public Object parse(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				boolean status = JsonParser.jsonToBoolean(jsonObject, "status");
				if (!status) {
					// Stores the server's "error" text so the failure handler can show it in place
					// of the default message.
					mErrMsg = JsonParser.jsonToString(jsonObject, "error");
					response = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}
		
		return response;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VERIFY_CODE_COMMIT_SUCCESS:
				
				break;

			case MSG_VERIFY_CODE_COMMIT_FAILED:
				// Falls back to the generic send-failed text when no server error was stored, then
				// unlocks the send-again button.
				dismissLoadingDialog();
				String errMsg = mErrMsg;
				if(TextUtils.isEmpty(errMsg)){
					errMsg = mContext.getString(R.string.prompt_sms_send_failed);
				}
				showToast(errMsg);
				mSendAgainBtn.setText(mContext.getString(R.string.send_again));
				mSendAgainBtn.setClickable(true);
				mSendAgainBtn.setBackgroundResource(R.drawable.common_orange_btn_bg_selector);
				break;

			default:
				break;
			}
		}
	};
	
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mSendAgainBtn.setText(mContext.getString(R.string.send_again));
			mSendAgainBtn.setClickable(true);
			mSendAgainBtn.setBackgroundResource(R.drawable.common_orange_btn_bg_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds, so 59400 ms remaining shows 59 before the
			// suffix.
			mSendAgainBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	/**
	 * A null obj is posted as an empty message holding only the what code.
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

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	
}
