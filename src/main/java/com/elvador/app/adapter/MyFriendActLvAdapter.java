/*
 * Binds friend records to rows showing name, phone and time, reusing inflated rows through a
 * ViewHolder kept in the row's tag. Each getView call also sets a fresh click listener on the
 * row's detail area, which opens MyFriendDetailAct for that record.
 */
package com.elvador.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvador.app.activity.MyFriendDetailAct;
import com.elvador.app.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的朋友列表：姓名、手机号、时间。
 * 点击手机号/时间部分查看与该朋友的转账记录（MyFriendDetailAct），
 * 点击行的其他部分由 MyFriendAct 跳转到转账界面。
 */
public class MyFriendActLvAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> listData;
	Context context;

	public MyFriendActLvAdapter(ArrayList<HashMap<String, String>> listData, Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_friend_act_lv_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.my_friend_act_lv_item_name);
			holder.phone = (TextView) convertView.findViewById(R.id.my_friend_act_lv_item_phone);
			holder.time = (TextView) convertView.findViewById(R.id.my_friend_act_lv_item_time);
			holder.detail = (LinearLayout) convertView.findViewById(R.id.my_friend_act_lv_item_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// item is final so the listener created below keeps the record for this position; because
		// the listener is replaced on every bind, a recycled row never opens the friend it showed
		// before.
		final HashMap<String, String> item = listData.get(position);
		holder.name.setText(item.get("name"));
		holder.phone.setText(item.get("phone"));
		holder.time.setText(item.get("time"));
		// 查看转账记录
		holder.detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// MyFriendDetailAct receives the friend's phone under toPayUser and their id under
				// user_id.
				intent.putExtra("toPayUser", item.get("phone"));
				intent.putExtra("user_id", item.get("user_id"));
				intent.setClass(context, MyFriendDetailAct.class);
				// The context given to the constructor starts the activity, so it must be one that
				// can start activities.
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView name, phone, time;
		LinearLayout detail;
	}
}
