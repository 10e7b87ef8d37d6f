/*
 * Shows the welcome layout for 3000 ms, then opens NewsActivity on the first launch and
 * MainActivity on later ones, finishing itself in both cases.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

/**
 * 欢迎界面加载3秒
 */
public class WelcomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = getPreferences(MODE_PRIVATE);
				// getPreferences is private to this activity, so this open flag is separate from
				// the huang preferences; it reads false until the first launch stores true below.
				boolean isOpen = sp.getBoolean("open", false);
				if (isOpen) {
					Intent intent = new Intent(WelcomeActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(WelcomeActivity.this,
							NewsActivity.class);
					startActivity(intent);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("open", true);
					editor.commit();
					finish();
				}
			}
		}, 3000);
	}
}
