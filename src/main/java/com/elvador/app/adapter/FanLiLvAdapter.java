/*
 * Binds a list of rebate records, each a string map, to rows of the rebate list. getView inflates
 * a row once, keeps its four text views in a ViewHolder stored as the row's tag, and refills them
 * on every call from the record at that position.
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
 * 返利明细列表：消费金额、返利金额、时间、来源商户
 */
public class FanLiLvAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> listData;
	Context context;

	public FanLiLvAdapter(ArrayList<HashMap<String, String>> listData, Context context) {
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
		// Recycled rows already carry a holder in their tag, so findViewById runs only when a new
		// row is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fanli_act_xlv_item, null);
			holder.xiaofei = (TextView) convertView.findViewById(R.id.fanli_act_xlv_item_xiaofei);
			holder.fanli = (TextView) convertView.findViewById(R.id.fanli_act_xlv_item_fanli);
			holder.shijian = (TextView) convertView.findViewById(R.id.fanli_act_xlv_item_shijian);
			holder.gongju = (TextView) convertView.findViewById(R.id.fanli_act_xlv_item_gongju);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> item = listData.get(position);
		// Amounts get a label and a yuan suffix; a missing key shows as the text null, for example
		// 消费: null元.
		holder.xiaofei.setText("消费: " + item.get("xiaofei") + "元");
		holder.fanli.setText("返利: " + item.get("fanli") + "元");
		holder.shijian.setText(item.get("shijian"));
		holder.gongju.setText(item.get("gongju"));
		return convertView;
	}

	private class ViewHolder {
		TextView xiaofei, fanli, shijian, gongju;
	}
}
