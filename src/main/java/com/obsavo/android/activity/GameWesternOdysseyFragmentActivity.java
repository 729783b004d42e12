/*
 * Runs one Western Odyssey game session as a host for fragments, starting with the prepare
 * fragment and swapping in winner or punishment fragments as socket messages arrive. Socket
 * replies reach handleMessage, which parses the JSON type and function code, handles the
 * session-level codes itself and forwards any other numeric code to the listener a fragment
 * registered. Session results are reposted to mHandler, which swaps fragments, shows the toast or
 * exits. A runnable re-posted every ten seconds sends a heartbeat and ends the game once no
 * heartbeat reply has arrived for over thirty seconds.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.GameWesternOdysseyPunishInfo;
import com.obsavo.android.common.structure.RequestMessageInfo;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.StaticHandler;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.common.util.ViewDialog;
import com.obsavo.android.fragment.GameWesternOdysseyPrepareFragment;
import com.obsavo.android.fragment.GameWesternOdysseyPunishmentFragment;
import com.obsavo.android.fragment.GameWesternOdysseyWinnerFragment;
import com.obsavo.android.service.SocketInternetServiceHelper;

public class GameWesternOdysseyFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,
        StaticHandler.MessageListener {

    private Context mContext;
    private ImageButton mTitleBackBtn, mTitleHelpBtn;
    private LayoutInflater mInflater;
    private PopupWindow mHelpInfoPopupwindow;
    /**
     * Set true at the start of onDestroy; both handleMessage methods return early once it is set,
     * so late socket replies or queued messages never act on a finishing activity.
     */
    private boolean mIsDestroy;
    
    /**
     * What codes for mHandler only; they just need to differ from each other, since sendMessage is
     * the only thing posting to mHandler.
     */
    private static final int MSG_QUIT_GAME = 0;
    private static final int MSG_WINNER = 1;
    private static final int MSG_PUNISH_RESULT = 2;
    private static final int MSG_COUNT_DOWN = 3;
    
    public String mPlayerName;
    public String mPlayerAvatar;
    
    private Vibrator mVibrator = null;
    
    /**
     * Built with this activity as its MessageListener; it is handed to the socket helper before
     * each send and also schedules the heartbeat runnable.
     */
    public StaticHandler mStaticHandler = new StaticHandler(this);

    /**
     * Time of the last heartbeat reply with status 0; it starts at construction, so the
     * thirty-second limit first counts from when the activity was created.
     */
    private long mLastHeartBeatReceivedTime = System.currentTimeMillis();

    /**
     * Lets the current fragment receive any socket message whose function code the activity does
     * not handle itself; the raw JSON string is passed as obj.
     */
    public static interface IResponseListener {
        void reponseObject(Object obj);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_western_odyssey;
    }

    @Override
    protected void setupView() {
        mContext = this;
        mTitleBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mTitleHelpBtn = (ImageButton) findViewById(R.id.help_btn);
    }

    @Override
    protected void initializedData() {
        // Paired with finishSocketBindActivity in onDestroy.
        MyApplication.getInstance().addSocketBindActivity(this);
        mInflater = LayoutInflater.from(mContext);

        mTitleBackBtn.setOnClickListener(this);
        mTitleHelpBtn.setOnClickListener(this);
        GameWesternOdysseyPrepareFragment prepareFragment = new GameWesternOdysseyPrepareFragment();
        Bundle bundle = getIntent().getExtras();
        // The prepare fragment gets the launching intent's extras unchanged, which may be null
        // when the intent carried none.
        prepareFragment.setArguments(bundle);
        addFragment(prepareFragment);
        // The first heartbeat goes out 10 seconds after setup, not immediately.
        sendGameHeartPacketReCycle();
        // Assigned only here; it is used when function 14 arrives.
        mVibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            // The game is quit only through mEnsureListerner when the user confirms; the remaining
            // listener arguments are null.
            ViewDialog.showAlertDialog(this, mContext.getString(R.string.title_prompt),
                    mContext.getString(R.string.message_quit_game), mEnsureListerner, null, null);
            break;
        case R.id.help_btn:
            showHelpPopupWindow();
            break;
        default:
            break;
        }
    }
    
    public void setPlayerName(String playerName) {
        this.mPlayerName = playerName;
    }
    
    public void setPlayerAvatar(String strAvatar) {
        this.mPlayerAvatar = strAvatar;
    }

    /**
     * Works as a toggle: a tap while the popup is open closes it, otherwise a new full-screen
     * popup is inflated and shown centred on root_view.
     */
    private void showHelpPopupWindow() {
        if (mHelpInfoPopupwindow != null && mHelpInfoPopupwindow.isShowing()) {
            mHelpInfoPopupwindow.dismiss();
        } else {
            LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.popupwindow_game_western_odyssey_help,
                    null);
            // The listener returns true for every event, so the popup swallows all touches and
            // closes on the first finger lift anywhere on it.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (mHelpInfoPopupwindow != null && mHelpInfoPopupwindow.isShowing()) {
                            mHelpInfoPopupwindow.dismiss();
                        }
                    }
                    return true;
                }
            });
            view.setFocusableInTouchMode(true);
            mHelpInfoPopupwindow = new PopupWindow(view,
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mHelpInfoPopupwindow.setBackgroundDrawable(new ColorDrawable(R.color.white));
            mHelpInfoPopupwindow.showAtLocation((View) findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
        }
    }
    
    /**
     * commitAllowingStateLoss lets the swap go through even after the activity state was saved, at
     * the cost that it can be lost if the activity is later restored.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container_fram, fragment);
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Used once, for the first fragment; later screens go through replaceFragment so
     * container_fram holds one game fragment at a time.
     */
    private void addFragment(Fragment fragment) {
        FragmentManager mFm = getSupportFragmentManager();
        mFm.beginTransaction().add(R.id.container_fram, fragment).commitAllowingStateLoss();
    }
    
    /**
     * Confirm button of the quit dialog: sends the function 7 quit request, then closes the
     * activity.
     */
    DialogInterface.OnClickListener mEnsureListerner = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            sendQuitGameRequest();
            finish();
        }
    };

    @Override
    public void handleMessage(Message msg) {
        if (mIsDestroy) {
            return;
        }
        switch (msg.what) {
        // A what 1002 message carries a JSON string in obj; it is parsed only while a fragment has
        // set mResponseListener, otherwise it is dropped, heartbeat replies included.
        case 1002:
            if (mResponseListener != null) {
                String message = (String) msg.obj;
                MyLog.d(getClass(), "handleMessage message:" + message);
                int type = -1;
                String function = null;
                try {
                    // A parse failure leaves type at -1 and function null, and a type other than 4
                    // never reads a function, so both cases fail the check below and nothing
                    // happens.
                    type = JsonParser.toParserKTVBoxMessageType(message);
                    MyLog.d(getClass(), "type:" + type);
                    if (4 == type) {
                        function = JsonParser.toParserGameOpearateFunction(message);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The function must be a non-empty numeric string; for example "16" becomes 16 and
                // shows the punishment result, while "abc" is ignored.
                if(!TextUtils.isEmpty(function)&&Utils.isNumeric(function)){
                    switch (Integer.valueOf(function)){
                    case 8: {
                        //判断是否为心跳包
                        try {
                            // Only a reply with status 0 refreshes the timer; any other status
                            // lets the heartbeat runnable's 30-second limit keep running.
                            if (JsonParser.toParserGameOpearateStatus(message) == 0) {
                                mLastHeartBeatReceivedTime = System.currentTimeMillis();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 17: {
                        sendMessage(MSG_QUIT_GAME, null);
                        break;
                    }
                    case 18:{
                        sendMessage(MSG_WINNER, null);
                        break;
                    }
                    case 16:{
                        // If parsing throws, punishInfo stays null, sendMessage then posts an
                        // empty message and the punishment fragment receives a null "punish_info".
                        GameWesternOdysseyPunishInfo punishInfo = null;
                        try {
                            punishInfo = JsonParser.toParserGameWesternOdysseyPunishmentResult(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendMessage(MSG_PUNISH_RESULT, punishInfo);
                        break;
                    }
                    case 14:{
                        // Vibrates for 500 ms, then queues the countdown toast.
                        mVibrator.vibrate(500);
                        sendMessage(MSG_COUNT_DOWN, null);
                        break;
                    }
                    default: 
                        // Every other numeric function code goes to the registered fragment as the
                        // raw JSON string.
                        mResponseListener.reponseObject(message);
                        break;
                    }
                    MyLog.d(getClass(), "function:" + function);
                }
            }
            break;
        case 1003:
            // What 1003 ends the game the same way as function 17.
            sendMessage(MSG_QUIT_GAME, null);
            break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so fragment swaps, toasts and
     * finish run on that thread's queue, each as its own message after handleMessage returns.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mIsDestroy) {
                return;
            } else {
                switch (msg.what) {
                case MSG_QUIT_GAME:{
                    sendQuitGameRequest();
                    finish();
                    break;
                }
                case MSG_WINNER:{
                    GameWesternOdysseyWinnerFragment winnerFragment = new GameWesternOdysseyWinnerFragment();
                    replaceFragment(winnerFragment);
                    break;
                }
                case MSG_PUNISH_RESULT:{
                    GameWesternOdysseyPunishInfo punishInfo = (GameWesternOdysseyPunishInfo) msg.obj;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("punish_info", punishInfo);
                    GameWesternOdysseyPunishmentFragment punishmentFragment = new GameWesternOdysseyPunishmentFragment();
                    punishmentFragment.setArguments(bundle);
                    replaceFragment(punishmentFragment);
                    break;
                }
                case MSG_COUNT_DOWN:{
                    showToast(mContext.getString(R.string.game_tip_off_start_count_down));
                    break;
                }
                }
            }
        }
    };

    /**
     * Set by fragments through setResponseListener; while it is null, handleMessage ignores every
     * 1002 message.
     */
    private IResponseListener mResponseListener;

    private void sendGameHeartPacketReCycle() {
        mStaticHandler.postDelayed(mHeartPacketRunnable, 10000);
    }

    public void setResponseListener(IResponseListener responseListener) {
        this.mResponseListener = responseListener;
    }

    /**
     * Each run either ends the activity or reschedules itself 10 seconds later; without a network
     * it finishes and does not reschedule.
     */
    private Runnable mHeartPacketRunnable = new Runnable() {

        @Override
        public void run() {
            if (!Utils.IsNetworkAvailable(mContext)) {
                finish();
                return;
            }
            long nowTime = System.currentTimeMillis();
            // Whole seconds rounded down: 30999 ms gives 30, which is not over 30, so a heartbeat
            // is still sent; 31000 ms gives 31 and the game quits.
            long stopTime = (nowTime - mLastHeartBeatReceivedTime) / 1000;
            if (stopTime > 30) {
                sendMessage(MSG_QUIT_GAME, null);
            } else {
                RequestMessageInfo requestMessageInfo = new RequestMessageInfo();
                requestMessageInfo.setmType(4);
                requestMessageInfo.setFunction("8");
                // With no socket service the heartbeat is skipped, but the runnable is still
                // rescheduled, so the timeout keeps counting.
                if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
                    SocketInternetServiceHelper.getInstance(mContext).replaceHelpListener(mStaticHandler);
                    SocketInternetServiceHelper.getInstance(mContext).mSocketService
                            .sendRequestMessageInfo(requestMessageInfo.getJsonString());
                }
                mStaticHandler.postDelayed(this, 10000);
            }
        }
    };

    /**
     * Builds a type 4, function "7" request; nothing is sent when the socket service is null.
     */
    private void sendQuitGameRequest() {
        RequestMessageInfo requestMessageInfo = new RequestMessageInfo();
        requestMessageInfo.setmType(4);
        requestMessageInfo.setFunction("7");
        if (SocketInternetServiceHelper.getInstance(mContext).mSocketService != null) {
            SocketInternetServiceHelper.getInstance(mContext).replaceHelpListener(mStaticHandler);
            SocketInternetServiceHelper.getInstance(mContext).mSocketService
                    .sendRequestMessageInfo(requestMessageInfo.getJsonString());
        }
    }

    @Override
    protected void onDestroy() {
        MyLog.d(getClass(), "onDestroy");
        // Set first so any message already queued on either handler is ignored.
        mIsDestroy = true;
        // The quit request goes out on every destroy, however the activity was closed.
        sendQuitGameRequest();
        // Stops the heartbeat loop; without this the runnable would keep rescheduling itself after
        // the activity is gone.
        mStaticHandler.removeCallbacks(mHeartPacketRunnable);
        MyApplication.getInstance().finishSocketBindActivity(this);
        super.onDestroy();
    }
    
    /**
     * A null obj is sent as an empty message, so the receiver sees msg.obj as null.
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
    
    private void showToast(String text){
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }
}
