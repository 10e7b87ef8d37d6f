/*
 * Shows a shop's comments as four tabs, each hosting its own child activity (all, good, middle,
 * bad), and passes on the shop_id from the launching intent. Radio buttons do the switching: each
 * checked button selects the tab with the matching tag. An add button opens AddCommentAct with the
 * same shop_id, but only when the login flag in the shared preferences is set.
 */
package com.elvador.app.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.elvador.app.utils.ProgressDialogUtils;

/**
 * 用户评论
 * 
 */
public class CommentAct extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The launching intent is kept so that addComment can pass its shop_id on again.
	 */
	private Intent intent;

	private TabHost tabHost;
	private RadioButton all, bad, good, middle;
	private Button comment_add;
	private ImageButton comment_act_return_imgbtn;
	private ProgressDialogUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_act);
		intent = getIntent();
		// These local intents shadow the radio-button fields of the same names, which is why the
		// fields are reached through this below.
		Intent all = new Intent();
		all.putExtra("shop_id", intent.getStringExtra("shop_id"));
		all.setClass(this, AllCommentAct.class);
		Intent good = new Intent();
		good.putExtra("shop_id", intent.getStringExtra("shop_id"));
		good.setClass(this, GoodCommentAct.class);
		Intent middle = new Intent();
		middle.putExtra("shop_id", intent.getStringExtra("shop_id"));
		middle.setClass(this, MiddleCommentAct.class);
		Intent bad = new Intent();
		bad.putExtra("shop_id", intent.getStringExtra("shop_id"));
		bad.setClass(this, BadCommentAct.class);
		this.all = (RadioButton) findViewById(R.id.all);
		this.bad = (RadioButton) findViewById(R.id.bad);
		this.good = (RadioButton) findViewById(R.id.good);
		this.middle = (RadioButton) findViewById(R.id.middle);
		tabHost = getTabHost();
		// Tag strings must match those used in onCheckedChanged. Because "all" is added first, it
		// is the tab shown at start.
		TabHost.TabSpec all_spec = tabHost.newTabSpec("all")
				.setIndicator("all").setContent(all);
		tabHost.addTab(all_spec);
		TabHost.TabSpec good_spec = tabHost.newTabSpec("good")
				.setIndicator("good").setContent(good);
		tabHost.addTab(good_spec);
		TabHost.TabSpec middle_spec = tabHost.newTabSpec("middle")
				.setIndicator("middle").setContent(middle);
		tabHost.addTab(middle_spec);
		TabHost.TabSpec bad_spec = tabHost.newTabSpec("bad")
				.setIndicator("bad").setContent(bad);
		tabHost.addTab(bad_spec);
		// All four buttons share one listener, which tells them apart by view id.
		this.all.setOnCheckedChangeListener(this);
		this.bad.setOnCheckedChangeListener(this);
		this.good.setOnCheckedChangeListener(this);
		this.middle.setOnCheckedChangeListener(this);
		comment_add = (Button) findViewById(R.id.comment_act_add);
		comment_act_return_imgbtn = (ImageButton) findViewById(R.id.comment_act_return_imgbtn);
		comment_act_return_imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		comment_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addComment();
			}
		});
	}

	// 设置跟换值
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also fires this callback; those calls are ignored, so only the newly checked
		// button switches the tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.all:
				tabHost.setCurrentTabByTag("all");
				break;

			case R.id.good:
				tabHost.setCurrentTabByTag("good");
				break;
			case R.id.middle:
				tabHost.setCurrentTabByTag("middle");
				break;
			case R.id.bad:
				tabHost.setCurrentTabByTag("bad");
				break;
			}
		}
	}

	/**
	 * 添加评论
	 */
	private void addComment() {
		SharedPreferences sp = CommentAct.this.getSharedPreferences("huang",
				MODE_PRIVATE);
		// The flag reads false when the key was never written, so a user who has never logged in
		// gets the toast.
		boolean isLogin = sp.getBoolean("isLogin", false);
		if (!isLogin) {
			Toast.makeText(CommentAct.this, "亲，你还没有登录哟-_-  。", Toast.LENGTH_SHORT).show();
		} else {
			// The shop_id comes from the original launching intent, not from the current tab.
			Intent add = new Intent();
			add.putExtra("shop_id", intent.getStringExtra("shop_id"));
			add.setClass(this, AddCommentAct.class);
			startActivity(add);
		}

	}
}
