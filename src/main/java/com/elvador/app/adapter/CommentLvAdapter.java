/*
 * Turns a list of comment records, each a string map, into ListView rows for a review list.
 * getView inflates one item layout for each new row and caches its child views in a ViewHolder
 * stored as the view's tag. On every call it rewrites all fields from the map at that position.
 * The constructor keeps a reference to the caller's list, not a copy, so the caller must call
 * notifyDataSetChanged after changing that list.
 */
package com.elvador.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvador.app.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentLvAdapter extends BaseAdapter {

	/**
	 * Each map is read with the keys plcontent, pltime, plname, plrank and hfcontent; hftime is
	 * read only when a reply is shown.
	 */
	ArrayList<HashMap<String, String>> listData;
	Context context;
	
	public CommentLvAdapter(ArrayList<HashMap<String, String>> listData,Context context){
		this.context=context;
		this.listData =listData;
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
		// A null convertView means no recycled row is available, so a new row is inflated.
		// Otherwise the holder saved in the tag is reused, so findViewById runs once per inflated
		// row.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.comment_xlv_item, null);
			holder.comment_xlv_item_content=(TextView)convertView.findViewById(R.id.comment_xlv_item_content);
			holder.comment_xlv_item_name=(TextView)convertView.findViewById(R.id.comment_xlv_item_name);
			holder.comment_xlv_item_time=(TextView)convertView.findViewById(R.id.comment_xlv_item_time);
			holder.comment_xlv_item_star=(ImageView)convertView.findViewById(R.id.comment_xlv_item_star);
			holder.comment_xlv_item_sjcontent=(TextView)convertView.findViewById(R.id.comment_xlv_item_conten_sj);
			holder.comment_xlv_item_sjtime=(TextView)convertView.findViewById(R.id.comment_xlv_item_time_sj);
			holder.rl=(RelativeLayout) convertView.findViewById(R.id.shangjia);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// The masked name joins characters 0 to 2, four asterisks, and everything from index 7
		// onward. plname must therefore have at least 7 characters or substring throws; for
		// example, abcdefghijk shows as abc****hijk.
		holder.comment_xlv_item_content.setText("评论内容："+listData.get(position).get("plcontent"));
		holder.comment_xlv_item_time.setText(listData.get(position).get("pltime"));
		//隐藏用户名第4到7位
		holder.comment_xlv_item_name.setText("用户："+listData.get(position).get("plname").substring(0,3)+"****"+listData.get(position).get("plname").substring(7, listData.get(position).get("plname").length()));
		
	// plrank must parse as an integer or parseInt throws NumberFormatException. Only values 1 to 5
	// select a star drawable; any other value sets no background.
	int splrank=Integer.parseInt(listData.get(position).get("plrank"));
	if(splrank==1){
		holder.comment_xlv_item_star.setBackgroundResource(R.drawable.stars1);
	}else if(splrank==2){
		holder.comment_xlv_item_star.setBackgroundResource(R.drawable.stars2);
	}else if(splrank==3){
		holder.comment_xlv_item_star.setBackgroundResource(R.drawable.stars3);
	}else if(splrank==4){
		holder.comment_xlv_item_star.setBackgroundResource(R.drawable.stars4);
	}else if(splrank==5){
		holder.comment_xlv_item_star.setBackgroundResource(R.drawable.stars5);
	}
	
	String content=listData.get(position).get("hfcontent");
	// The string 00 marks a comment with no shop reply. Both branches set the visibility because a
	// recycled row may still carry the state of the row it last showed.
	if(content.equals("00")){
		holder.rl.setVisibility(View.GONE); 
	}else{
		holder.rl.setVisibility(View.VISIBLE);
		holder.comment_xlv_item_sjcontent.setText("商家回复："+content);
		holder.comment_xlv_item_sjtime.setText(listData.get(position).get("hftime"));
	}
		
		
		return convertView;
	}

	private class ViewHolder{
		TextView comment_xlv_item_content;
		TextView comment_xlv_item_name;
		TextView comment_xlv_item_time;
		TextView comment_xlv_item_sjcontent;
		TextView comment_xlv_item_sjtime;
		ImageView comment_xlv_item_star;
		RelativeLayout rl;
	}
}
