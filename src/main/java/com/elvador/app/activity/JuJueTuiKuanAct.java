/*
 * Shows the signed-in user's orders for one fixed status value in a paged pull-to-refresh list,
 * and opens an order's detail screen when a row is tapped. initView reads the username from the
 * "huang" preferences. loadData posts that username and status "5" to the order endpoint, with the
 * page number in the query string, and turns each JSON row into a string map in listData. The
 * adapter draws listData and the click handler reads it back. page and listData are shared by the
 * refresh, load-more and response paths, and onResume rebuilds the view before starting a load.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

/*
 * 已拒绝退款
 */
public class JuJueTuiKuanAct extends Activity {
	/**
	 * Holds one map per order row, keyed by the names written in onSuccess; the adapter and the
	 * click handler read this same list, so it must exist before the adapter is built.
	 */
	private ArrayList<HashMap<String, String>> listData = null;
	private XListView my_order_lv;
	private MyOrderLvAdapter adapter;
	private String username;
	/**
	 * Zero-based page sent in the query string: refresh sets it to 0 and each load-more adds one,
	 * so the third page requested is page=2.
	 */
	private int page = 0;
	private ProgressDialogUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dai_que_ren_act);
		initView();
	}

	/**
	 * 访问订单的数据
	 */
	private void loadData() {
		// A new dialog is made for each request and stored in the field; the callbacks read the
		// field, so they show and dismiss whichever dialog the latest call created.
		utils = new ProgressDialogUtils(this, "加载中。。。");
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("shop_order_statue", "5");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.app-service.example/wx/mobile/index.php?m=default&c=appinterface&a=myorder&page=" + page,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						utils.dismiss();
						ToastUtils.TextToast(JuJueTuiKuanAct.this, "访问订单接口出错",
								ToastUtils.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							utils.dismiss();
							// The body must be a bare JSON array; if it is not, or a row lacks any
							// key read below, a JSONException ends the loop and rows already added
							// stay in the list.
							JSONArray ja = new JSONArray(responseInfo.result);
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								HashMap<String, String> hs = new HashMap<String, String>();

								hs.put("order_sn", jo.getString("order_sn"));
								// The mobile field is stored under the username key, which the
								// click handler passes on under that name.
								hs.put("username", jo.getString("mobile"));
								hs.put("shop_name", jo.getString("shop_name"));
								hs.put("shop_id", jo.getString("shop_id"));
								hs.put("status",
										jo.getString("shop_order_statue"));
								hs.put("money", jo.getString("money_paid"));
								hs.put("date", jo.getString("add_time"));
								hs.put("paycode_number",
										jo.getString("paycode_number"));
								hs.put("to_number", jo.getString("to_number"));
								hs.put("image", jo.getString("image"));
								hs.put("serial_number",
										jo.getString("serial_number"));
								hs.put("pay_name", jo.getString("pay_name"));
								listData.add(hs);

								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initView() {
		listData = new ArrayList<HashMap<String, String>>();
		my_order_lv = (XListView) findViewById(R.id.my_order_lv);

		// Null when nothing has been saved under username in these preferences.
		SharedPreferences sp = getSharedPreferences("huang", MODE_PRIVATE);
		username = sp.getString("username", null);

		adapter = new MyOrderLvAdapter(listData, this);
		my_order_lv.setAdapter(adapter);
		my_order_lv.setPullLoadEnable(true);
		my_order_lv.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				listData.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				// loadData only starts the request, so the refresh indicator stops at once rather
				// than when the rows arrive.
				loadData();
				my_order_lv.stopRefresh();
			}

			public void onLoadMore() {
				page++;
				loadData();
				my_order_lv.stopLoadMore();
			}
		});
		my_order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("order_sn",
						listData.get(position - 1).get("order_sn"));
				intent.putExtra("username",
						listData.get(position - 1).get("username"));
				intent.putExtra("shop_name",
						listData.get(position - 1).get("shop_name"));
				intent.putExtra("shop_id",
						listData.get(position - 1).get("shop_id"));
				intent.putExtra("status",
						listData.get(position - 1).get("status"));
				intent.putExtra("money", listData.get(position - 1).get("money"));
				intent.putExtra("date", listData.get(position - 1).get("date"));
				intent.putExtra("to_number",
						listData.get(position - 1).get("to_number"));
				intent.putExtra("paycode_number",
						listData.get(position - 1).get("paycode_number"));
				intent.putExtra("serial_number",
						listData.get(position - 1).get("serial_number"));
				intent.putExtra("pay_name",
						listData.get(position - 1).get("pay_name"));
				intent.setClass(JuJueTuiKuanAct.this, MyOrderDetailAct.class);
				startActivity(intent);
			}
		});
	}

	// 每次回到页面时重新初始化并加载
	protected void onResume() {
		super.onResume();
		// onCreate(null) sets the layout again and runs initView, which gives a fresh empty
		// listData and adapter; page is not reset, so this load uses the page last requested, and
		// on first launch the list is built twice and page 0 is loaded.
		onCreate(null);
		loadData();
	}
}
