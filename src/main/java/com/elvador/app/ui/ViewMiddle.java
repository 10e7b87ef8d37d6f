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

	private String showText = ITEMS[0];
	private OnSelectListener mOnSelectListener;

	public ViewMiddle(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
		ListView listView = (ListView) findViewById(R.id.view_region_lv);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.choose_item, ITEMS));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showText = ITEMS[position];
				if (mOnSelectListener != null) {
					// 第一个参数是查询用的地区：贵阳表示全部地区，为空
					mOnSelectListener.getValue(position == 0 ? "" : showText, showText);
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
