/*
 * Hosts the app's four main screens as tabs and switches between them from four radio buttons.
 * onCreate starts push messaging and builds one Intent per tab. It picks PersonAct or LoginAct for
 * the person tab from the isLogin flag in the "huang" preferences, then registers each tab under a
 * tag. onCheckedChanged maps each button's id to the matching tag.
 */
package com.elvador.app.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.baidu.android.pushservice.PushManager;

/**
 * 
 * 主页面，以选项卡承载各个页面
 * 
 *
 */
public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	// 声明Intent
	private Intent moreIntent, sortIntent, indexIntent, personIntent;

	// 声明RadioButton
	private RadioButton indexBt, sortBt, moreBt, personBt;

	private TabHost tabHost;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// 启动百度推送
		PushManager.startWork(this, 0,
				"YOUR_BAIDU_PUSH_API_KEY");

		/**
		 * 分类的intent
		 */
		sortIntent = new Intent(this, SortAct.class);
		/**
		 * 根据登录状态选择个人页面
		 */
		SharedPreferences sp = getSharedPreferences("huang", Context.MODE_PRIVATE);
		// Read only here, so a login or logout during the session does not change the person tab
		// until this activity is created again. A missing key counts as logged out.
		boolean isLogin = sp.getBoolean("isLogin", false);
		if (isLogin) {
			personIntent = new Intent(this, PersonAct.class);
		} else {
			personIntent = new Intent(this, LoginAct.class);
		}
		/**
		 * 首页的intent
		 */
		indexIntent = new Intent(this, IndexAct.class);
		/**
		 * 更多的intent
		 */
		moreIntent = new Intent(this, MoreAct.class);

		indexBt = (RadioButton) findViewById(R.id.index);
		sortBt = (RadioButton) findViewById(R.id.sort);
		moreBt = (RadioButton) findViewById(R.id.more);
		personBt = (RadioButton) findViewById(R.id.person);

		tabHost = getTabHost();

		// 设置每页
		tabHost.addTab(tabHost.newTabSpec("index").setIndicator("index")
				.setContent(indexIntent));
		tabHost.addTab(tabHost.newTabSpec("sort").setIndicator("sort")
				.setContent(sortIntent));
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator("more")
				.setContent(moreIntent));
		tabHost.addTab(tabHost.newTabSpec("person").setIndicator("person")
				.setContent(personIntent));
		// 绑定4个按钮的监听器
		indexBt.setOnCheckedChangeListener(this);
		moreBt.setOnCheckedChangeListener(this);
		personBt.setOnCheckedChangeListener(this);
		sortBt.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean ischeak) {
		// This listener also fires when a button is unchecked. Ignoring those calls keeps each
		// change to a single tab switch, made for the button that became checked.
		if (ischeak) {
			switch (view.getId()) {
			case R.id.index:
				tabHost.setCurrentTabByTag("index");
				break;
			case R.id.sort:
				tabHost.setCurrentTabByTag("sort");
				break;
			case R.id.more:
				tabHost.setCurrentTabByTag("more");
				break;
			case R.id.person:
				tabHost.setCurrentTabByTag("person");
				break;

			default:
				break;
			}
		}
	}
}
