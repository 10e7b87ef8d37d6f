/*
 * Shows the card top-up web page for the signed-in user: onCreate reads the stored username and
 * bound card number, appends them as query parameters to the charge page address, and loads it in
 * a WebView with JavaScript on. The return button closes the screen.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

/**
 * 充值：在网页里为登录用户绑定的卡充值
 */
public class ChargeAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_act);
		// Both values default to an empty string, so a user with no stored login or card still
		// loads the page, only with empty parameters.
		SharedPreferences sp = getSharedPreferences("huang", MODE_PRIVATE);
		String username = sp.getString("username", "");
		String card_num = sp.getString("bind_card", "");
		WebView change_webview = (WebView) findViewById(R.id.change_webview);
		change_webview.getSettings().setJavaScriptEnabled(true);// 可用JS
		change_webview.setWebViewClient(new WebViewClientDemo());// 在本界面里打开链接
		String url = "http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=charge&username="
				+ username + "&card_num=" + card_num;
		change_webview.loadUrl(url);
		ImageButton charge_return = (ImageButton) findViewById(R.id.charge_act_return_imgbtn);
		charge_return.setOnClickListener(new View.OnClickListener() {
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
