/*
 * Binds a list of string maps, one per payment-code record, into recycled you_xiao_act_lv_item
 * rows showing code, date, amount, serial number, shop and validity period. The order status code
 * picks a status text. The code status decides whether the QR button shows; tapping it starts
 * ErWeiMa with the row's paycode_number under the extra "liushui". Each bind of a status-1 row
 * overwrites the static fields, so they hold the values of the last such row bound, shared by
 * every adapter instance.
 */
package com.elvador.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elvador.app.activity.ErWeiMa;
import com.elvador.app.activity.R;
import com.elvador.app.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class YouXiaoActLvAdapter extends BaseAdapter{

	
	/**
	 * The caller's list is kept by reference and read on every call, so the caller's changes show
	 * once the list view refreshes.
	 */
	ArrayList<HashMap<String, String>> listData;
	Context context;
	/**
	 * Static, so all instances share one set; in this code they are written only in the status "1"
	 * branch of getView.
	 */
	private static String username;
	private static String touser;
	private static String trans;
	private static String shopid;
	private static String paycode;
	private static String money;
	private ProgressDialogUtils utils;
	
	public YouXiaoActLvAdapter(ArrayList<HashMap<String, String>>listData,Context context){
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
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final ViewHolder holder ;
		// Views are looked up once when a row is inflated; later binds reuse the ViewHolder stored
		// in the tag, so scrolling skips findViewById.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.you_xiao_act_lv_item,null);
			holder.all_frg_lv_item_paycode_tv = (TextView)convertView.findViewById(R.id.all_frg_lv_item_paycode_tv);
			holder.all_frg_lv_item_pay_date_tv = (TextView)convertView.findViewById(R.id.all_frg_lv_item_pay_date_tv);
			holder.all_frg_lv_item_pay_money_tv = (TextView)convertView.findViewById(R.id.all_frg_lv_item_pay_money_tv);
			holder.all_frg_lv_item_pay_trans_tv = (TextView)convertView.findViewById(R.id.all_frg_lv_item_pay_trans_tv);
			holder.all_frg_lv_item_pay_shanghu_tv = (TextView)convertView.findViewById(R.id.all_frg_lv_item_pay_shanghu_tv);
			holder.all_frg_lv_item_pay_time_tv = (TextView)convertView.findViewById(R.id.all_frg_lv_item_pay_time_tv);
			holder.all_frg_lv_item_paycode_status_tv = (TextView)convertView.findViewById(R.id.all_frg_lv_item_paycode_status_tv);
			holder.all_frg_lv_item_pay_status_tv = (TextView)convertView.findViewById(R.id.all_frg_lv_item_pay_status_tv);
			holder.all_frg_lv_item_pay_status_btn = (Button)convertView.findViewById(R.id.all_frg_lv_item_pay_status_btn);
			holder.shengchengerweima = (Button)convertView.findViewById(R.id.shengchengerweima);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.all_frg_lv_item_paycode_tv.setText("支付码: "+listData.get(position).get("paycode_number"));
		holder.all_frg_lv_item_pay_date_tv.setText("支付日期: "+listData.get(position).get("pay_time"));
		holder.all_frg_lv_item_pay_money_tv.setText("交易金额: ￥"+listData.get(position).get("pay_money")+"元");
		holder.all_frg_lv_item_pay_trans_tv.setText("流水号: "+listData.get(position).get("serial_number"));
		holder.all_frg_lv_item_pay_shanghu_tv.setText("交易商户: "+listData.get(position).get("Shop_name"));
		holder.all_frg_lv_item_pay_time_tv.setText("有效时间: "+listData.get(position).get("start_date")+" 至  "+listData.get(position).get("end_date"));
		// Each map must hold shop_order_statue because equals is called on its value; codes 1 to 5
		// each set the label, and any other code sets nothing here.
		if(listData.get(position).get("shop_order_statue").equals("2")){
			holder.all_frg_lv_item_pay_status_tv.setText("退款中");
		}else if(listData.get(position).get("shop_order_statue").equals("3")){
			holder.all_frg_lv_item_pay_status_tv.setText("退款成功");
		}else if(listData.get(position).get("shop_order_statue").equals("4")){
			holder.all_frg_lv_item_pay_status_tv.setText("交易完成");
		}else if(listData.get(position).get("shop_order_statue").equals("1")){
			holder.all_frg_lv_item_pay_status_tv.setText("");
			// For example, a status-1 row with pay_money "50" sets money to "50"; a later status-1
			// row replaces all six values.
			money = listData.get(position).get("pay_money");
			username = listData.get(position).get("from_number");
			touser = listData.get(position).get("to_number");
			trans = listData.get(position).get("serial_number");
			shopid = listData.get(position).get("Shop_id");
			paycode = listData.get(position).get("paycode_number");
		}else if(listData.get(position).get("shop_order_statue").equals("5")){
			holder.all_frg_lv_item_pay_status_tv.setText("商家拒绝退款，请与商家协商解决。");
		}
		// statue is required too: "7123" marks the code used and hides the QR button, "0000" marks
		// it valid and shows it.
		String statue = listData.get(position).get("statue");
		if(statue.equals("7123")){
			holder.all_frg_lv_item_paycode_status_tv.setText("支付码状态: 交易完成");
			holder.shengchengerweima.setVisibility(View.GONE);
		}else if(statue.equals("0000")){
			holder.all_frg_lv_item_paycode_status_tv.setText("支付码状态: 有效");
			holder.shengchengerweima.setVisibility(View.VISIBLE);
		}
		// Set on every bind, not only on inflation, so a recycled view opens the code of the row
		// it now shows; position is final so the listener can capture it.
		holder.shengchengerweima.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("liushui", listData.get(position).get("paycode_number"));
				intent.setClass(context, ErWeiMa.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	private class ViewHolder{
		TextView all_frg_lv_item_paycode_tv,all_frg_lv_item_pay_date_tv,
		all_frg_lv_item_pay_money_tv,all_frg_lv_item_pay_trans_tv,
		all_frg_lv_item_pay_shanghu_tv,all_frg_lv_item_pay_time_tv,all_frg_lv_item_paycode_status_tv,all_frg_lv_item_pay_status_tv;
		Button all_frg_lv_item_pay_status_btn,shengchengerweima;
	}

}
