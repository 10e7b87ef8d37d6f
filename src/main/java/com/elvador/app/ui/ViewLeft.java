/*
 * Shows the fixed shop-type list in a ListView. A tapped entry becomes showText and is passed to
 * the listener if one is set, so getShowText reports the last choice, or the first entry before
 * any tap.
 */
package com.elvador.app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvador.app.activity.R;

/**
 * 筛选栏左边：商户类型（名称与分类界面发给服务器的一致）
 */
public class ViewLeft extends LinearLayout {

	private static final String[] ITEMS = { "全部类型", "餐饮美食", "商超百货", "生活文体", "休闲娱乐", "旅游酒店" };

	private String showText = ITEMS[0];
	private OnSelectListener mOnSelectListener;

	public ViewLeft(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
		ListView listView = (ListView) findViewById(R.id.view_region_lv);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.choose_item, ITEMS));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes ITEMS directly because the adapter is built from that same
				// array.
				showText = ITEMS[position];
				// With no listener set, the choice is only kept in showText.
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(showText);
				}
			}
		});
	}

	public String getShowText() {
		return showText;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		void getValue(String showText);
	}
}
