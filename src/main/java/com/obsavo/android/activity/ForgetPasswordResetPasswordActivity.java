/*
 * Resets a forgotten password: the user types a new password twice, both entries are checked on
 * the UI thread, and the password is posted with the "info" extra to a reset endpoint on a
 * background thread pool. parse turns a response whose status is false, or that cannot be read as
 * JSON, into null and keeps the server's error text in mErrMsg. onSuccess and onFail post a
 * message to mHandler, which shows that error or opens the login screen.
 */
package com.obsavo.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPasswordResetPasswordActivity extends BaseActivity implements OnClickListener,
		ParseCallback, ResultCallback {
	
	private EditText mNewPasswordEdit;
	private EditText mNewPasswordAgainEdit;
	private Button mCommitBtn;
	private static final int MSG_RESET_PASSWORD_SUCCESS = 0;
	private static final int MSG_RESET_PASSWORD_FAILED = 1;
	private String mInfo;
	private String mErrMsg;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_forget_password_reset_password;
	}

	@Override
	protected void setupView() {
		// Null when the extra is absent; it is sent unchanged as the "info" request parameter.
		mInfo = getIntent().getStringExtra("info");
		mNewPasswordEdit = (EditText) findViewById(R.id.new_password_edittxt);
		mNewPasswordAgainEdit = (EditText) findViewById(R.id.new_password_again_edittxt);
		mCommitBtn = (Button) findViewById(R.id.commit_btn);
	
		ImageButton titleBackBtn = (ImageButton) findViewById(R.id.title_bar_back_btn);
		titleBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTxt = (TextView) findViewById(R.id.title_bar_title_txt);
		titleTxt.setText(mContext.getString(R.string.title_reset_password));

	}

	@Override
	protected void initializedData() {
		mCommitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_btn:
			// The second check runs only after the first passes, so the user sees at most one
			// toast per tap.
			if(checkNewPassword()){
				if(checkNewPasswordAgain()){
					sendResetPasswordHttpRequest();
				}
			}
			
			break;

		default:
			break;
		}
	}

	private boolean checkNewPassword() {
		boolean result = false;
		String newPassword = mNewPasswordEdit.getEditableText().toString();
		if(TextUtils.isEmpty(newPassword)){
			showToast(mContext.getString(R.string.prompt_please_input_new_password));
		} else if(!TextUtils.isEmpty(newPassword) && newPassword.length() < 6 || newPassword.length() > 20){
			showToast(mContext.getString(R.string.prompt_new_password_limit_length));
		} else {
			result = true;
		}
		return result;
	}
	
	private boolean checkNewPasswordAgain() {
		boolean result = false;
		String newPasswordAgain = mNewPasswordAgainEdit.getEditableText().toString();
		if(TextUtils.isEmpty(newPasswordAgain)){
			showToast(mContext.getString(R.string.prompt_please_input_new_password_again));
		} else if(!mNewPasswordEdit.getEditableText().toString().equals(newPasswordAgain)) {
			showToast(mContext.getString(R.string.prompt_please_input_new_password_again_not_match));
		} else {
			result = true;
		}
		return result;
	}

	private void sendResetPasswordHttpRequest() {
		// When no network is available the method returns without a toast or dialog.
		if(Utils.IsNetworkAvailable(mContext)){
			// Clears any earlier server error so that a later failure without an "error" field
			// falls back to the generic text.
			mErrMsg = null;
			showLoadingDialog(null);
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("info", mInfo);
			parameter.put("p", mNewPasswordEdit.getEditableText().toString());
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://api.example/users/phonepwd", parameter, this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDefaultThreadPool.execute(httpPost);
		}
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there. This
	 * lets results from the background request touch dialogs, toasts and activities.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case MSG_RESET_PASSWORD_SUCCESS:
				dismissLoadingDialog();
				intent = new Intent();
				intent.setClass(ForgetPasswordResetPasswordActivity.this, LoginActivity.class);
				// If LoginActivity is already in the back stack, the activities above it,
				// including this one, are finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case MSG_RESET_PASSWORD_FAILED:
				dismissLoadingDialog();
				String errmsg = mErrMsg;
				// Covers onFail and responses without an error text.
				if(TextUtils.isEmpty(errmsg)){
					errmsg = mContext.getString(R.string.prompt_reset_password_failed);
				}
				showToast(errmsg);
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Every call in this file passes null, so sendEmptyMessage is the path in use.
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

	@Override
	public void onSuccess(Object obj) {
		// A null parse result means an empty reply, a false status or unreadable JSON.
		if (obj != null) {
			sendMessage(MSG_RESET_PASSWORD_SUCCESS, null);
		} else {
			sendMessage(MSG_RESET_PASSWORD_FAILED, null);
		}

	}

	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_RESET_PASSWORD_FAILED, null);
	}
	
	@Override
	public Object parse(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				boolean status = JsonParser.jsonToBoolean(jsonObject, "status");
				if (!status) {
					mErrMsg = JsonParser.jsonToString(jsonObject, "error");
					response = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			return null;
		}
		
		return response;
	}
}
