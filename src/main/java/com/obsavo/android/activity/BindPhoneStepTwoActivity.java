/*
 * Handles the second step of binding a phone number to the user's account. It shows the masked
 * number, checks the typed code against the one passed in by the previous screen, and then posts
 * the number to the user-edit endpoint. Network results pass through parse and then onSuccess or
 * onFail, and are relayed to mHandler as success or failure messages. mCurrentRequestFlag records
 * which request is in flight, so only the bind request drives the result screen. A 60-second
 * countdown keeps the resend button disabled after each send.
 */
package com.obsavo.android.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

public class BindPhoneStepTwoActivity extends BaseActivity implements
		ResultCallback, ParseCallback, View.OnClickListener {
	/**
	 * Message codes handled by mHandler; on success the phone is stored and the app returns to
	 * BindPhoneActivity.
	 */
	private static final int MSG_BIND_PHONE_SUCCESS = 0;
	private static final int MSG_BIND_PHONE_FAILED = 1;
	private Button mCommitBtn, mSendAgainBtn;
	private TextView mReminderTxt;
	private EditText mVerifyCodeEdit;

	private TimeCount mTimeCount;

	private String mVerifyCode, mPhone;
	/**
	 * Set just before each request to FLAG_COMMIT_BIND_PHONE or FLAG_SEND_AGAIN; the callbacks
	 * compare against it to decide whether to react.
	 */
	private int mCurrentRequestFlag;
	private int FLAG_COMMIT_BIND_PHONE = 1, FLAG_SEND_AGAIN = 2;
	/**
	 * Filled by parse from the response's error field and reset before each bind request; the
	 * failure toast shows it when it is non-empty.
	 */
	private String mErrMsg;

	/**
	 * Hands results to mHandler so the UI work runs in its handleMessage; a null obj sends an
	 * empty message carrying only the code.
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

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bind_phone_step_two;
	}

	@Override
	protected void setupView() {
		mReminderTxt = (TextView) findViewById(R.id.have_send_reminder_txt);
		mVerifyCodeEdit = (EditText) findViewById(R.id.verify_edittxt);
		mCommitBtn = (Button) findViewById(R.id.commit_btn);
		mSendAgainBtn = (Button) findViewById(R.id.send_again_btn);

		TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		titleTxt.setText(mContext.getString(R.string.title_bind_phone));
		// 返回按钮
		ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initializedData() {
		mVerifyCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		mVerifyCode = getIntent().getStringExtra("verify_code");
		mPhone = getIntent().getStringExtra("phone");
		// Masks the middle of the number: the first three characters, four stars, then everything
		// from index 7, so 12345678901 becomes 123****8901. The phone extra must be at least 7
		// characters long or substring throws.
		mReminderTxt.setText(String.format(
				mContext.getString(R.string.verify_have_send_prompt_msg_format),
				new StringBuilder(mPhone.substring(0, 3)).append("****")
						.append(mPhone.substring(7)).toString()));
		mCommitBtn.setOnClickListener(this);
		mSendAgainBtn.setOnClickListener(this);

		// Resend stays disabled until the timer's onFinish enables it again.
		mSendAgainBtn.setClickable(false);
		// 60,000 ms in total with a 1,000 ms tick, so the button label counts down through the
		// seconds for one minute.
		mTimeCount = new TimeCount(60000, 1000);
		mTimeCount.start();
	}

	@Override
	public void onSuccess(Object obj) {
		// Responses to the resend request are ignored; for the bind request, a null object means
		// parse found an error field.
		if (mCurrentRequestFlag == FLAG_COMMIT_BIND_PHONE) {
			// success
			if (obj != null) {
				sendMessage(MSG_BIND_PHONE_SUCCESS, null);
			} else {
				sendMessage(MSG_BIND_PHONE_FAILED, null);
			}
		}
	}

	@Override
	public void onFail(int errCode) {
		if (mCurrentRequestFlag == FLAG_COMMIT_BIND_PHONE) {
			sendMessage(MSG_BIND_PHONE_FAILED, null);
		}
	}

	/**
	 * Shows the outcome of the bind request; both branches close the loading dialog opened in
	 * sendBindPhoneHttpRequest.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BIND_PHONE_SUCCESS:
				// 绑定成功后回退到绑定手机
				dismissLoadingDialog();
				PreferencesUtils.saveUserDataItem(mContext,
						"key_phone", mPhone);
				Intent intent = new Intent();
				intent.setClass(mContext, BindPhoneActivity.class);
				// CLEAR_TOP returns to an existing BindPhoneActivity and drops the screens above
				// it, and finish removes this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case MSG_BIND_PHONE_FAILED:
				if (!TextUtils.isEmpty(mErrMsg)) {
					showToast(mErrMsg);
				} else {
					showToast("bind phone failed!");
				}
				dismissLoadingDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public Object parse(String str) {
		MyLog.d(getClass(), "str:" + str);
		// Returns null when the JSON has a non-empty error value, which onSuccess treats as
		// failure; empty or unparsable bodies come back unchanged and count as success.
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject obj = new JSONObject(str);
				mErrMsg = JsonParser.jsonToString(obj, "error");
				if (!TextUtils.isEmpty(mErrMsg)) {
					// 这里表示有错误信息，需要提示给用户
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_btn:
			if (checkVerifyCode()) {
				sendBindPhoneHttpRequest();
			}
			break;
		case R.id.send_again_btn:
			// Greys and disables resend before sending, then restarts the countdown so onFinish
			// re-enables it after another 60 seconds.
			mSendAgainBtn.setClickable(false);
			mSendAgainBtn.setBackgroundResource(R.drawable.common_gray_btn_bg_selector);
			sendVerifyCodeHttpRequest();
			mTimeCount.start();
			break;
		default:
			break;
		}
	}

	private boolean checkVerifyCode() {
		boolean result = false;
		if (TextUtils.isEmpty(mVerifyCodeEdit.getText())) {
			// 请输入验证码
			showToast(mContext.getString(R.string.input_verify_code_prompt));
		} else {
			MyLog.d(getClass(), "mVerifyCodeEdit length:"
					+ mVerifyCodeEdit.getText().length());
			// Case-insensitive match; a null mVerifyCode never matches, because equalsIgnoreCase
			// returns false for null.
			if (!mVerifyCodeEdit.getText().toString()
					.equalsIgnoreCase(mVerifyCode)) {
				// 验证码错误
				showToast(mContext.getString(R.string.verify_code_is_not_match));
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 发送绑定手机的 http请求
	 */
	private void sendBindPhoneHttpRequest() {
		if (Utils.IsNetworkAvailable(mContext)) {
			// The flag and the cleared mErrMsg must be set before posting, so the callbacks route
			// this response correctly and show no stale error text.
			mCurrentRequestFlag = FLAG_COMMIT_BIND_PHONE;
			mErrMsg = null;
			showLoadingDialog(null);
			HashMap<String, String> paramter = new HashMap<String, String>();
			paramter.put("user[phone]", mPhone);
			paramter.put("user[phonevalid]", "1");
			String uid = PreferencesUtils.getUserData(mContext,
					"key_uid");
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://testapi.example/users/"
						+ uid + "/newedit", paramter,
						BindPhoneStepTwoActivity.this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			executeAuthorAsyncHttpPost(httpPost);
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendVerifyCodeHttpRequest() {
		if (Utils.IsNetworkAvailable(mContext)) {
			mCurrentRequestFlag = FLAG_SEND_AGAIN;
			if (TextUtils.isEmpty(mVerifyCode)) {
				// A code is drawn only if none exists, in the range 0 to 9999, and it is sent
				// without zero padding: 42 goes out as "42".
				mVerifyCode = String.valueOf(new SecureRandom().nextInt(10000));
			}
			MyLog.d(getClass(), "verify code ready");
			HashMap<String, String> paramter = new HashMap<String, String>();
			paramter.put("type", "validate");
			paramter.put("content", new StringBuilder().append(mVerifyCode)
					.toString());
			paramter.put("mobiles", mPhone);
			paramter.put(
					"uid",
					PreferencesUtils.getUserData(mContext,
							"key_uid"));
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://testapi.example/sms/validate",
						paramter, BindPhoneStepTwoActivity.this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			executeAuthorAsyncHttpPost(httpPost);
		}
	}

	/**
	 * Drives the resend button: each tick shows the whole seconds left, and onFinish restores its
	 * label, clickability and orange background.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mSendAgainBtn.setText(mContext.getString(R.string.send_again));
			mSendAgainBtn.setClickable(true);
			mSendAgainBtn.setBackgroundResource(R.drawable.common_orange_btn_bg_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 59,400 ms left shows as 59 seconds.
			mSendAgainBtn.setText(new StringBuilder()
					.append(millisUntilFinished / 1000).append("秒").toString());
		}
	}

	/**
	 * Long-duration toast used for validation messages and bind results.
	 */
	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
}
