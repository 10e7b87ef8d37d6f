/*
 * Shows one order's details from the launching Intent's extras and lets the user request or cancel
 * a refund, or confirm a payment code, through three POST requests. initView fills the labels and
 * picks the refund state from the status extra, and onClick routes the back, refund and confirm
 * buttons. The refund button's own text doubles as state: apply() relabels it to 取消退款 on success,
 * so the next tap calls quxiaoapply() instead. One ProgressDialogUtils instance, made in initView,
 * is shown when each request starts and dismissed on every outcome.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvador.app.utils.ProgressDialogUtils;
import com.elvador.app.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：我的订单详情
 */
public class MyOrderDetailAct extends Activity  implements View.OnClickListener{
	private ImageButton my_order_detail_act_imgbtn;//返回按钮
	/**
	 * Confirm-payment button; tapping it runs surePay(). It is hidden when the order was paid by
	 * balance (pay_name 余额支付).
	 */
	private Button my_order_detail_act_sure;
	/**
	 * Refund button whose label decides the action in onClick: 申请退款 applies, 取消退款 cancels, and any
	 * other text does nothing.
	 */
	private Button my_order_detail_act_apply;
	private TextView my_order_detail_act_order_sn;//订单号
	private TextView my_order_detail_act_money;//总金额
	private TextView my_order_detail_act_date;//交易时间
	private TextView my_order_detail_act_status;
	private TextView my_order_detail_act_style;
	private TextView my_order_detail_act_all;
	private TextView my_order_detail_act_pay;
	private LinearLayout ll;//申请退款的整个布局
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_detail_act);
		initView();
	}
	/**
	 * Loading dialog shared by apply(), quxiaoapply() and surePay(); it is created once in
	 * initView and reused for every request.
	 */
	private ProgressDialogUtils utils;
	private void initView() {
		utils=new ProgressDialogUtils(this, "加载中。。。");
		ll=(LinearLayout) findViewById(R.id.ll);
		my_order_detail_act_imgbtn=(ImageButton) findViewById(R.id.my_order_detail_act_imgbtn);
		my_order_detail_act_sure=(Button) findViewById(R.id.my_order_detail_act_sure);
		my_order_detail_act_apply=(Button) findViewById(R.id.my_order_detail_act_apply);
		my_order_detail_act_order_sn=(TextView) findViewById(R.id.my_order_detail_act_order_sn);
		my_order_detail_act_money=(TextView) findViewById(R.id.my_order_detail_act_money);
		my_order_detail_act_date=(TextView) findViewById(R.id.my_order_detail_act_date);
		my_order_detail_act_status=(TextView) findViewById(R.id.my_order_detail_act_status);
		my_order_detail_act_style=(TextView) findViewById(R.id.my_order_detail_act_style);
		my_order_detail_act_all=(TextView) findViewById(R.id.my_order_detail_act_all);
		my_order_detail_act_pay=(TextView) findViewById(R.id.my_order_detail_act_pay);
		// Every value shown comes from the Intent extras; status and pay_name must be present,
		// since equals is called on them directly.
		Intent intent=getIntent();
		my_order_detail_act_order_sn.setText("订单号："+intent.getStringExtra("order_sn"));
		// Statuses 1 and 2 keep the refund layout visible, and 2 relabels the button so a tap
		// cancels; 3, 4 and 5 hide the whole refund layout. Any other value leaves the layout's
		// default label and visibility.
		if (intent.getStringExtra("status").equals("1")) {
			my_order_detail_act_status.setText("订单状态：可退款");
		}else if(intent.getStringExtra("status").equals("2")){
			my_order_detail_act_status.setText("订单状态：退款中");
			my_order_detail_act_apply.setText("取消退款");
		}else if (intent.getStringExtra("status").equals("3")) {
			my_order_detail_act_status.setText("订单状态：退款完成");
			ll.setVisibility(View.GONE);
		}else if(intent.getStringExtra("status").equals("4")){
			my_order_detail_act_status.setText("订单状态：交易完成");
			ll.setVisibility(View.GONE);
		}else if(intent.getStringExtra("status").equals("5")){
			my_order_detail_act_status.setText("订单状态：商家拒绝退款，请协商解决");
			ll.setVisibility(View.GONE);
		}
		// Balance-paid orders hide the confirm-payment button, so surePay() is reachable only for
		// other payment names.
		if(intent.getStringExtra("pay_name").equals("余额支付")){
			my_order_detail_act_sure.setVisibility(View.GONE);
		}
		my_order_detail_act_money.setText("订单总金额：￥"+intent.getStringExtra("money")+" 元");
		my_order_detail_act_date.setText("下单时间："+intent.getStringExtra("date"));
		my_order_detail_act_style.setText(intent.getStringExtra("pay_name"));
		// The discount is always shown as 0.00, so goods total and amount due both repeat the
		// money extra, e.g. money 12.50 gives 商品总价：12.50-折扣：￥0.00 元.
		my_order_detail_act_all.setText("商品总价："+intent.getStringExtra("money")+"-折扣：￥"+"0.00"+" 元");
		my_order_detail_act_pay.setText("应付款金额：￥"+intent.getStringExtra("money")+" 元");
		my_order_detail_act_imgbtn.setOnClickListener(this);
		my_order_detail_act_apply.setOnClickListener(this);
		my_order_detail_act_sure.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_order_detail_act_imgbtn:
			finish();
			break;
		case R.id.my_order_detail_act_apply:
			// The trimmed label is compared, so the text set in initView or by apply() selects
			// which request is sent.
			if (my_order_detail_act_apply.getText().toString().trim().equals("申请退款")) {
				apply();
			}else if(my_order_detail_act_apply.getText().toString().trim().equals("取消退款")) {
				quxiaoapply();
			}
			break;
		case R.id.my_order_detail_act_sure:
			surePay();
			break;
		}
	}
	//取消申请
	private void quxiaoapply() {
		// Posts the stored username and this order's order_sn; the username is read from the huang
		// preferences and is null if none was saved.
		Intent intent=getIntent();
		RequestParams params=new RequestParams();
		SharedPreferences sp=getSharedPreferences("huang", MODE_PRIVATE);
		String username=sp.getString("username", null);
		params.addBodyParameter("username", username);
		params.addBodyParameter("order_sn", intent.getStringExtra("order_sn"));
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=quxiaotuikuan", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				utils.show();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				utils.dismiss();
				ToastUtils.TextToast(MyOrderDetailAct.this, "访问取消退款失败", ToastUtils.LENGTH_SHORT);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				utils.dismiss();
				JSONArray ja;
				try {
					ja = new JSONArray(arg0.result);
					// 只看返回数组中的第一项
					String status = ja.getJSONObject(0).getString("status").trim();
					// Status 0 means the cancel went through; the button is then hidden, so this
					// screen offers no further refund action.
					if(status.equals("0")){
						Toast.makeText(MyOrderDetailAct.this, "取消退款成功。", Toast.LENGTH_SHORT).show();
						my_order_detail_act_apply.setVisibility(View.GONE);
					}else{
						Toast.makeText(MyOrderDetailAct.this, "取消退款失败。", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A body that is not a JSON array, is empty, or lacks status ends up here and
					// is reported as a failed cancel.
					e.printStackTrace();
					Toast.makeText(MyOrderDetailAct.this, "取消退款失败。", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	/**
	 * 发送请求，申请退款。
	 */
	private void apply() {
		// Sends the same parameters as quxiaoapply(); only the endpoint action differs.
		Intent intent=getIntent();
		RequestParams params=new RequestParams();
		SharedPreferences sp=getSharedPreferences("huang", MODE_PRIVATE);
		String username=sp.getString("username", null);
		params.addBodyParameter("username", username);
		params.addBodyParameter("order_sn", intent.getStringExtra("order_sn"));
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=shenqingtuikuan", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				utils.show();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				utils.dismiss();
				ToastUtils.TextToast(MyOrderDetailAct.this, "访问申请退款出错", ToastUtils.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				utils.dismiss();
				JSONArray ja;
				try {
					ja = new JSONArray(arg0.result);
					// 只看返回数组中的第一项
					String status = ja.getJSONObject(0).getString("status").trim();
					// On status 0 the button is relabeled to 取消退款, so the next tap in onClick
					// cancels the refund just requested.
					if(status.equals("0")){
						Toast.makeText(MyOrderDetailAct.this, "申请退款成功，请等待商家确认。", Toast.LENGTH_SHORT).show();
						my_order_detail_act_apply.setText("取消退款");
					}else{
						Toast.makeText(MyOrderDetailAct.this, "申请退款失败。", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyOrderDetailAct.this, "申请退款失败。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * 确认支付码，发送请求
	 */
	private void surePay() {
		// Unlike the refund calls, every parameter here, including the payer's username, is read
		// from the Intent extras rather than from preferences.
		Intent intent=getIntent();
		RequestParams params=new RequestParams();
		params.addBodyParameter("user_name", intent.getStringExtra("username"));// 付款用户
		params.addBodyParameter("amount",intent.getStringExtra("money"));// 金额
		params.addBodyParameter("serial_number",intent.getStringExtra("serial_number"));
		params.addBodyParameter("payToUser",intent.getStringExtra("to_number"));// 收款用户
		params.addBodyParameter("shop_id",intent.getStringExtra("shop_id"));
		params.addBodyParameter("paycode_number", intent.getStringExtra("paycode_number"));
		HttpUtils http=new HttpUtils();
		// This request goes to a different controller and expects a JSON object with code and msg,
		// not the array the refund calls parse.
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/wx/mobile/index.php?m=default&c=interfaceapp&a=userPayToUser&flag=3&interface_code=YOUR_INTERFACE_CODE", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				utils.show();
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				utils.dismiss();
				ToastUtils.TextToast(MyOrderDetailAct.this, "访问支付码确认出错。", ToastUtils.LENGTH_SHORT);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
						JSONObject jo=new JSONObject(arg0.result);
						// Code 2 is treated as success: the server's msg is shown and the screen
						// closes. Any other code shows msg and stays open.
						if(jo.getString("code").equals("2")){
							utils.dismiss();
							String str=jo.getString("msg");
							ToastUtils.TextToast(MyOrderDetailAct.this, str, ToastUtils.LENGTH_SHORT);
							finish();
						}else{
							utils.dismiss();
							String str=jo.getString("msg");
							ToastUtils.TextToast(MyOrderDetailAct.this, str, ToastUtils.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						// Unparseable JSON or missing code or msg fields end here; the dialog is
						// still dismissed before the toast.
						e.printStackTrace();
						utils.dismiss();
						ToastUtils.TextToast(MyOrderDetailAct.this, "支付码确认失败。", ToastUtils.LENGTH_SHORT);
					}
			}
		});
	}
}
