/*
 * Builds its only view in code: a WebView that loads the handWriteWeb extra in a window without a
 * title bar.
 */
package com.bribetor.androidnma.activity.doc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 手写签批意见查看：在对话框中打开 handWriteWeb 所指的页面
 */
public class DocIdeaDialogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(this);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("handWriteWeb"));
	}
}
