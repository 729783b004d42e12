/*
 * Runs the sign-up screen. It collects a nickname, an email used as the username, a password, a
 * gender and an optional avatar, checks them, and posts them to the server in the background. The
 * avatar comes from the camera or the gallery, passes through the system crop screen into a fixed
 * file, and is attached to the request once a crop succeeds. The network callbacks parse the reply
 * and forward the outcome through sendMessage to mHandler. mHandler shows errors, or stores the
 * new user's data and opens the main tab screen. mErrMsg is shared between parse,
 * sendRegisterHttpPost and the handler.
 */
package com.obsavo.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.custom.view.CircleAvatarImageView;
import com.obsavo.android.common.custom.view.KtvOrderItemSelectPopupWindow;
import com.obsavo.android.common.structure.UserAuthInfo;
import com.obsavo.android.common.structure.UserInfo;
import com.obsavo.android.common.util.AccessTokenKeeper;
import com.obsavo.android.common.util.Constant;
import com.obsavo.android.common.util.FormatCheckUtil;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.db.LoginUserService;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,ParseCallback,ResultCallback{
	/**
	 * The crop step writes the avatar to this fixed path. doCropPhoto deletes it first,
	 * onActivityResult reads it back, and sendRegisterHttpPost attaches it.
	 */
	private final static String HEAD_IMG_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator +"com.obsavo.android"+File.separator+"head.jpg";
	
	/**
	 * Outcome codes posted to mHandler by sendMessage.
	 */
	private static final int MSG_REGISTER_SUCCESS = 0;
	private static final int MSG_REGISTER_FAILED = 1;
	
	/**
	 * Camera and gallery results both lead into the crop request, whose result sets the avatar.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 110;    //拍照获取
	private static final int REQUEST_CODE_CUT_PHOTO = 111;     //图片裁剪
	private static final int REQUEST_CODE_SELECT_PHOTO = 112;  //从相册选择
	
	private ImageButton mCancelBtn;        //返回
	private TextView mRegisterTxt;         //注册
	private TextView mTitleTxt;            //标题
	private EditText mNickNameEditTxt;     //姓名
	private EditText mUserNameEditTxt;     //用用户名
	private EditText mPasswordEditTxt;     //密码
	private CheckBox mHidePassWordCheck;   //隐藏密码
	
	private RadioGroup mGenderRadioGroup;  //性别
	private Button mRegisterBtn;           //注册
	private CircleAvatarImageView mHeadPhotoImg;       //头像图片
	
	/**
	 * Sent as user[sex]. It starts at 1, so the male value is sent if the radio group is never
	 * changed.
	 */
	private int mParamSex = 1;             //选择性别  1:男 0：女
	/**
	 * Read from the starting intent in initializedData. A null or empty id is left out of the
	 * request.
	 */
	private String mQQOpenId;              //qq授权id
	private String mSinaOauthId;           //sina授权id
	/**
	 * Once true it stays true for the screen's life. The upload still checks that the file exists
	 * before attaching it.
	 */
	private boolean mUploadHeadImg = false;   //是否上传头像
	
	/**
	 * Turns network outcomes into UI and storage work. Success clears the old user data, stores
	 * the new login, QQ and Sina state, then replaces this screen with the main tabs. Failure
	 * shows a toast and closes the loading dialog.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_SUCCESS:
				dismissLoadingDialog();
				if(msg.obj instanceof UserInfo){
					UserInfo mUserInfo = (UserInfo) msg.obj;
					
					if(mUserInfo != null){
						MyLog.d(getClass(), "register success info.name:"+mUserInfo.username);
						
						//注册成功，清除原来数据
						PreferencesUtils.clearUserData(mContext);
						
						// Stores the password as it is still typed in the field, next to the
						// session password returned by the server.
						PreferencesUtils.saveLoginUserData(mContext, 
								mUserInfo.username, 
								mUserInfo.session_password, 
								mUserInfo.uid, 
								mUserInfo.nickname, 
								mPasswordEditTxt.getText().toString());
						
						// Also records the user in the local database.
						LoginUserService mUserDao = new LoginUserService(mContext);
						mUserDao.addUserInfo(mUserInfo);
						
						
						// A value of two characters or fewer counts as absent, so nothing is saved
						// for it.
						if(mUserInfo.phone.length() > 2){
							PreferencesUtils.saveUserDataItem(mContext, "key_phone", mUserInfo.phone);
						}	
						
						if(mUserInfo.auth_info.length() > 2){
							try {
								// If parsing throws, the error is only printed and neither the QQ
								// nor the Sina branch below runs.
								UserAuthInfo authInfo = JsonParser.toParserUserAuthInfo(mUserInfo.auth_info);
								
								//保存QQ授权信息
								if(authInfo.qq_oauth_info != null){
									// expires_in is stored as a string.
									PreferencesUtils.saveQQOauthInfo(mContext, 
											authInfo.qq_oauth_info.open_id, 
											authInfo.qq_oauth_info.access_token,
											String.valueOf(authInfo.qq_oauth_info.expires_in));
								}else{
									PreferencesUtils.clearQQOauthInfo(mContext);
								}
								
								//更新新浪的授权信息
								if(authInfo.sina_oauth_info != null){
									// Rebuilds a Sina Weibo token from the server's copy, writes
									// it through AccessTokenKeeper, and marks the account as
									// bound.
									Oauth2AccessToken mAccessToken = new Oauth2AccessToken();
									mAccessToken.setToken(authInfo.sina_oauth_info.access_token);
									mAccessToken.setUid(authInfo.sina_oauth_info.oauth_uid);
									mAccessToken.setExpiresTime(authInfo.sina_oauth_info.expire_time);
									AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
									
									PreferencesUtils.saveIsBindSina(mContext, true);
								}else{
									PreferencesUtils.saveIsBindSina(mContext, false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}else{
							// With no usable auth_info, both the QQ and the Sina binding are
							// cleared.
							PreferencesUtils.clearQQOauthInfo(mContext);
							PreferencesUtils.saveIsBindSina(mContext, false);
						}
						
					}
				}
				
				// Runs for every success message, even when the payload was not a UserInfo.
				// CLEAR_TOP and finish() drop the sign-up screen from the back stack.
				Intent mainIntent = new Intent();
				mainIntent.setClass(RegisterActivity.this, MainTabActivity.class);
				mainIntent.putExtra("from_register", true);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
				break;
			case MSG_REGISTER_FAILED:
				// mErrMsg holds the server's "error" text set in parse. Without it, the generic
				// failure string is shown.
				if(!TextUtils.isEmpty(mErrMsg)){
					showToast(mErrMsg);
				}else{
					showToast(getString(R.string.exception_register_failed));
				}
				dismissLoadingDialog();
				break;
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void setupView() {
		mCancelBtn = (ImageButton) findViewById(R.id.login_title_cancel_btn);
		mRegisterTxt = (TextView) findViewById(R.id.login_title_register_txt);
		mTitleTxt = (TextView) findViewById(R.id.login_title_txt);
		mNickNameEditTxt = (EditText) findViewById(R.id.nick_name_edittxt);
		mUserNameEditTxt = (EditText) findViewById(R.id.username_edittxt);
		mPasswordEditTxt = (EditText) findViewById(R.id.password_edittxt);
		mHidePassWordCheck = (CheckBox) findViewById(R.id.hide_password_checkbox);
		mGenderRadioGroup = (RadioGroup) findViewById(R.id.register_gender_radiogroup);
		mRegisterBtn = (Button) findViewById(R.id.register_btn);
		mHeadPhotoImg = (CircleAvatarImageView) findViewById(R.id.photo_imgbtn);
		
		// Hides both scroll bars on the form's scroll view.
		ScrollView mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mScrollView.setVerticalScrollBarEnabled(false);	
		mScrollView.setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void initializedData() {
		// The shared title bar's register link is hidden on this screen.
		mRegisterTxt.setVisibility(View.GONE);
		mTitleTxt.setText(getString(R.string.title_register));
		
		mCancelBtn.setOnClickListener(this);
		mHidePassWordCheck.setOnCheckedChangeListener(mHidePasswordChangeListener);
		mGenderRadioGroup.setOnCheckedChangeListener(mGenderChangeListener);
		mRegisterBtn.setOnClickListener(this);
		mHeadPhotoImg.setOnClickListener(this);
		
		// Either id may be absent, in which case the field stays null.
		mQQOpenId = getIntent().getStringExtra("qq_openid");
		mSinaOauthId = getIntent().getStringExtra("sina_oauth_id");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_imgbtn:      //选择并且上传头像
			showPhotoSourceSelectMenu();
			break;
		case R.id.register_btn:      //注册
			// The checks stop at the first failure, so only one toast shows. For example, an empty
			// nickname shows its toast and the username is not checked.
			if(checkNickName() && checkUserName() && checkPassword()){
				sendRegisterHttpPost();
			}		
			break;
		case R.id.login_title_cancel_btn:
			this.finish();
			break;
		}
	}

	// 显示/隐藏密码
	CompoundButton.OnCheckedChangeListener mHidePasswordChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checked means the password is shown as plain text. Unchecked restores the password
			// variation, which masks it.
			if (isChecked) {
				mPasswordEditTxt.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				mPasswordEditTxt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// After the input type changes, this moves the cursor to the end so typing continues
			// after the last character.
			Editable text = mPasswordEditTxt.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
	};
	
	// gender性别
	RadioGroup.OnCheckedChangeListener mGenderChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other id leaves mParamSex unchanged.
			switch (checkedId) {
			case R.id.register_male_radiobtn:         //男
				mParamSex = 1;
				break;
			case R.id.register_female_radiobtn:       //女
				mParamSex = 0;
				break;
			}
		}
	};	
	
	@Override
	public Object parse(String str) {
		MyLog.d(getClass(), "STR:" + str);
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject obj = new JSONObject(str);
				mErrMsg = JsonParser.jsonToString(obj, "error");
				MyLog.d(getClass(), "mErrMsg:"+mErrMsg);
				if(TextUtils.isEmpty(mErrMsg)){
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
		// A null result from parse means the server refused or the reply was unusable.
		if(obj == null){
			sendMessage(MSG_REGISTER_FAILED, null);
		}else{
			sendMessage(MSG_REGISTER_SUCCESS, obj);
		}
	}
	
	@Override
	public void onFail(int errCode) {
		sendMessage(MSG_REGISTER_FAILED, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera case ignores resultCode. It relies on head_source.jpg existing, which
		// doTakePhoto deleted beforehand, so only a newly written photo gets cropped.
		switch (requestCode) {
		case REQUEST_CODE_TAKE_PHOTO:   //拍照获取原始图片
			try{
				File mPhotoFile = new File(Constant.OBSAVO_ROOT_CACHE_DIR, "head_source.jpg");
				if(mPhotoFile.exists()){
					doCropPhoto(Uri.fromFile(mPhotoFile));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case REQUEST_CODE_CUT_PHOTO:   //返回裁剪之后的结果
			 // The preview and the upload flag change only when the crop succeeded and its output
			 // file exists.
			 if (resultCode == RESULT_OK){ 
				 File mPhotoFile = new File(HEAD_IMG_SAVE_PATH);
		        if(mPhotoFile.exists()){
		        	mHeadPhotoImg.setImageDrawable(Drawable.createFromPath(mPhotoFile.getAbsolutePath()));
		        	mUploadHeadImg = true;
		        }
			 }
			 break;
		case REQUEST_CODE_SELECT_PHOTO:   //从相册选择图片
			 if(resultCode == RESULT_OK){
				 // The picked image's Uri goes to the crop step. doCropPhoto ignores a null Uri.
				 Uri uri = data.getData();
				 doCropPhoto(uri);
			 }
			 break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 调用系统剪切图片功能
	 * @param uri
	 */
	private void doCropPhoto(Uri uri) {
	    // Asks the system crop activity for a square (1:1) crop, scaled to 200x200 and saved as
	    // JPEG to HEAD_IMG_SAVE_PATH. A null Uri does nothing.
	    if (uri != null) {   
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, "image/*"); 	        
	        //下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
	        intent.putExtra("crop", "true");
	        // aspectX aspectY 是宽高的比例	        
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);	        
	        // outputX outputY 是裁剪图片宽高
	        intent.putExtra("outputX", 200);
	        intent.putExtra("outputY", 200);
	        intent.putExtra("noFaceDetection", true);
	        intent.putExtra("return-data", true);
	        
	        // The old output is deleted first, so the existence check after cropping reflects this
	        // crop only.
	        File mPhotoFile = new File(HEAD_IMG_SAVE_PATH);
	        if(mPhotoFile.exists()){
	        	mPhotoFile.delete();
	        }
	        
	        // mkdir creates only the last directory level.
	        File mCacheDir = new File(Constant.OBSAVO_ROOT_CACHE_DIR);
	        if(!mCacheDir.exists()){
	        	mCacheDir.mkdir();
	        }
	        
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
	        intent.putExtra("outputFormat", "JPEG");

	        startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
	    }
	}
	
	/**
	 * Positions follow the list order in showPhotoSourceSelectMenu: 0 is the camera, 1 is the
	 * album, and any other value does nothing.
	 */
	KtvOrderItemSelectPopupWindow.FillTypeSelectedListener mPhotoSourceSelectListener = new KtvOrderItemSelectPopupWindow.FillTypeSelectedListener() {
		@Override
		public void seclect(int position, String itemInfo) {
			if(position == 0){         //拍照
				// The camera writes into a directory taken from Constant, so the camera is offered
				// only while external storage is mounted.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){   //判断是否有SDCard			 
					doTakePhoto();
				}else{
					showToast(getString(R.string.exception_is_have_not_sdcard));
				}
			}else if(position == 1){  //从相册选择
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setType("image/*");
				// Wraps the pick intent in a chooser so the user picks the app that supplies the
				// image.
				Intent wrapperIntent = Intent.createChooser(openAlbumIntent, null);			
				startActivityForResult(wrapperIntent, REQUEST_CODE_SELECT_PHOTO);
			}		
		}
	};

	/**
	 * The order of the two items here fixes the positions that mPhotoSourceSelectListener handles.
	 * The popup is shown at the bottom of parent_lin.
	 */
	private void showPhotoSourceSelectMenu() {
		ArrayList<String> mPhotoSourceList = new ArrayList<String>();
		mPhotoSourceList.add(getString(R.string.photo_source_camera));
		mPhotoSourceList.add(getString(R.string.photo_source_album));		
		KtvOrderItemSelectPopupWindow mPhotoSelectPopupWindow = new KtvOrderItemSelectPopupWindow(mContext, null, mPhotoSourceList, mPhotoSourceSelectListener);
	    mPhotoSelectPopupWindow.showAtLocation((View) findViewById(R.id.parent_lin), Gravity.BOTTOM, 0, 0);
	}
	 
	/** 
	* 启动拍照并保存 
	*/ 	
	protected void doTakePhoto() {
		// If no camera app can handle the intent, the exception is swallowed and nothing happens.
		try {  
			File mCacheDir = new File(Constant.OBSAVO_ROOT_CACHE_DIR);
			if(!mCacheDir.exists()){
				mCacheDir.mkdir();
			}
			
			/** 
			* 删除原图 
			*/
			File mPhotoFile = new File(Constant.OBSAVO_ROOT_CACHE_DIR, "head_source.jpg");
			if(mPhotoFile.exists()){
				mPhotoFile.delete();
			}
			
			Intent mIntent = getTakePickIntent(mPhotoFile);
			startActivityForResult(mIntent, REQUEST_CODE_TAKE_PHOTO); 
		} catch (ActivityNotFoundException e) { 
		} 
	}
	
	/**
	 * EXTRA_OUTPUT asks the camera app to write the full image to f.
	 */
	public static Intent getTakePickIntent(File f) { 
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null); 
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f)); 
		return intent; 
	} 
	
	private String getPhotoFileName() { 
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH:mm:ss"); 
		return dateFormat.format(date) + ".jpg"; 
	} 
	
	/**
	 * Clears mErrMsg so an earlier attempt's error is not shown again. The loading dialog stays
	 * until the handler dismisses it. Fields are sent under user[...] keys, with sex as "1" or
	 * "0".
	 */
	private void sendRegisterHttpPost(){
		mErrMsg = null;
		
		showLoadingDialog(getString(R.string.loading_is_registering));
		
		HashMap<String, String> mParameter = new HashMap<String, String>();
		mParameter.put("user[username]", mUserNameEditTxt.getText().toString());
		mParameter.put("user[password]", mPasswordEditTxt.getText().toString());
		mParameter.put("user[nickname]", mNickNameEditTxt.getText().toString());
		mParameter.put("user[sex]", mParamSex + "");
		
		// The QQ and Sina ids are added only when non-empty.
		if(!TextUtils.isEmpty(mQQOpenId)){
			mParameter.put("user[qqOpenId]", mQQOpenId);   //QQ授权ID
		}
		
		if(!TextUtils.isEmpty(mSinaOauthId)){
			mParameter.put("user[SinaOauthUid]", mSinaOauthId);   //Sina授权ID
		}
		
		AsyncHttpPost mPost = null;
		try {
			// This activity serves as both the parse and the result callback, so parse and then
			// onSuccess or onFail decide the outcome.
			mPost= new AsyncHttpPost("https://testapi.ktvapp.example/users/phone", mParameter, this, this);
			if(mUploadHeadImg){
				File mPhotoFile = new File(HEAD_IMG_SAVE_PATH);
				if(mPhotoFile.exists()){
					mPost.addFileParameter("user[avatar]", mPhotoFile);  //头像
				}
			}
		}catch(Exception e){
			
		}		
		// The request runs on the inherited thread pool, not on the UI thread.
		mDefaultThreadPool.execute(mPost);
	}

	/**
	 * Only an empty nickname is rejected. Spaces alone pass.
	 */
	private boolean checkNickName(){
		boolean ret = true;
		if(TextUtils.isEmpty(mNickNameEditTxt.getEditableText().toString())){
			showToast(getString(R.string.prompt_register_nickname_is_empty));
			ret = false;
		}		
		return ret;
	}
	
	/**
	 * The username must be non-empty and pass FormatCheckUtil.checkEmail, and each rule has its
	 * own toast.
	 */
	private boolean checkUserName(){
		boolean ret = false;
		if(TextUtils.isEmpty(mUserNameEditTxt.getEditableText().toString())){
			showToast(getString(R.string.prompt_login_user_name_is_empty));
		}else{
			if(!FormatCheckUtil.checkEmail(mUserNameEditTxt.getEditableText().toString())){
				showToast(getString(R.string.prompt_login_email_is_illega));
			}else{
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Only an empty password is rejected. No length or strength rule applies.
	 */
	private boolean checkPassword(){
		boolean ret = true;
		if(TextUtils.isEmpty(mPasswordEditTxt.getEditableText().toString())){
			showToast(getString(R.string.prompt_login_password_is_empty));
			ret = false;
		}		
		return ret;
	}
	
	private void showToast(String prompt){
		Toast.makeText(RegisterActivity.this, prompt, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * A null payload becomes an empty message. Here that happens only for failures, which need no
	 * payload.
	 */
	private void sendMessage(int what,Object obj) {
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
