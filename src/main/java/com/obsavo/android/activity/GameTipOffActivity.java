/*
 * Runs a voting game against a remote box over a shared socket service. The player sets a name and
 * an optional cropped avatar, sends a ready request, waits for the other players, votes for one of
 * them, and then sees the result or goes back to the ready screen. Outgoing requests are JSON
 * messages of type 342, told apart by a function string: "2" ready, "3" vote, "4" quit, "5"
 * heartbeat. Replies reach handleMessage through mStaticHandler, are parsed by function codes 12
 * to 17, and are passed as MSG_* codes to mHandler, which switches among the ready, start and
 * result layouts. mPlayersList is shared state: it fills as players arrive, feeds the voting grid
 * and the punishment grid, and is cleared after each result.
 */
package com.obsavo.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.adapter.GameTipOffPlayersListAdapter;
import com.obsavo.android.common.custom.view.KtvOrderItemSelectPopupWindow;
import com.obsavo.android.common.custom.view.RoundedImageView;
import com.obsavo.android.common.structure.GameTipOffPlayerInfo;
import com.obsavo.android.common.structure.GameTipOffPunishmentInfo;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.util.Constant;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.StaticHandler;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.common.util.ViewDialog;
import com.obsavo.android.network.socket.PacketHeadDefaultParam;
import com.obsavo.android.service.SocketInternetServiceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GameTipOffActivity extends BaseActivity implements View.OnClickListener, StaticHandler.MessageListener, AdapterView.OnItemClickListener {

	private static final int VOTE_SUCCESS = 0;

	private static final int VOTE_FAILED = 1;

	private RoundedImageView mPlayerAvatarImg;

	private EditText mNameEditText;

	private ImageButton mReadyBtn;

	private TextView mTipsWaitTxt;

	private LayoutInflater mInflater;

	private PopupWindow mHelpInfoPopupwindow;

	private GridView mPlayerGridView;

	private Timer mTimer;

	/**
	 * Set to true only after a crop result leaves a file at HEAD_IMG_SAVE_PATH. While true, every
	 * ready request, including "again" ones, re-reads that file and sends it Base64-encoded under
	 * "avatar".
	 */
	private boolean mIsUploadAvatar = false;

	/**
	 * These three request codes chain in onActivityResult: a camera capture or an album pick both
	 * lead to a crop, and only the crop result updates the avatar.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 110;

	private static final int REQUEST_CODE_CUT_PHOTO = 111;

	private static final int REQUEST_CODE_SELECT_PHOTO = 112;

	private ImageView mTipsUploadImg;

	private RelativeLayout mReadyStepRel;

	private LinearLayout mStartStepLin;

	/**
	 * Set first thing in onDestroy. After that, mHandler drops every message, so late socket
	 * replies or timer posts do not touch views of a finished activity.
	 */
	private boolean mIsDestroy = false;

	private TextView mNameTxt;

	private GameTipOffPlayersListAdapter mPlayersListAdapter;

	/**
	 * Filled one player per function 14 reply and cleared at the end of showGameResultView.
	 * onItemClick indexes it by grid position, so it must stay in the same order as the adapter's
	 * items.
	 */
	private ArrayList<GameTipOffPlayerInfo> mPlayersList = new ArrayList<GameTipOffPlayerInfo>();

	/**
	 * These are "what" values for mHandler only. Incoming socket messages use the separate codes
	 * 1002 and 1003, and 1003 is passed to mHandler unchanged.
	 */
	private static final int MSG_GAME_READY_SUCCESS = 0;

	private static final int MSG_GAME_READY_FAILED = 1;

	private static final int MSG_GAME_START = 2;

	private static final int MSG_GAME_VOTE_SUCCESS = 3;

	private static final int MSG_GAME_VOTE_FAILED = 4;

	private static final int MSG_GAME_RESULT = 5;

	private static final int MSG_COUNT_DOWN = 6;

	private TextView mPlayerSelectTipsTxt;

	private LinearLayout mResultStepLin;

	private Button mAgainReadyBtn;

	private TextView mWinGreetingTxt;

	private TextView mPunishmentTxt;

	/**
	 * Built once when the class loads from the external storage root. doCropPhoto writes the
	 * cropped avatar here, and the ready request reads it back.
	 */
	private static final String HEAD_IMG_SAVE_PATH = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator)
			.append("com.obsavo.android").append(File.separator).append("player_head.jpg").toString();

	private GridView mPunishPlayerGrid;

	private static final long VIBRATE_DURATION = 1000;

	/**
	 * Registered with the socket service as its listener before every send. It receives replies in
	 * handleMessage and also schedules the heartbeat runnable.
	 */
	private StaticHandler mStaticHandler = new StaticHandler(this);

	/**
	 * Every UI change that comes from socket replies or timer callbacks is routed through this
	 * handler via sendMessage.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!mIsDestroy) {
				switch (msg.what) {
				case MSG_GAME_READY_SUCCESS:
					refreshWaitOthersPlayerView();
					break;
				case MSG_GAME_READY_FAILED:
					dismissLoadingDialog();
					// This is null when the eight-second timeout fired, which gives the generic
					// failure text. It is non-null when a function 12 reply said the game had
					// already started.
					String errMsg = (String) msg.obj;
					if (!TextUtils.isEmpty(errMsg)) {
						showToast(errMsg);
					} else {
						showToast(mContext.getString(R.string.prompt_game_ready_faied));
					}
					break;
				case MSG_GAME_START:
					// The adapter is created lazily when the first player arrives. Later players
					// only trigger notifyDataSetChanged on the same adapter.
					if (mPlayersListAdapter == null) {
						mPlayersListAdapter = new GameTipOffPlayersListAdapter(mContext, mPlayersList);
						mPlayerGridView.setAdapter(mPlayersListAdapter);
					} else {
						mPlayersListAdapter.notifyDataSetChanged();
					}
					showGameStartView();
					break;
				case MSG_GAME_VOTE_SUCCESS:
					dismissLoadingDialog();
					break;
				case MSG_GAME_VOTE_FAILED:
					// A failed or timed-out vote clears the chosen mark and re-enables the grid,
					// so the player can vote again.
					resetPlayerListView();
					showToast(mContext.getString(R.string.game_tip_off_vote_faied));
					dismissLoadingDialog();
					break;
				case MSG_GAME_RESULT:
					GameTipOffPunishmentInfo punishmentInfo = (GameTipOffPunishmentInfo) msg.obj;
					showGameResultView(punishmentInfo);
					break;
				case MSG_COUNT_DOWN:
					showToast(mContext.getString(R.string.game_tip_off_start_count_down));
					break;
				// 1003 is forwarded from handleMessage. It ends the activity, and onDestroy then
				// sends a quit request.
				case 1003:
					showToast(mContext.getString(R.string.game_tip_off_socket_disconnect));
					finish();
					break;
				}
			}
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_game_tip_off;
	}

	@Override
	protected void setupView() {
		ImageButton quitBtn = (ImageButton) findViewById(R.id.quit_btn);
		quitBtn.setOnClickListener(this);
		ImageButton helpBtn = (ImageButton) findViewById(R.id.help_btn);
		helpBtn.setOnClickListener(this);
		mPlayerAvatarImg = (RoundedImageView) findViewById(R.id.player_avatar_img);
		mNameEditText = (EditText) findViewById(R.id.player_name_edittxt);
		mReadyBtn = (ImageButton) findViewById(R.id.ready_btn);
		mTipsUploadImg = (ImageView) findViewById(R.id.tips_upload_avatar_img);
		mNameTxt = (TextView) findViewById(R.id.name_txt);
		mTipsWaitTxt = (TextView) findViewById(R.id.tips_wait_txt);
		mReadyStepRel = (RelativeLayout) findViewById(R.id.ready_step_rel);
		mStartStepLin = (LinearLayout) findViewById(R.id.start_step_lin);
		mPlayerGridView = (GridView) findViewById(R.id.player_grid);
		mPlayerGridView.setOnItemClickListener(this);
		mPlayerSelectTipsTxt = (TextView) findViewById(R.id.player_select_tipx_txt);
		mResultStepLin = (LinearLayout) findViewById(R.id.result_step_lin);
		mWinGreetingTxt = (TextView) findViewById(R.id.win_greeting_txt);
		mPunishmentTxt = (TextView) findViewById(R.id.punishment_txt);
		mAgainReadyBtn = (Button) findViewById(R.id.again_ready_btn);
		mPunishPlayerGrid = (GridView) findViewById(R.id.punish_player_grid);
	}

	/**
	 * The launching Intent must carry the avatar as a Base64 string under "str_avatar".
	 * BitmapFactory returns null for undecodable bytes, which leaves the image view without a
	 * bitmap.
	 */
	@Override
	protected void initializedData() {
		MyApplication.getInstance().addSocketBindActivity(this);
		mReadyBtn.setOnClickListener(this);
		mInflater = LayoutInflater.from(mContext);

		String str_avatar = getIntent().getExtras().getString("str_avatar");
		byte[] byteAvatar = Base64.decode(str_avatar, Base64.DEFAULT);
		Bitmap bitmapAvatar = BitmapFactory.decodeByteArray(byteAvatar, 0, byteAvatar.length);

		MyLog.d(getClass(), "bitmapAvatar:" + bitmapAvatar);

		mPlayerAvatarImg.setImageBitmap(bitmapAvatar);

		showGameReadyView();

		mPlayerAvatarImg.setOnClickListener(this);
		mAgainReadyBtn.setOnClickListener(this);
		// 启动心跳
		sendGameHeartPacketReCycle();
		if (!TextUtils.isEmpty(PreferencesUtils.getGameTipOffPlayerName(mContext))) {
			mNameEditText.setText(PreferencesUtils.getGameTipOffPlayerName(mContext));
		}
	}

	@Override
	protected void onPause() {
		// Clearing the listener while paused stops replies from reaching this activity. Every send
		// method re-registers mStaticHandler before sending, however, so a send made while paused
		// registers it again.
		if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
			SocketInternetServiceHelper.getInstance(mContext).replaceHelpListener(null);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
			SocketInternetServiceHelper.getInstance(mContext).replaceHelpListener(mStaticHandler);
		}
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The flag is set before the quit request so that any reply arriving afterwards is dropped
		// by mHandler. Removing the runnable stops the heartbeat loop.
		mIsDestroy = true;
		sendQuitGameRequest();
		mStaticHandler.removeCallbacks(mHeartPacketRunnable);
		MyApplication.getInstance().finishSocketBindActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.player_avatar_img:
			showPhotoSourceSelectMenu();
			break;
		case R.id.ready_btn:
			if (checkEditName()) {
				// The name is saved only when it differs from the stored one ignoring case, so
				// "Tom" and "tom" count as the same name.
				if (!PreferencesUtils.getGameTipOffPlayerName(mContext).equalsIgnoreCase(mNameEditText.getText().toString())) {
					PreferencesUtils.saveGameTipOffPlayerName(mContext, mNameEditText.getText().toString());
				}
				showLoadingDialog(null);
				sendReadyTipOffGameRequest();
			}

			break;
		case R.id.again_ready_btn:
			// A new round reuses the name still in mNameEditText and the current mIsUploadAvatar
			// choice, without running checkEditName.
			showLoadingDialog(null);
			sendReadyTipOffGameRequest();
			break;
		case R.id.quit_btn:
			// Confirming sends a quit request and finishes. onDestroy then sends a second quit
			// request.
			ViewDialog.showAlertDialog(this, mContext.getString(R.string.title_prompt), mContext.getString(R.string.message_quit_game), mEnsureListerner, null, null);
			break;
		case R.id.help_btn:
			showHelpPopupWindow();
			break;
		default:
			break;
		}
	}

	/** 准备后可以进入等待其他人准备的状态 */
	private void refreshWaitOthersPlayerView() {
		mStartStepLin.setVisibility(View.GONE);
		mResultStepLin.setVisibility(View.GONE);
		mReadyStepRel.setVisibility(View.VISIBLE);

		mTipsUploadImg.setVisibility(View.GONE);
		mNameEditText.setVisibility(View.GONE);
		mReadyBtn.setVisibility(View.GONE);

		// The typed name is frozen into a plain label, because the edit box is hidden while
		// waiting.
		mNameTxt.setText(mNameEditText.getText().toString());

		mNameTxt.setVisibility(View.VISIBLE);
		mTipsWaitTxt.setVisibility(View.VISIBLE);
	}

	private void showGameReadyView() {
		mStartStepLin.setVisibility(View.GONE);
		mResultStepLin.setVisibility(View.GONE);
		mReadyStepRel.setVisibility(View.VISIBLE);

		mTipsUploadImg.setVisibility(View.VISIBLE);
		mNameEditText.setVisibility(View.VISIBLE);
		mReadyBtn.setVisibility(View.VISIBLE);
		mPlayerAvatarImg.setVisibility(View.VISIBLE);

		mNameTxt.setVisibility(View.GONE);
		mTipsWaitTxt.setVisibility(View.GONE);
	}

	private void showGameStartView() {
		mReadyStepRel.setVisibility(View.GONE);
		mResultStepLin.setVisibility(View.GONE);
		mStartStepLin.setVisibility(View.VISIBLE);
	}

	private void showGameResultView(GameTipOffPunishmentInfo info) {
		mReadyStepRel.setVisibility(View.GONE);
		mStartStepLin.setVisibility(View.GONE);
		mResultStepLin.setVisibility(View.VISIBLE);

		// Result 1 builds the punishment view. Results 0 and 2 show a toast, and any other value
		// goes back to the ready view silently.
		if (info.result == 1) {
			// 有一个赢了
			ArrayList<GameTipOffPlayerInfo> punishPlayerList = new ArrayList<GameTipOffPlayerInfo>();
			// 找出惩罚的人
			for (int i = 0; i < mPlayersList.size(); i++) {
				GameTipOffPlayerInfo playerInfo = mPlayersList.get(i);
				if (playerInfo.is_choose) {
					playerInfo.is_choose = false;
				}
				// A player counts as punished when punishIds contains that player's device_id. The
				// punished players go into a separate list, so clearing mPlayersList below leaves
				// the result grid filled.
				if (info.punishIds.contains(playerInfo.device_id)) {
					punishPlayerList.add(playerInfo);
				}
			}

			if (punishPlayerList.size() == 1) {
				MyLog.d(getClass(), "punishPlayer.device_id:" + punishPlayerList.get(0).device_id + ",PacketHeadDefaultParam.defaultRetStatus:"
						+ PacketHeadDefaultParam.defaultRetStatus);

				// The single punished player's device_id is compared with defaultRetStatus turned
				// into a string. For example, defaultRetStatus 7 matches device_id "7" and selects
				// the greeting for oneself.
				if (punishPlayerList.get(0).device_id.equals(PacketHeadDefaultParam.defaultRetStatus + "")) {
					mWinGreetingTxt.setText(mContext.getString(R.string.win_greeting_to_oneself_punish_player));
				} else {
					mWinGreetingTxt.setText(mContext.getString(R.string.win_greeting_to_other_punish_player));
				}

				mPunishPlayerGrid.setNumColumns(1);
			} else {
				// Any count other than one, zero included, uses this greeting, and the column
				// count equals that count.
				mWinGreetingTxt.setText(mContext.getString(R.string.win_greeting_to_two_punish_player));
				mPunishPlayerGrid.setNumColumns(punishPlayerList.size());
			}

			GameTipOffPlayersListAdapter adapter = new GameTipOffPlayersListAdapter(mContext, punishPlayerList);
			mPunishPlayerGrid.setAdapter(adapter);
			mPunishmentTxt.setText(String.format(mContext.getString(R.string.punishment_format), info.punishment));
		} else {
			if (info.result == 0) {
				Toast.makeText(mContext, mContext.getString(R.string.game_tip_off_result_without), Toast.LENGTH_LONG).show();
			} else if (info.result == 2) {
				// 流局
				Toast.makeText(mContext, mContext.getString(R.string.game_tip_off_result_dogfall), Toast.LENGTH_LONG).show();
			}

			showGameReadyView();
		}

		// Resetting before clearing re-enables the voting grid. The empty list then makes the next
		// round's function 14 replies rebuild the players from scratch.
		resetPlayerListView();

		mPlayersList.clear();
	}

	/**
	 * Undoes voteRefreshPlayerListView: it clears every chosen mark, turns voting off in the
	 * adapter if one exists, and unlocks the grid for the next vote.
	 */
	private void resetPlayerListView() {
		for (int i = 0; i < mPlayersList.size(); i++) {
			if (mPlayersList.get(i).is_choose) {
				mPlayersList.get(i).is_choose = false;
			}
		}
		if (mPlayersListAdapter != null) {
			mPlayersListAdapter.setVoting(false);
			mPlayersListAdapter.notifyDataSetChanged();
		}

		mPlayerGridView.setEnabled(true);
		mPlayerGridView.setClickable(true);
		mPlayerSelectTipsTxt.setText(mContext.getString(R.string.tips_game_tip_off_select_person));
	}

	/**
	 * Locks the grid after a vote, so only one vote can be sent until a function 17 reply or the
	 * timeout unlocks it. It expects mPlayersListAdapter to exist, which holds whenever the grid
	 * has items to click.
	 */
	private void voteRefreshPlayerListView() {
		mPlayersListAdapter.setVoting(true);
		mPlayersListAdapter.notifyDataSetChanged();
		mPlayerGridView.setEnabled(false);
		mPlayerGridView.setClickable(false);
		mPlayerSelectTipsTxt.setText(mContext.getString(R.string.tips_wait_tip_off_game_result));
	}

	private void showHelpPopupWindow() {
		// The help button toggles the popup: pressing it while the popup shows closes it, and
		// otherwise a fresh popup is built.
		if ((mHelpInfoPopupwindow != null) && mHelpInfoPopupwindow.isShowing()) {
			mHelpInfoPopupwindow.dismiss();
		} else {
			LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.popupwindow_game_tip_off_help, null);
			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if ((event.getAction() == MotionEvent.ACTION_UP) && (mHelpInfoPopupwindow != null) && mHelpInfoPopupwindow.isShowing()) {
						mHelpInfoPopupwindow.dismiss();
					}
					// Returning true consumes every touch on the help layout. Only the release
					// closes the popup.
					return true;
				}
			});

			layout.setFocusableInTouchMode(true);
			mHelpInfoPopupwindow = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			mHelpInfoPopupwindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
			mHelpInfoPopupwindow.showAtLocation((View) findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
		}
	}

	private boolean checkEditName() {
		boolean result = true;
		// An empty name blocks the ready request and shows a toast. Whitespace-only names pass
		// this check.
		if (TextUtils.isEmpty(mNameEditText.getText().toString())) {
			showToast(mContext.getString(R.string.prompt_game_tip_off_name_can_not_empty));
			result = false;
		}
		return result;
	}

	private void sendReadyTipOffGameRequest() {
		RequestMessageInfo messageInfo = new RequestMessageInfo();
		messageInfo.setmType(342);
		messageInfo.setFunction("2");

		HashMap<String, Object> contentMap = new HashMap<String, Object>();
		contentMap.put("name", mNameEditText.getText().toString());

		if (mIsUploadAvatar) {
			File localAvatar = new File(HEAD_IMG_SAVE_PATH);
			contentMap.put("avatar", getBase64Avatar(localAvatar));
		}

		messageInfo.setContentMap(contentMap);

		// If the socket service is null, nothing is sent, but the timeout below still starts, so
		// the player sees a ready failure after eight seconds.
		if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
			SocketInternetServiceHelper.getInstance(mContext).replaceHelpListener(mStaticHandler);
			SocketInternetServiceHelper.getInstance(mContext).mSocketService.sendRequestMessageInfo(messageInfo.getJsonString());
		}
		setKtvBoxResponseTimeOut(2);
	}

	private void sendVoteRequest(String deviceId) {
		MyLog.d(getClass(), "sendVoteRequest deviceId:" + deviceId);
		RequestMessageInfo messageInfo = new RequestMessageInfo();
		messageInfo.setmType(342);
		messageInfo.setFunction("3");

		HashMap<String, Object> contentMap = new HashMap<String, Object>();
		contentMap.put("deviceId", deviceId);

		messageInfo.setContentMap(contentMap);

		if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
			SocketInternetServiceHelper.getInstance(mContext).replaceHelpListener(mStaticHandler);
			SocketInternetServiceHelper.getInstance(mContext).mSocketService.sendRequestMessageInfo(messageInfo.getJsonString());
		}
		// Function code 3 makes the timeout report a vote failure, which re-enables the grid.
		setKtvBoxResponseTimeOut(3);
	}

	/**
	 * No timeout is started here. The activity is finishing or about to finish, so no reply is
	 * awaited.
	 */
	private void sendQuitGameRequest() {
		RequestMessageInfo messageInfo = new RequestMessageInfo();
		messageInfo.setmType(342);
		messageInfo.setFunction("4");

		if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
			SocketInternetServiceHelper.getInstance(mContext).replaceHelpListener(mStaticHandler);
			SocketInternetServiceHelper.getInstance(mContext).mSocketService.sendRequestMessageInfo(messageInfo.getJsonString());
		}
	}

	/**
	 * Each call creates a new Timer and keeps only the latest in mTimer. After 8000 ms it posts
	 * the failure that matches the code, 2 for ready and 3 for vote, then cancels itself. Other
	 * codes only cancel the timer.
	 */
	private void setKtvBoxResponseTimeOut(final int function) {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				switch (function) {
				case 2:
					sendMessage(MSG_GAME_READY_FAILED, null);
					break;
				case 3:
					sendMessage(MSG_GAME_VOTE_FAILED, null);
					break;
				}
				cancelTimer();
			}
		}, 8 * 1000);
	}

	/**
	 * Called from reply handling and from the timer's own thread. Once mTimer is null, a second
	 * call only dismisses the loading dialog.
	 */
	private void cancelTimer() {
		dismissLoadingDialog();
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Messages with what 1002 carry a JSON string. Any type other than 342, or a parse error
		// that leaves function null, is ignored without cancelling the timeout.
		case 1002:
			String message = (String) msg.obj;
			MyLog.d(getClass(), "handleMessage message:" + message);
			String function = null;
			try {
				int type = JsonParser.toParserKTVBoxMessageType(message);
				MyLog.d(getClass(), "type:" + type);
				if (342 != type) {
					break;
				}
				function = JsonParser.toParserGameOpearateFunction(message);
			} catch (Exception e) {
				e.printStackTrace();
			}

			MyLog.d(getClass(), "function:" + function);
			if (TextUtils.isEmpty(function) || !Utils.isNumeric(function)) {
				break;
			}
			// Any numeric function, including codes not handled below, cancels the pending
			// timeout.
			cancelTimer();
			switch (Integer.valueOf(function)) {
			// Start 1 means the game already began, so ready fails with that text. Start 0 means
			// ready was accepted. Any other value only dismisses the dialog.
			case 12:
				dismissLoadingDialog();
				try {
					int start = JsonParser.toParserGameContentStart(message);
					MyLog.d(getClass(), "function 12 ready game start:" + start);
					if (1 == start) {
						sendMessage(MSG_GAME_READY_FAILED, mContext.getString(R.string.prompt_game_is_start));
					} else if (start == 0) {
						sendMessage(MSG_GAME_READY_SUCCESS, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 13:
				sendMessage(MSG_COUNT_DOWN, null);
				// The vibration runs directly in this callback, while the countdown toast goes
				// through mHandler.
				playBeepSoundAndVibrate();
				break;
			case 14:
				// Each function 14 reply adds exactly one player. A reply that fails to parse is
				// skipped.
				GameTipOffPlayerInfo player = null;
				try {
					player = JsonParser.toParserGameTipOffPlayer(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (player != null) {
					mPlayersList.add(player);
					sendMessage(MSG_GAME_START, null);
				}
				break;
			case 15:
				// If parsing fails, no result message is sent.
				GameTipOffPunishmentInfo punishmentInfo = null;
				try {
					punishmentInfo = JsonParser.toParserGameTipOffPunishmentResult(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (punishmentInfo != null) {
					sendMessage(MSG_GAME_RESULT, punishmentInfo);
				}
				break;
			case 16:
				// Unlike the other cases, this one shows its toast and finishes directly instead
				// of going through mHandler, and it bypasses the mIsDestroy check.
				showToast(mContext.getString(R.string.game_tip_off_ktv_box_has_exit));
				finish();
				break;
			case 17:
				try {
					int type = JsonParser.toParserGameVoteStatus(message);
					MyLog.d(getClass(), "function 17, vote result:" + type);
					// Vote status 0 only dismisses the dialog, and the grid stays locked until the
					// result arrives. Any other status unlocks it for another vote.
					if (type == 0) {
						sendMessage(MSG_GAME_VOTE_SUCCESS, null);
					} else {
						sendMessage(MSG_GAME_VOTE_FAILED, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			break;
		case 1003:
			sendMessage(1003, null);
			break;
		}
	}

	/**
	 * Vibrates once for VIBRATE_DURATION, 1000 ms, as the countdown signal.
	 */
	private void playBeepSoundAndVibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}

	private KtvOrderItemSelectPopupWindow.FillTypeSelectedListener mPhotoSourceSelectListener = new KtvOrderItemSelectPopupWindow.FillTypeSelectedListener() {

		@Override
		public void seclect(int index, String item) {
			// The index follows the order of items in showPhotoSourceSelectMenu: 0 is the camera,
			// which needs mounted external storage, and 1 is the album chooser.
			if (index == 0) {
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					showToast(getString(R.string.exception_is_have_not_sdcard));
				} else {
					doTakePhoto();
				}
			} else if (index == 1) {
				Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				innerIntent.setType("image/*");
				Intent wrapperIntent = Intent.createChooser(innerIntent, null);
				startActivityForResult(wrapperIntent, REQUEST_CODE_SELECT_PHOTO);
			}
		}
	};

	DialogInterface.OnClickListener mEnsureListerner = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The quit request is sent before finish. onDestroy sends it again during teardown.
			sendQuitGameRequest();
			finish();
		}
	};

	private void showPhotoSourceSelectMenu() {
		ArrayList<String> photoSourceList = new ArrayList<String>();
		photoSourceList.add(getString(R.string.photo_source_camera));
		photoSourceList.add(getString(R.string.photo_source_album));
		KtvOrderItemSelectPopupWindow photoSelectPopupWindow = new KtvOrderItemSelectPopupWindow(mContext, null, photoSourceList, mPhotoSourceSelectListener);
		photoSelectPopupWindow.showAtLocation((View) findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The old capture is deleted first, so a file that exists after the camera returns must be a
	 * new capture. If no camera app is present, ActivityNotFoundException is caught and nothing
	 * happens. mkdir creates only the last directory level.
	 */
	protected void doTakePhoto() {
		try {
			File parentDir = new File(Constant.OBSAVO_ROOT_CACHE_DIR);

			if (!parentDir.exists()) {
				parentDir.mkdir();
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
	 * EXTRA_OUTPUT makes the camera write the full image to the given file instead of returning it
	 * in the result Intent.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	private void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_TAKE_PHOTO:
			// 拍照
			try {
				File photoFile = new File(Constant.OBSAVO_ROOT_CACHE_DIR, "head_source.jpg");
				if (photoFile.exists()) {
					doCropPhoto(Uri.fromFile(photoFile));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case REQUEST_CODE_SELECT_PHOTO:
			// 相册
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				doCropPhoto(uri);
			}
			break;
		case REQUEST_CODE_CUT_PHOTO:
			// 裁剪
			if (resultCode == RESULT_OK) {
				// The avatar is replaced, and marked for upload, only when the crop succeeded and
				// the file exists.
				File tempFile = new File(HEAD_IMG_SAVE_PATH);

				if (tempFile.exists()) {
					mPlayerAvatarImg.setImageDrawable(Drawable.createFromPath(tempFile.getAbsolutePath()));
					mIsUploadAvatar = true;
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests a square crop (aspect 1:1) scaled to 140 by 140 and written to HEAD_IMG_SAVE_PATH.
	 * The old file is deleted first, so a file present after RESULT_OK is the new crop.
	 */
	private void doCropPhoto(Uri uri) {
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 140);
			intent.putExtra("outputY", 140);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true);

			File tempFile = new File(HEAD_IMG_SAVE_PATH);

			if (tempFile.exists()) {
				tempFile.delete();
			}

			File temp = new File(Constant.OBSAVO_ROOT_CACHE_DIR);

			if (!temp.exists()) {
				temp.mkdir();
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, REQUEST_CODE_CUT_PHOTO);
		}

	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks and returns it Base64-encoded.
	 * Base64.DEFAULT wraps the output with line breaks. It returns null when the file is null or
	 * missing.
	 */
	private String getBase64Avatar(File file) {
		String str_avatar = null;
		if (file != null && file.exists()) {
			FileInputStream inStream = null;
			try {
				inStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			try {
				while ((len = inStream.read(buff)) != -1) {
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

			str_avatar = Base64.encodeToString(byteAvatar, Base64.DEFAULT);
		}
		return str_avatar;
	}

	/**
	 * The vote sends the clicked player's device_id, marks that player as chosen, locks the grid
	 * and shows the loading dialog until a function 17 reply or the timeout.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GameTipOffPlayerInfo info = (GameTipOffPlayerInfo) mPlayersListAdapter.getItem(position);
		MyLog.d(getClass(), "onItemClick: info.device_id:" + info.device_id);
		sendVoteRequest(info.device_id);

		mPlayersList.get(position).is_choose = true;
		voteRefreshPlayerListView();
		showLoadingDialog(null);
	}

	// 心跳包
	private void sendGameHeartPacketReCycle() {
		// Only the first delay is set here. The runnable posts itself again every ten seconds
		// afterwards.
		mStaticHandler.postDelayed(mHeartPacketRunnable, 10 * 1000);
	}

	private Runnable mHeartPacketRunnable = new Runnable() {
		@Override
		public void run() {
			// A lost network ends the activity and stops the loop, because this run does not
			// repost itself.
			if (!Utils.IsNetworkAvailable(mContext)) {
				finish();
				return;
			}
			RequestMessageInfo messageInfo = new RequestMessageInfo();
			messageInfo.setmType(342);
			messageInfo.setFunction("5");
			// The heartbeat uses function "5" and starts no timeout. When the service is null it
			// skips the send but still reschedules.
			if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
				SocketInternetServiceHelper.getInstance(mContext).replaceHelpListener(mStaticHandler);
				SocketInternetServiceHelper.getInstance(mContext).mSocketService.sendRequestMessageInfo(messageInfo.getJsonString());
			}
			mStaticHandler.postDelayed(this, 1000 * 10);
		}
	};

	private void sendMessage(int what, Object obj) {
		// A null obj sends an empty message with only the what code. Handler cases that read obj
		// treat a null as absent, as in MSG_GAME_READY_FAILED.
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
