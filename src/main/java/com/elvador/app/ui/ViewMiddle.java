/*
 * Shows a list of choices and reports a tapped one to its listener. The public constructor uses
 * the district list, while the protected one takes any array, so ViewRight can reuse the same list
 * and callback with distances.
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
 * 筛选栏中间：地区，贵阳（全部地区）在前，其后是贵阳的各区
 */
public class ViewMiddle extends LinearLayout {

	private static final String[] ITEMS = { "贵阳", "南明区", "云岩区", "花溪区", "乌当区", "白云区", "观山湖区" };

	private String showText;
	private OnSelectListener mOnSelectListener;

	public ViewMiddle(Context context) {
		this(context, ITEMS);
	}

	/** 选项列表：点击一项即把它交给监听器 */
	protected ViewMiddle(Context context, final String[] items) {
		super(context);
		// showText starts at the first entry, so getShowText has a value before any tap; an empty
		// array fails here.
		showText = items[0];
		LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
		ListView listView = (ListView) findViewById(R.id.view_region_lv);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.choose_item, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showText = items[position];
				if (mOnSelectListener != null) {
					// The chosen text is passed as both arguments, so tapping 3000米 in ViewRight
					// gives distance 3000米 and showText 3000米.
					mOnSelectListener.getValue(showText, showText);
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
		void getValue(String distance, String showText);
	}
}
