/*
 * Builds the profile screen: login state, nickname, avatar, wallpaper, age and star sign worked
 * out from the birthday, and whether QQ, Sina Weibo and a phone number are bound. onResume
 * rebuilds all of it from preferences and the local user store, and onActivityResult rebuilds it
 * again after a login or logout. Binding QQ runs the Tencent login first and then posts the token
 * to the server; unbinding sends a GET. Server responses come back through parse, onSuccess and
 * onFail, which read mFlagCurrentRequest to know which request is in flight and post a message to
 * mHandler, which updates the views and closes the loading dialog.
 */
package com.obsavo.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.adapter.DefaultAdapter;
import com.obsavo.android.common.custom.view.ReboundScrollView;
import com.obsavo.android.common.structure.QQOauthInfo;
import com.obsavo.android.common.structure.SinaOauthInfo;
import com.obsavo.android.common.structure.UserInfo;
import com.obsavo.android.common.util.AccessTokenKeeper;
import com.obsavo.android.common.util.DataFormatUtil;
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
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class MeActivity extends BaseActivity implements View.OnClickListener,
		ResultCallback, ParseCallback {

	/**
	 * Message codes sent to mHandler by parse, onSuccess and onFail. Each outcome of bind and
	 * unbind has its own code, so the handler switch can pick which row to refresh and which error
	 * text to show.
	 */
	private final static int MSG_BIND_QQ_SUCCESS = 0;
	private final static int MSG_BIND_QQ_FAILED = 1;
	private final static int MSG_UNBIND_QQ_SUCCESS = 2;
	private final static int MSG_UNBIND_QQ_FAILED = 3;

	private final static int MSG_BIND_SINA_SUCCESS = 4;
	private final static int MSG_BIND_SINA_FAILED = 5;
	private final static int MSG_UNBIND_SINA_SUCCESS = 6;
	private final static int MSG_UNBIND_SINA_FAILED = 7;

	/**
	 * Values for mFlagCurrentRequest. They start at 1, so while the field still holds its default
	 * 0 none of the callbacks post a message.
	 */
	private final static int FLAG_BIND_QQ_REQUEST = 1;
	private final static int FLAG_UNBIND_QQ_REQUEST = 2;

	private final static int FLAG_BIND_SINA_REQUEST = 3;
	private final static int FLAG_UNBIND_SINA_REQUEST = 4;

	/**
	 * Loaded from LoginUserService in initPersonLoginView. initAge, initConstellation and
	 * initWallPaperImg read it, and they are called only after the null check there.
	 */
	private UserInfo mUserInfo;
	private SinaOauthInfo mSinaOAuth;
	/**
	 * Set to this in initializedData. Until then it is null, yet the refresh methods and the
	 * handler pass it to PreferencesUtils.
	 */
	private Context mContext;

	private ImageButton mMeSettingBtn;

	private TextView mTitleTxt;
	private ImageView mWallPaperImg;

	private RelativeLayout mMyOrderRel;
	private RelativeLayout mMyActivityRel;
	private RelativeLayout mMyPhoneRel;
	private RelativeLayout mMySinaRel;
	private RelativeLayout mMyQQRel;
	private ReboundScrollView mScrollView;
	private ImageButton mEditBtn;

	private RelativeLayout mLoginRel;
	private RelativeLayout mNoLoginRel;

	private TextView mUserNickName;
	private ImageView mHeadImg;
	private TextView mSexAndAgeTxt;
	private TextView mConstellationTxt;
	private TextView mLoginNowTxt;
	private TextView mBindQQtxt;
	private TextView mUnbindQQTxt;
	private ImageView mQQIcomImg;
	private ImageView mPhoneIconImg;

	private TextView mBindSinaTxt;
	private TextView mUnbindSinaTxt;
	private ImageView mSinaIconImg;

	private TextView mBindPhoneTxt;
	private TextView mUnbindPhoneTxt;

	private Tencent mTencent;
	/**
	 * Holds the server call that was started most recently. parse, onSuccess and onFail all branch
	 * on it, so a response that arrives after a newer request has started is reported as the newer
	 * kind.
	 */
	private int mFlagCurrentRequest;
	private WeiboAuth mWeiboAuth;
	/**
	 * Read again from AccessTokenKeeper on each refreshBindSinaView. The unbind-QQ dialog reuses
	 * it to decide whether Sina still counts as a way to log in.
	 */
	private Oauth2AccessToken mAccessToken;
	/**
	 * When this is non-null, onActivityResult hands every result to it.
	 */
	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.d(getClass(), "onCreate");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_me;
	}

	@Override
	protected void setupView() {
		// Only looks up views here. Listeners and titles are attached in initializedData.
		mMeSettingBtn = (ImageButton) findViewById(R.id.title_me_setting_imgbtn);
		mTitleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		mWallPaperImg = (ImageView) findViewById(R.id.wallpaper_img);
		mScrollView = (ReboundScrollView) findViewById(R.id.rebound_scrollview);
		mMyOrderRel = (RelativeLayout) findViewById(R.id.my_order_rel);
		mMyActivityRel = (RelativeLayout) findViewById(R.id.my_activity_rel);
		mMyPhoneRel = (RelativeLayout) findViewById(R.id.my_phone_rel);
		mMySinaRel = (RelativeLayout) findViewById(R.id.my_sina_blog_rel);
		mMyQQRel = (RelativeLayout) findViewById(R.id.my_qq_rel);
		mEditBtn = (ImageButton) findViewById(R.id.edit_imgbtn);

		mLoginRel = (RelativeLayout) findViewById(R.id.login_rel);
		mNoLoginRel = (RelativeLayout) findViewById(R.id.no_login_rel);

		mUserNickName = (TextView) findViewById(R.id.me_nick_name_txt);
		mLoginNowTxt = (TextView) findViewById(R.id.login_now);
		mHeadImg = (ImageView) findViewById(R.id.head_img);
		mSexAndAgeTxt = (TextView) findViewById(R.id.sex_and_age_txt);
		mConstellationTxt = (TextView) findViewById(R.id.constellation_txt);
		mBindQQtxt = (TextView) findViewById(R.id.bind_qq_title_txt);
		mUnbindQQTxt = (TextView) findViewById(R.id.ubind_qq_txt);
		mQQIcomImg = (ImageView) findViewById(R.id.my_qq_icon_img);

		mBindSinaTxt = (TextView) findViewById(R.id.bind_sina_title_txt);
		mUnbindSinaTxt = (TextView) findViewById(R.id.unbin_sina_txt);
		mSinaIconImg = (ImageView) findViewById(R.id.my_sina_icon_img);

		mBindPhoneTxt = (TextView) findViewById(R.id.bind_phone_title_txt);
		mUnbindPhoneTxt = (TextView) findViewById(R.id.unbind_phone_txt);
		mPhoneIconImg = (ImageView) findViewById(R.id.my_phone_icon_img);

	}

	private void refreshBindQQView() {
		// The Tencent instance is created lazily. onActivityResult sets it back to null on logout,
		// so it is rebuilt here on the next refresh.
		if (mTencent == null)
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					this.getApplicationContext());

		// Restore the saved QQ session, if it has not expired yet
		HashMap<String, String> authInfoMap = PreferencesUtils
				.getQQOauthInfo(mContext);
		String open_id = authInfoMap.get("key_qq_open_id");
		String access_token = authInfoMap
				.get("key_qq_access_token");
		String expires_in_time = authInfoMap
				.get("key_qq_expires_in_time");
		MyLog.d(getClass(), "open_id:" + open_id + ",access_token present:"
				+ !TextUtils.isEmpty(access_token) + ",expires_in_time:" + expires_in_time);
		if (!TextUtils.isEmpty(open_id) && !TextUtils.isEmpty(access_token)
				&& !TextUtils.isEmpty(expires_in_time)) {
			// The stored value is an absolute expiry time in milliseconds, written by
			// sendBindQQHttpPost. It is turned back into seconds remaining for setAccessToken: an
			// expiry 1,000,000 ms from now gives 1000.
			Long expires_in = (Long.valueOf(expires_in_time) - System
					.currentTimeMillis()) / 1000;
			if (expires_in > 0) {
				mTencent.setOpenId(open_id);
				mTencent.setAccessToken(access_token,
						String.valueOf(expires_in));
			} else {
				// An expired session is not restored. Unless the instance already held a valid
				// session, the check below then shows the gray, unbound row.
				showToast(mContext
						.getString(R.string.prompt_qq_oauth_access_token_is_expires));
			}
		}

		MyLog.d(getClass(), "mTencent.isSessionValid():"
				+ mTencent.isSessionValid());

		String userNickName = PreferencesUtils.getUserData(mContext,
				"key_nick_name");
		// QQ shows as bound only when the Tencent session is valid and a nickname is stored,
		// meaning the user is logged in. Otherwise the row is gray and the unbind text is visible.
		if (mTencent.isSessionValid() && !TextUtils.isEmpty(userNickName)) {
			mQQIcomImg.setImageResource(R.drawable.me_icon_qq_normal);
			mBindQQtxt.setText(getString(R.string.qq_account));
			mUnbindQQTxt.setVisibility(View.GONE);
		} else {
			mQQIcomImg.setImageResource(R.drawable.me_icon_qq_gray);
			mBindQQtxt.setText(getString(R.string.bind_my_qq_account));
			mUnbindQQTxt.setVisibility(View.VISIBLE);
		}
	}

	private void refreshBindSinaView() {

		String userNickName = PreferencesUtils.getUserData(mContext,
				"key_nick_name");
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		boolean userIsBindSina = PreferencesUtils.getIsBindSina(mContext);
		// Sina shows as bound only when all three hold: a valid stored token, a stored nickname,
		// and the bind flag that the handler saves after a successful bind.
		if (mAccessToken.isSessionValid() && !TextUtils.isEmpty(userNickName)
				&& userIsBindSina) {
			mSinaIconImg.setImageResource(R.drawable.me_icon_sina_normal);
			mBindSinaTxt.setText(getString(R.string.sina_account));
			mUnbindSinaTxt.setVisibility(View.GONE);
		} else {
			mSinaIconImg.setImageResource(R.drawable.me_icon_sina_gray);
			mBindSinaTxt.setText(getString(R.string.bind_my_sina_blog_account));
			mUnbindSinaTxt.setVisibility(View.VISIBLE);
		}

	}

	private void refreshBindPhoneView() {
		MyLog.d(getClass(), "PreferencesUtils.KEY_PHONE):"
				+ PreferencesUtils.getUserData(mContext, "key_phone"));
		// The phone counts as bound whenever a phone number is stored locally. The server is not
		// asked.
		if (!TextUtils.isEmpty(PreferencesUtils.getUserData(mContext,
				"key_phone"))) {

			mPhoneIconImg.setImageResource(R.drawable.me_icon_phone_normal);
			mBindPhoneTxt.setText(mContext.getString(R.string.phone_number));
			mUnbindPhoneTxt.setVisibility(View.GONE);
		} else {
			mPhoneIconImg.setImageResource(R.drawable.me_icon_phone_gray);
			mBindPhoneTxt.setText(mContext.getString(R.string.bind_my_phone));
			mUnbindPhoneTxt.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void initializedData() {
		dismissLoadingDialog();

		mContext = this;

		mMeSettingBtn.setVisibility(View.VISIBLE);
		mMeSettingBtn.setOnClickListener(this);
		mTitleTxt.setText(getString(R.string.title_me));

		// The scroll view is given the wallpaper image here, and again in onResume.
		mScrollView.setImageView((ImageView) mWallPaperImg);
		mMyOrderRel.setOnClickListener(this);
		mMyActivityRel.setOnClickListener(this);
		mMyPhoneRel.setOnClickListener(this);
		mMySinaRel.setOnClickListener(this);
		mMyQQRel.setOnClickListener(this);

		// The avatar does not react to taps. Profile editing goes through mEditBtn instead.
		mHeadImg.setClickable(false);
		mLoginNowTxt.setOnClickListener(this);
		mEditBtn.setOnClickListener(this);

	}

	/**
	 * A non-empty stored nickname is the test for being logged in. It picks which of the two
	 * layouts is visible and, when the user is logged in, fills in the header.
	 */
	private void initPersonLoginView() {
		MyLog.d(getClass(), "initPersonLoginView");
		String userNickName = PreferencesUtils.getUserData(mContext,
				"key_nick_name");
		if (TextUtils.isEmpty(userNickName)) {
			mNoLoginRel.setVisibility(View.VISIBLE);
			mLoginRel.setVisibility(View.GONE);
		} else {

			mLoginRel.setVisibility(View.VISIBLE);
			mNoLoginRel.setVisibility(View.GONE);

			mUserNickName.setText(userNickName);

			DefaultAdapter headImgLoadAdapter = new DefaultAdapter();
			headImgLoadAdapter.setmDefaultImgId(R.drawable.me_default_head);
			String userUid = PreferencesUtils.getUserData(mContext,
					"key_uid");
			if (!TextUtils.isEmpty(userUid)) {
				// The avatar URL is built from the stored uid and also kept as the view's tag
				// before loading. With no uid, no load is started.
				String url = "http://img.example/userface/avatar_" + userUid
						+ ".jpg!small";
				mHeadImg.setTag(url);
				headImgLoadAdapter.setImageView(url, mHeadImg);

			}

			// The profile comes from the local user store. If nothing is stored, the sex, age,
			// star sign and wallpaper views keep what they showed before.
			LoginUserService mUserService = new LoginUserService(mContext);
			mUserInfo = mUserService.getUserInfo();
			if (mUserInfo != null) {
				// Sex 1 for male, otherwise female
				if (mUserInfo.sex == 1) {
					mSexAndAgeTxt.setBackgroundResource(R.drawable.person_tip_male);
				} else {
					mSexAndAgeTxt.setBackgroundResource(R.drawable.person_tip_female);
				}

				initAge();
				initConstellation();
				initWallPaperImg();
			}

		}

	}

	private void initWallPaperImg() {
		MyLog.d(getClass(), "initWallPaperImg");
		DefaultAdapter wallpaperLoadAdapter = new DefaultAdapter();
		wallpaperLoadAdapter.setmDefaultImgId(R.drawable.me_wallpaper);
		// With an empty uid the adapter is never asked to load anything, so the wallpaper view
		// keeps its current image.
		if (!TextUtils.isEmpty(mUserInfo.uid)) {
			String url = "http://img.example/userface/background_"
					+ mUserInfo.uid + ".jpg";
			mWallPaperImg.setTag(url);
			wallpaperLoadAdapter.setImageView(url, mWallPaperImg);

		}

	}

	@Override
	protected void onResume() {
		// The whole screen is rebuilt each time the activity comes back to the foreground. Changes
		// made on the settings, login or bind screens therefore show up without any extra
		// callback.
		mScrollView.setImageView((ImageView) mWallPaperImg);
		initPersonLoginView();
		refreshBindQQView();
		refreshBindSinaView();
		refreshBindPhoneView();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_me_setting_imgbtn:
			intent = new Intent();
			intent.setClass(MeActivity.this, SetttingActivity.class);
			// Request codes 101 here and 100 for login are not checked: onActivityResult switches
			// on the result code alone.
			startActivityForResult(intent, 101);
			break;
		case R.id.my_order_rel:
			// Orders need both a stored username and a session password. This is a stricter test
			// than the nickname check used by the other rows.
			if (!TextUtils.isEmpty(PreferencesUtils.getUserData(
					getApplicationContext(), "key_username"))
					&& !TextUtils.isEmpty(PreferencesUtils.getUserData(
							getApplicationContext(),
							"key_session_password"))) {
				intent = new Intent();
				intent.setClass(MeActivity.this, OrdersManageActivity.class);
				startActivity(intent);
			} else {
				skipToLoginActivity();
			}
			break;
		// my_activity_rel falls through to the phone case, so both rows open BindPhoneActivity
		// when the user is logged in.
		case R.id.my_activity_rel:
		case R.id.my_phone_rel:
			if (TextUtils.isEmpty(PreferencesUtils.getUserData(mContext,
					"key_nick_name"))) {
				skipToLoginActivity();
			} else {
				intent = new Intent();
				intent.setClass(mContext, BindPhoneActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.my_sina_blog_rel:

			if (TextUtils.isEmpty(PreferencesUtils.getUserData(mContext,
					"key_nick_name"))) {
				skipToLoginActivity();
			} else {
				skipToBindSinaActivity();
			}
			break;
		case R.id.my_qq_rel:

			if (TextUtils.isEmpty(PreferencesUtils.getUserData(mContext,
					"key_nick_name"))) {
				skipToLoginActivity();
			} else {
				// The QQ row toggles: with no valid session it starts the login, and with a valid
				// one it asks whether to unbind. It relies on refreshBindQQView, run from
				// onResume, having created mTencent.
				if (!mTencent.isSessionValid()) {
					loginQQ();
				} else {
					showUnBindQQDialog();
				}
			}
			break;
		case R.id.edit_imgbtn:
			intent = new Intent();
			intent.setClass(this, PersonalDataEditActivity.class);
			startActivity(intent);
			break;
		case R.id.login_now:
			skipToLoginActivity();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// pass the result on to the sina sso authorization
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		switch (resultCode) {
		case LoginActivity.LOGIN_RESULT_CODE:
			initPersonLoginView();
			refreshBindQQView();
			break;
		case SetttingActivity.RESULT_CODE_EXIT_LOGIN:
			// On logout from settings, the QQ session is ended and the instance dropped.
			// refreshBindQQView then builds a new instance and restores the session only if saved,
			// unexpired QQ details are still in preferences.
			if (mTencent != null && mTencent.isSessionValid()) {
				mTencent.logout(mContext);
				mTencent = null;
			}
			initPersonLoginView();
			refreshBindQQView();
			refreshBindSinaView();
			break;
		default:
			break;
		}

	}

	private void skipToLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(MeActivity.this, LoginActivity.class);
		startActivityForResult(intent, 100);
	}

	private void skipToBindSinaActivity() {
		Intent intent = new Intent();
		intent.setClass(MeActivity.this, BindSinaActivity.class);
		startActivity(intent);

	}

	/**
	 * According birthday ,show the age of this user.
	 */
	private void initAge() {
		// The birthday is stored as yyyyMMdd, for example 19900515. If it fails to parse, the
		// method returns and the age text is left unchanged.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date beginDate = null;
		try {
			beginDate = format.parse(mUserInfo.birthday);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		// The age is the elapsed milliseconds divided into 365-day years, and leap days are
		// ignored. Thirty calendar years are about 10,957 days, so 10,950 days (a week before the
		// 30th birthday) already gives 30.
		int age = (int) ((System.currentTimeMillis() - beginDate.getTime())
				/ 1000 / 60 / 60 / 24 / 365);

		MyLog.d(getClass(), "age:" + age);

		mSexAndAgeTxt.setText(new StringBuilder(String.valueOf(age)).toString());
	}

	private void initConstellation() {
		// Unlike initAge, a parse failure does not return here. The calendar keeps the current
		// date, so the star sign for today is shown.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(mUserInfo.birthday));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Calendar.MONTH counts from zero, so adding 1 gives months 1 to 12: a May birthday gives
		// 5.
		String constellation = DataFormatUtil.getConstellation(
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		mConstellationTxt.setText(constellation);
	}

	// Bind QQ Operation
	private void loginQQ() {
		// The loading dialog stays up through the bind request. mHandler closes it on the server's
		// answer, and onError and onCancel close it if the login itself ends.
		showLoadingDialog(null);
		mTencent.login(this, "all", new IUiListener() {

			@Override
			public void onError(UiError error) {
				MyLog.d(getClass(), " loginQQ onError arg0:" + error);
				dismissLoadingDialog();
			}

			@Override
			public void onComplete(Object response) {
				MyLog.d(getClass(), " loginQQ onComplete");
				try {
					// The SDK response is cast to JSONObject, parsed into QQOauthInfo, and passed
					// straight to the bind request.
					QQOauthInfo qqInfo = JsonParser
							.toParserQQOauth((JSONObject) (response));
					sendBindQQHttpPost(qqInfo);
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

	private void logoutQQ() {
		// Ends the SDK session and clears the saved QQ details, so the refresh that follows shows
		// the unbound row.
		mTencent.logout(mContext);
		PreferencesUtils.clearQQOauthInfo(mContext);
		refreshBindQQView();
	}

	/**
	 * Each flag branch works the same way: a non-empty body is parsed as JSON; a non-empty "error"
	 * field posts the failure code with that text, and anything else posts success. An empty body
	 * posts the failure code with no text, so the handler falls back to its default string. The
	 * method always returns null.
	 */
	@Override
	public Object parse(String response) {
		MyLog.d(getClass(), "str:" + response);

		if (mFlagCurrentRequest == FLAG_BIND_QQ_REQUEST) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject json = new JSONObject(response);
					String errorMessage = JsonParser.jsonToString(json,
							"error");
					if (!TextUtils.isEmpty(errorMessage)) {
						sendMessage(MSG_BIND_QQ_FAILED, errorMessage);
					} else {
						sendMessage(MSG_BIND_QQ_SUCCESS, null);
					}
				} catch (Exception e) {
				}
			} else {
				sendMessage(MSG_BIND_QQ_FAILED, null);
			}
		}
		if (mFlagCurrentRequest == FLAG_UNBIND_QQ_REQUEST) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject json = new JSONObject(response);
					String errorMessage = JsonParser.jsonToString(json,
							"error");
					if (!TextUtils.isEmpty(errorMessage)) {
						sendMessage(MSG_UNBIND_QQ_FAILED, errorMessage);
					} else {
						sendMessage(MSG_UNBIND_QQ_SUCCESS, null);
					}
				} catch (Exception e) {
				}
			} else {
				sendMessage(MSG_UNBIND_QQ_FAILED, null);
			}
		}

		// bind sina oauth authorize
		if (mFlagCurrentRequest == FLAG_BIND_SINA_REQUEST) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject json = new JSONObject(response);
					String errorMessage = JsonParser.jsonToString(json,
							"error");
					if (!TextUtils.isEmpty(errorMessage)) {
						sendMessage(MSG_BIND_SINA_FAILED, errorMessage);
					} else {
						sendMessage(MSG_BIND_SINA_SUCCESS, null);
					}
				} catch (Exception e) {
				}
			} else {
				sendMessage(MSG_BIND_SINA_FAILED, null);
			}
		}

		if (mFlagCurrentRequest == FLAG_UNBIND_SINA_REQUEST) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject json = new JSONObject(response);
					String errorMessage = JsonParser.jsonToString(json,
							"error");
					if (!TextUtils.isEmpty(errorMessage)) {
						sendMessage(MSG_UNBIND_SINA_FAILED, errorMessage);
					} else {
						sendMessage(MSG_UNBIND_SINA_SUCCESS, null);
					}
				} catch (Exception e) {
				}
			} else {
				sendMessage(MSG_UNBIND_SINA_FAILED, null);
			}
		}

		return null;
	}

	@Override
	public void onSuccess(Object result) {
		// A success is posted only for the QQ flags, and only when the result is non-null.
		if (result != null) {

			if (mFlagCurrentRequest == FLAG_BIND_QQ_REQUEST) {
				sendMessage(MSG_BIND_QQ_SUCCESS, null);
			}
			if (mFlagCurrentRequest == FLAG_UNBIND_QQ_REQUEST) {
				sendMessage(MSG_UNBIND_QQ_SUCCESS, null);
			}
		}

	}

	@Override
	public void onFail(int errCode) {
		if (mFlagCurrentRequest == FLAG_BIND_QQ_REQUEST) {
			sendMessage(MSG_BIND_QQ_FAILED, null);
		}
		if (mFlagCurrentRequest == FLAG_UNBIND_QQ_REQUEST) {
			sendMessage(MSG_UNBIND_QQ_FAILED, null);
		}

	}

	private void showUnBindQQDialog() {
		new AlertDialog.Builder(this)
				.setMessage(mContext.getString(R.string.dialog_qq_unbind_prompt_msg))
				.setNegativeButton(mContext.getString(R.string.alt_cancel),
						null)
				.setPositiveButton(mContext.getString(R.string.alt_define),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Refuse to unbind when no other login method (email, sina, phone) remains
								if (!Utils.isMatchEmailRegister(mContext)
										&& (!mAccessToken.isSessionValid() || !PreferencesUtils
												.getIsBindSina(mContext))
										&& TextUtils
												.isEmpty(PreferencesUtils
														.getUserData(
																mContext,
																"key_phone"))) {
									showToast(mContext
											.getString(R.string.cannot_unbind));
								} else {

									sendUnBindQQHttpGet();
								}
							}
						}).show();
	}

	private void sendBindQQHttpPost(QQOauthInfo info) {

		if (Utils.IsNetworkAvailable(mContext)) {
			// The details are saved before the request so that refreshBindQQView can restore the
			// session. The expiry is stored as now + expires_in × 1000 ms; the 1000L keeps the sum
			// in long arithmetic. For example, 7,776,000 s becomes 7,776,000,000 ms, which would
			// overflow an int.
			PreferencesUtils
					.saveQQOauthInfo(
							mContext,
							info.open_id,
							info.access_token,
							String.valueOf(System.currentTimeMillis()
									+ info.expires_in * 1000L));
			mFlagCurrentRequest = FLAG_BIND_QQ_REQUEST;
			MyLog.d(getClass(), "info.expires_in:" + info.expires_in);
			// HH is the 24-hour clock. Z adds the numeric zone offset, such as +0800.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss Z", Locale.CHINESE);
			String date = formatter.format(new Date(System.currentTimeMillis()
					+ info.expires_in * 1000L));
			MyLog.d(getClass(), "date:" + date);
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("qq[expirationDate]", date);
			parameters.put("qq[accessToken]", info.access_token);
			parameters.put("qq[openId]", info.open_id);
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost("https://api.example/users/link/qq/v3",
						parameters, this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			executeAuthorAsyncHttpPost(httpPost);
		}
	}

	private void sendUnBindQQHttpGet() {
		if (Utils.IsNetworkAvailable(mContext)) {
			showLoadingDialog(null);
			mFlagCurrentRequest = FLAG_UNBIND_QQ_REQUEST;
			HashMap<String, String> parameter = new HashMap<String, String>();
			AsyncHttpGet httpGet = null;
			try {
				// Unbinding uses a GET on the same endpoint as the bind post, with an empty
				// parameter map.
				httpGet = new AsyncHttpGet("https://api.example/users/link/qq/v3", parameter,
						this, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			executeAuthorAsyncHttpGet(httpGet);
		}
	}

	/**
	 * A null obj becomes an empty message, so the handler reads msg.obj as null and uses its
	 * default error text.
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

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The cast works because every obj passed to sendMessage is either an error string or
			// null.
			String errorMsg = (String) msg.obj;
			switch (msg.what) {
			case MSG_BIND_QQ_SUCCESS:
				refreshBindQQView();
				dismissLoadingDialog();
				break;

			case MSG_BIND_QQ_FAILED:
				dismissLoadingDialog();
				// After a failed bind, the session opened by the QQ login is ended and the QQ
				// details saved before the request are cleared, so the row goes back to unbound.
				if (mTencent.isSessionValid())
					logoutQQ();
				if (!TextUtils.isEmpty(errorMsg)) {
					showToast(errorMsg);
				} else {
					showToast(getString(R.string.exception_bind_failed));
				}
				break;

			case MSG_UNBIND_QQ_SUCCESS:
				// The server has dropped the link, so the local session and saved details are
				// cleared and the row is refreshed.
				logoutQQ();
				dismissLoadingDialog();
				break;

			case MSG_UNBIND_QQ_FAILED:
				dismissLoadingDialog();
				if (!TextUtils.isEmpty(errorMsg)) {
					showToast(errorMsg);
				} else {
					showToast(getString(R.string.exception_unbind_failed));
				}
				break;

			case MSG_BIND_SINA_SUCCESS:
				// Saves the flag that refreshBindSinaView needs before it shows Sina as bound.
				PreferencesUtils.saveIsBindSina(mContext, true);
				refreshBindSinaView();
				dismissLoadingDialog();
				dismissLoadingDialog();
				break;

			case MSG_BIND_SINA_FAILED:
				dismissLoadingDialog();
				if (!TextUtils.isEmpty(errorMsg)) {
					showToast(errorMsg);
				} else {
					showToast(getString(R.string.exception_bind_failed));
				}
				break;

			case MSG_UNBIND_SINA_SUCCESS:
				// Clears both the bind flag and the stored Sina token, so refreshBindSinaView
				// shows the row as unbound.
				PreferencesUtils.saveIsBindSina(mContext, false);
				AccessTokenKeeper.clear(mContext);
				refreshBindSinaView();
				dismissLoadingDialog();
				break;

			case MSG_UNBIND_SINA_FAILED:
				dismissLoadingDialog();
				if (!TextUtils.isEmpty(errorMsg)) {
					showToast(errorMsg);
				} else {
					showToast(getString(R.string.exception_unbind_failed));
				}
				break;
			default:
				break;
			}

		}
	};
}
