/*
 * Shows three child activities as tabs inside the activity's TabHost, with three radio buttons in
 * the layout choosing which tab is visible and a back image button that finishes the screen.
 * onCreate builds one Intent per child and registers this activity as the checked-change listener
 * on each radio button. It then adds one tab per Intent, tagged with the same string as its radio
 * button's resource id name. onCheckedChanged selects the tab by that tag, so the tag strings in
 * both methods must stay identical.
 */
package com.elvador.app.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TabHost;

public class PayCodeManagerAct extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	private RadioButton quanbu;
	private RadioButton youxiao;
	private RadioButton wuxiao;

	private TabHost tabHost;
	private Intent quanbuIntent;
	private Intent youxiaoIntent;
	private Intent wuxiaoIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paycode_manager_act);
		
		ImageButton paycode_manager_act_return_imgbtn=(ImageButton) findViewById(R.id.paycode_manager_act_return_imgbtn);
		paycode_manager_act_return_imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 组件
		quanbuIntent = new Intent(this, QuanBuAct.class);
		youxiaoIntent = new Intent(this, YouXiaoAct.class);
		wuxiaoIntent = new Intent(this, WuXiaoAct.class);

		quanbu = (RadioButton) findViewById(R.id.paycodemanager_quanbu);
		youxiao = (RadioButton) findViewById(R.id.paycodemanager_youxiao);
		wuxiao = (RadioButton) findViewById(R.id.paycodemanager_wuxiao);

		quanbu.setOnCheckedChangeListener(this);
		youxiao.setOnCheckedChangeListener(this);
		wuxiao.setOnCheckedChangeListener(this);

		// getTabHost needs the layout to hold a TabHost with the framework's tabhost id. The first
		// tab added becomes current, so the first child shows until another button is checked.
		tabHost = getTabHost();
		// 全部
		TabHost.TabSpec tab1 = tabHost
				.newTabSpec("paycodemanager_quanbu")
				.setIndicator("paycodemanager_quanbu")
				.setContent(quanbuIntent);
		tabHost.addTab(tab1);
		// 有效
		TabHost.TabSpec tab2 = tabHost
				.newTabSpec("paycodemanager_youxiao")
				.setIndicator("paycodemanager_youxiao")
				.setContent(youxiaoIntent);
		tabHost.addTab(tab2);
		// 无效
		TabHost.TabSpec tab3 = tabHost
				.newTabSpec("paycodemanager_wuxiao")
				.setIndicator("paycodemanager_wuxiao")
				.setContent(wuxiaoIntent);
		tabHost.addTab(tab3);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean ischeak) {
		// Callbacks for a button being cleared are ignored, so only the newly checked button
		// selects a tab.
		if (ischeak) {

			// An id matching no case leaves the current tab unchanged.
			switch (buttonView.getId()) {
			case R.id.paycodemanager_quanbu:
				tabHost.setCurrentTabByTag("paycodemanager_quanbu");
				break;
			case R.id.paycodemanager_youxiao:
				tabHost.setCurrentTabByTag("paycodemanager_youxiao");
				break;
			case R.id.paycodemanager_wuxiao:
				tabHost.setCurrentTabByTag("paycodemanager_wuxiao");
				break;
			}
		}
	}

}
