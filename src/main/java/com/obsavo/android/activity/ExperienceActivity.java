/*
 * Shows the play screen, where a set-top box is bound by scanning a code, and gates the music and
 * game buttons on that binding. The checked state of mStbBindStateImage records whether a box is
 * bound. A successful scan result sets it, the adapter flag and the shop name together, and
 * unbindSTB clears all three and stops the socket service. The socket service is started in
 * onCreate, and again before a scan if the helper holds none, with MessageErrorBroadcast
 * registered for the error action. An error closes the socket-bound activities, disconnects and
 * hands the error text to mHandler, which toasts it and unbinds.
 */
package com.obsavo.android.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.adapter.SwanAvatarGridViewAdapter;
import com.obsavo.android.common.custom.view.BindSTBCheckableImageView;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.StaticHandler;
import com.obsavo.android.network.socket.CommonRequestUtil;
import com.obsavo.android.service.SocketInternetServiceHelper;
import com.obsavo.android.zxing.CaptureActivity;

import org.json.JSONObject;

/** 游乐页面 */
public class ExperienceActivity extends BaseActivity implements
		View.OnClickListener, StaticHandler.MessageListener {
	/**
	 * Request code that ties the scan launched by startCaptureActivityForResult to its result in
	 * onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Handler message id posted by MessageErrorBroadcast; mHandler shows its text and unbinds.
	 */
	private static final int MSG_SHOW_MESSAGE_ERROR = 2;
	private Context mContext;
	/**
	 * Raw text returned by the scan, parsed as JSON to read the shop name.
	 */
	private String mDecodeMessage;

	private GridView mSwanAvatarGridView;
	private SwanAvatarGridViewAdapter mSwanAvatarAdapter;

	// 无线点歌按钮
	private ImageButton mWirelessSongBtn;
	// 互动游戏按钮
	private ImageButton mInternetGameBtn;
	// 小游戏按钮
	private ImageButton mMiniGamesBtn;

	// 绑定状态图片
	private BindSTBCheckableImageView mStbBindStateImage;

	// 绑定的店铺名
	private TextView mShopNameTxt;

	/**
	 * Registered in onCreate and in startService, and unregistered by stopService.
	 */
	MessageErrorBroadcast mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mReceiver == null) {
			mReceiver = new MessageErrorBroadcast();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obsavo.android.message.error.broadcast");
		registerReceiver(mReceiver, filter);
		
		// Starts the socket service as soon as the activity is created, before any box is bound.
		SocketInternetServiceHelper.getInstance(getApplicationContext()).startService();
	}
	

	/**
	 * Created with the activity on its thread, so the toast and the view changes in unbindSTB run
	 * there even when posted from the receiver.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_MESSAGE_ERROR:
				String errMsg = (String) msg.obj;
				showToast(errMsg);
				// An error ends the binding, so the screen falls back to the unbound state and the
				// service is stopped.
				unbindSTB();
				break;
			}
		};
	};

	protected int getLayoutId() {
		return R.layout.activity_experience;
	}

	/**
	 * Sizes the bind area from the screen width W in pixels: a W/2 square with W/4 left and top
	 * margins, centred across the width. For W = 1080 that is a 540 px square placed 270 px in
	 * from the left and top.
	 */
	protected void setupView() {
		mSwanAvatarGridView = (GridView) findViewById(R.id.swan_avatar_gridview);
		mWirelessSongBtn = (ImageButton) findViewById(R.id.internet_request_music);
		mInternetGameBtn = (ImageButton) findViewById(R.id.internet_request_game);
		mStbBindStateImage = (BindSTBCheckableImageView) findViewById(R.id.stb_bind_state_image);
		mShopNameTxt = (TextView) findViewById(R.id.bind_shop_name_txt);
		mMiniGamesBtn = (ImageButton) findViewById(R.id.mini_games_imgbtn);

		// 重设绑定图片的默认宽高
		RelativeLayout.LayoutParams stateRelParams = new RelativeLayout.LayoutParams(
				MyApplication.getInstance().getWidth_px() / 2, MyApplication
						.getInstance().getWidth_px() / 2);
		stateRelParams.setMargins(
				MyApplication.getInstance().getWidth_px() / 4,
				MyApplication.getInstance().getWidth_px() / 4, 0, 0);
		RelativeLayout bindStateRel = (RelativeLayout) findViewById(R.id.bind_state_rel);
		bindStateRel.setLayoutParams(stateRelParams);

		RelativeLayout.LayoutParams operateLinParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The button row starts 6 dp above one screen width from the top and gets 12 dp of bottom
		// padding; at W = 1080 and density 3 the top margin is 1080 - 18 = 1062 px and the padding
		// is 36 px.
		operateLinParams.setMargins(0, MyApplication.getInstance()
				.getWidth_px()
				- (int) (6 * MyApplication.getInstance().getDensity()), 0, 0);
		LinearLayout operateLin = (LinearLayout) findViewById(R.id.internet_operate_lin);
		operateLin.setPadding(0, 0, 0,
				(int) (12 * MyApplication.getInstance().getDensity()));
		operateLin.setLayoutParams(operateLinParams);
	}

	/**
	 * Uses the views found in setupView, so it must run after it; mContext is set here and is read
	 * later by the dialog and request code.
	 */
	protected void initializedData() {
		mContext = this;
		mSwanAvatarAdapter = new SwanAvatarGridViewAdapter(mContext);
		mSwanAvatarGridView.setAdapter(mSwanAvatarAdapter);

		mWirelessSongBtn.setOnClickListener(this);
		mInternetGameBtn.setOnClickListener(this);
		mStbBindStateImage.setOnClickListener(this);
		mStbBindStateImage.setOnClickListener(this);
		mMiniGamesBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		stopService();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stb_bind_state_image:
			// The image's checked state serves as the bound flag: unbound opens the scanner, bound
			// asks before unbinding.
			if (!mStbBindStateImage.isChecked()) {
				startCaptureActivityForResult();
			} else {
				showConfirmUnbindDialog();
			}
			break;
		case R.id.internet_request_music:
			checkSTBIsBind(v);
			break;
		case R.id.internet_request_game:
			checkSTBIsBind(v);
			break;
		case R.id.mini_games_imgbtn:
			showToast(getString(R.string.fuction_is_developing));
			break;
		default:
			break;
		}
	}

	/**
	 * Undoes everything a successful scan set in onActivityResult, then stops the service and its
	 * receiver.
	 */
	private void unbindSTB() {
		mShopNameTxt.setVisibility(View.GONE);
		mStbBindStateImage.setChecked(false);
		mSwanAvatarAdapter.setStbIsBind(false);
		stopService();
	}

	/**
	 * Until a box is bound, the buttons only shake the bind image to point the user at it.
	 */
	private void checkSTBIsBind(View v) {
		if (!mStbBindStateImage.isChecked()) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			findViewById(R.id.stb_bind_state_image).startAnimation(shake);
		} else {
			switch (v.getId()) {
			case R.id.internet_request_music:
				// Only the music path makes this request before opening its screen; the game path
				// opens directly.
				CommonRequestUtil.confirmConnectedKTVSTB(mContext);

				Intent intent = new Intent();
				intent.setClass(ExperienceActivity.this,
						WirelessSongFragmentActivity.class);
				startActivity(intent);
				break;
			case R.id.internet_request_game:
				Intent onlineGameIntent = new Intent();
				onlineGameIntent.setClass(ExperienceActivity.this,
						OnlineGameMenuActivity.class);
				startActivity(onlineGameIntent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Makes sure the socket service and the error receiver are up before scanning, because binding
	 * needs them.
	 */
	private void startCaptureActivityForResult() {
		startService();
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		// CLEAR_TOP closes any activities above an existing scanner instance in the task, so only
		// one scanner screen is stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Any other result code, such as a cancelled scan, leaves the bind state unchanged.
			if (resultCode == RESULT_OK) {
				// The bound state is set before parsing. A scan whose text is not JSON, or has no
				// shop name, still counts as bound and shows an empty shop name.
				mStbBindStateImage.setChecked(true);
				mSwanAvatarAdapter.setStbIsBind(true);
				mDecodeMessage = data.getExtras().getString("decodeMessage");
				String shopName = "";
				MyLog.e(ExperienceActivity.class,
						"onActivityResult mDecodeMessage:" + mDecodeMessage);
				try {
					JSONObject jsonAllObject = new JSONObject(mDecodeMessage);
					shopName = JsonParser.jsonToString(jsonAllObject,
							"shopname");
				} catch (Exception e) {
					MyLog.e(ExperienceActivity.class,
							"onActivityResult Exception:" + e.getMessage());
					e.printStackTrace();
				}
				mShopNameTxt.setText(shopName);
				mShopNameTxt.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Listener for messages with what 1002; it only logs, and only when the result is empty.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1002:
			String result = (String) msg.obj;
			if (TextUtils.isEmpty(result)) {
				MyLog.d(ExperienceActivity.class,
						"Constant.MSG_SOCKET_RESPONSE result:" + result);
			}
			break;
		}
	}

	private void startService() {
		// Starts the service only when the helper holds no service instance, so a second call
		// leaves a running one alone.
		if (SocketInternetServiceHelper.getInstance(mContext).mSocketService == null){
			SocketInternetServiceHelper.getInstance(getApplicationContext()).startService();
		}
		if (mReceiver == null) {
			mReceiver = new MessageErrorBroadcast();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obsavo.android.message.error.broadcast");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Called from both unbindSTB and onDestroy, so the receiver may already be unregistered; the
	 * catch below stops a second unregister from throwing.
	 */
	private void stopService() {
		SocketInternetServiceHelper.getInstance(getApplicationContext()).stopService();
		try {
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			// 接收器已注销过
		}
	}

	/**
	 * Handles the error broadcast by closing the socket-bound screens and the connection, then
	 * passing the error to mHandler for display and unbinding.
	 */
	public class MessageErrorBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared ignoring case; status defaults to 0 and is only logged.
			if ("com.obsavo.android.message.error.broadcast"
					.equalsIgnoreCase(intent.getAction())) {
				int status = intent.getIntExtra("status", 0);
				String error = intent.getStringExtra("error");

				MyLog.d(getClass(), "status:" + status + ",error:" + error);

				MyApplication.getInstance().finishAllSocketBindActivity();
				// disConnect is called only when the helper still holds a service.
				if (SocketInternetServiceHelper.getInstance(getApplicationContext()).mSocketService != null){
					SocketInternetServiceHelper.getInstance(getApplicationContext()).mSocketService.disConnect();
				}
				sendMessage(MSG_SHOW_MESSAGE_ERROR, error);
			}
		}
	}
	
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Cancel only closes the dialog; the confirm button runs unbindSTB.
	 */
	private void showConfirmUnbindDialog() {
		new AlertDialog.Builder(this)
				.setMessage(
						mContext.getString(R.string.dialog_confirm_unbind_stb))
				.setNegativeButton(mContext.getString(R.string.alt_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						})
				.setPositiveButton(mContext.getString(R.string.alt_define),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {

								unbindSTB();
							}
						}).show();
	}

	/**
	 * A null obj posts an empty message, so the handler then sees msg.obj as null.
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
}
