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
	private Intent findIntent, addressIntent, takeIntent, meIntent;

	// 声明RadioButton
	private RadioButton findBt, addressBt, meBt, takeBt;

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
		addressIntent = new Intent(this, SortAct.class);
		/**
		 * 根据登录状态选择个人页面
		 */
		SharedPreferences sp = getSharedPreferences("huang", Context.MODE_PRIVATE);
		boolean isLogin = sp.getBoolean("isLogin", false);
		if (isLogin) {
			meIntent = new Intent(this, PersonAct.class);
		} else {
			meIntent = new Intent(this, LoginAct.class);
		}
		/**
		 * 首页的intent
		 */
		takeIntent = new Intent(this, IndexAct.class);
		/**
		 * 更多的intent
		 */
		findIntent = new Intent(this, MoreAct.class);

		findBt = (RadioButton) findViewById(R.id.index);
		addressBt = (RadioButton) findViewById(R.id.sort);
		meBt = (RadioButton) findViewById(R.id.more);
		takeBt = (RadioButton) findViewById(R.id.person);

		tabHost = getTabHost();

		// 设置每页
		tabHost.addTab(tabHost.newTabSpec("index").setIndicator("index")
				.setContent(takeIntent));
		tabHost.addTab(tabHost.newTabSpec("sort").setIndicator("sort")
				.setContent(addressIntent));
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator("more")
				.setContent(findIntent));
		tabHost.addTab(tabHost.newTabSpec("person").setIndicator("person")
				.setContent(meIntent));
		// 绑定4个按钮的监听器
		findBt.setOnCheckedChangeListener(this);
		meBt.setOnCheckedChangeListener(this);
		takeBt.setOnCheckedChangeListener(this);
		addressBt.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean ischeak) {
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
