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
 * 筛选栏右边：距离
 */
public class ViewRight extends LinearLayout {

	private static final String[] ITEMS = { "1000米", "3000米", "5000米", "10000米" };
	private static final String[] VALUES = { "1000", "3000", "5000", "10000" };

	private String showText = ITEMS[0];
	private OnSelectListener mOnSelectListener;

	public ViewRight(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
		ListView listView = (ListView) findViewById(R.id.view_distance_lv);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.choose_item, ITEMS));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showText = ITEMS[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(VALUES[position], showText);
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
