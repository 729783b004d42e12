/*
 * Shows an HTML page bundled in the app assets in a WebView, under a title bar whose back button
 * closes the screen. setupView looks up the views and must run before initializedData, which
 * configures the WebView and starts loading through mWebView. The shared webViewClient shows the
 * loading overlay (mLoadingLin with a spinning image) when each page starts and hides it when that
 * page finishes.
 */
package com.obsavo.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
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

import com.obsavo.android.R;

/**
 * 关于我们
 */
public class UsIntroduceActivity extends BaseActivity implements View.OnClickListener{
	private WebView mWebView;
	private LinearLayout mLoadingLin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature has to be called before any content is added to the window, so it comes
		// ahead of super.onCreate.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);	
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_us_introduce;
	}

	@Override
	protected void setupView() {
		mWebView =(WebView)findViewById(R.id.us_introduce_webview);
		ImageButton backBtn = (ImageButton)findViewById(R.id.ktv_title_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		mLoadingLin =(LinearLayout) findViewById(R.id.loding_view_lin);
		TextView titleTxt = (TextView)findViewById(R.id.ktv_title_txt);
		titleTxt.setText(getString(R.string.us_introduce));
	}

	@Override
	protected void initializedData() {
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//设置网页加载速度快
		mWebView.setWebViewClient(webViewClient);//设置监听
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");//解决乱码问题
		mWebView.loadUrl("file:///android_asset/about.html");
	}

	/**
	 * This field is set when the activity object is constructed, so it already exists when
	 * initializedData installs it.
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Passing null hides the message text, so only the spinner shows.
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
	
	/**
	 * Makes the overlay visible and starts the spinner again on each call. A null message hides
	 * the text view, and a non-null one sets its text.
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
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.loading_animation);
		circleImage.startAnimation(animation);
	}
}
