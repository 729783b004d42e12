/*
 * Runs the settings screen, where each row opens another screen, checks for an app update, clears
 * the cache or logs out. Background threads measure or delete the cache directory and post their
 * results through sendMessage to mHandler, which updates the views on the main thread. An update
 * check passes the response first to parse, which stores any update and posts success, and then to
 * onSuccess or onFail, which post the failure cases. initializedData assigns mContext, which the
 * handler, onResume and the update helpers all read, so it must run before any of them.
 */
package com.obsavo.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.UpdateInfo;
import com.obsavo.android.common.util.Constant;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.db.AppUpdateService;
import com.obsavo.android.db.LoginUserService;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class SetttingActivity extends BaseActivity implements View.OnClickListener, ResultCallback, ParseCallback {
	
	/**
	 * These are the message codes posted through sendMessage and handled by mHandler. Codes 0 and
	 * 1 close the loading dialog that the version row opens, and codes 2 and 3 come from the cache
	 * worker threads.
	 */
	private static final int MSG_APP_UPDATE_TRUE = 0;   //应用有更新
	private static final int MSG_APP_UPDATE_FALSE = 1;  //应用暂无更新
	private static final int MSG_GET_CACHE_SIZE = 2;   //获取缓存大小
	private static final int MSG_DELETE_CACHE_SUCCESS = 3;//清除缓存成功
	
	/**
	 * Result code returned to the calling screen after logout so it can react to the change in
	 * login state.
	 */
	public final static int RESULT_CODE_EXIT_LOGIN = 110; //退出登录
	
	private TextView mModifyPassWordTxt;
	private LinearLayout mModifyPasswordLin;
	private TextView mTitleTxt;
	private TextView mFeedBackTxt;  //意见反馈
	private TextView mSomePraiseTxt;//有点赞
	private TextView mAboutUsTxt;   //关于我们
	private TextView mClearCacheTxt;   //清楚缓存
	private RelativeLayout mVersionUpdateRel;   //版本更新
	private TextView mAppRecommendTxt;   //应用推荐
	private TextView mVersionCodeTxt;   //版本
	private TextView mCacheSizeTxt;   //缓存大小
	private Button mExitLoginBtn;
	/**
	 * Assigned in initializedData; the handler, onResume, showToast and the update helpers all
	 * dereference it.
	 */
	private Context mContext;
	
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity;
	 * background runnables and update callbacks reach the views only through it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_APP_UPDATE_TRUE:
					initUpdate();
					dismissLoadingDialog();
					break;
				case MSG_APP_UPDATE_FALSE:
					// obj is null whenever sendMessage was given null (onFail, or a null onSuccess
					// result), so the generic update_exception text is shown instead.
					String errmsg = (String)msg.obj;
					if(TextUtils.isEmpty(errmsg)) {
						errmsg = mContext.getString(R.string.update_exception);
					}
					showToast(errmsg);
					dismissLoadingDialog();
					break;
				case MSG_GET_CACHE_SIZE:
					String size = (String)msg.obj;
					mCacheSizeTxt.setText(size);
					break;
				case MSG_DELETE_CACHE_SUCCESS:
					showToast(getString(R.string.prompt_clear_cache_succes));
					// The directory has just been deleted, so the label is reset to zero without
					// measuring again.
					mCacheSizeTxt.setText("0B");
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Holds only the most recently started worker, either the size or the delete task, and onStop
	 * interrupts that one.
	 */
	Thread mThread;
	Runnable mGetCacheSizeThread = new Runnable(){

		@Override
		public void run() {
			// Any failure while measuring is swallowed and no message is posted, so the size label
			// keeps its current text.
			try{
				String size = Utils.getAutoFileOrFilesSize(Constant.OBSAVO_ROOT_CACHE_DIR);
				sendMessage(MSG_GET_CACHE_SIZE, size);
			} catch (Exception e) {
				
			}
		}
	};
	
	Runnable mDeleteCacheThread = new Runnable(){

		@Override
		public void run() {
			MyLog.d(getClass(), "Constant.OBSAVO_ROOT_CACHE_DIR:" + Constant.OBSAVO_ROOT_CACHE_DIR);
			File file = new File(Constant.OBSAVO_ROOT_CACHE_DIR);
			Utils.delete(file);
			// The success message is posted whenever delete returns without throwing.
			sendMessage(MSG_DELETE_CACHE_SUCCESS, null);
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void setupView() {
		mModifyPassWordTxt = (TextView)findViewById(R.id.setting_modify_password_txt);
		mModifyPasswordLin = (LinearLayout)findViewById(R.id.modify_password_lin);
		ImageButton backBtn = (ImageButton)findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		mTitleTxt = (TextView)findViewById(R.id.ktv_title_txt);
		mFeedBackTxt = (TextView)findViewById(R.id.setting_feedback_txt);
		mSomePraiseTxt = (TextView)findViewById(R.id.setting_some_praise_txt);
		mAboutUsTxt = (TextView)findViewById(R.id.setting_about_us_txt);
		mClearCacheTxt = (TextView)findViewById(R.id.setting_clear_cache_txt);
		mVersionUpdateRel = (RelativeLayout)findViewById(R.id.setting_version_rel);
 		mAppRecommendTxt = (TextView)findViewById(R.id.setting_app_recommend_txt);
 		mVersionCodeTxt = (TextView)findViewById(R.id.version_code_txt);
 		mCacheSizeTxt = (TextView)findViewById(R.id.cache_size_txt);
 		mExitLoginBtn = (Button)findViewById(R.id.setting_exit_login_btn);
	}

	@Override
	protected void initializedData() {
		mContext = this;
		mModifyPassWordTxt.setOnClickListener(this);
		mTitleTxt.setText(getString(R.string.title_setting));
		mVersionCodeTxt.setText(String.format(mContext.getString(R.string.setting_version_code_format), getString(R.string.version_code)));
		mFeedBackTxt.setOnClickListener(this);
		mSomePraiseTxt.setOnClickListener(this);
		mAboutUsTxt.setOnClickListener(this);
		mClearCacheTxt.setOnClickListener(this);
		mVersionUpdateRel.setOnClickListener(this);
		mAppRecommendTxt.setOnClickListener(this);
		mExitLoginBtn.setOnClickListener(this);
		// Cache size is measured off the main thread, and the formatted result comes back as
		// MSG_GET_CACHE_SIZE.
		mThread = new Thread(mGetCacheSizeThread);
		mThread.start();
	}
	
	@Override
	protected void onResume() {
		// An empty or missing stored username means logged out, which hides the password row and
		// the logout button. This is checked again on every resume, so a change made while another
		// screen was on top is reflected.
		if(TextUtils.isEmpty(PreferencesUtils.getUserData(mContext, "key_username"))) {
			mModifyPasswordLin.setVisibility(View.GONE);
			mExitLoginBtn.setVisibility(View.GONE);
		} else {
			mModifyPasswordLin.setVisibility(View.VISIBLE);
			mExitLoginBtn.setVisibility(View.VISIBLE);
		}
		
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Interrupts whichever cache worker is still running when the screen leaves view.
		if(mThread != null) {
			if(mThread.isAlive()) {
				mThread.interrupt();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_modify_password_txt:
			Intent modifyPasswordIntent = new Intent();
			modifyPasswordIntent.setClass(this, ModifyPasswordActivity.class);
			// Request code 100 is never checked; onActivityResult switches on the result code
			// only.
			this.startActivityForResult(modifyPasswordIntent, 100);
			break;
		case R.id.setting_feedback_txt:
			Intent feedbackIntent = new Intent();
			feedbackIntent.setClass(mContext, FeedBackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.setting_some_praise_txt:
			showToast(getString(R.string.fuction_is_developing));
			break;
		case R.id.setting_about_us_txt:
			Intent aboutUsIntent = new Intent();
			aboutUsIntent.setClass(mContext, AboutUsActivity.class);
			startActivity(aboutUsIntent);
			break;
		case R.id.setting_version_rel:
			// The loading dialog stays up until mHandler receives MSG_APP_UPDATE_TRUE or
			// MSG_APP_UPDATE_FALSE.
			showLoadingDialog(null);
			sendAppUpdateHttpRequest();
			break;
		case R.id.setting_clear_cache_txt:
			showClearCacheDialog();
			break;
		case R.id.setting_app_recommend_txt:
			Intent recommendAppIntent = new Intent();
			recommendAppIntent.setClass(mContext, AppRecommendActivity.class);
			startActivity(recommendAppIntent);
			break;
		case R.id.setting_exit_login_btn:
			//退出登录，将用户信息置空，UI界面恢复默认
			exitLogin();
			//通知登录状态发生改变
			setResult(RESULT_CODE_EXIT_LOGIN);
			// Stored user data is cleared before setResult, so the caller handling
			// RESULT_CODE_EXIT_LOGIN finds the signed-out state.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the password screen is started for a result here, so the result code alone
		// identifies it; after a successful change the password row is hidden.
		switch(resultCode) {
		case ModifyPasswordActivity.MODIFY_PASSWORD_RESULT_OK:
			mModifyPasswordLin.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 调用http访问接口更新应用
	 */
	private void sendAppUpdateHttpRequest() {
		String serverUrl = "https://testapi.ktv.example/systeminfo/v3";
		HashMap<String, String> parameter = new HashMap<String, String>();  //格式化访问应用更新接口
		// versiontag carries the build date from getCurrentVersionTime, in epoch seconds.
		String currentTime = getCurrentVersionTime();
		MyLog.d(getClass(), "currentTime:" + currentTime);
		parameter.put("versiontag", getCurrentVersionTime());
		AsyncHttpGet httpGet = null;
		try {
			httpGet = new AsyncHttpGet(serverUrl, parameter, this, this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		executeAuthorAsyncHttpGet(httpGet);
	}
	
	/**
	 * 获取当前版本的时间
	 * @return
	 */
	private String getCurrentVersionTime() {
		// Parses the version_time string as yyyyMMdd, which gives local midnight of that day, and
		// returns whole seconds; for example, 1420041600000 ms becomes "1420041600". If parsing
		// fails, the Calendar keeps the current instant, so the current time in seconds is sent.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    	Calendar c = Calendar.getInstance();
    	try {
    		c.setTime(format.parse(mContext.getString(R.string.version_time)));
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	return c.getTimeInMillis()/1000 + "";
	}
	
	private void showToast(String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSuccess(Object oj) {
		// A null result posts an empty failure, which is shown as update_exception. Any result
		// that is not an UpdateInfo means the app is current, because parse returns the raw string
		// when no update was parsed. An UpdateInfo needs nothing here because parse has already
		// posted MSG_APP_UPDATE_TRUE.
		if(null == oj) {
			sendMessage(MSG_APP_UPDATE_FALSE, null);
		} else if(!(oj instanceof UpdateInfo)){
			sendMessage(MSG_APP_UPDATE_FALSE, mContext.getString(R.string.prompt_is_new_version));
		} 
	}
	
	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_APP_UPDATE_FALSE, null);
	}
	
	@Override
	public Object parse(String str) {
		MyLog.d(getClass(), "str:" + str);
		if(!TextUtils.isEmpty(str)){
			try{
				UpdateInfo updateInfo = JsonParser.toParserUpdateInfo(str);
				if(null != updateInfo) {
					//当前应用需要更新，保存到本地
					AppUpdateService updateService = new AppUpdateService(mContext);
					updateService.addUpdateInfo(updateInfo);
					PreferencesUtils.saveAppUpdate(mContext, true);  //保存应用更新到本地
					PreferencesUtils.saveAppUpdateCancelOperate(mContext, false);
					sendMessage(MSG_APP_UPDATE_TRUE, null);
					return updateInfo;
				} 
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return str;
	}

	private void sendMessage(int what,Object obj){
		// A null obj sends an empty message, which the handler then reads as obj being null.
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
	 * 显示清除缓存的对话框
	 */
	private void showClearCacheDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mContext.getString(R.string.dialog_clear_cache_prompt_msg)).setNegativeButton(mContext.getString(R.string.alt_cancel), null)
		.setPositiveButton(mContext.getString(R.string.alt_define), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Deletion runs off the main thread only after the user confirms; the cancel
				// button does nothing.
				mThread = new Thread(mDeleteCacheThread);
				mThread.start();
			}
		}).show();
	}
	
	/**
	 * 退出登录
	 */
	private void exitLogin() {
		// Clears the user preferences, where onResume reads key_username, and the user record in
		// the database.
		PreferencesUtils.clearUserData(mContext);
		LoginUserService userService = new LoginUserService(mContext);
		userService.clearUserInfo();
		showToast(getString(R.string.prompt_exit_login_success));
	}
}
