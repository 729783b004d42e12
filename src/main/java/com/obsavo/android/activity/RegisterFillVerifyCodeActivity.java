/*
 * Second step of phone registration: shows the masked number the code went to, checks the typed
 * code against the one from the launching intent, and allows a resend after a 60-second countdown.
 * On a match, next opens the password screen with the phone. A resend posts the current code to
 * the SMS endpoint through the shared thread pool. parse reduces the reply to a string or null,
 * onSuccess and onFail turn that into a handler message, and the handler updates the dialog, toast
 * and resend button.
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
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

public class RegisterFillVerifyCodeActivity extends BaseActivity implements OnClickListener, ParseCallback,
		ResultCallback {

	private TextView mReminderTxt;
	private EditText mVerifyCodeEdit;
	private Button mNextBtn;
	private Button mSendAgainBtn;

	/**
	 * Code from the intent's "verify_code" extra; it is compared against the user's input and sent
	 * again unchanged on each resend.
	 */
	private String mVerifyCode;
	private String mPhone;
	private String mInfo;

	/**
	 * Running resend countdown; the failure branch sets it to null, so the next resend tap builds
	 * a fresh one.
	 */
	private TimeCount mTimeCount;

	private static final int MSG_VERIFY_CODE_COMMIT_SUCCESS = 0;
	private static final int MSG_VERIFY_CODE_COMMIT_FAILED = 1;
	/**
	 * Created with the activity, so handleMessage runs on that thread; the network callbacks reach
	 * the UI only through sendMessage into this handler.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VERIFY_CODE_COMMIT_SUCCESS:
				dismissLoadingDialog();
				break;
			case MSG_VERIFY_CODE_COMMIT_FAILED:
				dismissLoadingDialog();
				// mErrMsg holds the "error" text parse pulled from the reply; without one, a
				// generic send-failed prompt is shown.
				String errMsg = mErrMsg;
				if (TextUtils.isEmpty(errMsg)) {
					errMsg = mContext.getString(R.string.prompt_sms_send_failed);
				}
				showToast(errMsg);
				if (null != mTimeCount) {
					// Calling onFinish directly restores the button at once; cancel then stops
					// further ticks that would overwrite the label.
					mTimeCount.onFinish();
					mTimeCount.cancel();
					mTimeCount = null;
				}
				// Restores the button again here, which also covers the case where no countdown
				// was running.
				mSendAgainBtn.setText(mContext.getString(R.string.send_again));
				mSendAgainBtn.setClickable(true);
				mSendAgainBtn.setBackgroundResource(R.drawable.common_orange_btn_bg_selector);
				break;
			default:
				break;
			}
		};
	};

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
		mVerifyCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		Intent intent = getIntent();
		mVerifyCode = intent.getStringExtra("verify_code");
		mPhone = intent.getStringExtra("phone");
		mInfo = intent.getStringExtra("info");
		// Masks the middle of the number, for example "13812345678" becomes "138****5678"; the
		// phone must have at least 7 characters or substring throws.
		mReminderTxt.setText(String.format(mContext.getString(R.string.verify_have_send_prompt_msg_format), new StringBuilder().append(mPhone.substring(0, 3)).append("****")
				.append(mPhone.substring(7)).toString()));
		mNextBtn.setOnClickListener(this);
		mSendAgainBtn.setOnClickListener(this);
		// The resend button stays disabled until the countdown's onFinish re-enables it 60 seconds
		// later.
		mSendAgainBtn.setClickable(false);
		mTimeCount = new TimeCount(60000, 1000);
		mTimeCount.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// Only a successful local match moves on; checkVerifyCode has already shown a toast on
			// empty or wrong input.
			if (checkVerifyCode()) {
				Intent intent = new Intent();
				intent.setClass(this, RegisterSetPasswordActivity.class);
				intent.putExtra("phone", mPhone);
				startActivity(intent);
			}
			break;
		case R.id.send_again_btn:
			// The button is disabled before the request, and the countdown below re-enables it
			// even if no request goes out for lack of network.
			mSendAgainBtn.setClickable(false);
			mSendAgainBtn.setBackgroundResource(R.drawable.common_gray_btn_bg_selector);
			sendVerifyCodeHttpRequest();
			if (null == mTimeCount) {
				mTimeCount = new TimeCount(60000, 1000);
			}
			mTimeCount.start();
			break;
		default:
			break;
		}
	}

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
			// Shows whole seconds left, for example 42700 ms remaining shows "42" followed by the
			// unit suffix.
			mSendAgainBtn.setText(new StringBuilder().append(millisUntilFinished / 1000).append("秒").toString());
		}
	}

	private boolean checkVerifyCode() {
		boolean ischeckSucceed = false;
		if (TextUtils.isEmpty(mVerifyCodeEdit.getText())) {
			showToast(mContext.getString(R.string.input_verify_code_prompt));
		} else {
			MyLog.d(getClass(), "mVerifyCodeEdit.getText():" + mVerifyCodeEdit.getText());
			// Comparison ignores case; a null mVerifyCode never matches, so the user sees the
			// mismatch toast.
			if (!mVerifyCodeEdit.getText().toString().equalsIgnoreCase(mVerifyCode)) {
				showToast(mContext.getString(R.string.verify_code_is_not_match));
			} else {
				ischeckSucceed = true;
			}
		}
		return ischeckSucceed;
	}

	private void sendVerifyCodeHttpRequest() {
		if (Utils.IsNetworkAvailable(mContext)) {
			// Clears the previous error so the failure branch cannot show a stale message from an
			// earlier reply.
			mErrMsg = null;
			showLoadingDialog(null);

			// A code from the intent is reused as is; a new one is generated only when none was
			// passed.
			if (TextUtils.isEmpty(mVerifyCode)) {
				// four-digit code in the range 1000..8999
				mVerifyCode = String.valueOf(new SecureRandom().nextInt(8000) + 1000);
			}
			HashMap<String, String> paramter = new HashMap<String, String>();
			paramter.put("type", "validate");
			paramter.put("content", new StringBuilder().append(mVerifyCode).toString());
			paramter.put("mobiles", mPhone);
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://testapi.example/sms/validate", paramter, this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDefaultThreadPool.execute(httpPost);
		}
	}

	@Override
	public void onSuccess(Object obj) {
		// parse returns null for an empty reply, invalid JSON or a non-empty "error" field, so a
		// null here means failure.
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

	private void sendMessage(int msgid, Object obj) {
		// Messages without a payload go out as empty messages; every caller here passes null.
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
}
