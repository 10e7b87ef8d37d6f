/*
 * Shows a shop's location by loading a server map page in a WebView. The page URL is built from
 * the longitude, latitude, shop name and address extras of the launching intent. The title shows
 * the shop name, links open inside the same WebView, and the return button closes the screen.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 店家地图
 * 
 */

public class DiTuAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dituact);
		Intent intent = getIntent();
		WebView ditu_web = (WebView) findViewById(R.id.ditu_web);
		// Name and address are URI-encoded because they may hold spaces or non-ASCII text, so "A
		// B" becomes "A%20B". The coordinates are appended as they are.
		String url = "http://www.shop.example/wx/mobile/index.php?m=default&c=shop&a=to_mapapp&longitude="+ intent.getStringExtra("longitude") + "&latitude="+ intent.getStringExtra("latitude") + "&shopname="+ Uri.encode(intent.getStringExtra("shopname")) + "&shopaddress="+ Uri.encode(intent.getStringExtra("shopaddress"));
		ditu_web.loadUrl(url);
		ditu_web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		ditu_web.getSettings().setJavaScriptEnabled(true);// 可用JS
		ditu_web.getSettings().setSupportZoom(true);
		ditu_web.getSettings().setBuiltInZoomControls(true);
		ditu_web.getSettings().setUseWideViewPort(true);
		ditu_web.getSettings().setLoadWithOverviewMode(true);
		ditu_web.getSettings().setAppCacheEnabled(true);
		ditu_web.getSettings().setDomStorageEnabled(true);
		// The client below keeps link navigation inside this WebView rather than handing it to a
		// browser.
		ditu_web.setWebViewClient(new WebViewClientDemo());// 设置为自己的Webview
		TextView ditu_name = (TextView) findViewById(R.id.ditu_act_title);
		ditu_name.setText(intent.getStringExtra("shopname"));
		ImageButton ditu_return = (ImageButton) findViewById(R.id.ditu_act_return_imgbtn);
		ditu_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Loading the URL itself and returning true means the WebView, not the system, handles every
	 * link.
	 */
	private class WebViewClientDemo extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
