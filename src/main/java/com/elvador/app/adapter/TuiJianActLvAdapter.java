/*
 * Binds shop records to rows showing the name, a shortened introduction and an image loaded by
 * Picasso, reusing rows through a ViewHolder kept in the tag.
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

/**
 * 商户列表（推荐、优惠、分类、搜索、首页）的适配器
 */
public class TuiJianActLvAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> listData;
	Context context;

	public TuiJianActLvAdapter(ArrayList<HashMap<String, String>> listData, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.tui_jian_act_xlv_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tui_jian_act_xlv_item_name);
			holder.shop_intro = (TextView) convertView.findViewById(R.id.tui_jian_act_xlv_item_intro);
			holder.shop_image = (ImageView) convertView.findViewById(R.id.tui_jian_act_xlv_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> item = listData.get(position);
		String info = item.get("info");
		// The info value decides the introduction: 00 shows a fixed prompt; text of 15 or more
		// characters is cut to its first 10, so 20 characters show 10; shorter text shows whole,
		// so 14 characters stay 14.
		if (info.equals("00")) {
			holder.shop_intro.setText("请点击查看详细内容。。。");
		} else if (info.length() >= 15) {
			holder.shop_intro.setText(info.substring(0, 10));
		} else {
			holder.shop_intro.setText(info);
		}
		holder.name.setText(item.get("name"));
		// The image path is appended to the site's base address. The placeholder drawable shows
		// until Picasso delivers the image, and Picasso replaces any earlier request aimed at this
		// recycled view.
		Picasso.with(context).load("http://www.shop.example/wx/" + item.get("image"))
				.placeholder(R.drawable.jiazaitu).into(holder.shop_image);
		return convertView;
	}

	private class ViewHolder {
		TextView name, shop_intro;
		ImageView shop_image;
	}
}
