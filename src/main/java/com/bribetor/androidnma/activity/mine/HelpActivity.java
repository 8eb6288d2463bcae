/*
 * Shows the help page whose address is held in Cache.HELP_URL in a JavaScript-enabled WebView.
 * Back steps through the page history before closing the screen.
 */
package com.bribetor.androidnma.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bribetor.androidnma.activity.BaseActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.util.Cache;

/**
 * 帮助与反馈：显示登录时下发的帮助页面地址
 */
public class HelpActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_help);
		activity = this;
		initCommonTopBar("帮助与反馈");
		commonTopOptBtn.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.mine_help_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps followed links loading inside this WebView instead of
		// handing them to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(Cache.HELP_URL);
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
}
