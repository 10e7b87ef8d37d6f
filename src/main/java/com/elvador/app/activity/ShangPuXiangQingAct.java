/*
 * Shows the shop_desc HTML string from the launching intent in a WebView, with a back button that
 * finishes the activity.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

public class ShangPuXiangQingAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shangpuxiangqingact);
		ImageButton shangpuxiangqing_return = (ImageButton) findViewById(R.id.shangpuxiangqing_return);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.setVerticalScrollBarEnabled(false);
		String shop_desc = getIntent().getStringExtra("shop_desc");
		// The extra is loaded as HTML text with UTF-8 encoding and an empty base URL, so the
		// content is rendered from the string itself.
		webview.loadDataWithBaseURL("", shop_desc, "text/html", "UTF-8", "");
		shangpuxiangqing_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
	}

}
