/*
 * Binds order records, one string map each, to ListView rows showing order number, total, date,
 * shop name, status and a thumbnail. getView recycles rows through a ViewHolder kept in the tag
 * and rewrites every field on each call. Picasso loads the image asynchronously into the row's
 * ImageView.
 */
package com.elvador.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvador.app.activity.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrderLvAdapter extends BaseAdapter {

	/**
	 * Each map needs the keys order_sn, money, date, shop_name, image and status.
	 */
	ArrayList<HashMap<String, String>> listData;
	Context context;

	public MyOrderLvAdapter(ArrayList<HashMap<String, String>> listData,
			Context context) {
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_order_act_lv_item, null);
			holder.order_sn = (TextView) convertView.findViewById(R.id.order_sn);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.shop_name = (TextView) convertView
					.findViewById(R.id.shop_name);
			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.order_sn.setText("订单号："+listData.get(position).get("order_sn"));
		holder.money.setText("订单总金额："+listData.get(position).get("money"));
		holder.date.setText("下单时间："+listData.get(position).get("date"));
		holder.shop_name.setText("交易商铺名称："+listData.get(position).get("shop_name"));
		// The image value is a relative path appended to the site base, and the placeholder
		// drawable shows until loading ends. Picasso drops an earlier load aimed at the same
		// recycled ImageView, so a late image does not land in the wrong row.
		Picasso.with(context)
				.load("http://www.shop.example/wx/"
						+ listData.get(position).get("image"))
				.placeholder(R.drawable.email_).into(holder.imageView1);

		// status is compared as a string code from 1 to 5; for example, 2 shows 订单状态：退款中. Any
		// other code leaves the status view with the text it already held, and a null status
		// throws on equals.
		String statuss = listData.get(position).get("status");
		if (statuss.equals("1")) {
			holder.status.setText("订单状态：可退款");
		} else if (statuss.equals("2")) {
			holder.status.setText("订单状态：退款中");
		} else if (statuss.equals("3")) {
			holder.status.setText("订单状态：退款完成");
		} else if (statuss.equals("4")) {
			holder.status.setText("订单状态：交易完成");
		} else if (statuss.equals("5")) {
			holder.status.setText("订单状态：商家拒绝退款");
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView imageView1;
		TextView order_sn;
		TextView status;
		TextView shop_name;
		TextView date;
		TextView money;
	}

}
