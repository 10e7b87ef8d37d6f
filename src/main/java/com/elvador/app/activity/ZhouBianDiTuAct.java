/*
 * Reuses the shop map screen to show the user's own position: it copies the x and y extras into
 * the longitude and latitude extras, labels the point and blanks the address.
 */
package com.elvador.app.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 周边地图：用地图页显示用户所在的位置（经度 x，纬度 y），与商铺地图同一界面
 */
public class ZhouBianDiTuAct extends DiTuAct {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra("longitude", intent.getStringExtra("x"));
		intent.putExtra("latitude", intent.getStringExtra("y"));
		intent.putExtra("shopname", "我的位置");
		intent.putExtra("shopaddress", "");
		// The extras are rewritten before super.onCreate, so they are already in place while
		// DiTuAct's onCreate runs.
		super.onCreate(savedInstanceState);
	}
}
