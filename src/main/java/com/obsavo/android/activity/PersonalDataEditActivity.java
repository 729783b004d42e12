/*
 * Edits the logged-in user's profile: the stored user record is loaded from the local database on
 * a background thread, shown in the form, and changed through text fields, popups for sex,
 * birthday and hometown, a separate editor screen for hobbies, and camera or gallery pictures for
 * the avatar and wallpaper. Two UserInfo instances are kept: mOrgUserInfo as the baseline and
 * mUserInfo for edits. Saving copies the typed text into mUserInfo, posts only fields that differ
 * plus any newly cropped images, and on success writes mUserInfo back to the database. Background
 * and network results reach the UI only through mHandler messages.
 */
package com.obsavo.android.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.adapter.DefaultAdapter;
import com.obsavo.android.common.custom.view.CircleAvatarImageView;
import com.obsavo.android.common.custom.view.KtvOrderItemSelectPopupWindow;
import com.obsavo.android.common.custom.view.ReboundScrollView;
import com.obsavo.android.common.custom.view.SelectHometownPopupWindow;
import com.obsavo.android.common.custom.view.SetBirthdayTimePopupWindow;
import com.obsavo.android.common.structure.UserInfo;
import com.obsavo.android.common.util.Constant;
import com.obsavo.android.common.util.DataFormatUtil;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.db.LoginUserService;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人资料编辑页面
 *
 */
public class PersonalDataEditActivity extends BaseActivity implements OnClickListener,
		ParseCallback, ResultCallback {

	/**
	 * Posted by getUserInfoCache from the loader thread once both user objects are read.
	 */
	private static final int MSG_GET_USER_INFO_CACHE_SUCCESS = 0;
	/**
	 * 保存修改的资料成功
	 */
	private static final int MSG_SAVE_EDIT_SUCCESS = 1;
	/**
	 * 保存修改的资料失败
	 */
	private static final int MSG_SAVE_EDIT_FAILED = 2;

	/**
	 * 打开系统相机
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 110;
	/**
	 * 选取图片
	 */
	private static final int REQUEST_CODE_SELECT_PHOTO = 112;
	/**
	 * 裁剪图片
	 */
	private static final int REQUEST_CODE_CUT_PHOTO = 111;
	/**
	 * 打开个人资料编辑页面
	 */
	private static final int REQUEST_CODE_PERSONAL_EDITTOR = 113;

	/**
	 * 当前上传的图片分为:头像图片上传
	 */
	private static final int FLAG_UPLOAD_HEAD_IMG = 0x00;
	/**
	 * 当前上传的图片分为:头像背景图片上传
	 */
	private static final int FLAG_UPLOAD_WALLPAPER_IMG = 0x01;

	/**
	 * 头像保存路径
	 */
	private static final String HEAD_IMG_SAVE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "com.obsavo.android"
			+ File.separator
			+ "head.jpg";
	/**
	 * 背景墙图片保存路径
	 */
	private static final String WALLPAPER_IMG_SAVE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "com.obsavo.android"
			+ File.separator
			+ "wallpaper.jpg";
	/**
	 * 当前使用的上载图片是哪种
	 */
	private int mCurrentUploadFlag;

	/**
	 * Set only after a crop result file exists; tells the save request to attach the avatar file
	 * and tells the success handler to drop the cached avatar bitmap.
	 */
	private boolean mUploadHeadImg = false;
	/**
	 * Same role as mUploadHeadImg, for the wallpaper file.
	 */
	private boolean mUploadWallpaperImg = false;
	/**
	 * 城市
	 */
	private String mCity;
	/**
	 * 省
	 */
	private String mProvince;

	/**
	 * 用户信息,当前Activity主要使用的数据
	 */
	private UserInfo mUserInfo;
	/**
	 * 这是当前Activity打开时的数据原始值，为避免对原始值做修改，这里设置为成员变量，
	 * 以备与后续修改的数据进行比对判断改变以决定是否需要向服务器提交
	 */
	private UserInfo mOrgUserInfo;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * the loader thread and the HTTP callbacks post here instead of touching views directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The loading dialog opened in initializedData is dismissed here, after the database
			// read finishes.
			case MSG_GET_USER_INFO_CACHE_SUCCESS:
				dismissLoadingDialog();
				refreshDataView();
				if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.uid)) {
					// 初始化头像图
					initHeadImg();
					// 初始化壁纸图
					initWallPaperImg();
				}
				break;

			case MSG_SAVE_EDIT_SUCCESS:
				dismissLoadingDialog();
				// Sex may be changed only once: after a saved change sex_count becomes 1, which
				// keeps it out of later requests and disables the selector, matching initSex.
				if (mUserInfo.sex != mOrgUserInfo.sex) {
					mUserInfo.sex_count = 1;
					mSexTxt.setTextColor(getResources().getColor(
							R.color.unclick));
					mSexTxt.setClickable(false);
				}
				// 保存到db
				LoginUserService service = new LoginUserService(mContext);
				// The database copy is updated only after the server accepts the change.
				service.addUserInfo(mUserInfo);
				showToast(mContext
						.getString(R.string.personal_data_save_success));
				// 清除图片缓存
				if (mUploadHeadImg && new File(HEAD_IMG_SAVE_PATH).exists()) {
					// The bitmap cached under the avatar URL is removed so the next load fetches
					// the newly uploaded picture instead of the old one.
					String headUrl = "http://static.ktvapp.example/userface/avatar_"
							+ mUserInfo.uid + ".jpg!small";
					mImageCacheLoadAdapter.deleteBitmapCache(headUrl);
				}

				if (mUploadWallpaperImg
						&& new File(WALLPAPER_IMG_SAVE_PATH).exists()) {
					String wallpaperUrl = "http://static.ktvapp.example/userface/background_"
							+ mUserInfo.uid + ".jpg";
					mImageCacheLoadAdapter.deleteBitmapCache(wallpaperUrl);
				}
				// mIsFinish is set only by the save dialog's confirm button, so a save started
				// from the title button keeps the screen open.
				if(mIsFinish){
					finish();
				}else{
					mUserInfo.is_edit = false;
					// The baseline is reloaded from the db as a separate object, so later edits
					// to mUserInfo are compared against the saved values.
					mOrgUserInfo = service.getUserInfo();
				}
				break;

			case MSG_SAVE_EDIT_FAILED:
				dismissLoadingDialog();
				// mErrMsg is filled by parse from the response's "error" field; the handler reads
				// the field, not msg.obj.
				if(!TextUtils.isEmpty(mErrMsg)){
					showToast(mErrMsg);
				}else{
					showToast(mContext.getString(R.string.prompt_personal_data_save_failed));
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Shared by initWallPaperImg and the success handler, so the same adapter that loaded the
	 * wallpaper also clears its cache entry.
	 */
	private DefaultAdapter mImageCacheLoadAdapter;
	private ImageView mWallPaperImg;
	/**
	 * 图片来源选择子菜单
	 */
	KtvOrderItemSelectPopupWindow.FillTypeSelectedListener mPhotoSourceSelectListener = new KtvOrderItemSelectPopupWindow.FillTypeSelectedListener() {

		@Override
		public void seclect(int position, String type) {
			// Position 0 is the camera entry and 1 the album entry, in the order
			// showPhotoSourceSelectMenu adds them; the camera needs mounted external storage
			// because the photo is written there.
			if (position == 0) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					doTakePhoto();
				} else {
					showToast(getString(R.string.exception_is_have_not_sdcard));
				}
			} else if (position == 1) {
				Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				innerIntent.setType("image/*");
				Intent wrapperIntent = Intent.createChooser(innerIntent, null);
				startActivityForResult(wrapperIntent, REQUEST_CODE_SELECT_PHOTO);
			}
		}

	};

	/**
	 * 性别选择子菜单
	 */
	KtvOrderItemSelectPopupWindow.FillTypeSelectedListener mSexSelectListener = new KtvOrderItemSelectPopupWindow.FillTypeSelectedListener() {

		@Override
		public void seclect(int position, String type) {
			// Positions follow showSexSelectMenu: 0 is male and stored as sex 1, 1 is female and
			// stored as sex 0, the same encoding initSex reads.
			if (position == 0) {
				mUserInfo.sex = 1;
				mSexTxt.setText(mContext.getString(R.string.sex_male));
			} else if (position == 1) {
				mUserInfo.sex = 0;
				mSexTxt.setText(mContext.getString(R.string.sex_female));
			}
		}

	};
	private ReboundScrollView mScrollView;
	private EditText mNameEdit;
	private EditText mSignatureEdit;
	private EditText mPersonalIntroduceEdit;
	private CircleAvatarImageView mHeadImg;
	private TextView mAgeAndConstellationTxt;
	private TextView mSexTxt;
	private TextView mHometownTxt;
	private TextView mHobbyTxt;
	private EditText mFavSingerEdit;
	/**
	 * 歌曲回忆
	 */
	private EditText mFamousSongEdit;
	private RelativeLayout mLoginRel;
	private RelativeLayout mNameEditRel;
	private RelativeLayout mAgeEditRel;
	private RelativeLayout mConstellationEditRel;
	private RelativeLayout mSignatureEditRel;
	private RelativeLayout mHobbyEditRel;
	/**
	 * 喜欢的KTV编辑
	 */
	private RelativeLayout mFavKtvEditRel;
	/**
	 * 常去地方
	 */
	private RelativeLayout mOftenHauntRel;
	/**
	 * 喜欢歌星
	 */
	private RelativeLayout mFavSingerRel;
	/**
	 * 歌曲回忆
	 */
	private RelativeLayout mFamousSingRel;
	/**
	 * 个人介绍
	 */
	private RelativeLayout mPersonIntroduceRel;
	/**
	 * Created lazily in getUserInfoCache, which runs on the loader thread.
	 */
	private LoginUserService mService;
	/**
	 * When true, a successful save closes the activity instead of resetting the baseline.
	 */
	private boolean mIsFinish;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_personal_data_edit;
	}

	@Override
	protected void setupView() {
		// 设置标题栏
		ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAllEditModify();
				// Text fields are copied into mUserInfo first so typed but unsaved text counts as
				// a change; with no user loaded or nothing changed the screen closes without
				// asking.
				if(mUserInfo == null || mOrgUserInfo.isEqual(mUserInfo)){
					finish();
				}else{
					showSaveEditDialog();
				}
			}
		});

		TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		titleTxt.setText(getString(R.string.title_personal_setting));

		TextView titleSaveTxt = (TextView) findViewById(R.id.ktv_title_save_txt);
		titleSaveTxt.setVisibility(View.VISIBLE);
		titleSaveTxt.setOnClickListener(this);

		mWallPaperImg = (ImageView) findViewById(R.id.wallpaper_img);
		mScrollView = (ReboundScrollView) findViewById(R.id.rebound_scrollview);
		mNameEdit = (EditText) findViewById(R.id.nickname_edit);
		mSignatureEdit = (EditText) findViewById(R.id.signature_edit);
		mFavSingerEdit = (EditText) findViewById(R.id.like_singer_edit);
		mFamousSongEdit = (EditText) findViewById(R.id.famous_song_edit);
		mPersonalIntroduceEdit = (EditText) findViewById(R.id.personal_introduce_edit);
		mAgeAndConstellationTxt = (TextView) findViewById(R.id.age_and_constellation_txt);
		mSexTxt = (TextView) findViewById(R.id.sex_txt);
		mHobbyTxt = (TextView) findViewById(R.id.hobby_txt);
		mHometownTxt = (TextView) findViewById(R.id.hometown_txt);
		mLoginRel = (RelativeLayout) findViewById(R.id.login_rel);
		mHeadImg = (CircleAvatarImageView) findViewById(R.id.head_img);
	}

	@Override
	protected void initializedData() {
		// 设置壁纸图片是scrollview的首地址
		mScrollView.setImageView(mWallPaperImg);
		mAgeAndConstellationTxt.setOnClickListener(this);
		mHobbyTxt.setOnClickListener(this);
		mLoginRel.setOnClickListener(this);
		mHeadImg.setOnClickListener(this);
		mHometownTxt.setOnClickListener(this);

		// The database read runs off the main thread; its result comes back as
		// MSG_GET_USER_INFO_CACHE_SUCCESS.
		Thread thread = new Thread() {
			public void run() {
				getUserInfoCache();
				super.run();
			};
		};
		// The dialog is shown before the thread starts, so it is up before the handler can dismiss
		// it.
		showLoadingDialog(null);
		thread.start();
	}

	/**
	 * 刷新数据
	 */
	private void refreshDataView() {
		// Fields left empty keep the layout's text; only hobby and hometown get the explicit
		// placeholder.
		if (mUserInfo != null) {
			String emptyDefault = mContext.getString(R.string.edit_default);
			if (!TextUtils.isEmpty(mUserInfo.nickname)) {
				mNameEdit.setText(mUserInfo.nickname);
			}
			// Sex and age share the birthday check, so with no birthday the sex text gets no click
			// listener and cannot be changed.
			if (!TextUtils.isEmpty(mUserInfo.birthday)) {
				// 初始化性别和年龄及星座
				initSex();
				initAgeAndConstellation();
			}
			if (!TextUtils.isEmpty(mUserInfo.signature)) {
				mSignatureEdit.setText(mUserInfo.signature);
			}

			if (!TextUtils.isEmpty(mUserInfo.friend_choose)) {
				mHobbyTxt.setText(getHobby());
			} else {
				mHobbyTxt.setText(emptyDefault);
			}
			if (!TextUtils.isEmpty(mUserInfo.fav_singer)) {
				mFavSingerEdit.setText(mUserInfo.fav_singer);
			}

			initHometownTxt();

			if (!TextUtils.isEmpty(mUserInfo.fav_sing)) {
				mFamousSongEdit.setText(mUserInfo.fav_sing);
			}
			if (!TextUtils.isEmpty(mUserInfo.person_introduce)) {
				mPersonalIntroduceEdit.setText(mUserInfo.person_introduce);
			}

		}
	}

	/**
	 * Uses its own adapter with the default head drawable, separate from the one that clears
	 * avatar cache entries after a save.
	 */
	private void initHeadImg() {
		DefaultAdapter adapter = new DefaultAdapter();
		adapter.setmDefaultImgId(R.drawable.me_default_head);
		if (!TextUtils.isEmpty(mUserInfo.uid)) {
			String url = "http://static.ktvapp.example/userface/avatar_"
					+ mUserInfo.uid + ".jpg!small";
			mHeadImg.setTag(url);
			adapter.setImageView(url, mHeadImg);
		}
	}

	private void initHometownTxt() {
		if (!TextUtils.isEmpty(mUserInfo.hometown)
				&& mUserInfo.hometown.contains("-")) {
			// The hometown is stored as "province-city"; for "A-B" mProvince is "A", mCity is "B"
			// and only "B" is shown. The two parts later preselect the hometown popup.
			String[] citis = mUserInfo.hometown.split("-");
			mProvince = citis[0];
			mCity = citis[1];
			mHometownTxt.setText(citis[1]);
		} else {
			mHometownTxt.setTextColor(getResources()
					.getColor(R.color.empty));
			mHometownTxt
					.setText(mContext.getString(R.string.edit_default));
		}
	}

	/**
	 * Reuses or lazily creates the shared adapter and loads the wallpaper from the uid-based URL,
	 * falling back to the me_wallpaper drawable.
	 */
	private void initWallPaperImg() {
		if (mImageCacheLoadAdapter == null) {
			mImageCacheLoadAdapter = new DefaultAdapter();
		}
		mImageCacheLoadAdapter.setmDefaultImgId(R.drawable.me_wallpaper);
		if (!TextUtils.isEmpty(mUserInfo.uid)) {
			String url = "http://static.ktvapp.example/userface/background_"
					+ mUserInfo.uid + ".jpg";
			mWallPaperImg.setTag(url);
			mImageCacheLoadAdapter.setImageView(url, mWallPaperImg);
		}
	}

	/**
	 * Lazily creates the shared adapter before removing the bitmap cached under the given key.
	 */
	private void deleteImageCache(String key) {
		if (mImageCacheLoadAdapter == null) {
			mImageCacheLoadAdapter = new DefaultAdapter();
		}
		mImageCacheLoadAdapter.deleteBitmapCache(key);
	}

	/**
	 * 初始化性别
	 */
	private void initSex() {
		if (mUserInfo.sex == 1) {
			mSexTxt.setText(mContext.getString(R.string.sex_male));
		} else {
			mSexTxt.setText(mContext.getString(R.string.sex_female));
		}
		// sex_count 0 means the sex was never changed and the selector stays usable; any other
		// value greys it out.
		if (mUserInfo.sex_count == 0) {
			mSexTxt.setOnClickListener(this);
		} else {
			mSexTxt.setClickable(false);
			mSexTxt.setTextColor(getResources().getColor(R.color.unclick));
		}
	}

	/**
	 * 初始化年龄和星座
	 */
	private void initAgeAndConstellation() {
		// 初始化生日
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Age is whole 365-day blocks between the birthday and now: a gap of 3,650 days of
		// milliseconds gives 10.
		Date beginDate = null;
		try {
			beginDate = format.parse(mUserInfo.birthday);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 计算时间差,换算出岁数
		long age = (System.currentTimeMillis() - beginDate.getTime()) / 1000
				/ 3600 / 24 / 365;

		MyLog.d(getClass(), "age:" + age);

		// 初始化星座
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(mUserInfo.birthday));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.MONTH is zero-based, so a birthday of 20120315 yields 2 here and 3 is passed
		// on.
		int month = calendar.get(Calendar.MONTH);
		// 月份传过去要加1，所以需要先把月份加上
		String constellation = DataFormatUtil.getConstellation(month + 1,
				calendar.get(Calendar.DAY_OF_MONTH));

		MyLog.d(getClass(), "age:" + age + ",constellation:" + constellation);

		mAgeAndConstellationTxt.setText(String.format(
				mContext.getString(R.string.age_and_constellation_format),
				age + "", constellation));
	}

	/**
	 * The two image targets share one flow and differ only in mCurrentUploadFlag, which must stay
	 * the same until the crop result arrives because doCropPhoto and onActivityResult both read
	 * it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_rel:
			mCurrentUploadFlag = FLAG_UPLOAD_WALLPAPER_IMG;
			showPhotoSourceSelectMenu();
			break;

		case R.id.head_img:
			mCurrentUploadFlag = FLAG_UPLOAD_HEAD_IMG;
			showPhotoSourceSelectMenu();
			break;

		case R.id.sex_txt:
			showSexSelectMenu();
			break;

		case R.id.age_and_constellation_txt:
			showSetBirthdayTimePopupWindow();
			break;

		case R.id.hometown_txt:
			showSelectHometownPopupWindow();
			break;

		case R.id.hobby_txt:
			// 跳转到个人编辑页面
			skipToPersonalEditorActivity(3);
			break;

		// A request is sent only when the edited object differs from the baseline; otherwise the
		// success toast is shown without any network call.
		case R.id.ktv_title_save_txt:
			saveAllEditModify();
			if (!mOrgUserInfo.isEqual(mUserInfo)) {
				sendSavePersonalDataEditHttpRequest();
			} else {
				showToast(mContext
						.getString(R.string.personal_data_save_success));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_TAKE_PHOTO:
			try {
				// resultCode is not checked here; the camera result counts only if the capture
				// file exists, which works because doTakePhoto deletes any old file before
				// starting the camera.
				File photoFile = new File(Constant.OBSAVO_ROOT_CACHE_DIR,
						"head_source.jpg");
				if (photoFile.exists()) {
					doCropPhoto(Uri.fromFile(photoFile));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case REQUEST_CODE_SELECT_PHOTO:
			// The picked image's content URI goes straight to the crop step, which writes to the
			// target file of the current upload flag.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				doCropPhoto(uri);
			}
			break;

		case REQUEST_CODE_CUT_PHOTO:
			if (resultCode == RESULT_OK) {
				// doCropPhoto deletes the target file before cropping, so its existence here means
				// the crop produced a new image; is_edit marks mUserInfo as changed for the image.
				if (mCurrentUploadFlag == FLAG_UPLOAD_HEAD_IMG) {
					File tempFile = new File(HEAD_IMG_SAVE_PATH);
					if (tempFile.exists()) {
						mHeadImg.setImageDrawable(Drawable
								.createFromPath(tempFile.getAbsolutePath()));
						mUploadHeadImg = true;
						mUserInfo.is_edit = true;
					}
				} else {
					File tempFile = new File(WALLPAPER_IMG_SAVE_PATH);
					if (tempFile.exists()) {
						mWallPaperImg.setImageDrawable(Drawable
								.createFromPath(tempFile.getAbsolutePath()));
						mUploadWallpaperImg = true;
						mUserInfo.is_edit = true;
					}
				}
			}
			break;

		case REQUEST_CODE_PERSONAL_EDITTOR:
			// 从个人编辑界面返回之后,需要刷新数据
			if (data != null) {
				// Replaces mUserInfo with the object the editor returns; mOrgUserInfo is
				// untouched, so the returned values are still compared against the original
				// record.
				mUserInfo = (UserInfo) data.getBundleExtra("bundle")
						.getSerializable("user_info");
				refreshDataView();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 跳转到个人资料编辑界面
	 * 
	 * @param editFlag
	 */
	private void skipToPersonalEditorActivity(int editFlag) {
		// Typed text is saved into mUserInfo first so it travels with the serialized object and is
		// not lost when the editor's result replaces mUserInfo.
		saveAllEditModify();
		Intent intent = new Intent();
		intent.setClass(mContext, PersonalEditorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user_info", mUserInfo);
		bundle.putInt("edit_flag", editFlag);
		intent.putExtra("bundle", bundle);
		startActivityForResult(intent, REQUEST_CODE_PERSONAL_EDITTOR);
	}

	/**
	 * 获得本地缓存的数据(即登陆用户信息)
	 */
	public void getUserInfoCache() {
		// Runs on the loader thread started in initializedData.
		if (mService == null) {
			mService = new LoginUserService(mContext);
		}
		mOrgUserInfo = mService.getUserInfo();

		// Read a second time instead of assigning one result to both fields; edits go to mUserInfo
		// while mOrgUserInfo is the comparison baseline.
		mUserInfo = mService.getUserInfo();

		sendMessage(MSG_GET_USER_INFO_CACHE_SUCCESS, null);

	}

	/**
	 * 保存编辑过的所有信息到实体对象
	 */
	private void saveAllEditModify() {
		// Only non-empty input overwrites a field, so clearing an edit box leaves the previous
		// value in mUserInfo.
		if (!TextUtils.isEmpty(mNameEdit.getEditableText().toString())) {
			mUserInfo.nickname = mNameEdit.getEditableText().toString();
		}
		if (!TextUtils.isEmpty(mSignatureEdit.getEditableText().toString())) {
			mUserInfo.signature = mSignatureEdit.getEditableText().toString();
		}
		if (!TextUtils.isEmpty(mFamousSongEdit.getEditableText().toString())) {
			mUserInfo.fav_sing = mFamousSongEdit.getEditableText().toString();
		}

		if (!TextUtils.isEmpty(mFavSingerEdit.getEditableText().toString())) {
			mUserInfo.fav_singer = mFavSingerEdit.getEditableText().toString();
		}

		if (!TextUtils.isEmpty(mPersonalIntroduceEdit.getEditableText()
				.toString())) {
			mUserInfo.person_introduce = mPersonalIntroduceEdit
					.getEditableText().toString();
		}
	}

	/**
	 * 请求保存用户个人资料编辑信息
	 */
	private void sendSavePersonalDataEditHttpRequest() {
		// Without network nothing happens here: no dialog, no request and no message.
		if (Utils.IsNetworkAvailable(mContext)) {
			// Cleared so an error from an earlier attempt is not shown for this one.
			mErrMsg = null;
			MyLog.d(getClass(), "userInfo.friend_choose:" + mUserInfo.friend_choose);
			showLoadingDialog(mContext.getString(R.string.loading_is_saving));
			HashMap<String, String> paramter = new HashMap<String, String>();
			// Only changed fields are sent; some server keys differ from the local names:
			// signature goes as mood, fav_singer as artist1 and person_introduce as bio.
			if (!mUserInfo.nickname.equals(mOrgUserInfo.nickname)) {
				paramter.put("user[nickname]", mUserInfo.nickname);
			}
			if (!mUserInfo.birthday.equals(mOrgUserInfo.birthday)) {
				paramter.put("user[birthday]", mUserInfo.birthday);
			}
			if (!mUserInfo.signature.equals(mOrgUserInfo.signature)) {
				paramter.put("user[mood]", mUserInfo.signature);
			}
			if (!mUserInfo.friend_choose.equals(mOrgUserInfo.friend_choose)) {
				paramter.put("user[friend_choose]", mUserInfo.friend_choose);
			}
			if (!mUserInfo.fav_singer.equals(mOrgUserInfo.fav_singer)) {
				paramter.put("user[artist1]", mUserInfo.fav_singer);
			}
			if (!mUserInfo.fav_sing.equals(mOrgUserInfo.fav_sing)) {
				paramter.put("user[fav_sing]", mUserInfo.fav_sing);
			}
			if (!mUserInfo.hometown.equals(mOrgUserInfo.hometown)) {
				paramter.put("user[hometown]", mUserInfo.hometown);
			}
			if (!mUserInfo.person_introduce.equals(mOrgUserInfo.person_introduce)) {
				paramter.put("user[bio]", mUserInfo.person_introduce);
			}
			// Sex is sent only while sex_count is still 0, in line with the change-once rule.
			if (mUserInfo.sex_count == 0 && mUserInfo.sex != mOrgUserInfo.sex) {
				paramter.put("user[sex]", mUserInfo.sex + "");
			}
			// The target uid comes from stored preferences rather than from mUserInfo.
			String uid = PreferencesUtils.getUserData(mContext,
					"key_uid");
			
			AsyncHttpPost httpPost = null;
			try {
				httpPost = new AsyncHttpPost(
						"https://testapi.ktvapp.example/users/" + uid + "/newedit",
						paramter, this, this);
				// Images are attached only when the crop produced a file in this session and it is
				// still on disk.
				if (mUploadHeadImg && new File(HEAD_IMG_SAVE_PATH).exists()) {
					httpPost.addFileParameter("user[avatar]", new File(
							HEAD_IMG_SAVE_PATH));
				}
				if (mUploadWallpaperImg
						&& new File(WALLPAPER_IMG_SAVE_PATH).exists()) {
					httpPost.addFileParameter("user[backgd]", new File(
							WALLPAPER_IMG_SAVE_PATH));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The response text goes to parse first, and its result decides between onSuccess and
			// onFail.
			executeAuthorAsyncHttpPost(httpPost);
		}
	}

	/**
	 * With a null payload an empty message carries only the what code.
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

	private void showToast(String message) {
		Toast.makeText(PersonalDataEditActivity.this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSuccess(Object object) {
		// parse returns null when the response has a non-empty "error" field, so a reply that
		// reports an error ends in the failure branch.
		if (object != null) {
			sendMessage(MSG_SAVE_EDIT_SUCCESS, null);
		} else {
			sendMessage(MSG_SAVE_EDIT_FAILED, mErrMsg);
		}
	}

	@Override
	public void onFail(int id) {
		// The failure toast uses mErrMsg if parse set it, else the generic save-failed text.
		sendMessage(MSG_SAVE_EDIT_FAILED, null);
	}

	@Override
	public Object parse(String str) {
		MyLog.d(getClass(), "str:" + str);
		// An empty body is returned as is; valid JSON with a non-empty "error" value becomes null
		// and leaves the message in mErrMsg.
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				mErrMsg = JsonParser.jsonToString(jsonObject, "error");
				if(!TextUtils.isEmpty(mErrMsg)){
					str = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return str;
	}

	/**
	 * 获得爱好的字符串形式
	 * 
	 * @return
	 */
	private String getHobby() {
		String[] hobbyArrays = mContext.getResources().getStringArray(
				R.array.hobby_array);
		List<String> hobbyList = null;
		// friend_choose holds 1-based hobby numbers separated by commas: "1,3" becomes
		// hobbyArrays[0] and hobbyArrays[2] joined by a comma, and "2" alone becomes
		// hobbyArrays[1].
		if (mUserInfo.friend_choose.contains(",")) {
			String[] hobbyIdArray = mUserInfo.friend_choose.split(",");
			List<String> asList = Arrays.asList(hobbyIdArray);
			hobbyList = new ArrayList<String>(asList);
		} else {
			hobbyList = new ArrayList<String>();
			hobbyList.add(mUserInfo.friend_choose);
		}
		StringBuffer hobbyBuffer = new StringBuffer();
		for (int i = 0; i < hobbyList.size(); i++) {
			if (i != 0) {
				hobbyBuffer.append(",");
			}
			// hobbyList中保存的是爱好编号，需要减一才能得到数组中的索引
			hobbyBuffer
					.append(hobbyArrays[Integer.valueOf(hobbyList.get(i)) - 1]);
		}
		MyLog.d(getClass(), "hobbyBuffer.toString():" + hobbyBuffer.toString());
		return hobbyBuffer.toString();
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void doCropPhoto(Uri uri) {
		// Starts the system crop activity with a square 1:1 aspect; the output is 200 by 200 for
		// the avatar and 300 by 300 for the wallpaper, chosen by mCurrentUploadFlag.
		if (uri != null) {
			// 启动到系统自带的裁剪程序
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");

			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			// outputX outputY 是裁剪图片宽高
			if (mCurrentUploadFlag == FLAG_UPLOAD_HEAD_IMG) {
				// 头像大小
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
			} else {
				// 背景图大小
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
			}

			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true);

			File tempFile = null;
			if (mCurrentUploadFlag == FLAG_UPLOAD_HEAD_IMG) {
				tempFile = new File(HEAD_IMG_SAVE_PATH);
			} else {
				tempFile = new File(WALLPAPER_IMG_SAVE_PATH);
			}
			// Deleting the old target first makes the file's existence in the crop result a sign
			// of fresh output.
			if (tempFile.exists()) {
				tempFile.delete();
			}

			// Makes the cache directory with mkdir, one level only; the crop output itself goes to
			// the fixed head or wallpaper path.
			File temp = new File(Constant.OBSAVO_ROOT_CACHE_DIR);
			if (!temp.exists()) {
				temp.mkdir();
			}

			// The crop activity writes the JPEG to this file URI, which onActivityResult then
			// reads back by path.
			intent.putExtra("output", Uri.fromFile(tempFile));

			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
		}
	}

	/**
	 * 打开 图片来源 选择。
	 */
	private void showPhotoSourceSelectMenu() {

		ArrayList<String> photoSourceList = new ArrayList<String>();
		photoSourceList.add(getString(R.string.photo_source_camera));
		photoSourceList.add(getString(R.string.photo_source_album));
		KtvOrderItemSelectPopupWindow photoSelectPopupWindow = new KtvOrderItemSelectPopupWindow(
				mContext, null, photoSourceList, mPhotoSourceSelectListener);
		photoSelectPopupWindow.showAtLocation(
				(View) PersonalDataEditActivity.this.findViewById(R.id.root_view),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 调用照相功能，拍照留存。 再由拍照生成的文件做选择图片操作。
	 * 
	 */
	protected void doTakePhoto() {
		// Deleting any old capture first means the exists check in the camera result sees only a
		// new photo; if no camera activity can handle the intent, the exception is caught and
		// nothing is started.
		try {// 保存到本地
				// 判断目录是否建立
			File parentDir = new File(Constant.OBSAVO_ROOT_CACHE_DIR);
			if (!parentDir.exists()) {
				parentDir.mkdir();
			}
			// 保存路径截图
			File photoFile = new File(Constant.OBSAVO_ROOT_CACHE_DIR,
					"head_source.jpg");
			// 删除已存在的旧文件
			if (photoFile.exists()) {
				photoFile.delete();
			}

			/**
			 * 拿到手机系统 自带的相机 程序 。
			 */
			Intent intent = getTakePickIntent(photoFile);
			/**
			 * 打开相机。
			 */
			startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);

		} catch (ActivityNotFoundException e) {

		}

	}

	/**
	 * 调用照相功能，拍照保存到本地。
	 */
	public static Intent getTakePickIntent(File f) {
		// 启动系统自带相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// 把 图片保存的URL放在 Intent中
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		// EXTRA_OUTPUT makes the camera write the full picture to the given file instead of
		// returning a thumbnail.
		return intent;
	}

	/**
	 * 显示保存编辑的对话框
	 */
	private void showSaveEditDialog() {
		// Cancel discards the edits and closes; confirm saves with mIsFinish set, so the screen
		// closes only after the success message, while a failure leaves it open with a toast.
		new AlertDialog.Builder(this)
				.setMessage(
						mContext.getString(R.string.dialog_save_edit_prompt))
				.setNegativeButton(mContext.getString(R.string.alt_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setPositiveButton(mContext.getString(R.string.alt_define),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								mIsFinish = true;
								sendSavePersonalDataEditHttpRequest();
							}
						}).show();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Mirrors the title back button on key release; returning true consumes the key so the
		// default back handling never runs here.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			saveAllEditModify();
			if(mUserInfo == null || mOrgUserInfo.isEqual(mUserInfo)){
				finish();
			}else{
				showSaveEditDialog();
			}
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 性别选择子菜单
	 */
	private void showSexSelectMenu() {

		ArrayList<String> sexSourceList = new ArrayList<String>();
		sexSourceList.add(getString(R.string.sex_male));
		sexSourceList.add(getString(R.string.sex_female));
		KtvOrderItemSelectPopupWindow photoSelectPopupWindow = new KtvOrderItemSelectPopupWindow(
				mContext, null, sexSourceList, mSexSelectListener);
		photoSelectPopupWindow.showAtLocation(
				(View) PersonalDataEditActivity.this.findViewById(R.id.root_view),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 设置生日时间选择界面
	 */
	private void showSetBirthdayTimePopupWindow(){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		try {
			// If the birthday fails to parse, the calendar keeps the current date as the popup's
			// start.
			calendar.setTime(format.parse(mUserInfo.birthday));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		SetBirthdayTimePopupWindow popupWindow = new SetBirthdayTimePopupWindow(this,timeListener);
		// The popup takes a 1-based month, so the zero-based Calendar.MONTH is raised by one.
		popupWindow.setInitTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
		popupWindow.setBackgroundDrawable(new ColorDrawable(R.color.white));
		popupWindow.showAtLocation((View) PersonalDataEditActivity.this.findViewById(R.id.root_view),  Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Stores the chosen date in mUserInfo and refreshes the age and constellation text at once;
	 * the value is sent only when saved.
	 */
	SetBirthdayTimePopupWindow.SetBirthdayTimeCompleteListener timeListener = new SetBirthdayTimePopupWindow.SetBirthdayTimeCompleteListener() {
		
		@Override
		public void birthdayTime(String time) {
			MyLog.d(this.getClass(), "SetBirthdayTimeCompleteListener time:"+time);
			//格式要求20121212
			mUserInfo.birthday = time;
			initAgeAndConstellation();
		}
	};
	
	/**
	 * 设置家乡选择界面
	 */
	private void showSelectHometownPopupWindow(){
			
		SelectHometownPopupWindow popupWindow = new SelectHometownPopupWindow(this,hometownListener);
		// mProvince and mCity stay null until a hometown in "province-city" form has been shown.
		popupWindow.initCityPosition(mProvince,mCity);
		popupWindow.setBackgroundDrawable(new ColorDrawable(R.color.white));
		popupWindow.showAtLocation((View) PersonalDataEditActivity.this.findViewById(R.id.root_view),  Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Joins the choice with "-" so initHometownTxt can split it back and show the city.
	 */
	SelectHometownPopupWindow.HometownSelectListener hometownListener = new SelectHometownPopupWindow.HometownSelectListener() {
		
		@Override
		public void hometownResult(String province, String city) {
			MyLog.d(this.getClass(), "province:"+province+",city:"+city);
			mUserInfo.hometown = province+"-"+city;
			initHometownTxt();
		}
	};
	
}
