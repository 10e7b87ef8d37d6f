/*
 * Hosts four child activities as tabs and switches among them through four radio buttons, using
 * matching string tags for both. It also starts a Baidu LocationClient that requests periodic
 * fixes. Each non-null fix binds a click listener to the huoquzhoubian button that opens
 * ZhouBianDiTuAct with that fix's longitude as "x" and latitude as "y". onDestroy stops the
 * client, so fixes are only received while this activity exists.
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
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class SortAct extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	private RadioButton quanbushanghu, youhuishanghu, tuijianshanghu,
			zhoubianshanghu;
	private TabHost tabHost;
	private Intent quanbuIntent, youhuiIntent, tuijianIntent, zhoubianIntent;
	private LocationClient locationClient = null;
	/**
	 * Scan span in milliseconds passed to the location option, so fixes arrive about every five
	 * seconds while the client runs.
	 */
	private static final int UPDATE_TIME = 5000;
	private ImageButton huoquzhoubian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_act);
		quanbuIntent = new Intent(this, QuBuAct.class);
		tuijianIntent = new Intent(this, TuiJianAct.class);
		youhuiIntent = new Intent(this, YouHuiAct.class);
		zhoubianIntent = new Intent(this, ZhouBianAct.class);
		// 获取对象
		quanbushanghu = (RadioButton) findViewById(R.id.sort_quanbushanghu);
		youhuishanghu = (RadioButton) findViewById(R.id.sort_youhuishanghu);
		tuijianshanghu = (RadioButton) findViewById(R.id.sort_tuijianshanghu);
		zhoubianshanghu = (RadioButton) findViewById(R.id.sort_zhoubianshanghu);
		// 实例化
		tabHost = getTabHost();
		// 设置标签
		TabHost.TabSpec tab1 = tabHost.newTabSpec("sort_quanbushanghu")
				.setIndicator("sort_quanbushanghu").setContent(quanbuIntent);
		// The first tab added becomes the tab shown at start. Each tag here must match a string in
		// onCheckedChanged, or that radio button selects nothing.
		tabHost.addTab(tab1);

		TabHost.TabSpec tab2 = tabHost.newTabSpec("sort_tuijianshanghu")
				.setIndicator("sort_tuijianshanghu").setContent(tuijianIntent);
		tabHost.addTab(tab2);

		TabHost.TabSpec tab3 = tabHost.newTabSpec("sort_youhuishanghu")
				.setIndicator("sort_youhuishanghu").setContent(youhuiIntent);
		tabHost.addTab(tab3);

		TabHost.TabSpec tab4 = tabHost.newTabSpec("sort_zhoubianshanghu")
				.setIndicator("sort_zhoubianshanghu").setContent(zhoubianIntent);
		tabHost.addTab(tab4);
		// 设置监听
		quanbushanghu.setOnCheckedChangeListener(this);
		youhuishanghu.setOnCheckedChangeListener(this);
		tuijianshanghu.setOnCheckedChangeListener(this);
		zhoubianshanghu.setOnCheckedChangeListener(this);
		// 获得LocationClient实例
		locationClient = new LocationClient(SortAct.this);

		// 打开gps
		LocationClientOption option = new LocationClientOption();
		// GPS is enabled, and the coordinate type and product name strings are passed to the SDK
		// unchanged.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setProdName("LocationDemo");
		option.setScanSpan(UPDATE_TIME);
		locationClient.setLocOption(option);
		// 发送请求
		locationClient.requestLocation();

		// Start makes the client deliver fixes to listeners at the scan span set above.
		locationClient.start();

		// 注册监听
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Until the first non-null fix arrives, this code has attached no listener to the
				// button, so tapping it does nothing here.
				if (location != null) {
					double y = location.getLatitude();
					double x = location.getLongitude();

					// Each fix looks up the button again and replaces its listener, so a tap
					// always uses the most recent coordinates captured by the new listener.
					huoquzhoubian = (ImageButton) findViewById(R.id.huoquzhoubian);
					huoquzhoubian.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// Coordinates are sent as strings built by concatenation, e.g. a
							// latitude of 39.9 becomes "39.9" under the key y.
							intent.putExtra("x", x + "");
							intent.putExtra("y", y + "");
							Toast.makeText(SortAct.this, "bridianjile",
									Toast.LENGTH_SHORT).show();
							intent.setClass(SortAct.this, ZhouBianDiTuAct.class);
							startActivity(intent);
						}
					});
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one radio button also unchecks the previous one, and that second event arrives
		// with isChecked false; the guard makes each switch run only once.
		if (isChecked) {
			// 跳转
			switch (buttonView.getId()) {
			case R.id.sort_quanbushanghu:
				tabHost.setCurrentTabByTag("sort_quanbushanghu");
				break;
			case R.id.sort_tuijianshanghu:
				tabHost.setCurrentTabByTag("sort_tuijianshanghu");
				break;
			case R.id.sort_youhuishanghu:
				tabHost.setCurrentTabByTag("sort_youhuishanghu");
				break;
			case R.id.sort_zhoubianshanghu:
				tabHost.setCurrentTabByTag("sort_zhoubianshanghu");
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is stopped and released only if it was started; otherwise the reference is
		// left as it is.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}

}
