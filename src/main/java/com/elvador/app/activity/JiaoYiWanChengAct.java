/*
 * Lists completed orders for the username stored in shared preferences. initView binds the adapter
 * to listData and sets pull-to-refresh and load-more listeners. loadData posts the username with a
 * fixed status and the current page, then appends each returned order as a map. onResume re-runs
 * onCreate and then loads, so each return to the screen starts from a new, empty list.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvador.app.adapter.MyOrderLvAdapter;
import com.elvador.app.utils.ProgressDialogUtils;
import com.elvador.app.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易完成
 *
 */
public class JiaoYiWanChengAct extends Activity {

	private XListView my_order_lv;
	private ArrayList<HashMap<String, String>> listData = null;
	private MyOrderLvAdapter adapter;
	private ProgressDialogUtils utils;

	private String username;
	/**
	 * Sent in the query string. onRefresh sets it back to 0, and onLoadMore adds one before
	 * loading, e.g. two load-mores after a refresh request page 2.
	 */
	private int page = 0;// 表示第几页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dai_que_ren_act);

		initView();
	}

	// 加载数据
	private void loadData() {
		// A new progress dialog is made for every load, so onStart and the result callbacks show
		// and dismiss the one for this request.
		utils = new ProgressDialogUtils(this, "加载中。。。");
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("shop_order_statue", "4");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=myorder&page=" + page, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				utils.show();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				utils.dismiss();
				ToastUtils.TextToast(JiaoYiWanChengAct.this, "访问订单接口出错", ToastUtils.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					// The dialog is dismissed before parsing, so it closes even when the reply is
					// not a valid array. A missing key ends the loop, and earlier rows are kept.
					utils.dismiss();
					JSONArray ja = new JSONArray(arg0.result);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						HashMap<String, String> hs = new HashMap<String, String>();
						// 订单号
						hs.put("order_sn", jo.getString("order_sn"));
						// 用户名
						hs.put("username", jo.getString("mobile"));
						// 商店名
						hs.put("shop_name", jo.getString("shop_name"));
						// 商店id
						hs.put("shop_id", jo.getString("shop_id"));
						// 订单状态
						hs.put("status", jo.getString("shop_order_statue"));
						// 订单金额
						hs.put("money", jo.getString("money_paid"));
						// 下单时间
						hs.put("date", jo.getString("add_time"));
						// 支付码
						hs.put("paycode_number", jo.getString("paycode_number"));

						// 商店logo地址
						hs.put("image", jo.getString("image"));
						// 卡号
						hs.put("to_number", jo.getString("to_number"));
						// 流水号
						hs.put("serial_number", jo.getString("serial_number"));
						// 交易类型
						hs.put("pay_name", jo.getString("pay_name"));
						// 添加数据到列表
						listData.add(hs);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	// 初始化数据
	private void initView() {
		listData = new ArrayList<HashMap<String, String>>();
		my_order_lv = (XListView) findViewById(R.id.my_order_lv);
		username = getSharedPreferences("huang", MODE_PRIVATE).getString("username", null);
		adapter = new MyOrderLvAdapter(listData, this);
		my_order_lv.setAdapter(adapter);
		// 设置上拉加载更多
		my_order_lv.setPullLoadEnable(true);
		my_order_lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Clearing and notifying empties the visible list at once; page goes back to 0 so
				// the reload fetches the first page.
				listData.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				// loadData only starts the request, so the refresh animation is stopped right away
				// rather than when rows arrive.
				loadData();
				// 结束刷新动画
				my_order_lv.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// Incremented before loading so the following page is requested; its rows are
				// appended after the current ones.
				page++;
				loadData();
				// 结束加载动画
				my_order_lv.stopLoadMore();
			}
		});
		my_order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Positions are offset by one from listData, so tapping position 1 reads index 0.
				intent.putExtra("order_sn", listData.get(position - 1).get("order_sn"));
				intent.putExtra("username", listData.get(position - 1).get("username"));
				intent.putExtra("shop_name", listData.get(position - 1).get("shop_name"));
				intent.putExtra("shop_id", listData.get(position - 1).get("shop_id"));
				intent.putExtra("status", listData.get(position - 1).get("status"));
				intent.putExtra("money", listData.get(position - 1).get("money"));
				intent.putExtra("date", listData.get(position - 1).get("date"));
				// 卡号
				intent.putExtra("to_number", listData.get(position - 1).get("to_number"));
				// 支付码
				intent.putExtra("paycode_number", listData.get(position - 1).get("paycode_number"));
				// 流水号
				intent.putExtra("serial_number", listData.get(position - 1).get("serial_number"));
				// 交易类型
				intent.putExtra("pay_name", listData.get(position - 1).get("pay_name"));
				intent.setClass(JiaoYiWanChengAct.this, MyOrderDetailAct.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calling onCreate again re-inflates the layout and runs initView, which creates a new
		// empty listData, adapter and listeners; loadData then fills them. This also runs on first
		// start, right after the real onCreate.
		onCreate(null);
		loadData();
	}

}
