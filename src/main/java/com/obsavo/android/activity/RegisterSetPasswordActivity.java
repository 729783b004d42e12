/*
 * Collects a nickname and password for the phone number passed in the launching intent, posts them
 * as a registration request, and turns the response into a signed-in session. A commit click
 * validates both fields, then sendRegisterHttpRequest runs an AsyncHttpPost on the shared thread
 * pool with this activity as both parser and result callback. parse stores any error text in
 * mErrMsg or builds a UserInfo. onSuccess and onFail forward the outcome to mHandler, whose
 * success branch saves user and linked-account data and then opens the main tab screen.
 */
package com.obsavo.android.activity;

import android.content.Context;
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
import com.obsavo.android.common.structure.UserAuthInfo;
import com.obsavo.android.common.structure.UserInfo;
import com.obsavo.android.common.util.AccessTokenKeeper;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.db.LoginUserService;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterSetPasswordActivity extends BaseActivity implements OnClickListener, ParseCallback,
		ResultCallback {

	private EditText mNickNameEdit;
	private EditText mPasswordEdit;
	private Button mCommmitBtn;
	private Context mContext;
	private String mPhone;
	private static final int MSG_REGISTER_SUCCESS = 0;
	private static final int MSG_REGISTER_FAILED = 1;
	/**
	 * Created without a looper argument, so it is bound to the thread that builds the activity and
	 * handles messages there, where callback results can safely touch views and start activities.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_FAILED:
				dismissLoadingDialog();
				String errMsg = (String) msg.obj;
				// obj is null whenever sendMessage sent an empty message, as onFail always does,
				// so the generic register-failure string is shown instead.
				if (TextUtils.isEmpty(errMsg)) {
					errMsg = mContext.getString(R.string.exception_register_failed);
				}
				showToast(errMsg);
				break;
			case MSG_REGISTER_SUCCESS:
				dismissLoadingDialog();
				// A payload that is not a UserInfo skips all storage but still falls through to
				// the navigation below.
				if (msg.obj instanceof UserInfo) {
					UserInfo info = (UserInfo) msg.obj;
					if (info != null) {
						MyLog.d(getClass(), "register success info.name:" + info.username);
						
						// Earlier account data is cleared before the new login data is written;
						// the saved password is read from the field when the message is handled,
						// not from the response.
						PreferencesUtils.clearUserData(mContext);
						PreferencesUtils.saveLoginUserData(mContext, info.username, info.session_password, info.uid, info.nickname,mPasswordEdit.getText().toString());
						LoginUserService userService = new LoginUserService(mContext);
						userService.addUserInfo(info);
						
						// Only a phone longer than two characters is stored, so a shorter value
						// leaves key_phone untouched.
						if (info.phone.length() > 2) {
							PreferencesUtils.saveUserDataItem(mContext, "key_phone", info.phone);
						}
						
						// Linked accounts are parsed only from auth_info longer than two
						// characters; a two-character value such as "{}" clears the QQ data and
						// sets the Sina flag false. A parse exception is only printed and leaves
						// these preferences as they were.
						if (info.auth_info.length() > 2) {
							try {
								UserAuthInfo authInfo = JsonParser.toParserUserAuthInfo(info.auth_info);
								if (authInfo.qq_oauth_info != null) {
									PreferencesUtils.saveQQOauthInfo(mContext,
											authInfo.qq_oauth_info.open_id, authInfo.qq_oauth_info.access_token,
											String.valueOf(authInfo.qq_oauth_info.expires_in));
								}else{
									PreferencesUtils.clearQQOauthInfo(mContext);
								}
								if (authInfo.sina_oauth_info != null) {
									Oauth2AccessToken accessToken = new Oauth2AccessToken();
									accessToken.setToken(authInfo.sina_oauth_info.access_token);
									accessToken.setUid(authInfo.sina_oauth_info.oauth_uid);
									accessToken.setExpiresTime(authInfo.sina_oauth_info.expire_time);
									AccessTokenKeeper.writeAccessToken(mContext, accessToken);
									PreferencesUtils.saveIsBindSina(mContext, true);
								}else{
									PreferencesUtils.saveIsBindSina(mContext, false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							PreferencesUtils.clearQQOauthInfo(mContext);
							PreferencesUtils.saveIsBindSina(mContext, false);
						}
					}
				}
				// Reached after every success path; CLEAR_TOP together with finish removes this
				// screen, so back does not return to registration.
				Intent mainIntent = new Intent();
				mainIntent.setClass(RegisterSetPasswordActivity.this, MainTabActivity.class);
				mainIntent.putExtra("from_register", true);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register_set_password;
	}

	@Override
	protected void setupView() {
		mContext = this;
		mNickNameEdit = (EditText) findViewById(R.id.nickname_edittxt);
		mPasswordEdit = (EditText) findViewById(R.id.password_edittxt);
		mCommmitBtn = (Button) findViewById(R.id.commit_btn);
		ImageButton titleBackBtn = (ImageButton) findViewById(R.id.title_bar_back_btn);
		titleBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTxt  = (TextView) findViewById(R.id.title_bar_title_txt);
		titleTxt.setText(mContext.getString(R.string.title_set_password));
	}

	@Override
	protected void initializedData() {
		mCommmitBtn.setOnClickListener(this);
		mPhone = getIntent().getStringExtra("phone");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_btn:
			// && short-circuits, so the password is checked only after the nickname passes, and at
			// most one toast appears.
			if (checkNickname() && checkPassword()) {
				sendRegisterHttpRequest();
			}
			break;
		default:
			break;
		}
	}

	private boolean checkNickname() {
		if (TextUtils.isEmpty(mNickNameEdit.getEditableText().toString())) {
			showToast(mContext.getString(R.string.prompt_input_nickname));
			return false;
		}
		return true;
	}

	private boolean checkPassword() {
		boolean valid = false;
		String newPassword = mPasswordEdit.getEditableText().toString();
		if (TextUtils.isEmpty(newPassword)) {
			showToast(mContext.getString(R.string.prompt_login_password_is_empty));
		} else if (!TextUtils.isEmpty(newPassword) && newPassword.length() < 6 || newPassword.length() > 20) {
			showToast(mContext.getString(R.string.prompt_new_password_limit_length));
		} else {
			valid = true;
		}
		return valid;
	}

	private void sendRegisterHttpRequest() {
		// With no network nothing happens and no message is shown. mErrMsg is reset first so that
		// an error from an earlier attempt cannot be reported for this one.
		if (Utils.IsNetworkAvailable(mContext)) {
			mErrMsg = null;
			showLoadingDialog(null);
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("nickname", mNickNameEdit.getEditableText().toString());
			parameter.put("password", mPasswordEdit.getEditableText().toString());
			parameter.put("phone", mPhone);
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://testapi.karaokeapi.example/users/phone", parameter, this,
						this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDefaultThreadPool.execute(httpPost);
		}
	}

	@Override
	public void onSuccess(Object obj) {
		// A null result means parse found an error or could not build a UserInfo; mErrMsg then
		// holds the server's error text, or is null and yields the generic message.
		if (obj != null) {
			sendMessage(MSG_REGISTER_SUCCESS, obj);
		} else {
			sendMessage(MSG_REGISTER_FAILED, mErrMsg);
		}
	}

	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_REGISTER_FAILED, null);
	}

	@Override
	public Object parse(String str) {
		UserInfo mUserInfo = null;
		MyLog.d(getClass(), "STR:" + str);
		// An error value takes precedence: a UserInfo is built only when that field is empty, and
		// any exception leaves the result null.
		if (!TextUtils.isEmpty(str)) {
			try {
				mErrMsg = JsonParser.jsonToString(new JSONObject(str), "error");
				MyLog.d(getClass(), "mErrMsg:" + mErrMsg);
				if (TextUtils.isEmpty(mErrMsg)) {
					mUserInfo = JsonParser.toParserUserInfo(str);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mUserInfo;
	}

	private void sendMessage(int what, Object obj) {
		// A null obj becomes an empty message, so the handler reads msg.obj as null.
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
