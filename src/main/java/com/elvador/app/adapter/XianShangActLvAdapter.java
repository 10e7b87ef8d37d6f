/*
 * Binds online account records to three-text rows. getView handles inflation and holder reuse,
 * while texts turns a record into the row's strings, so a subclass can change what a row says by
 * overriding texts alone, as KaCaoZuoActLvAdapter does.
 */
package com.elvador.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvador.app.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 线上明细列表：描述、日期、余额
 */
public class XianShangActLvAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> listData;
	Context context;

	public XianShangActLvAdapter(ArrayList<HashMap<String, String>> listData, Context context) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.xianshang_xlv_item, null);
			holder.desc = (TextView) convertView.findViewById(R.id.xianshang_xlv_item_desc);
			holder.time = (TextView) convertView.findViewById(R.id.xianshang_xlv_item_time);
			holder.money = (TextView) convertView.findViewById(R.id.xianshang_xlv_item_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// texts must return at least three strings, in the order description, date, money; they go
		// into the views by index.
		String[] texts = texts(listData.get(position));
		holder.desc.setText(texts[0]);
		holder.time.setText(texts[1]);
		holder.money.setText(texts[2]);
		return convertView;
	}

	/** 一行的三段文字：描述、日期、余额 */
	protected String[] texts(HashMap<String, String> item) {
		// The balance gets a label and a yuan suffix, so money 12.5 shows as 余额: 12.5元; a missing
		// key becomes the word null.
		return new String[] { item.get("desc"), item.get("time"), "余额: " + item.get("money") + "元" };
	}

	private class ViewHolder {
		TextView desc, time, money;
	}
}
