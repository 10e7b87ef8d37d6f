/*
 * Shows the user agreement text from its layout; the only behaviour is the return button, which
 * finishes the screen and goes back to whatever opened it.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * 用户协议（注册界面打开），正文在布局里
 */
public class YongHuXieYiAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yonghuxieyi_act);
		ImageButton yonghuxieyi_return = (ImageButton) findViewById(R.id.yonghuxieyi_act_return_imgbtn);
		yonghuxieyi_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
