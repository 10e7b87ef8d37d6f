/*
 * Shows the user's orders split into five status tabs, each backed by its own activity hosted in
 * TabActivity's TabHost. onCreate wires the back button, builds one Intent per status, makes the
 * radio buttons the tab selectors and registers each tab under a tag. onCheckedChanged maps the
 * checked button's id to that tag. The first tab added is the one shown until a radio button is
 * checked.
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

public class MyOrderAct extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Each button's id is mapped to exactly one tab tag in onCheckedChanged.
	 */
	private RadioButton daiqueren, tuikuanzhong, jiaoyiwancheng,
			jujuetuikuan, tuikuanwancheng;
	private TabHost tabHost;
	private Intent daiqurenIntent;//待确认
	private Intent tuikuanzhongIntent;//退款中
	private Intent jiaoyiwanchengIntent;//交易完成
	private Intent jujuetuikuanIntent;//拒绝退款
	private Intent tuikuanwanchengIntent;//退款完成
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_act);
		ImageButton my_order_act_imgbtn=(ImageButton) this.findViewById(R.id.my_order_act_imgbtn);
		//返回按钮
		my_order_act_imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyOrderAct.this.finish();
			}
		});
		daiqurenIntent=new Intent(this,DaiQueRenAct.class);//待确认
		tuikuanzhongIntent=new Intent(this,TuiKuanZhongAct.class);//退款中
		jiaoyiwanchengIntent=new Intent(this,JiaoYiWanChengAct.class);//交易完成
		jujuetuikuanIntent=new Intent(this,JuJueTuiKuanAct.class);//拒绝退款
		tuikuanwanchengIntent=new Intent(this,TuiKuanWanChengAct.class);//退款完成
		//tab选项卡
		daiqueren=(RadioButton) findViewById(R.id.myorder_daiqueren);
		tuikuanzhong=(RadioButton) findViewById(R.id.myorder_tuikuanzhong);
		jiaoyiwancheng=(RadioButton) findViewById(R.id.myorder_jiaoyiwancheng);
		jujuetuikuan=(RadioButton) findViewById(R.id.myorder_jujuetuikuan);
		tuikuanwancheng=(RadioButton) findViewById(R.id.myorder_tuikuanwancheng);
		
		
		
		
		daiqueren.setOnCheckedChangeListener(this);
		tuikuanzhong.setOnCheckedChangeListener(this);
		jiaoyiwancheng.setOnCheckedChangeListener(this);
		jujuetuikuan.setOnCheckedChangeListener(this);
		tuikuanwancheng.setOnCheckedChangeListener(this);
		// getTabHost requires the layout to contain a TabHost with the framework's expected id;
		// tabs can only be added once it has been found.
		tabHost = this.getTabHost();
		// Each tag string is used again in onCheckedChanged, and the two must match exactly or the
		// checked button does not select its tab.
		TabHost.TabSpec tab1 = tabHost.newTabSpec("myorder_daiqueren").setIndicator("myorder_daiqueren")
				.setContent(daiqurenIntent);
		tabHost.addTab(tab1);

		TabHost.TabSpec tab2 = tabHost.newTabSpec("myorder_tuikuanzhong").setIndicator("myorder_tuikuanzhong")
				.setContent(tuikuanzhongIntent);
		tabHost.addTab(tab2);
		TabHost.TabSpec tab3 = tabHost.newTabSpec("myorder_jiaoyiwancheng").setIndicator("myorder_jiaoyiwancheng")
				.setContent(jiaoyiwanchengIntent);
		tabHost.addTab(tab3);
		TabHost.TabSpec tab4 = tabHost.newTabSpec("myorder_jujuetuikuan").setIndicator("myorder_jujuetuikuan")
				.setContent(jujuetuikuanIntent);
		tabHost.addTab(tab4);
		TabHost.TabSpec tab5 = tabHost.newTabSpec("myorder_tuikuanwancheng").setIndicator("myorder_tuikuanwancheng")
				.setContent(tuikuanwanchengIntent);
		tabHost.addTab(tab5);
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean ischeak) {
		// Only the button that becomes checked switches the tab; the event for a button losing its
		// check is ignored.
		if (ischeak) {
			
			switch (buttonView.getId()) {
			case R.id.myorder_daiqueren:
				tabHost.setCurrentTabByTag("myorder_daiqueren");
				break;
			case R.id.myorder_tuikuanzhong:
				tabHost.setCurrentTabByTag("myorder_tuikuanzhong");
				break;
			case R.id.myorder_jujuetuikuan:
				tabHost.setCurrentTabByTag("myorder_jujuetuikuan");
				break;
			case R.id.myorder_tuikuanwancheng:
				tabHost.setCurrentTabByTag("myorder_tuikuanwancheng");
				break;
			// The case order differs from the tab order, but each id maps to its own tag, so the
			// order here has no effect.
			case R.id.myorder_jiaoyiwancheng:
				tabHost.setCurrentTabByTag("myorder_jiaoyiwancheng");
				break;

			default:
				break;
			}
		}
		
	}

}
