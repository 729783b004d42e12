/*
 * Presents a login screen that signs a user in with a username and password, or through QQ or Sina
 * Weibo authorization, by posting credentials to the backend and handling the reply. Each backend
 * post sets mCurrentHttpRequestFlag before it is queued on mDefaultThreadPool, and the shared
 * parse callback reads that flag to decide whether a uid of "0" means a third-party account must
 * be registered. The parse and result callbacks report back only through sendMessage, so mHandler
 * does the dialog, toast, storage and navigation work. On a good login it stores the user, phone
 * and bound OAuth tokens in preferences and the local database, then finishes with
 * LOGIN_RESULT_CODE. Sina login adds a step: after SSO it fetches the Weibo profile, then posts
 * the login whatever that fetch returned.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.QQOauthInfo;
import com.obsavo.android.common.structure.SinaOauthInfo;
import com.obsavo.android.common.structure.UserAuthInfo;
import com.obsavo.android.common.structure.UserInfo;
import com.obsavo.android.common.util.AccessTokenKeeper;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.db.LoginUserService;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the parse and result callbacks of every backend login
 * post; the Weibo profile fetch uses sinaPC and sinaRC instead.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		ParseCallback, ResultCallback {
	/**
	 * Values kept in mCurrentHttpRequestFlag so parse knows which kind of login sent the reply it
	 * is reading.
	 */
	public static final int FLAG_LOGIN_NOMAL = 1;
	public static final int FLAG_LOGIN_QQ = 2;
	public static final int FLAG_LOGIN_SINA = 3;

	/**
	 * Set both after a successful login and when the user continues as a non-member, so the caller
	 * gets the same code in either case.
	 */
	public final static int LOGIN_RESULT_CODE = 104;

	/**
	 * Message codes for mHandler; the two register codes open registration for a QQ or Sina
	 * account the backend does not know yet.
	 */
	private final static int MSG_LOGIN_SUCCESS = 0x00;
	private final static int MSG_LOGIN_FAILED = 0x01;
	private final static int MSG_QQ_REGISTER = 0x02;
	private final static int MSG_SINA_REGISTER = 0x03;
	private Context mContext;

	private ImageButton mCancelBtn;
	private TextView mNonMemberLoginTxt;
	private TextView mForgetPasswordTxt;
	private TextView mRegisterTxt;
	private Button mLoginBtn;
	private EditText mUserNameEditTxt;
	private EditText mPasswordEditTxt;
	private CheckBox mHidePassWordCheck;
	private ImageButton mLoginByQQBtn;
	private ImageButton mLoginBySinaBtn;

	/**
	 * Written just before each backend post and read in parse; a newer request overwrites it, so
	 * only the latest login's kind is known.
	 */
	private int mCurrentHttpRequestFlag;
	private Tencent mTencent;
	private WeiboAuth mWeiboAuth;
	/**
	 * Created on the first Sina login and kept so onActivityResult can pass it the SSO result.
	 */
	private SsoHandler mSsoHandler;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void setupView() {
		mCancelBtn = (ImageButton) findViewById(R.id.login_title_cancel_btn);
		mNonMemberLoginTxt = (TextView) findViewById(R.id.login_with_nonmember_txt);
		mForgetPasswordTxt = (TextView) findViewById(R.id.forget_password_txt);
		mRegisterTxt = (TextView) findViewById(R.id.login_title_register_txt);
		mUserNameEditTxt = (EditText) findViewById(R.id.username_edittxt);
		mPasswordEditTxt = (EditText) findViewById(R.id.password_edittxt);
		mHidePassWordCheck = (CheckBox) findViewById(R.id.hide_password_checkbox);
		mHidePassWordCheck
				.setOnCheckedChangeListener(mHidePasswordChangeListener);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoginByQQBtn = (ImageButton) findViewById(R.id.login_by_qq_imgbtn);
		mLoginBySinaBtn = (ImageButton) findViewById(R.id.login_by_sina_imgbtn);
	}

	@Override
	protected void initializedData() {
		mContext = this;

		// The "from_order" extra alone decides whether the non-member option is offered; without
		// it the option is hidden.
		mIsFromOrder = getIntent().getBooleanExtra("from_order", false);
		if (mIsFromOrder) {
			mNonMemberLoginTxt.setVisibility(View.VISIBLE);
		} else {
			mNonMemberLoginTxt.setVisibility(View.GONE);
		}

		mCancelBtn.setOnClickListener(this);
		mNonMemberLoginTxt.setOnClickListener(this);
		mRegisterTxt.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mLoginByQQBtn.setOnClickListener(this);
		mLoginBySinaBtn.setOnClickListener(this);
		mForgetPasswordTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// The && stops after a failed username check, so only one empty-field toast shows at a
			// time.
			if (checkUserName() && checkPassword()) {
				sendLoginHttpPost();
			}
			break;

		case R.id.forget_password_txt:
			Intent intent = new Intent();
			intent.setClass(mContext, ForgetPasswordFillMobileActivity.class);
			startActivity(intent);
			break;

		case R.id.login_with_nonmember_txt:
			setResult(LOGIN_RESULT_CODE);
			finish();
			break;

		case R.id.login_by_sina_imgbtn:
			sinaSsoAuth();
			break;

		case R.id.login_by_qq_imgbtn:
			loginQQ();
			break;

		case R.id.login_title_cancel_btn:
			finish();
			break;

		case R.id.login_title_register_txt: {
			Intent registerIntent = new Intent();
			registerIntent.setClass(this, RegisterPhoneFillMobileActivity.class);

			this.startActivity(registerIntent);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only Sina SSO consumes activity results; before the first Sina attempt mSsoHandler is
		// null and results are ignored.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void sendLoginHttpPost() {
		// With no network the method returns without a dialog or toast.
		if (Utils.IsNetworkAvailable(mContext)) {
			// Must be set before the post is queued so parse sees this request's kind when the
			// reply arrives.
			mCurrentHttpRequestFlag = FLAG_LOGIN_NOMAL;
			showLoadingDialog(getString(R.string.loading_is_logining));
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("user[username]", mUserNameEditTxt.getText()
					.toString());
			parameter.put("user[password]", mPasswordEditTxt.getText()
					.toString());

			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://testapi.backend.example/newlogin", parameter, this, this);
			} catch (Exception e) {
			}
			mDefaultThreadPool.execute(httpPost);
		}
	}

	@Override
	public Object parse(String str) {
		MyLog.d(getClass(), "parse login response");
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject jsonObj = new JSONObject(str);
				String error = JsonParser.jsonToString(jsonObj, "error");
				if (!TextUtils.isEmpty(error)) {
					sendMessage(MSG_LOGIN_FAILED, error);
					return str;
				} else {
					// uid "0" from a third-party login means the account is not registered yet
					if (mCurrentHttpRequestFlag != FLAG_LOGIN_NOMAL) {
						String userId = JsonParser.jsonToString(jsonObj, "uid");
						if ("0".equalsIgnoreCase(userId)) {
							if (mCurrentHttpRequestFlag == FLAG_LOGIN_QQ) {
								sendMessage(MSG_QQ_REGISTER, null);
							}
							if (mCurrentHttpRequestFlag == FLAG_LOGIN_SINA) {
								sendMessage(MSG_SINA_REGISTER, null);
							}
							return str;
						}
					}
					// Normal logins skip the uid check, so any error-free reply is parsed as user
					// info.
					return JsonParser.toParserUserInfo(str);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onSuccess(Object obj) {
		if (obj == null) {
			sendMessage(MSG_LOGIN_FAILED, null);
		} else {
			sendMessage(MSG_LOGIN_SUCCESS, obj);
		}

	}

	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_LOGIN_FAILED, null);
	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so network callbacks hand
	 * their results to that thread through sendMessage.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				dismissLoadingDialog();
				if (msg.obj instanceof UserInfo) {
					UserInfo info = (UserInfo) msg.obj;
					if (info != null) {
						// Old user data is cleared first so values from a previous account do not
						// survive; the password saved is whatever the field holds, which may be
						// empty after a third-party login.
						PreferencesUtils.clearUserData(mContext);
						PreferencesUtils.saveLoginUserData(mContext,
								info.username, info.session_password, info.uid,
								info.nickname, mPasswordEditTxt.getText()
										.toString());
						LoginUserService service = new LoginUserService(mContext);
						service.addUserInfo(info);
						// Values of two characters or fewer, such as "{}", count as absent here
						// and in the auth_info check below.
						if (info.phone.length() > 2) {
							PreferencesUtils.saveUserDataItem(mContext,
									"key_phone", info.phone);
						}
						MyLog.d(getClass(), "info.auth_info length:" + info.auth_info.length());
						// A present QQ token is saved and an absent one cleared, while a present
						// Sina token is written through AccessTokenKeeper and marks Sina as bound.
						// If parsing throws, the steps already done stay done.
						if (info.auth_info.length() > 2) {
							try {
								UserAuthInfo authInfo = JsonParser
										.toParserUserAuthInfo(info.auth_info);
								if (authInfo.qq_oauth_info != null) {
									PreferencesUtils.saveQQOauthInfo(mContext,
											authInfo.qq_oauth_info.open_id,
											authInfo.qq_oauth_info.access_token,
											String.valueOf(authInfo.qq_oauth_info.expires_in));
								} else {
									PreferencesUtils.clearQQOauthInfo(mContext);
								}
								if (authInfo.sina_oauth_info != null) {
									Oauth2AccessToken token = new Oauth2AccessToken();
									token.setToken(authInfo.sina_oauth_info.access_token);
									token.setUid(authInfo.sina_oauth_info.oauth_uid);
									token.setExpiresTime(authInfo.sina_oauth_info.expire_time);
									AccessTokenKeeper.writeAccessToken(
											mContext, token);
									PreferencesUtils.saveIsBindSina(mContext,
											true);
									PreferencesUtils.saveSinaName(mContext,
											authInfo.sina_oauth_info.nickname);
								} else {
									PreferencesUtils.saveIsBindSina(mContext,
											false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							PreferencesUtils.clearQQOauthInfo(mContext);
							PreferencesUtils.saveIsBindSina(mContext, false);
						}
						// Reached only for a UserInfo payload; any other success payload leaves
						// the screen open.
						setResult(LOGIN_RESULT_CODE);
						finish();
					}
				}
				break;

			case MSG_LOGIN_FAILED:
				dismissLoadingDialog();
				// Holds the server's error text from parse, or null from onSuccess and onFail,
				// which falls back to the generic message.
				String error = (String) msg.obj;
				if (!TextUtils.isEmpty(error)) {
					showToast(error);
				} else {
					showToast(getString(R.string.exception_login_failed));
				}
				break;
			case MSG_QQ_REGISTER:
				Intent qqRgsintent = new Intent();
				qqRgsintent.setClass(mContext, RegisterActivity.class);
				// mQQOpenId was recorded in sendLoginQQHttpPost before the post was queued, so it
				// belongs to the login that was just rejected as unregistered.
				qqRgsintent.putExtra("qq_openid", mQQOpenId);
				startActivity(qqRgsintent);
				break;
			case MSG_SINA_REGISTER:
				Intent sinaRgsIntent = new Intent();
				sinaRgsIntent.setClass(mContext, RegisterActivity.class);
				// mSinaOauthId was recorded in sendLoginSinaHttpPost in the same way.
				sinaRgsIntent.putExtra("sina_oauth_id", mSinaOauthId);
				startActivity(sinaRgsIntent);
				break;
			}
		}
	};

	/**
	 * Checked shows the password as plain text and unchecked hides it again; changing the input
	 * type can move the cursor, so the selection is then put at the end of the text.
	 */
	CompoundButton.OnCheckedChangeListener mHidePasswordChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				mPasswordEditTxt.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				// Adding the two flags gives the same value as OR-ing them, since they share no
				// bits.
				mPasswordEditTxt.setInputType(InputType.TYPE_CLASS_TEXT
						+ InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			CharSequence text = mPasswordEditTxt.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
	};

	private boolean checkUserName() {
		// Only an empty field is rejected; a username of spaces passes.
		if (TextUtils.isEmpty(mUserNameEditTxt.getEditableText().toString())) {
			showToast(getString(R.string.prompt_login_user_name_is_empty));
			return false;
		}
		return true;
	}

	private boolean checkPassword() {
		if (TextUtils.isEmpty(mPasswordEditTxt.getEditableText().toString())) {
			showToast(getString(R.string.prompt_login_password_is_empty));
			return false;
		}
		return true;
	}

	private void loginQQ() {
		// Any earlier QQ session is logged out before a new login, and the Tencent instance is
		// created once and then reused.
		if (mTencent != null) {
			mTencent.logout(mContext);
		}
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
		}
		showLoadingDialog(null);
		// Two steps: login returns the token JSON, then getUserInfo adds the nickname and avatar
		// before the backend post.
		mTencent.login(this, "all", new IUiListener() {
			@Override
			public void onError(UiError arg0) {
				MyLog.d(getClass(), " loginQQ onError arg0:" + arg0);
				dismissLoadingDialog();
			}

			@Override
			public void onComplete(Object arg0) {
				MyLog.d(getClass(), " loginQQ onComplete");
				if (arg0 == null) {
					mTencent.logout(mContext);
					dismissLoadingDialog();
				}
				try {
					final QQOauthInfo qqInfo = JsonParser
							.toParserQQOauth((JSONObject) arg0);
					final com.tencent.connect.UserInfo qqUserInfo = new com.tencent.connect.UserInfo(
							mContext, mTencent.getQQToken());
					qqUserInfo.getUserInfo(new IUiListener() {
						@Override
						public void onError(UiError arg0) {
							MyLog.d(getClass(),
									" getUserInfologinQQ onError arg0:" + arg0);
							mTencent.logout(mContext);
							dismissLoadingDialog();
						}

						@Override
						public void onComplete(Object obj) {
							if (obj != null) {
								JSONObject jsonObject = (JSONObject) obj;
								MyLog.d(getClass(), "getuserinfo onComplete obj:" + obj);
								try {
									int ret = jsonObject.getInt("ret");
									// A ret other than 0 still posts the login, only without
									// nickname and avatar.
									if (ret == 0) {
										qqInfo.nickname = jsonObject.getString("nickname");
										qqInfo.avatar_url = jsonObject.getString("figureurl_qq_2");
									}
									sendLoginQQHttpPost(qqInfo);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							MyLog.d(getClass(),
									" getUserInfo loginQQ onComplete obj:"
											+ obj);
						}

						@Override
						public void onCancel() {
							MyLog.d(getClass(),
									" getUserInfo loginQQ onCancel");
							mTencent.logout(mContext);
							dismissLoadingDialog();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancel() {
				dismissLoadingDialog();
				MyLog.d(getClass(), " loginQQ onCancel");
			}
		});
	}

	private void sinaSsoAuth() {
		// The Weibo auth object and SSO handler are each built once and reused for later attempts.
		if (mWeiboAuth == null) {
			mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		}
		if (mSsoHandler == null) {
			mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
		}
		showLoadingDialog(null);
		mSsoHandler.authorize(new WeiboAuthListener() {
			public void onWeiboException(WeiboException weiboexception) {
				Toast.makeText(getApplicationContext(),
						"weibo Auth exception : " + weiboexception.getMessage(),
						Toast.LENGTH_LONG).show();
				dismissLoadingDialog();
			}

			public void onComplete(Bundle bundle) {
				Oauth2AccessToken accessToken = Oauth2AccessToken
						.parseAccessToken(bundle);

				// An invalid session closes the dialog with no message to the user.
				if (accessToken.isSessionValid()) {
					sendGetSinaUserinfoHttpGet(accessToken);
				} else {
					dismissLoadingDialog();
				}
			}

			@Override
			public void onCancel() {
				dismissLoadingDialog();
			}
		});
	}

	private void sendLoginQQHttpPost(QQOauthInfo info) {
		if (Utils.IsNetworkAvailable(mContext)) {
			mQQOpenId = info.open_id;
			mCurrentHttpRequestFlag = FLAG_LOGIN_QQ;

			MyLog.d(getClass(), "info.expires_in:" + info.expires_in);
			// expires_in is in seconds from now; multiplying by 1000L keeps the sum in long
			// milliseconds. Example: expires_in 3600 gives now plus 3,600,000 ms, one hour ahead,
			// sent formatted with its zone offset.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss Z", Locale.CHINESE);
			String date = formatter.format(new Date(System
					.currentTimeMillis() + info.expires_in * 1000L));
			MyLog.d(getClass(), "qq login date:" + date);
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("qq[accessToken]", info.access_token);
			parameter.put("qq[openId]", info.open_id);
			parameter.put("qq[expirationDate]", date);
			if (!TextUtils.isEmpty(info.nickname)) {
				parameter.put("qq[nickname]", info.nickname);
			}
			if (!TextUtils.isEmpty(info.avatar_url)) {
				parameter.put("qq[url]", info.avatar_url);
			}
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://testapi.backend.example/login/qq", parameter, this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDefaultThreadPool.execute(httpPost);
		}
	}

	private void sendLoginSinaHttpPost(SinaOauthInfo sinaInfo) {
		if (Utils.IsNetworkAvailable(mContext)) {
			mSinaOauthId = sinaInfo.oauth_uid;
			mCurrentHttpRequestFlag = FLAG_LOGIN_SINA;
			MyLog.d(getClass(), "info.expires_in:" + sinaInfo.expire_time);
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss Z", Locale.CHINESE);
			// expire_time is already an absolute millisecond time from the token, so no offset
			// from now is added, unlike the QQ path.
			String date = formatter.format(new Date(sinaInfo.expire_time));
			MyLog.d(getClass(), "sina login date:" + date);
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("sina[Expire]", date);
			parameters.put("sina[AccessToken]", sinaInfo.access_token);
			parameters.put("sina[OauthUid]", sinaInfo.oauth_uid);
			if (!TextUtils.isEmpty(sinaInfo.nickname)) {
				parameters.put("sina[nickname]", sinaInfo.nickname);
			}
			if (!TextUtils.isEmpty(sinaInfo.avatar_url)) {
				parameters.put("sina[url]", sinaInfo.avatar_url);
			}
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://testapi.backend.example/login/sina", parameters, this,
						this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDefaultThreadPool.execute(httpPost);
		}
	}

	private void sendGetSinaUserinfoHttpGet(Oauth2AccessToken accessToken) {
		// The token is kept in a field so sinaPC can add the profile to it and sinaRC can post it;
		// a second Sina login replaces it.
		mSinaOAuth = new SinaOauthInfo();
		mSinaOAuth.oauth_uid = accessToken.getUid();
		mSinaOAuth.access_token = accessToken.getToken();
		mSinaOAuth.expire_time = accessToken.getExpiresTime();
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The Weibo profile request authenticates with the app key, the access token and the uid.
		parameters.put("source", "YOUR_SINA_APP_KEY");
		parameters.put("access_token", accessToken.getToken());
		parameters.put("uid", accessToken.getUid());
		AsyncHttpGet httpGet = null;
		try {
			httpGet = new AsyncHttpGet("https://api.weibo.com/2/users/show.json", parameters,
					sinaPC, sinaRC);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mDefaultThreadPool.execute(httpGet);
	}

	private SinaOauthInfo mSinaOAuth;
	/**
	 * Only read in initializedData to decide whether the non-member option is visible.
	 */
	private Boolean mIsFromOrder = false;
	/**
	 * Kept because MSG_QQ_REGISTER arrives after the post and needs the open id of the account to
	 * register.
	 */
	private String mQQOpenId;
	private String mSinaOauthId;
	/**
	 * Adds the screen name and avatar when the profile JSON has them and returns the shared
	 * object; an empty or unparsable reply returns null, which sinaRC ignores.
	 */
	ParseCallback sinaPC = new ParseCallback() {
		@Override
		public Object parse(String str) {
			MyLog.d(getClass(), "sendGetSinaUserinfoHttpGet str:" + str);
			if (!TextUtils.isEmpty(str)) {
				if (mSinaOAuth != null) {
					try {
						JSONObject jsonObject = new JSONObject(str);
						if (jsonObject.has("screen_name")) {
							mSinaOAuth.nickname = jsonObject.getString("screen_name");
						}
						if (jsonObject.has("profile_image_url")) {
							mSinaOAuth.avatar_url = jsonObject.getString("profile_image_url");
						}
						return mSinaOAuth;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	};

	// the Sina login goes on whether or not the user profile could be fetched
	ResultCallback sinaRC = new ResultCallback() {
		@Override
		public void onSuccess(Object obj) {
			sendLoginSinaHttpPost(mSinaOAuth);
		}

		@Override
		public void onFail(int errCode) {
			sendLoginSinaHttpPost(mSinaOAuth);
		}
	};

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * A null obj sends an empty message whose obj the handler reads as null, so a failure without
	 * text shows the generic message.
	 */
	private void sendMessage(int what, Object obj) {
		if (obj != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendEmptyMessage(what);
		}
	}
}
