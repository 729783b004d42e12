/*
 * Shows a fixed web page in a WebView under a title bar whose back button closes the screen.
 * initializedData sets up the WebView with JavaScript and UTF-8 text and loads the page. The
 * WebViewClient keeps link navigation inside the view and shows a spinning loading panel from the
 * start of each page until it finishes.
 */
package com.obsavo.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.obsavo.android.R;

public class ServiceProtocolActivity extends BaseActivity implements OnClickListener {

	private WebView mWebView;
	private static final String WEB_LOAD_URL = "http://www.songapp.example/ios/privacy.html";
	private LinearLayout mLoadingLin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this call runs ahead
		// of super.onCreate.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Loading the URL here and returning true keeps every clicked link inside this WebView
			// instead of handing it to another app.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Passing null hides the message text, so only the animated image is shown while the
			// page loads.
			showLoadingLin(null);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mLoadingLin.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_service_protocol;
	}

	@Override
	protected void setupView() {
		mWebView = (WebView) findViewById(R.id.service_protocol_webview);
		ImageButton backBtn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLoadingLin = (LinearLayout) findViewById(R.id.loding_view_lin);
		TextView titleTxt = (TextView) findViewById(R.id.ktv_title_txt);
		titleTxt.setText(getString(R.string.service_protocol));
	}

	@Override
	protected void initializedData() {
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setWebViewClient(webViewClient);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.loadUrl(WEB_LOAD_URL);
	}

	@Override
	protected void onDestroy() {
		mWebView.goBack();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}


	private void showLoadingLin(String msg) {
		// The animation is loaded again and restarted on every call, so each new page start spins
		// the image afresh.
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
}
