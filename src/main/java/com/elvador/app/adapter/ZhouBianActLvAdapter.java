/*
 * Binds a list of string maps, one per nearby shop, into recycled zhou_bian_act_xlv_item rows
 * showing the name, a short intro, the distance in metres and an image fetched from the server.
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

public class ZhouBianActLvAdapter extends BaseAdapter{
	
	ArrayList<HashMap<String, String>> listData;
	Context context;
	
	public ZhouBianActLvAdapter(ArrayList<HashMap<String, String>>listData,Context context){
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
		ViewHolder holder ;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.zhou_bian_act_xlv_item,null);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.shop_intro = (TextView)convertView.findViewById(R.id.shop_intro);
			holder.shop_distance = (TextView)convertView.findViewById(R.id.shop_distance);
			holder.shop_image = (ImageView)convertView.findViewById(R.id.shop_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Each map needs an info value: "00" shows a prompt to open the details, and text of 15 or
		// more characters is cut to its first 10, so 20 characters show 10. Shorter text, such as
		// 14 characters, is shown whole.
		if(listData.get(position).get("info").equals("00")){
			holder.shop_intro.setText("请点击查看详细内容。。。");
		}else if((listData.get(position).get("info").length())>=15){
			String intro =  listData.get(position).get("info").substring(0, 10);
			holder.shop_intro.setText(intro);
		}else{
			String intro =  listData.get(position).get("info");
			holder.shop_intro.setText(intro);
		}
		holder.name.setText(listData.get(position).get("name"));
		holder.shop_distance.setText(listData.get(position).get("distance")+"米");
		// image holds a path under the site root. Picasso shows the placeholder until the download
		// ends, and loading into the same ImageView replaces any request left from the row this
		// view showed before.
		Picasso.with(context).load("http://www.service.example/wx/"+listData.get(position).get("image")).placeholder(R.drawable.email_).into(holder.shop_image);
		return convertView;
	}
	private class ViewHolder{
		TextView name,shop_intro,shop_distance;
		ImageView shop_image;
	}

}
