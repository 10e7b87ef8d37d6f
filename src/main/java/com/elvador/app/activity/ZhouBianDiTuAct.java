package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

/**
 * 我的位置地图（分类页的定位按钮打开），经度 "x"、纬度 "y"
 */
public class ZhouBianDiTuAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhoubianditu);
		Intent intent = getIntent();
		WebView ditu = (WebView) findViewById(R.id.zhoubianditu_web);
		String url = "http://www.shop.example/wx/mobile/index.php?m=default&c=shop&a=to_mapapp&longitude="
				+ intent.getStringExtra("x") + "&latitude=" + intent.getStringExtra("y")
				+ "&shopname=" + Uri.encode("我的位置") + "&shopaddress=";
		ditu.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		ditu.getSettings().setJavaScriptEnabled(true);// 可用JS
		ditu.getSettings().setSupportZoom(true);
		ditu.getSettings().setBuiltInZoomControls(true);
		ditu.getSettings().setUseWideViewPort(true);
		ditu.getSettings().setLoadWithOverviewMode(true);
		ditu.getSettings().setDomStorageEnabled(true);
		ditu.setWebViewClient(new WebViewClientDemo());// 设置为自己的Webview
		ditu.loadUrl(url);
		ImageButton ditu_return = (ImageButton) findViewById(R.id.zhoubianditu_return_imgbtn);
		ditu_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class WebViewClientDemo extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
