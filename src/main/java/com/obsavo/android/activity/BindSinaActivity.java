/*
 * Links and unlinks the signed-in user's account with a Weibo account through the app's server,
 * and shows which state applies. Binding runs Weibo SSO authorization, fetches the Weibo profile,
 * posts the token, uid, expiry and name to the server, then records the outcome in preferences.
 * Unbinding asks for confirmation and checks that another login method remains before sending the
 * request. Network callbacks report through sendMessage to mHandler, which updates preferences,
 * the loading dialog and the visible layout. mCurrentFlag tells the shared parse and onFail
 * callbacks whether a bind or an unbind request is in flight.
 */
package com.obsavo.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.structure.SinaOauthInfo;
import com.obsavo.android.common.util.AccessTokenKeeper;
import com.obsavo.android.common.util.JsonParser;
import com.obsavo.android.common.util.MyLog;
import com.obsavo.android.common.util.PreferencesUtils;
import com.obsavo.android.common.util.Utils;
import com.obsavo.android.network.http.AsyncHttpGet;
import com.obsavo.android.network.http.AsyncHttpPost;
import com.obsavo.android.network.http.ParseCallback;
import com.obsavo.android.network.http.ResultCallback;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as ParseCallback and ResultCallback for its own server requests, while the Weibo profile
 * request uses the separate sinaPC and sinaRC callbacks.
 */
public class BindSinaActivity extends BaseActivity implements ParseCallback, ResultCallback, View.OnClickListener {

    /**
     * One of these is stored in mCurrentFlag before each server request, so parse and onFail can
     * tell which request answered.
     */
    private static final int FLAG_BIND_SINA = 1;
    private static final int FLAG_UNBIND_SINA = 2;

    /**
     * Message codes handled by mHandler; the failure codes may carry a String error text in
     * msg.obj.
     */
    private static final int MSG_BIND_SINA_SUCCESS = 0;
    private static final int MSG_BIND_SINA_FAILED = 1;
    private static final int MSG_UNBIND_SINA_SUCCESS = 2;
    private static final int MSG_UNBIND_SINA_FAILED = 3;

    private LinearLayout mBindSinaLin;
    private LinearLayout mUnbindSinaLin;
    private Button mBindBtn;
    private Button mUnbindBtn;
    private TextView mSinaIdTxt;
    private WeiboAuth mWeiboAuth;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    /**
     * Created fresh by sendGetSinaUserinfoHttpGet on each bind attempt, filled in by sinaPC, then
     * read by sendBindSinaHttpPost.
     */
    private SinaOauthInfo mSinaOAuth;
    /**
     * Stays 0 until the first server request, and parse and onFail ignore that value.
     */
    private int mCurrentFlag;

    private Tencent mTencent;

    /**
     * The no-argument Handler binds to the thread that creates the activity, so preference writes,
     * view refreshes and toasts run there and not in the request callbacks. Every sender passes a
     * String or null, so the cast of msg.obj holds.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String errorMsg = (String) msg.obj;
            switch (msg.what) {
                case MSG_BIND_SINA_SUCCESS:
                    MyLog.d(getClass(), "MSG_BIND_SINA_SUCCESS");
                    // The flag is saved before the refresh because refreshBindSinaView reads it to
                    // choose the layout.
                    PreferencesUtils.saveIsBindSina(mContext, true);
                    refreshBindSinaView();
                    dismissLoadingDialog();
                    break;

                case MSG_BIND_SINA_FAILED:
                    MyLog.d(getClass(), "MSG_BIND_SINA_FAILED");
                    dismissLoadingDialog();
                    // A server or SDK error text is shown as is; a null one falls back to the
                    // generic bind failure string.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showToast(errorMsg);
                    } else {
                        showToast(getString(R.string.exception_bind_failed));
                    }
                    break;

                case MSG_UNBIND_SINA_SUCCESS:
                    // Clearing the flag, the saved name and the stored token makes the next
                    // refresh show the bind layout.
                    PreferencesUtils.saveIsBindSina(mContext, false);
                    PreferencesUtils.saveSinaName(mContext, "");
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

            }
        }
    };

    /**
     * Copies screen_name and profile_image_url from the Weibo profile JSON into mSinaOAuth,
     * leaving a field unchanged when its key is absent. It returns null for an empty body, a
     * missing mSinaOAuth or malformed JSON.
     */
    ParseCallback sinaPC = new ParseCallback() {

        @Override
        public Object parse(String str) {
            MyLog.d(getClass(), "sendGetSinaUserinfoHttpGet str:" + str);

            if (!TextUtils.isEmpty(str) && mSinaOAuth != null) {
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
                return null;
            }

            return null;
        }

    };

    // Binding proceeds whether or not the user info request succeeded
    ResultCallback sinaRC = new ResultCallback() {

        @Override
        public void onSuccess(Object obj) {
            // mSinaOAuth already holds the uid, token and expiry from the SSO token, so the post
            // can go out even when no profile fields were added.
            sendBindSinaHttpPost(mSinaOAuth);
        }

        @Override
        public void onFail(int failType) {
            // On failure the nickname stays unset, so the bind post goes out without the name
            // parameter.
            sendBindSinaHttpPost(mSinaOAuth);
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_sina;
    }

    @Override
    protected void setupView() {
        // Title text and back button belong to the shared title bar in the layout.
        TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
        titleTxt.setText(mContext.getString(R.string.title_bind_sina));

        ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // initializedData calls methods on the buttons found here, so these lookups must run
        // before it.
        mBindSinaLin = (LinearLayout) findViewById(R.id.bind_sina_lin);
        mUnbindSinaLin = (LinearLayout) findViewById(R.id.unbind_sina_lin);
        mBindBtn = (Button) findViewById(R.id.bind_sina_btn);
        mUnbindBtn = (Button) findViewById(R.id.unbind_sina_btn);
        mSinaIdTxt = (TextView) findViewById(R.id.sina_id_txt);

    }

    @Override
    protected void initializedData() {
        mBindBtn.setOnClickListener(this);
        mUnbindBtn.setOnClickListener(this);
        // mTencent is only created in refreshBindQQState, and the unbind dialog calls
        // mTencent.isSessionValid(), so this call must come first.
        refreshBindQQState();
        refreshBindSinaView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_sina_btn:
                sinaSsoAuth();
                break;

            case R.id.unbind_sina_btn:
                showUnBindSinaDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Restores a QQ session from the saved open id, token and absolute expiry. For example, a
     * stored expiry of 1,000,000 ms with a current time of 400,000 ms gives (600,000)/1000 = 600
     * seconds. A non-numeric stored expiry makes Long.valueOf throw NumberFormatException, which
     * is not caught here.
     */
    private void refreshBindQQState() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }

        HashMap<String, String> authInfoMap = PreferencesUtils.getQQOauthInfo(mContext);
        String open_id = authInfoMap.get("key_qq_open_id");
        String access_token = authInfoMap.get("key_qq_access_token");
        String expires_in_time = authInfoMap.get("key_qq_expires_in_time");

        MyLog.d(getClass(), "open_id:" + open_id + ",expires_in_time:" + expires_in_time);
        if (!TextUtils.isEmpty(open_id) && !TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in_time)) {
            // Stored value is an absolute expiry time in milliseconds; convert to remaining seconds
            Long expires_in = (Long.valueOf(expires_in_time) - System.currentTimeMillis()) / 1000;
            // Only a positive remaining time is passed on, so an expired token leaves the session
            // unset.
            if (expires_in > 0) {
                mTencent.setOpenId(open_id);
                mTencent.setAccessToken(access_token, String.valueOf(expires_in));
            }
        }

        MyLog.d(getClass(), "mTencent.isSessionValid():" + mTencent.isSessionValid());

    }

    /**
     * The bound layout appears only when all three hold: a valid Weibo token, a non-empty
     * nick_name in the user data and the saved bind flag. Otherwise the bind layout is shown.
     */
    private void refreshBindSinaView() {
        String userNickName = PreferencesUtils.getUserData(mContext, "key_nick_name");
        // The token is read from AccessTokenKeeper only once; after that it changes only when SSO
        // completes.
        if (mAccessToken == null) {
            mAccessToken = AccessTokenKeeper.readAccessToken(this);
        }
        boolean userIsBindSina = PreferencesUtils.getIsBindSina(mContext);

        MyLog.d(getClass(), "mAccessToken.isSessionValid():" + mAccessToken.isSessionValid() + ",userIsBindSina:"
                + userIsBindSina);
        if (mAccessToken.isSessionValid() && !TextUtils.isEmpty(userNickName) && userIsBindSina) {
            mBindSinaLin.setVisibility(View.GONE);
            mUnbindSinaLin.setVisibility(View.VISIBLE);
            String sinaName = PreferencesUtils.getSinaName(mContext);
            if (!TextUtils.isEmpty(sinaName)) {
                // The saved Weibo name fills the placeholder in the bound-info format string, and
                // the label is hidden when no name was saved.
                mSinaIdTxt.setText(String.format(mContext.getString(R.string.have_bind_sina_info_format),
                        sinaName));
                mSinaIdTxt.setVisibility(View.VISIBLE);
            } else {
                mSinaIdTxt.setVisibility(View.GONE);
            }
        } else {
            mBindSinaLin.setVisibility(View.VISIBLE);
            mUnbindSinaLin.setVisibility(View.GONE);
        }

    }

    /**
     * Creates the WeiboAuth and SsoHandler once and reuses them on later taps. Every listener
     * outcome either sends a bind failure, which dismisses the loading dialog, or goes on to the
     * profile fetch that ends in the bind post.
     */
    private void sinaSsoAuth() {
        if (mWeiboAuth == null) {
            // The arguments are the app key, the redirect URL and the comma-separated permission
            // scopes requested.
            mWeiboAuth = new WeiboAuth(
                    this,
                    "YOUR_WEIBO_APP_KEY",
                    "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        }

        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler(this, mWeiboAuth);

        }

        showLoadingDialog(null);

        mSsoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException weiboException) {
                MyLog.d(getClass(), "sinaSsoAuth onWeiboException!!" + weiboException.getMessage());
                sendMessage(MSG_BIND_SINA_FAILED, weiboException.getMessage());
            }

            @Override
            public void onComplete(Bundle values) {
                MyLog.d(getClass(), "sinaSsoAuth onComplete!!");
                // Replaces any earlier token held in memory; it is only written to storage later,
                // by sendBindSinaHttpPost.
                mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                if (mAccessToken.isSessionValid()) {
                    sendGetSinaUserinfoHttpGet(mAccessToken);
                } else {
                    sendMessage(MSG_BIND_SINA_FAILED, null);
                }
            }

            @Override
            public void onCancel() {
                MyLog.d(getClass(), "sinaSsoAuth oncancel!!");
                sendMessage(MSG_BIND_SINA_FAILED, null);
            }
        });

    }

    /**
     * Posts the bind fields taken directly from a token, without a name; nothing is sent and no
     * message is raised when the network is down.
     */
    private void sendBindSinaHttpPost(Oauth2AccessToken accessToken) {
        if (Utils.IsNetworkAvailable(mContext)) {
            AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
            MyLog.d(getClass(), "info.expires_in:" + accessToken.getExpiresTime());
            // The pattern gives local date and time followed by a numeric zone offset such as
            // +0800.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.CHINESE);
            String date = formatter.format(new Date(accessToken.getExpiresTime()));

            MyLog.d(getClass(), "date:" + date);
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("sina[Expire]", date);
            parameters.put("sina[AccessToken]", accessToken.getToken());
            parameters.put("sina[OauthUid]", accessToken.getUid());
            AsyncHttpPost httpPost = null;
            try {
                httpPost = new AsyncHttpPost("https://testapi.example/users/link/sina/v3", parameters, this, this);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            executeAuthorAsyncHttpPost(httpPost);
        }
    }

    /**
     * A null object becomes an empty message, so the handler sees a null msg.obj and shows its
     * default failure text.
     */
    private void sendMessage(int what, Object object) {
        if (object != null) {
            Message message = new Message();
            message.what = what;
            message.obj = object;
            mHandler.sendMessage(message);
        } else {
            mHandler.sendEmptyMessage(what);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Left empty because parse already sends the result message for each server response.
     */
    @Override
    public void onSuccess(Object obj) {

    }

    /**
     * Maps a transport failure to the failure message for the request in flight. With the flag
     * still 0, nothing is sent and the loading dialog stays up.
     */
    @Override
    public void onFail(int failType) {
        if (mCurrentFlag == FLAG_BIND_SINA) {
            sendMessage(MSG_BIND_SINA_FAILED, null);
        }
        if (mCurrentFlag == FLAG_UNBIND_SINA) {
            sendMessage(MSG_UNBIND_SINA_FAILED, null);
        }
    }

    /**
     * Handles bind and unbind responses the same way. A non-empty "error" value is sent as a
     * failure with that text, and any other parsed JSON counts as success. An empty body or a JSON
     * exception sends the default failure. For example, {"error":"x"} during a bind sends
     * MSG_BIND_SINA_FAILED with "x". It always returns null.
     */
    @Override
    public Object parse(String ret) {
        if (mCurrentFlag == FLAG_BIND_SINA) {
            if (!TextUtils.isEmpty(ret)) {
                try {
                    JSONObject jObject = new JSONObject(ret);
                    String errorMessage = JsonParser.jsonToString(jObject, "error");
                    if (!TextUtils.isEmpty(errorMessage)) {
                        sendMessage(MSG_BIND_SINA_FAILED, errorMessage);
                    } else {
                        sendMessage(MSG_BIND_SINA_SUCCESS, null);
                    }

                } catch (Exception e) {
                    sendMessage(MSG_BIND_SINA_FAILED, null);
                }
            } else {
                sendMessage(MSG_BIND_SINA_FAILED, null);
            }
        }
        if (mCurrentFlag == FLAG_UNBIND_SINA) {
            if (!TextUtils.isEmpty(ret)) {
                try {
                    JSONObject jObject = new JSONObject(ret);
                    String errorMessage = JsonParser.jsonToString(jObject, "error");
                    if (!TextUtils.isEmpty(errorMessage)) {
                        sendMessage(MSG_UNBIND_SINA_FAILED, errorMessage);
                    } else {
                        sendMessage(MSG_UNBIND_SINA_SUCCESS, null);
                    }

                } catch (Exception e) {
                    sendMessage(MSG_UNBIND_SINA_FAILED, null);
                }
            } else {
                sendMessage(MSG_UNBIND_SINA_FAILED, null);
            }
        }
        return null;
    }

    /**
     * Seeds a fresh mSinaOAuth from the token, then asks Weibo's users/show endpoint for the
     * profile, using the app key as source plus the token and uid. The request runs directly on
     * mDefaultThreadPool rather than through the executeAuthor helpers used for the app's own
     * server.
     */
    private void sendGetSinaUserinfoHttpGet(Oauth2AccessToken accessToken) {
        mSinaOAuth = new SinaOauthInfo();
        mSinaOAuth.oauth_uid = accessToken.getUid();
        mSinaOAuth.access_token = accessToken.getToken();
        mSinaOAuth.expire_time = accessToken.getExpiresTime();
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("source", "YOUR_WEIBO_APP_KEY");
        parameters.put("access_token", accessToken.getToken());
        parameters.put("uid", accessToken.getUid());
        AsyncHttpGet httpGet = null;
        try {
            httpGet = new AsyncHttpGet("https://api.weibo.com/2/users/show.json", parameters, sinaPC, sinaRC);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        mDefaultThreadPool.execute(httpGet);

    }

    /**
     * Without a network, this reports failure at once so the loading dialog is dismissed.
     */
    private void sendBindSinaHttpPost(SinaOauthInfo sinaInfo) {
        if (!Utils.IsNetworkAvailable(mContext)) {
            sendMessage(MSG_BIND_SINA_FAILED, null);
        } else {
            // The token is stored before the request, so it stays saved even if the server rejects
            // the bind.
            AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
            // Set before the request is built so that parse and onFail route the response as a
            // bind.
            mCurrentFlag = FLAG_BIND_SINA;
            MyLog.d(getClass(), "info.expires_in:" + sinaInfo.expire_time);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.CHINESE);
            // expire_time holds epoch milliseconds from the Weibo token, which is the unit Date
            // expects.
            String date = formatter.format(new Date(sinaInfo.expire_time));

            MyLog.d(getClass(), "sina login date:" + date);
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("sina[Expire]", date);
            parameters.put("sina[AccessToken]", sinaInfo.access_token);
            parameters.put("sina[OauthUid]", sinaInfo.oauth_uid);
            // The name is sent and saved only when the profile fetch supplied a screen name; it is
            // saved before the server replies.
            if (!TextUtils.isEmpty(sinaInfo.nickname)) {
                parameters.put("sina[name]", sinaInfo.nickname);
                PreferencesUtils.saveSinaName(mContext, sinaInfo.nickname);
            }
            AsyncHttpPost httpPost = null;
            try {
                httpPost = new AsyncHttpPost("https://testapi.example/users/link/sina/v3", parameters, this, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            executeAuthorAsyncHttpPost(httpPost);
        }

    }

    /**
     * Sends the unlink request as a GET with no parameters to the same path used for binding.
     * Without a network nothing happens and no loading dialog appears.
     */
    private void sendUnBindSinaHttpGet() {
        if (Utils.IsNetworkAvailable(mContext)) {
            MyLog.d(getClass(), "sendUnBindSinaHttpGet");
            showLoadingDialog(null);
            mCurrentFlag = FLAG_UNBIND_SINA;
            HashMap<String, String> parameter = new HashMap<String, String>();
            AsyncHttpGet httpGet = null;
            try {
                httpGet = new AsyncHttpGet("https://testapi.example/users/link/sina/v3", parameter, this, this);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            executeAuthorAsyncHttpGet(httpGet);

        }

    }

    /**
     * The negative button has no listener, so it only closes the dialog.
     */
    private void showUnBindSinaDialog() {
        new AlertDialog.Builder(this)
                .setMessage(mContext.getString(R.string.dialog_sina_unbind_prompt_msg))
                .setNegativeButton(mContext.getString(R.string.alt_cancel), null)
                .setPositiveButton(mContext.getString(R.string.alt_define), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Unbinding is only allowed while another login method (email, QQ or phone) remains
                        if (!Utils.isMatchEmailRegister(mContext) && !mTencent.isSessionValid()
                                && TextUtils.isEmpty(PreferencesUtils.getUserData(mContext, "key_phone"))) {
                            // Refused on the device before any request is made; the binding stays
                            // unchanged.
                            showToast(mContext.getString(R.string.cannot_unbind));

                        } else {
                            sendUnBindSinaHttpGet();
                        }

                    }
                }).show();
    }

    /**
     * The Weibo SSO result comes back through this callback, and forwarding it lets the SDK call
     * the authorize listener. mSsoHandler is null until the user first taps bind.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
