/*
 * Shows a three-page guide of full-size images in a ViewPager and offers an enter button only on
 * the last page, which opens MainActivity and closes the guide.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elvador.app.adapter.ViewPagerAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends Activity {

	@ViewInject(R.id.view_pager)
	ViewPager view_pager;
	@ViewInject(R.id.btn1)
	Button btn1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// The @ViewInject fields and the @OnClick method are bound here, after setContentView, so
		// view_pager is non-null below.
		ViewUtils.inject(this);
		List<View> data=new ArrayList<View>();
		ImageView img=new ImageView(this);
		img.setBackgroundResource(R.drawable.guide_1);
		data.add(img);
		ImageView img1=new ImageView(this);
		img1.setBackgroundResource(R.drawable.guide_2);
		data.add(img1);
		ImageView img2=new ImageView(this);
		img2.setBackgroundResource(R.drawable.guide_3);
		data.add(img2);
		ViewPagerAdapter adapter=new ViewPagerAdapter(data);
		view_pager.setAdapter(adapter);
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 只在最后一页显示进入按钮
				if (position==2) {
					// Index 2 is the third image, the last one added to data; with a different
					// page count this check no longer matches the last page.
					btn1.setVisibility(View.VISIBLE);
				}else{
					btn1.setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	@OnClick(R.id.btn1)
	public void onClick(View v){
		// Finishing after the start removes the guide from the back stack, so Back from
		// MainActivity does not return here.
		startActivity(new Intent(NewsActivity.this, MainActivity.class));
		finish();
	}
}
