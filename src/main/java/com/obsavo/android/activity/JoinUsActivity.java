/*
 * Shows a bundled local HTML page in a WebView with JavaScript on, covering it with a spinning
 * loading panel from each page start until that page finishes; the title back button closes the
 * screen.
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

public class JoinUsActivity extends BaseActivity implements View.OnClickListener{

    private WebView mWebView;
    private LinearLayout mLoadingLin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is added, so this runs ahead
        // of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_us;
    }

    @Override
    protected void setupView() {
        mWebView = (WebView) findViewById(R.id.join_us_webview);
        
        ImageButton btn = (ImageButton) findViewById(R.id.ktv_title_back_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JoinUsActivity.this.finish();
            }
        });
        mLoadingLin = (LinearLayout) findViewById(R.id.loding_view_lin);
        TextView titleTxt=(TextView) findViewById(R.id.ktv_title_txt);
        titleTxt.setText(getString(R.string.join_us));
    }

    @Override
    protected void initializedData() {
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());
        android.webkit.WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Loaded from the app's assets folder; links clicked inside it open in this same WebView.
        mWebView.loadUrl("file:///android_asset/join.html");
    }
    @Override
    protected void onDestroy() {
        mWebView.goBack();
        super.onDestroy();
    }
    private WebViewClient webViewClient = new WebViewClient() {
        //当点击webview中的连接时，新的连接在当前webview中显示
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loadUrl tells the WebView the navigation is already handled, so
            // no other app is asked to open the link.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Passing null hides the message text, leaving only the spinner.
            showLoadingLin(null);
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the panel for every finished page, including pages opened from links.
            mLoadingLin.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
        
    };
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        default:
            break;
        }
    }
    
    /**
     * 
     * 显示正在加载的View
     */
    private void showLoadingLin(String msg) {
        mLoadingLin.setVisibility(View.VISIBLE);
        TextView msgTxt = (TextView) findViewById(R.id.loding_message_text);
        if(msg != null) {
            msgTxt.setText(msg);
        } else {
            msgTxt.setVisibility(View.GONE);
        }

        ImageView circleImage = (ImageView) findViewById(R.id.img); 
        // The rotation animation is reloaded and restarted on every call, once per page start.
        Animation infinitelyRoation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);  
        circleImage.startAnimation(infinitelyRoation);    
    }

}
