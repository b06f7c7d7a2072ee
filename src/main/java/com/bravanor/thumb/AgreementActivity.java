/*
 * Shows a fixed web page in a WebView with JavaScript turned on, and registers the activity with
 * ExitApplication so it can be closed along with the others.
 */
package com.bravanor.thumb;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.bravanor.thumb.util.ExitApplication;

public class AgreementActivity extends BaseActivity {
	private String url="http://203.0.113.10:8080/ydtSystem/yd.html";
	private WebView webView;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   setContentView(R.layout.activity_agreement);
	   ExitApplication.getInstanse().addActivity(this);
	   webView=(WebView) findViewById(R.id.webview);
	   webView.getSettings().setJavaScriptEnabled(true);
	   webView.loadUrl(url);
	}
}
