/*
 * Lists messages of several kinds, each with an optional mall reply, and lets the user delete one
 * through a server call. getView recycles rows through a ViewHolder kept in the view's tag and
 * rebinds every field from the string map at that position. Each row's button gets a fresh click
 * listener that posts the row's ids. On a parseable reply the listener removes that map from the
 * list and refreshes the rows. The constructor keeps the caller's list by reference, so deletions
 * here also change the caller's list.
 */
package com.elvador.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elvador.app.activity.R;
import com.elvador.app.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LiuYanActLvAdapter extends BaseAdapter {

	/**
	 * Each map is read with the keys type, a, a1, a2, a3, b, b1, b2 and b3.
	 */
	ArrayList<HashMap<String, String>> listData;
	Context context;
	
	public LiuYanActLvAdapter(ArrayList<HashMap<String, String>> listData,Context context){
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
		// Copied to a final local so the anonymous click listener can capture the position this
		// row was bound for.
		final int index = position;
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.liu_yan_act_lv_item, null);
			holder.kehutitle=(TextView)convertView.findViewById(R.id.kehutitle);
			holder.kehucontent=(TextView)convertView.findViewById(R.id.kehucontent);
			holder.shangchengtitle=(TextView) convertView.findViewById(R.id.shangchengtitle);
			holder.shangchengcontent=(TextView) convertView.findViewById(R.id.shangchengcontent);
			holder.liu_yan_act_lv_item_btn=(Button) convertView.findViewById(R.id.liu_yan_act_lv_item_btn);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		
		// type is compared as a string from 0 to 12 and picks the label placed before a1-a2. For
		// example, type 3 with a1 x and a2 y gives 售后：x-y. Any other type leaves the title with
		// whatever text it already had.
		if(listData.get(position).get("type").equals("0")){
			holder.kehutitle.setText("留言："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}else if(listData.get(position).get("type").equals("1")){
			holder.kehutitle.setText("投诉："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}else if(listData.get(position).get("type").equals("2")){
			holder.kehutitle.setText("询问："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}else if(listData.get(position).get("type").equals("3")){
			holder.kehutitle.setText("售后："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}else if(listData.get(position).get("type").equals("4")){
			holder.kehutitle.setText("求购："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}else if(listData.get(position).get("type").equals("5")){
			holder.kehutitle.setText("商家留言："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}else if(listData.get(position).get("type").equals("6")){
			holder.kehutitle.setText("系统消息："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}else if(listData.get(position).get("type").equals("7")){
			holder.kehutitle.setText("交易消息："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}else if(listData.get(position).get("type").equals("8")){
			holder.kehutitle.setText("物流消息："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}else if(listData.get(position).get("type").equals("9")){
			holder.kehutitle.setText("退款消息："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}else if(listData.get(position).get("type").equals("10")){
			holder.kehutitle.setText("充值消息："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}else if(listData.get(position).get("type").equals("11")){
			holder.kehutitle.setText("转账消息："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}else if(listData.get(position).get("type").equals("12")){
			holder.kehutitle.setText("支付消息："+listData.get(position).get("a1")+"-"+listData.get(position).get("a2"));
		}
		holder.kehucontent.setText(listData.get(position).get("a"));
		// Rows of type 6 get no delete button. Both branches set visibility because the button may
		// belong to a recycled row.
		if(listData.get(position).get("type").equals("6")){
			holder.liu_yan_act_lv_item_btn.setVisibility(View.GONE);
		}else{
			holder.liu_yan_act_lv_item_btn.setVisibility(View.VISIBLE);
		}
		// b1 equal to 00 marks a message without a mall reply, so both reply views are hidden.
		// Otherwise b2 goes inside the reply title's brackets and b becomes the reply text.
		if(listData.get(position).get("b1").equals("00")){
			
			holder.shangchengtitle.setVisibility(View.GONE);
			holder.shangchengcontent.setVisibility(View.GONE);
		}else{
			
		holder.shangchengtitle.setText("商城回复（"+listData.get(position).get("b2")+"）");
		holder.shangchengcontent.setText(listData.get(position).get("b"));
		holder.shangchengtitle.setVisibility(View.VISIBLE);
		holder.shangchengcontent.setVisibility(View.VISIBLE);
		}
		
		//删除留言内容
		holder.liu_yan_act_lv_item_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends msg_id from a3 and msg_ids from b3 as POST body fields. The request runs
				// asynchronously through a new HttpUtils created on each click.
				RequestParams params = new RequestParams();
				params.addBodyParameter("msg_id", listData.get(index).get("a3"));
				params.addBodyParameter("msg_ids", listData.get(index).get("b3"));
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,
						"http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=msgdetele", params, new RequestCallBack<String>() {

					// A failed request does nothing: no message is shown and the row stays in the
					// list.
					@Override
					public void onFailure(HttpException error, String arg1) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The reply must be JSON with a msg string. That msg is shown whatever it
						// says, and then the row at index is removed. If parsing fails or msg is
						// missing, JSONException skips the removal and only the stack trace is
						// printed.
						try {
							JSONObject jsonObject =new JSONObject(arg0.result);
							ToastUtils.TextToast(context, jsonObject.getString("msg"), ToastUtils.LENGTH_SHORT);
							listData.remove(index);
							// Refreshing rebinds the visible rows, so each later row's listener is
							// set again in getView with its new, lower index.
							notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}});
				
			}
		});
		
		return convertView;
	}

	private class ViewHolder{
		
		TextView kehutitle;
		
		TextView kehucontent;
		
		TextView shangchengtitle;
		
		TextView shangchengcontent;
		Button liu_yan_act_lv_item_btn;
		
	}
	
}
