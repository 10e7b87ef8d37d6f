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
 * 卡消费明细列表：交易序列号、交易时间、交易金额（与线上明细共用一行布局）
 */
public class KaCaoZuoActLvAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> listData;
	Context context;

	public KaCaoZuoActLvAdapter(ArrayList<HashMap<String, String>> listData, Context context) {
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
		HashMap<String, String> item = listData.get(position);
		holder.desc.setText("交易序列号: " + item.get("TranJour"));
		holder.time.setText(item.get("TranDate") + " " + item.get("TranTime"));
		holder.money.setText("交易金额: " + item.get("TranAmt1") + "元");
		return convertView;
	}

	private class ViewHolder {
		TextView desc, time, money;
	}
}
