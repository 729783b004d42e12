/*
 * Runs the pre-game screen, where a player picks a name and a square avatar, sends a "ready"
 * request over the shared socket service, and moves to the start screen when the server says so.
 * onCreateView fills in the name and avatar, either from the hosting activity (when already ready)
 * or from the "str_avatar" argument, then shows one of two view states. Tapping ready saves the
 * name, sends function "2" and starts an 8-second timeout. Server replies reach reponseObject,
 * which cancels the timeout and posts results to mHandler, and mHandler changes the views or
 * replaces the fragment. Picking a photo goes from camera or gallery into a crop activity, and the
 * cropped file becomes the avatar to upload.
 */
package com.obsavo.android.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavo.android.R;
import com.obsavo.android.activity.GameWesternOdysseyFragmentActivity;
import com.obsavo.android.common.custom.view.KtvOrderItemSelectPopupWindow;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.util.Constant;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.service.SocketInternetServiceHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 西游记游戏准备界面UI
 * 
 */
public class GameWesternOdysseyPrepareFragment extends BaseFragment implements
		View.OnClickListener, GameWesternOdysseyFragmentActivity.IResponseListener {

	private Context mContext;
	private TextView mNameTxt;
	private EditText mNameEdit;
	private RelativeLayout mPrepareRel;
	private LinearLayout mReadyLin;
	private ImageButton mReadyBtn;
	private ImageView mPlayerAvatarImg;
	/**
	 * Set only after the crop activity returns OK and its output file exists. It decides whether
	 * the ready request carries an avatar and whether the activity's stored avatar is replaced.
	 */
	private boolean mIsUploadAvatar = false;
	/**
	 * Comes from the "is_ready" argument and only chooses which view state onCreateView shows.
	 */
	private boolean mIsReady = false;

	/**
	 * The three request codes chain the photo flow in onActivityResult: take-photo and
	 * select-photo both lead to a crop, and only the crop result changes the avatar.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 110;
	private static final int REQUEST_CODE_CUT_PHOTO = 111;
	private static final int REQUEST_CODE_SELECT_PHOTO = 112;
	/**
	 * Output file for the 140x140 crop. doCropPhoto deletes it before each crop, so its presence
	 * after REQUEST_CODE_CUT_PHOTO reflects the latest crop. getBase64Avatar reads it for upload.
	 */
	private final static String HEAD_IMG_SAVE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "com.obsavo.android" + File.separator + "player_head.jpg";

	@Override
	public void onAttach(Activity activity) {
		MyLog.d(GameWesternOdysseyPrepareFragment.class, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.d(GameWesternOdysseyPrepareFragment.class, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_game_western_odyssey_prepare, container,
				false);
		mContext = this.getActivity();
		mNameTxt = (TextView) view.findViewById(R.id.player_name_txt);

		mNameEdit = (EditText) view.findViewById(R.id.player_name_edittxt);

		mReadyBtn = (ImageButton) view.findViewById(R.id.ready_btn);

		mPrepareRel = (RelativeLayout) view.findViewById(R.id.prepare_rel);

		mReadyLin = (LinearLayout) view.findViewById(R.id.ready_lin);

		mPlayerAvatarImg = (ImageView) view
				.findViewById(R.id.player_avatar_img);

		mReadyBtn.setOnClickListener(this);

		mPlayerAvatarImg.setOnClickListener(this);

		MyLog.d(GameWesternOdysseyPrepareFragment.class, "onCreateView");
		// getArguments() must return a bundle here. A missing "is_ready" key reads as false and
		// leads to the prepare state.
		mIsReady =  this.getArguments().getBoolean("is_ready");
		
		// Pre-fills the last saved name. In the ready branch it is overwritten by the activity's
		// stored name.
		if (!TextUtils.isEmpty(PreferencesUtils.getGameTipOffPlayerName(mContext))) {
			mNameEdit.setText(PreferencesUtils.getGameTipOffPlayerName(mContext));
		}
		MyLog.d(this.getClass(),"mIsReady:"+mIsReady);
		MyLog.d(this.getClass(),"((GameWesternOdysseyFragmentActivity) getActivity()).mPlayerAvatar:"+((GameWesternOdysseyFragmentActivity) getActivity()).mPlayerAvatar);
		MyLog.d(this.getClass(),"((GameWesternOdysseyFragmentActivity) getActivity()).mPlayerName:"+((GameWesternOdysseyFragmentActivity) getActivity()).mPlayerName);
		if(mIsReady){
			// Ready branch: avatar and name come from the activity's fields. The name must be set
			// before showReadyView, because showReadyView copies the edit text into the read-only
			// label.
			byte[] byteAvatar = Base64.decode(((GameWesternOdysseyFragmentActivity) getActivity()).mPlayerAvatar,
					Base64.DEFAULT);
			Bitmap bitmapAvatar = BitmapFactory.decodeByteArray(byteAvatar, 0,
					byteAvatar.length);
			MyLog.d(this.getClass(),"bitmapAvatar:"+bitmapAvatar);
			mPlayerAvatarImg.setImageBitmap(bitmapAvatar);
			mNameEdit.setText(((GameWesternOdysseyFragmentActivity) getActivity()).mPlayerName);
			showReadyView();
		}else{
			// Not ready: the avatar comes from the argument and is also stored on the activity, so
			// a later rebuild in the ready state can decode it from there.
			String str_avatar = this.getArguments().getString("str_avatar");
			byte[] byteAvatar = Base64.decode(str_avatar,
					Base64.DEFAULT);
			Bitmap bitmapAvatar = BitmapFactory.decodeByteArray(byteAvatar, 0,
					byteAvatar.length);
			((GameWesternOdysseyFragmentActivity) getActivity()).setPlayerAvatar(str_avatar);
			MyLog.d(this.getClass(),"bitmapAvatar:"+bitmapAvatar);
			mPlayerAvatarImg.setImageBitmap(bitmapAvatar);
			showPrepareView();
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Registering this fragment as the activity's response listener is what routes server
		// messages into reponseObject.
		MyLog.d(GameWesternOdysseyPrepareFragment.class, "onActivityCreated");
		((GameWesternOdysseyFragmentActivity) getActivity())
				.setResponseListener(this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		MyLog.d(GameWesternOdysseyPrepareFragment.class, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.d(GameWesternOdysseyPrepareFragment.class, "onResume");
		super.onResume();
		// Analytics page tracking; the start here is matched by onPageEnd with the same page name
		// in onPause.
		MobclickAgent.onPageStart("WirelessSongNewFragment");
	}

	@Override
	public void onPause() {
		MyLog.d(GameWesternOdysseyPrepareFragment.class, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("WirelessSongNewFragment");
	}

	@Override
	public void onStop() {
		MyLog.d(GameWesternOdysseyPrepareFragment.class, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		MyLog.d(GameWesternOdysseyPrepareFragment.class, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		MyLog.d(GameWesternOdysseyPrepareFragment.class, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		MyLog.d(GameWesternOdysseyPrepareFragment.class, "onDetach");
		super.onDetach();
	}

	/**
	 * Prepare state: the name can be edited, the prepare panel is shown and tapping the avatar
	 * opens the photo menu.
	 */
	private void showPrepareView() {
		mNameTxt.setVisibility(View.GONE);
		mNameEdit.setVisibility(View.VISIBLE);
		mPrepareRel.setVisibility(View.VISIBLE);
		mReadyLin.setVisibility(View.GONE);
		mPlayerAvatarImg.setClickable(true);
	}

	/**
	 * Ready state: the typed name is frozen into the label, editing and the prepare panel are
	 * hidden, and the avatar can no longer be tapped.
	 */
	private void showReadyView() {
		mNameTxt.setText(mNameEdit.getEditableText().toString());
		mNameTxt.setVisibility(View.VISIBLE);
		mNameEdit.setVisibility(View.GONE);
		mPrepareRel.setVisibility(View.GONE);
		mReadyLin.setVisibility(View.VISIBLE);
		mPlayerAvatarImg.setClickable(false);
		mPlayerAvatarImg.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.player_avatar_img:
			showPhotoSourceSelectMenu();
			break;
		case R.id.ready_btn:
			// An empty name stops here with a toast, so no request or dialog is started.
			if (checkEditName()) {

				// Writes the preference only when the name differs, ignoring case, from the stored
				// one; the activity always receives the current text.
				if (!PreferencesUtils.getGameTipOffPlayerName(mContext).equalsIgnoreCase(
						mNameEdit.getText().toString())) {
					PreferencesUtils.saveGameTipOffPlayerName(mContext, mNameEdit
							.getText().toString());
				}
				((GameWesternOdysseyFragmentActivity) getActivity())
						.setPlayerName(mNameEdit.getText().toString());

				// The dialog stays open until a reply arrives or the 8-second timeout closes it,
				// through cancelTimer or mHandler.
				showLoadingDialog(null);

				sendReadyWesternOdysseyGameRequest();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a type-4 message with function "2", the name and, when a crop was made, the Base64
	 * avatar. It sends the message only if the socket service exists. The timeout is armed either
	 * way, so with no service the screen reports failure after 8 seconds.
	 */
	private void sendReadyWesternOdysseyGameRequest() {
		RequestMessageInfo messageInfo = new RequestMessageInfo();
		messageInfo.setmType(4);
		// 2：准备
		messageInfo.setFunction("2");
		HashMap<String, Object> contentMap = new HashMap<String, Object>();
		contentMap.put("name", mNameEdit.getText().toString());
		if (mIsUploadAvatar) {
			File localAvatar = new File(HEAD_IMG_SAVE_PATH);
			contentMap.put("avatar", getBase64Avatar(localAvatar));
			((GameWesternOdysseyFragmentActivity) getActivity()).setPlayerAvatar(getBase64Avatar(localAvatar));
		}
		messageInfo.setContentMap(contentMap);
		// The activity's handler is registered with the helper before sending, so the reply to
		// this request reaches the activity and, from there, reponseObject.
		if ((SocketInternetServiceHelper.getInstance(mContext).mSocketService != null)) {
			// 把GameWesternOdysseyFragmentActivity的mStaticHandler注册到SocketHelper的幕后监听里面
			SocketInternetServiceHelper.getInstance(mContext).replaceHelpListener(
					((GameWesternOdysseyFragmentActivity)getActivity()).mStaticHandler);
			SocketInternetServiceHelper.getInstance(mContext).mSocketService
					.sendRequestMessageInfo(messageInfo.getJsonString());
		}
		setKtvBoxResponseTimeOut();
	}
	
	/**
	 * Sent in answer to server function 15. It uses function "3" with no content and arms no
	 * timeout.
	 */
	private void sendStartWesternOdysseyGameRequest() {
		RequestMessageInfo messageInfo = new RequestMessageInfo();
		messageInfo.setmType(4);
		// 3：开始
		messageInfo.setFunction("3");
		if ((SocketInternetServiceHelper.getInstance(mContext).mSocketService != null)) {
			// 把GameWesternOdysseyFragmentActivity的mStaticHandler注册到SocketHelper的幕后监听里面
			SocketInternetServiceHelper.getInstance(mContext).replaceHelpListener(
					((GameWesternOdysseyFragmentActivity)getActivity()).mStaticHandler);
			SocketInternetServiceHelper.getInstance(mContext).mSocketService
					.sendRequestMessageInfo(messageInfo.getJsonString());
		}
	}

	/**
	 * Holds the one pending ready timeout. cancelTimer sets it to null, and each ready request
	 * creates a new one.
	 */
	private Timer mTimer;

	/**
	 * After 8000 ms the task runs on the Timer's own thread. It posts MSG_GAME_READY_FAILED with
	 * no text, which gives the generic failure toast, then cancels itself.
	 */
	private void setKtvBoxResponseTimeOut() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendMessage(MSG_GAME_READY_FAILED, null);
				cancelTimer();
			}
		}, 8000);
	}

	/**
	 * Also closes the loading dialog, so any path that ends the wait closes it. With mTimer
	 * already null it does nothing more.
	 */
	private void cancelTimer() {
		dismissLoadingDialog();
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
			return;
		}
	}

	/**
	 * Only a zero-length name fails. TextUtils.isEmpty does not trim, so a name of spaces passes.
	 */
	private boolean checkEditName() {
		boolean result = true;
		if (TextUtils.isEmpty(mNameEdit.getText().toString())) {
			showToast(mContext
					.getString(R.string.prompt_game_tip_off_name_can_not_empty));
			result = false;
		}
		return result;
	}

	/**
	 * 选择照片源菜单
	 * 
	 */
	private void showPhotoSourceSelectMenu() {
		// Order matters: position 0 is the camera and position 1 the album, as matched in
		// mPhotoSourceSelectListener.
		ArrayList<String> photoSourceList = new ArrayList<String>();
		photoSourceList.add(getString(R.string.photo_source_camera));
		photoSourceList.add(getString(R.string.photo_source_album));
		KtvOrderItemSelectPopupWindow photoSelectPopupWindow = new KtvOrderItemSelectPopupWindow(
				mContext, null, photoSourceList, mPhotoSourceSelectListener);
		photoSelectPopupWindow.showAtLocation((View) getActivity().findViewById(
				R.id.root_view), Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置
	}

	KtvOrderItemSelectPopupWindow.FillTypeSelectedListener mPhotoSourceSelectListener = new KtvOrderItemSelectPopupWindow.FillTypeSelectedListener() {
		@Override
		public void seclect(int position, String itemInfo) {
			if (0 == position) {
				// The camera writes its photo to a file under the cache directory, so it is only
				// offered when external storage is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					doTakePhoto();
				} else {
					showToast(
							getString(R.string.exception_is_have_not_sdcard));
				}
			} else if (1 == position) {
				Intent innerIntent = new Intent("android.intent.action.GET_CONTENT");
				innerIntent.setType("image/*");
				Intent wrapperIntent = Intent
						.createChooser(innerIntent, null);
				
				startActivityForResult(wrapperIntent, REQUEST_CODE_SELECT_PHOTO);
			}
		}
	};

	/**
	 * Deletes any old head_source.jpg before launching, so the file existing afterwards means the
	 * camera wrote a new one. mkdir creates only the last directory level. Without a camera app,
	 * the exception is swallowed and nothing happens.
	 */
	protected void doTakePhoto() {

		try {
			// Launch camera to take photo
			File dir = new File(Constant.OBSAVO_ROOT_CACHE_DIR);
			if(!dir.exists()){
				dir.mkdir();
			}
			File photoFile = new File(Constant.OBSAVO_ROOT_CACHE_DIR, "head_source.jpg");
			if (photoFile.exists()) {
				photoFile.delete();
			}
			Intent intent = getTakePickIntent(photoFile);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
			
		} catch (ActivityNotFoundException e) {
		}
	}

	 /** 
     * 拍照获取图片 
     *  
     * @param f 拍照后保存的文件
     * @return 拍照的Intent
     */  
    public static Intent getTakePickIntent(File f) {  
        // EXTRA_OUTPUT makes the camera write the full image to the given file instead of
        // returning it in the result Intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);  
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));  
        return intent;  
    } 
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_TAKE_PHOTO:
			// resultCode is not checked here. Because the file was deleted before launch, a
			// cancelled capture leaves no file and no crop starts.
			try {
				File photoFile = new File(Constant.OBSAVO_ROOT_CACHE_DIR, "head_source.jpg");//拍照后，默认保存的文件
				if (photoFile.exists()) {
					doCropPhoto(Uri.fromFile(photoFile)); // 裁剪照片
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case REQUEST_CODE_SELECT_PHOTO:
			if (getActivity().RESULT_OK == resultCode) {
				
				// A null Uri is ignored inside doCropPhoto.
				Uri uri = data.getData();
				doCropPhoto(uri); // 裁剪照片
			}
			break;
		case REQUEST_CODE_CUT_PHOTO:
			// On success the cropped file is shown at once, and the flag makes the next ready
			// request upload it.
			if (getActivity().RESULT_OK == resultCode) {
				File tempFile = new File(HEAD_IMG_SAVE_PATH); // 完成后头像默认保存的文件
				if (tempFile.exists()) {
					mPlayerAvatarImg.setImageDrawable(Drawable
							.createFromPath(tempFile.getAbsolutePath()));

					mIsUploadAvatar = true;
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪照片
	 * 
	 * @param uri
	 *            待裁剪的照片
	 */
	private void doCropPhoto(Uri uri) {
		if (uri != null) {
			// Asks the crop activity for a 1:1 JPEG scaled to 140x140, written to
			// HEAD_IMG_SAVE_PATH through EXTRA_OUTPUT.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true"); // 可裁剪
			intent.putExtra("aspectX", 1); // 输出长宽比
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 140); // 输出大小
			intent.putExtra("outputY", 140);
			intent.putExtra("noFaceDetection", true); // 不需要人脸识别
			intent.putExtra("return-data", true); // 返回数据
			
			File tempFile = new File(HEAD_IMG_SAVE_PATH); // 完成后头像默认保存的文件
			// Removing the previous result means a cancelled crop cannot leave an old image that
			// looks like a new one.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			
			File temp = new File(Constant.OBSAVO_ROOT_CACHE_DIR);
			if(!temp.exists()){
				temp.mkdir();
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempFile)); // 裁剪结果保存到指定位置
			intent.putExtra("outputFormat", "JPEG");
			
			startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
		}
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks and encodes it with Base64.DEFAULT,
	 * which wraps lines every 76 characters. It returns null when the file is null or missing.
	 */
	private String getBase64Avatar(File file) {
		String headImgBase64Info = null;
		if ((null == file) || !file.exists()) {

		} else {
			FileInputStream inStream = null;
			try {
				inStream = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len = 0;
			try {
				while (-1 != (len = inStream.read(buff))) {
					outStream.write(buff, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			byte[] byteAvatar = outStream.toByteArray();
			try {
				inStream.close();
				outStream.close();
			} catch (IOException e) {
			}
			headImgBase64Info = Base64.encodeToString(byteAvatar,
					Base64.DEFAULT);
		}

		return headImgBase64Info;
	}
	
	/**
	 * These codes are posted to mHandler by the timeout, by reponseObject and by sendMessage.
	 */
	private static final int MSG_GAME_READY_SUCCESS = 0;
	private static final int MSG_GAME_READY_FAILED = 1;
	private static final int MSG_GAME_START = 2;

	@Override
	public void reponseObject(Object obj) {
		// obj is expected to be a JSON String. An empty or non-numeric function is ignored and
		// leaves the timeout running.
		String message = (String) obj;
		MyLog.d(this.getClass(), "message");

		String function = null;
		try {
			function = JsonParser.toParserGameOpearateFunction(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

		MyLog.d(this.getClass(), "function:" + function);
		if (!TextUtils.isEmpty(function) && Utils.isNumeric(function)) {
			// Any numeric function cancels the timeout, including ones the switch does not handle.
			cancelTimer();
			int pFunction = Integer.valueOf(function);
			switch (pFunction) {
			// 12 answers the ready request: start 1 means the game has already begun (failure,
			// with its own text), and start 0 means ready succeeded. Any other value posts nothing
			// and leaves the current view.
			case 12:
				dismissLoadingDialog();
				try {
					int start = JsonParser.toParserGameContentStart(message);
					MyLog.d(this.getClass(), "function 12 ready game start:"
							+ start);
					if (1 == start) {
						sendMessage(MSG_GAME_READY_FAILED,
								mContext.getString(R.string.prompt_game_is_start));
					} else if (0 == start) {
						sendMessage(MSG_GAME_READY_SUCCESS, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 15 means the server is starting the game: this side confirms with function "3", then
			// switches screens through mHandler.
			case 15:
				sendStartWesternOdysseyGameRequest();
				
				sendMessage(MSG_GAME_START, null);
				
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Bound to the thread that creates the fragment. The Timer thread and socket callbacks post
	 * here, so view changes and fragment replacement run on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GAME_READY_SUCCESS:
				dismissLoadingDialog();
				showReadyView();
				break;
			case MSG_GAME_READY_FAILED:
				dismissLoadingDialog();
				showPrepareView();
				// A null obj from the timeout falls back to the generic ready-failed text.
				String errMsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errMsg)) {
					showToast(errMsg);
				} else {
					showToast(mContext.getString(R.string.prompt_game_ready_faied));
				}

				break;
			case MSG_GAME_START:
				// The activity swaps this fragment out for the start screen.
				GameWesternOdysseyStartFragment gameStartFragment = new GameWesternOdysseyStartFragment();
				((GameWesternOdysseyFragmentActivity) getActivity())
						.replaceFragment(gameStartFragment);

				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * A null obj is sent as an empty message. Either way the handler switches on what alone and
	 * reads obj only for the failure text.
	 */
	private void sendMessage(int what, Object obj) {

		if (null != obj) {
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			mHandler.sendMessage(message);
		} else {
			mHandler.sendEmptyMessage(what);
		}

	}

}
