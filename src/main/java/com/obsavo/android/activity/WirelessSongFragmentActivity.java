/*
 * Hosts the song-browsing fragments above a bottom control bar whose radio buttons open a playback
 * panel or a volume panel, open other screens, or ask to call for service. Buttons inside the
 * panels and the call dialog all route through the same onClick, which turns each action into a
 * "play" request sent over the socket service when one is bound. Server replies arrive in
 * handleMessage through the StaticHandler installed in onResume, and a reply confirming "service"
 * is passed on to mHandler, which shows a toast. At most one panel is open at a time, dismiss
 * listeners null the panel fields so the next tap builds a fresh panel, and closing a panel,
 * dialog or launched screen clears the bar's selection. A result code of 100 pushes a song list
 * fragment onto the back stack, which back() later pops.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.StaticHandler;
import com.obsavo.android.common.util.ViewDialog;
import com.obsavo.android.fragment.WirelessSongInfoListFragment;
import com.obsavo.android.fragment.WirelessSongMenuFragment;
import com.obsavo.android.service.SocketInternetServiceHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class WirelessSongFragmentActivity extends BaseFragmentActivity
		implements FragmentManager.OnBackStackChangedListener, View.OnClickListener, StaticHandler.MessageListener {

	/**
	 * Public request code for a singer search; onActivityResult below switches only on the result
	 * code, not on this value.
	 */
	public static final int SEARCH_SINGER_REQUEST_CODE = 5;
	/**
	 * The 'what' value posted to mHandler once the server confirms a service call.
	 */
	private static final int MSG_CALL_SUCCESS = 0;
	/**
	 * Receives socket replies and hands them to handleMessage; it is given to the socket helper in
	 * onResume.
	 */
	private StaticHandler mStaticHandler = new StaticHandler(this);
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Screen density, used to turn the 70dp allowance in the panel height into pixels.
	 */
	private float mDensity;
	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	Fragment mCurrentFragment;

	private RadioGroup mControlRadioGroup;
	private RadioButton mControlPlayBtn;
	private RadioButton mControlVoiceBtn;
	private RadioButton mControlHaveOrderBtn;
	private RadioButton mControlCallBtn;
	private RadioButton mCommentRadioBtn;
	private View mBottomControlBar;
	/**
	 * Each panel field is non-null only while that panel exists; its dismiss listener sets it back
	 * to null.
	 */
	private PopupWindow mControlPlayPopupWindow;
	private PopupWindow mControlVoicePopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen as socket-bound with the application; onDestroy undoes it.
		MyApplication.getInstance().addSocketBindActivity(this);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		mDensity = mContext.getResources().getDisplayMetrics().density;
		mFragmentManager = getSupportFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentManager.addOnBackStackChangedListener(this);
		// The menu fragment is the base content and is added without a back stack entry, so it is
		// what remains when everything pushed later is popped.
		mCurrentFragment = new WirelessSongMenuFragment();
		addFragment(R.id.fragment_container, mCurrentFragment);
	}

	@Override
	public void onBackStackChanged() {
		MyLog.d(WirelessSongFragmentActivity.class, "onBackStackChanged");
		mFragmentTransaction.remove(mCurrentFragment);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key release closes the voice panel first, else the play panel, and clears the
		// bar's selection while consuming the event; every other key event, and a back release
		// with no panel open, gets the normal handling.
		boolean dispatched = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (mControlVoicePopupWindow != null && mControlVoicePopupWindow.isShowing()) {
					mControlVoicePopupWindow.dismiss();
					mControlRadioGroup.clearCheck();
					return dispatched;
				} else if (mControlPlayPopupWindow != null && mControlPlayPopupWindow.isShowing()) {
					mControlPlayPopupWindow.dismiss();
					mControlRadioGroup.clearCheck();
					return dispatched;
				}
			}

		}
		dispatched = super.dispatchKeyEvent(event);
		return dispatched;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fragment_wireless_song;
	}

	@Override
	protected void setupView() {
		mControlRadioGroup = (RadioGroup) findViewById(R.id.ktv_control_radiogroup);
		mControlPlayBtn = (RadioButton) findViewById(R.id.control_play_radio_btn);
		mControlVoiceBtn = (RadioButton) findViewById(R.id.control_voice_radio_btn);
		mControlCallBtn = (RadioButton) findViewById(R.id.control_call_radio_btn);
		mControlHaveOrderBtn = (RadioButton) findViewById(R.id.control_have_order_radio_btn);
		// The control bar is the anchor both panels are positioned against.
		mBottomControlBar = (View) findViewById(R.id.bottom_control_bar);
		mCommentRadioBtn = (RadioButton) findViewById(R.id.control_comments_radio_btn);
	}

	@Override
	protected void initializedData() {
		// Click listeners are used instead of a check-change listener because a click still fires
		// on an already checked radio button, which lets a second tap on play or voice close its
		// panel.
		mControlPlayBtn.setOnClickListener(this);
		mControlVoiceBtn.setOnClickListener(this);
		mControlCallBtn.setOnClickListener(this);
		mControlHaveOrderBtn.setOnClickListener(this);
		mCommentRadioBtn.setOnClickListener(this);
	}

	/**
	 * Commits at once without addToBackStack, so this fragment cannot be popped by back().
	 */
	private void addFragment(int container, Fragment fragment) {
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		// The handler is installed on every resume, but only while the helper holds a socket
		// service; with none, nothing is registered here.
		if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
			SocketInternetServiceHelper.getInstance(mContext).replaceHelpListener(mStaticHandler);
		}
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Pops one fragment while the back stack has entries and finishes otherwise; after
	 * onActivityResult pushes a song list, the first call returns to the menu and the second
	 * closes the screen.
	 */
	public void back() {
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			super.finish();
		} else {
			getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_play_radio_btn:
			MyLog.d(getClass(), "mControlPlayBtn.isChecked():" + mControlPlayBtn.isChecked());
			showControlPlayPopupWindow(mBottomControlBar);
			break;
		case R.id.control_voice_radio_btn:
			MyLog.d(getClass(), "mControlVoiceBtn.isChecked():" + mControlVoiceBtn.isChecked());
			showControlVoicePopupWindow(mBottomControlBar);
			break;
		case R.id.control_comments_radio_btn:
			// Panels are closed before moving to another screen or opening the dialog so none
			// stays over it.
			dismissAllPopupWindow();
			Intent commentIntent = new Intent();
			commentIntent.setClass(this, WirelessCommentFragmentActivity.class);
			startActivity(commentIntent);
			// Clears the selection because this button opens a screen rather than staying
			// selected.
			mControlRadioGroup.clearCheck();
			break;
		case R.id.control_call_radio_btn:
			dismissAllPopupWindow();
			// The call button stays checked while the dialog is up; the dialog's listeners clear
			// it.
			showCallDialog();
			break;
		case R.id.control_have_order_radio_btn:
			dismissAllPopupWindow();
			Intent intent = new Intent();
			intent.setClass(this, WirelessSongHaveTabFragmentActivity.class);
			startActivity(intent);
			mControlRadioGroup.clearCheck();
			break;

		case R.id.play_singging_mode_checkbox:
			// A CheckBox has already toggled when its click arrives, so isChecked gives the new
			// state: checked sends "original", unchecked sends "accompany".
			if (((CheckBox) v).isChecked()) {
				sendKTVPlayRequest("original");
			} else {
				sendKTVPlayRequest("accompany");
			}
			break;
		case R.id.play_again_sing_imgbtn:
			sendKTVPlayRequest("replay");
			break;
		case R.id.play_change_sing_imgbtn:
			sendKTVPlayRequest("change");
			break;
		case R.id.play_mode_checkbox:
			if (((CheckBox) v).isChecked()) {
				sendKTVPlayRequest("play");
			} else {
				sendKTVPlayRequest("pause");
			}
			break;
		case R.id.play_voice_mode_checkbox:
			if (((CheckBox) v).isChecked()) {
				sendKTVPlayRequest("mute");
			} else {
				sendKTVPlayRequest("loud");
			}
			break;
		case R.id.microphone_reduce:
			sendKTVPlayRequest("micdown");
			break;
		case R.id.microphone_add:
			sendKTVPlayRequest("micup");
			break;
		case R.id.music_reduce:
			sendKTVPlayRequest("musicdown");
			break;
		case R.id.music_add:
			sendKTVPlayRequest("musicup");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Popups shown over this activity's window are closed before it is destroyed.
		dismissAllPopupWindow();
		MyApplication.getInstance().finishSocketBindActivity(this);
		super.onDestroy();
	}

	private void dismissAllPopupWindow() {
		if (mControlVoicePopupWindow != null && mControlVoicePopupWindow.isShowing()) {
			mControlVoicePopupWindow.dismiss();
		}
		if (mControlPlayPopupWindow != null && mControlPlayPopupWindow.isShowing()) {
			mControlPlayPopupWindow.dismiss();
		}
	}

	/**
	 * Works as a toggle: a tap while the play panel is open closes it, otherwise the voice panel
	 * is closed and a new play panel is built and shown.
	 */
	private void showControlPlayPopupWindow(View v) {
		if (mControlVoicePopupWindow != null && mControlVoicePopupWindow.isShowing()) {
			mControlVoicePopupWindow.dismiss();
		}
		// 如果mControlPlayPopupWindow本来就在并显示，则消失它
		if (mControlPlayPopupWindow != null && mControlPlayPopupWindow.isShowing()) {
			mControlPlayPopupWindow.dismiss();
			return;
		} else {
			// Keeps the play button checked to match the panel being opened.
			if (!mControlPlayBtn.isChecked()) {
				mControlPlayBtn.setChecked(true);
			}
			// 加载XML布局文件
			LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.popupwindow_ktv_control_play_bar, null);
			CheckBox singgingMode = (CheckBox) layout.findViewById(R.id.play_singging_mode_checkbox);
			ImageButton againSing = (ImageButton) layout.findViewById(R.id.play_again_sing_imgbtn);
			ImageButton changeSing = (ImageButton) layout.findViewById(R.id.play_change_sing_imgbtn);
			CheckBox playMode = (CheckBox) layout.findViewById(R.id.play_mode_checkbox);
			CheckBox voiceMode = (CheckBox) layout.findViewById(R.id.play_voice_mode_checkbox);
			singgingMode.setOnClickListener(this);
			againSing.setOnClickListener(this);
			changeSing.setOnClickListener(this);
			playMode.setOnClickListener(this);
			voiceMode.setOnClickListener(this);
			// Touches that reach the panel's background rather than one of its buttons close the
			// panel on release and clear the bar; returning true consumes every touch here.
			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP && mControlPlayPopupWindow != null
							&& mControlPlayPopupWindow.isShowing()) {
						mControlPlayPopupWindow.dismiss();
						mControlRadioGroup.clearCheck();
					}
					return true;
				}
			});
			layout.setFocusableInTouchMode(true);

			// Full width, with height equal to the screen height minus 70dp; for example 1920 px
			// at density 3.0 gives 1920 - 210 = 1710 px.
			mControlPlayPopupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
					MyApplication.getInstance().getHeight_px() - (int) (70 * mDensity));
			mControlPlayPopupWindow.setBackgroundDrawable(new ColorDrawable(R.color.white));

			int[] location = new int[2];
			v.getLocationOnScreen(location);
			MyLog.d(getClass(), "location[0]:" + location[0] + ",mKtvControlPopupWindow.height:"
					+ mControlPlayPopupWindow.getHeight());

			MyLog.d(getClass(),
					"layout.getHeight():" + layout.getHeight() + ",location[1]:" + location[1]);

			// With NO_GRAVITY the coordinates are absolute, and y is the anchor's top minus the
			// panel height, so the panel's bottom edge meets the top of the control bar; a bar at
			// y = 1710 with a 1710 px panel gives y = 0.
			mControlPlayPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
					location[1] - mControlPlayPopupWindow.getHeight());
			// Clearing the field on dismiss makes the next tap build a new panel instead of
			// reusing this one.
			mControlPlayPopupWindow.setOnDismissListener(playPopupWindowDismissListener);
		}
	}

	PopupWindow.OnDismissListener playPopupWindowDismissListener = new PopupWindow.OnDismissListener() {

		// Every way of closing the play panel ends here, so the isShowing checks elsewhere see
		// null afterwards.
		@Override
		public void onDismiss() {
			mControlPlayPopupWindow = null;
			if (mControlVoicePopupWindow != null) {
			}

		}
	};
	PopupWindow.OnDismissListener voicePopupWindowDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			mControlVoicePopupWindow = null;
		}
	};
	/**
	 * Runs however the call dialog closes, so the call button is cleared after confirm, cancel or
	 * dismissal.
	 */
	DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			mControlRadioGroup.clearCheck();
		}
	};
	/**
	 * Confirming sends the "service" action; the server's echo of it produces the toast through
	 * handleMessage.
	 */
	DialogInterface.OnClickListener callEnsureListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mControlRadioGroup.clearCheck();
			sendKTVPlayRequest("service");
		}
	};
	DialogInterface.OnClickListener callCancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mControlRadioGroup.clearCheck();
		}
	};

	/**
	 * Same toggle as the play panel: an open voice panel is closed, otherwise the play panel is
	 * closed and a voice panel with the four volume buttons is built.
	 */
	private void showControlVoicePopupWindow(View v) {
		if (mControlVoicePopupWindow != null && mControlVoicePopupWindow.isShowing()) {

			mControlVoicePopupWindow.dismiss();
		} else {

			if (mControlPlayPopupWindow != null && mControlPlayPopupWindow.isShowing()) {
				mControlPlayPopupWindow.dismiss();
			}
			LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.popupwindow_ktv_control_voice_bar, null);
			ImageButton microphoneReduce = (ImageButton) layout.findViewById(R.id.microphone_reduce);
			ImageButton microphoneAdd = (ImageButton) layout.findViewById(R.id.microphone_add);
			ImageButton musicReduce = (ImageButton) layout.findViewById(R.id.music_reduce);
			ImageButton musicAdd = (ImageButton) layout.findViewById(R.id.music_add);
			microphoneReduce.setOnClickListener(this);
			microphoneAdd.setOnClickListener(this);
			musicReduce.setOnClickListener(this);
			musicAdd.setOnClickListener(this);

			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP && mControlVoicePopupWindow != null
							&& mControlVoicePopupWindow.isShowing()) {
						mControlVoicePopupWindow.dismiss();
						mControlRadioGroup.clearCheck();
					}
					return true;
				}
			});
			layout.setFocusableInTouchMode(true);

			// Uses the same size and placement rule as the play panel, so both fill the space
			// above the bar.
			mControlVoicePopupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
					MyApplication.getInstance().getHeight_px() - (int) (70 * mDensity));
			mControlVoicePopupWindow.setBackgroundDrawable(new ColorDrawable(R.color.white));
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			mControlVoicePopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
					location[1] - mControlVoicePopupWindow.getHeight());
			mControlVoicePopupWindow.setOnDismissListener(voicePopupWindowDismissListener);
			if (!mControlVoiceBtn.isChecked()) {
				mControlVoiceBtn.setChecked(true);
			}
		}

	}

	/**
	 * ViewDialog receives the confirm, cancel and dismiss listeners defined above.
	 */
	private void showCallDialog() {
		ViewDialog.showAlertDialog(this, mContext.getString(R.string.call_dialog_title),
				mContext.getString(R.string.call_dialog_message), callEnsureListener, callCancelListener,
				dialogDismissListener);
	}

	/**
	 * Every control becomes a message whose function is "play", carrying the specific action under
	 * "function" in its content map, for example "micup"; when no socket service is bound the
	 * request is dropped without any notice.
	 */
	private void sendKTVPlayRequest(String function) {
		RequestMessageInfo messageInfo = new RequestMessageInfo();
		messageInfo.setFunction("play");
		HashMap<String, Object> contentMap = new HashMap<String, Object>();
		contentMap.put("function", function);
		messageInfo.setContentMap(contentMap);
		if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
			SocketInternetServiceHelper.getInstance(mContext).mSocketService
					.sendRequestMessageInfo(messageInfo.getJsonString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLog.d(getClass(), "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
		switch (resultCode) {
		case 100:
			replaceWirelessSongInfoListFragment(data.getExtras());
			break;

		default:
			break;
		}
	}

	/**
	 * The returned extras become the list fragment's arguments as they are.
	 */
	private void replaceWirelessSongInfoListFragment(Bundle bundle) {
		WirelessSongInfoListFragment wirelessSongInfoListFragment = new WirelessSongInfoListFragment();
		wirelessSongInfoListFragment.setArguments(bundle);
		replaceFragment(R.id.fragment_container, wirelessSongInfoListFragment);
	}

	/**
	 * The replaced fragment goes onto the back stack, so back() or the back key returns to the one
	 * it replaced.
	 */
	protected void replaceFragment(int layoutId, Fragment fragmentInstance) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(layoutId, fragmentInstance);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void handleMessage(Message msg) {
		String content = (String) msg.obj;
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (jsonObject.has("message")) {
					// getString returns the text form of a nested value, so this parses whether
					// "message" holds an object or a string of JSON; the same goes for "content".
					JSONObject jsonObj = new JSONObject(jsonObject.getString("message"));
					if (jsonObj.has("content") && jsonObj.has("function")) {
						if (jsonObj.getString("function").equals("play")) {
							JSONObject jsonOb = new JSONObject(jsonObj.getString("content"));
							if (jsonOb.has("function")) {
								if (jsonOb.getString("function").equals("service")) {
									// The toast is shown from mHandler, which was created with
									// this activity and so runs on the thread that built it.
									sendMessage(MSG_CALL_SUCCESS, null);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null obj sends an empty message carrying only the what code.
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

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALL_SUCCESS:
				showToast(mContext.getString(R.string.message_call_service_success));
				break;

			default:
				break;
			}
		}
	};

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
