/*
 * Shows a transfer history as a chat-like list. Records whose phone equals the given username go
 * on the right, and all others go on the left. The adapter declares two view types so the ListView
 * recycles each side's layout only into rows of the same side. getView repeats the same phone
 * comparison to choose the layout and the holder fields, so it must stay in agreement with
 * getItemViewType.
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

public class MyFriendDetailActLvAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> listData;
	Context context;
	/**
	 * Compared with each record's phone value to decide which side a row goes on.
	 */
	String username;

	public MyFriendDetailActLvAdapter(ArrayList<HashMap<String, String>> listData,Context context,String username) {
		this.context = context;
		this.listData = listData;
		this.username = username;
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

	//左右两种布局分开复用
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is the right layout and type 0 the left. Each value must stay below the 2
		// returned by getViewTypeCount.
		return listData.get(position).get("phone").equals(username) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if(listData.get(position).get("phone").equals(username)){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_friend_detail_act_lv_item_right, null);
				holder.right_beizhu = (TextView) convertView.findViewById(R.id.right_beizhu);
				holder.right_date = (TextView) convertView.findViewById(R.id.right_date);
				holder.right_money = (TextView) convertView.findViewById(R.id.right_money);
				
			}else{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_friend_detail_act_lv_item_left, null);
				holder.left_beizhu = (TextView) convertView.findViewById(R.id.left_beizhu);
				holder.left_date = (TextView) convertView.findViewById(R.id.left_date);
				holder.left_money = (TextView) convertView.findViewById(R.id.left_money);
			}
			convertView.setTag(holder);
		} else {
			// The recycled view has the same type as this position, so the holder's fields for
			// this side are filled. The other side's fields stay null.
			holder = (ViewHolder) convertView.getTag();
		}
		if(listData.get(position).get("phone").equals(username)){
			// Both sides show the same fixed label; only time and money come from the record.
			holder.right_beizhu.setText("转账-付款");
			holder.right_date.setText(listData.get(position).get("time"));
			holder.right_money.setText(listData.get(position).get("money"));
		}else{
			holder.left_beizhu.setText("转账-付款");
			holder.left_date.setText(listData.get(position).get("time"));
			holder.left_money.setText(listData.get(position).get("money"));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView left_beizhu;
		TextView left_date;
		TextView left_money;
		
		
		
		TextView right_beizhu;
		TextView right_date;
		TextView right_money;
	}
}
