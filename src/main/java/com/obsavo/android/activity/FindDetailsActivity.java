/*
 * Shows one discovery item's detail page in a WebView and lets the user share a text with its link
 * through WeChat chat, WeChat timeline, QQ, Weibo or SMS. initializedData reads the FindEventInfo
 * from the intent, loads the page built from its faid and builds mSmsBody, the single text every
 * channel sends, so it must run before any share. The title-bar share label opens a grid popup,
 * and the tapped position picks the channel. Weibo first needs a valid stored token, else runs SSO
 * auth whose result arrives through onActivityResult and then shares; the share result itself
 * comes back through onNewIntent into onResponse. Each SDK client is created lazily on first use
 * and kept in a field.
 */
package com.obsavo.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavo.android.R;
import com.obsavo.android.common.custom.view.GridMenuPopupWindow;
import com.obsavo.android.common.structure.MenuInfo;
import com.obsavo.android.common.util.AccessTokenKeeper;
import com.obsavo.android.common.util.FindEventInfo;
import com.obsavo.android.common.util.MyLog;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Serves as the click listener for the title share label and as the Weibo response handler passed
 * to handleWeiboResponse.
 */
public class FindDetailsActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {
	/**
	 * The item's faid is appended to this base, and the result is both the loaded page and the
	 * link put into every share.
	 */
	private static final String WEB_FIND_LOAD_URL = "http://app.example/faxian/detail.html?faid=";
	private Context mContext;
	private WebView mWebView;
	private LinearLayout mLoadingLin;
	private FindEventInfo mFindEventInfo;
	private Tencent mTencent;
	/**
	 * Holds the share text, null until initializedData builds it from the item title and link.
	 */
	private String mSmsBody;
	private IWeiboShareAPI mWeiboShareAPI;
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	private WeiboAuth mWeiboAuth;
	private IWXAPI mWxApi;
	/**
	 * Menu entries are built on the first popup and reused afterwards.
	 */
	private ArrayList<MenuInfo> mShareMenuList = new ArrayList<MenuInfo>();
	private String[] mShareTypeArrays;
	/**
	 * The icon order must match R.array.share_type_array and the positions in
	 * mShareMenuClickListner: 0 WeChat chat, 1 QQ, 2 Weibo, 3 WeChat timeline, 4 SMS. The string
	 * array needs at least these five entries.
	 */
	private int[] mShareTypeIconIds = new int[] { R.drawable.share_wx_btn_selector, R.drawable.share_qq_btn_selector, R.drawable.share_sina_btn_selector, R.drawable.share_friend_btn_selector, R.drawable.share_message_btn_selector };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the window gets content, so this precedes
		// super.onCreate.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_find_detail;
	}

	@Override
	protected void setupView() {
		mWebView = (WebView) findViewById(R.id.detail_webview);
		ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLoadingLin = (LinearLayout) findViewById(R.id.loding_view_lin);
		TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		titleTxt.setText(getString(R.string.title_find_detail));
		TextView titleShareTxt = (TextView) findViewById(R.id.ktv_title_save_txt);
		titleShareTxt.setText(mContext.getString(R.string.title_share));
		titleShareTxt.setVisibility(View.VISIBLE);
		// Routes the share label to this activity's onClick, which opens the share popup.
		titleShareTxt.setOnClickListener(this);
		
	}

	@Override
	protected void initializedData() {
		// The caller must put a FindEventInfo under "find_event_info". The faid and title read
		// below come from it.
		mFindEventInfo = (FindEventInfo) getIntent().getSerializableExtra("find_event_info");
		mShareTypeArrays = getResources().getStringArray(R.array.share_type_array);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUserAgentString("yiqichang");
		webSettings.setJavaScriptEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setWebViewClient(webViewClient);
		mWebView.setWebChromeClient(new WebChromeClient());
		// For example, faid "42" loads the base URL followed by "42".
		mWebView.loadUrl(WEB_FIND_LOAD_URL + mFindEventInfo.faid);
		// The format string takes the item title first and the page link second.
		mSmsBody = String.format(mContext.getString(R.string.find_share_to_qq_sms_body), mFindEventInfo.title, WEB_FIND_LOAD_URL + mFindEventInfo.faid);
	}
	@Override
	protected void onDestroy() {
		mWebView.goBack();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ktv_title_save_txt:
			showShareMenuPopupWindow();
			break;
		}
	}
	/**
	 * Keeps every link inside this WebView by loading it here and returning true. The loading
	 * overlay shows when a page starts and hides when it finishes.
	 */
	private WebViewClient webViewClient = new WebViewClient() { 
        @Override 
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
            view.loadUrl(url); 
            return true; 
        } 
        @Override  
        public void onPageStarted(WebView view, String url,Bitmap favicon)  
        {  
        	// A null message hides the text line, so only the spinning image shows.
        	showLoadingLin(null);
            super.onPageStarted(view, url, favicon);  
        }  
        @Override  
        public void onPageFinished(WebView view, String url)  
        {  
        	mLoadingLin.setVisibility(View.GONE);
            super.onPageFinished(view, url);  
        } 
    }; 
    
	/**
	 * Makes the overlay visible, sets or hides the message and restarts the rotation animation on
	 * each call.
	 */
	private void showLoadingLin(String msg) {
		mLoadingLin.setVisibility(View.VISIBLE);
		TextView msgTxt = (TextView) findViewById(R.id.loding_message_text);
		if (msg != null) {
			msgTxt.setText(msg);
		} else {
			msgTxt.setVisibility(View.GONE);
		}
		ImageView circleImage = (ImageView) findViewById(R.id.img);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
		circleImage.startAnimation(animation);

	}
	/**
	 * Maps the tapped grid position to a share channel, in the order fixed by mShareTypeIconIds.
	 */
	GridMenuPopupWindow.MenuClickListener mShareMenuClickListner = new GridMenuPopupWindow.MenuClickListener() {

		@Override
		public void menuSelect(MenuInfo menu, int position) {
			switch (position) {
			case 0:// 微信
				shareToWX();
				break;
			case 1:// QQ
				shareToQQ();
				break;
			case 2:// 微博
				// Created once and kept, because onNewIntent needs the same instance to deliver
				// the share response.
				if (mWeiboShareAPI == null) {
					mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_SINA_APP_KEY");
				}
				mWeiboShareAPI.checkEnvironment(true);
				boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
				int supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
				if (!isInstalledWeibo) {
					showToast(getString(R.string.sina_blog_not_install));
				} else if (supportApiLevel == -1) {
					showToast(getString(R.string.sina_blog_unsupport_share));
				} else {
					
					// The stored token is read on every tap. A valid one shares at once, and an
					// invalid one starts SSO auth, which shares on success.
					mAccessToken = AccessTokenKeeper.readAccessToken(FindDetailsActivity.this);
					MyLog.d(getClass(), "mAccessToken.isSessionValid():" + mAccessToken.isSessionValid());
					if (mAccessToken.isSessionValid()) {
						shareToSina();
					} else {
						sinaSsoAuth();
					}
				}
				break;
			case 3:// 朋友圈
				shareToFriendCircle();
				break;
			case 4:// 短信
				shareToSms();
				break;
			}
		}
	};
	
	private void showShareMenuPopupWindow() {
		// Fills the list only when it is empty, so repeat taps do not duplicate entries.
		if (mShareMenuList.size() == 0) {
			for (int i = 0; i < mShareTypeIconIds.length; i++) {
				MenuInfo info = new MenuInfo();
				info.iconId = mShareTypeIconIds[i];
				info.titleName = mShareTypeArrays[i];
				mShareMenuList.add(info);
			}
		}
		// A new popup is built on each tap, while the list and listener are reused.
		GridMenuPopupWindow popupWindow = new GridMenuPopupWindow(mContext, mShareMenuList, getString(R.string.title_share_menu), mShareMenuClickListner);
		// 显示窗口
		popupWindow.showAtLocation((View) findViewById(R.id.root_view), Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
	
	public void shareToQQ() {
		if (mTencent == null) {
			// Created once with the application context and reused on later shares.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		}
		MyLog.d(getClass(), "mTencent:" + mTencent);
		Bundle params = new Bundle();
		params.putString("title", mContext.getString(R.string.app_name));// 标题
		params.putInt("req_type", 1);
		params.putString("summary", mSmsBody);// 摘要
		// The QQ card links to the same detail page that is loaded in the WebView.
		params.putString("targetUrl", WEB_FIND_LOAD_URL + mFindEventInfo.faid);
		params.putString("imageUrl", "http://images.example/share_icon.png");// 网络图片地址
		// Only onError reacts visibly, with a toast. Cancel is ignored and completion is only
		// logged.
		mTencent.shareToQQ(FindDetailsActivity.this, params, new IUiListener() {
			@Override
			public void onComplete(Object arg0) {

				MyLog.d(getClass(), "ktv share to QQ oncomplete:" + arg0);
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(UiError arg0) {
				MyLog.d(getClass(), "UiError:" + arg0.errorDetail);
				showToast(getString(R.string.ktv_share_failed));
			}
		});
	}

	private void shareToWX() {

		// Makes sure mWxApi exists before the install and support checks below use it.
		regToWx();
		MyLog.d(getClass(), "mWxApi.isWXAppSupportAPI():" + mWxApi.isWXAppSupportAPI());
		if (!mWxApi.isWXAppInstalled()) {
			showToast(getString(R.string.wechat_not_install));
		} else if (!mWxApi.isWXAppSupportAPI()) {
			showToast(getString(R.string.wechat_version_is_old));
		} else {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			WXTextObject textObj = new WXTextObject();
			textObj.text = mSmsBody;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			// Both the text object and the description carry the same share text.
			msg.description = mSmsBody;
			req.message = msg;
			mWxApi.sendReq(req);
		}
	}
	/**
	 * 分享到朋友圈
	 */
	public void shareToFriendCircle() {
		regToWx();
		if (!mWxApi.isWXAppInstalled()) {
			showToast(getString(R.string.wechat_not_install));
		} else if (!mWxApi.isWXAppSupportAPI()) {
			showToast(getString(R.string.wechat_version_is_old));
		} else if (mWxApi.getWXAppSupportAPI() < 553779201) {
			// 判断当前版本是否支持分享到朋友圈
			showToast(getString(R.string.wechat_not_support_friend_share));;
		} else {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			WXTextObject textObj = new WXTextObject();
			textObj.text = mSmsBody;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = mSmsBody;
			// The timeline scene is the only difference from shareToWX, which leaves scene unset.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			req.message = msg;
			mWxApi.sendReq(req);
		}
	}
	/**
	 * 注册微信
	 */
	private void regToWx() {
		if (mWxApi == null) {
			// Created and registered only on the first call, and the client stays in mWxApi for
			// both WeChat channels.
			mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			// 将应用的appId注册到微信
			mWxApi.registerApp("YOUR_WX_APP_ID");
		}
	}
	/**
	 * 分享到新浪微博
	 * 
	 */
	public void shareToSina() {
		// Needs mWeiboShareAPI to be non-null. Both callers, the Weibo menu branch and the SSO
		// success path, come after it is created.
		mWeiboShareAPI.registerApp(); // 将应用注册到Sina提供的应用列表中
		WeiboMessage weiboMessage = new WeiboMessage();

		TextObject textObj = new TextObject();
		textObj.text = mSmsBody;
		weiboMessage.mediaObject = textObj;

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// The result does not return here. Weibo delivers it later through onNewIntent to
		// onResponse.
		mWeiboShareAPI.sendRequest(request);

	}
	
	/**
	 * 分享到短信
	 */
	public void shareToSms() {
		
		// "smsto:" with no number opens a compose screen without a recipient, and the text goes in
		// the "sms_body" extra.
		Uri uri = Uri.parse("smsto:");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", mSmsBody);
		startActivity(it);
	}
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	/**
	 * 新浪微博 SSO 授权，成功后分享
	 */
	private void sinaSsoAuth() {
		// A new WeiboAuth with the app key, redirect URL and scope list is built on every auth
		// attempt.
		mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Kept in a field so onActivityResult can hand the SSO result back to it.
		mSsoHandler = new SsoHandler(FindDetailsActivity.this, mWeiboAuth);

		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onWeiboException(WeiboException weiboexception) {
				Toast.makeText(getApplicationContext(), "weibo Auth exception : " + weiboexception.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(Bundle values) {
				// A valid token is saved, so later shares skip auth, and the share is sent right
				// away.
				mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				if (mAccessToken.isSessionValid()) {
					AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
					showToast("授权认证成功！");
					shareToSina();
				} else {
					// An invalid token shows "sso auth failed", with the returned code appended
					// when one is present.
					String code = values.getString("code");
					String message = "sso auth failed";
					if (!TextUtils.isEmpty(code)) {
						message += "\nObtained the code: " + code;
					}
					MyLog.d(getClass(), " onComplete code:" + code);
					Toast.makeText(FindDetailsActivity.this, message, Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onCancel() {
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.d(getClass(), "onActivityResult!!! mSsoHandler:" + mSsoHandler + ",data:" + data);
		if (data != null) {
			MyLog.d(getClass(), "data.getaction:" + data.getAction());
		}
		// SSO 授权回调
		if (mSsoHandler != null) {
			// The SSO flow reports through this activity result, so forwarding it lets the
			// authorize listener in sinaSsoAuth run. Nothing is forwarded before any auth has
			// started.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mWeiboShareAPI != null) {
			// Weibo returns the share outcome as a new intent. It is handled only once the share
			// API has been created.
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}
	@Override
	public void onResponse(BaseResponse baseResp) {
		MyLog.d(getClass(), "arg0.errCode):" + baseResp.errCode + ",arg0.errmsg:" + baseResp.errMsg);
		// Only ERR_FAIL shows a toast with the error message. Success and cancel are only logged
		// above.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			showToast("share fail:" + baseResp.errMsg);
			break;
		}
	}
}
