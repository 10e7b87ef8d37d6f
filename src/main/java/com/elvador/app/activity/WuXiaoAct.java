/*
 * Shows a paged list of the user's pay keys from the shop's paykeymanager endpoint, filtered by
 * the fixed paykey value 2, in a YouXiaoActLvAdapter. initView reads the stored username and wires
 * pull-down to clear and reload from page 0 and pull-up to fetch the next page. loadData puts
 * page, paykey and username into the URL and appends each returned record to listData. onResume
 * rebuilds the screen and then loads.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.elvador.app.adapter.YouXiaoActLvAdapter;
import com.elvador.app.utils.ProgressDialogUtils;
import com.elvador.app.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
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
 * 我的券码==>无效的
 * 
 * 
 */
public class WuXiaoAct extends Activity {
	private XListView wu_xiao_act_lv;
	private ProgressDialogUtils utils;
	// 定义map集合
	private ArrayList<HashMap<String, String>> listData;
	private String username;
	private YouXiaoActLvAdapter adapter;
	/**
	 * Sent unchanged as the paykey query parameter on every request.
	 */
	private static String paykey = "2";
	/**
	 * Zero-based page in the query string; onRefresh sets 0 and onLoadMore adds one before
	 * loading.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.you_xiao_act);
		initView();
	}

	/**
	 * Builds a fresh empty listData and adapter on each call, so after onResume the list shows
	 * only what the next load returns.
	 */
	private void initView() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		wu_xiao_act_lv = (XListView) findViewById(R.id.wu_xiao_act_lv);
		listData = new ArrayList<HashMap<String, String>>();
		SharedPreferences sp = getSharedPreferences("huang", MODE_PRIVATE);
		username = sp.getString("username", null);
		adapter = new YouXiaoActLvAdapter(listData, WuXiaoAct.this);
		wu_xiao_act_lv.setAdapter(adapter);
		wu_xiao_act_lv.setPullLoadEnable(true);
		wu_xiao_act_lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listData.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				loadData();
				wu_xiao_act_lv.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				page++;
				loadData();
				wu_xiao_act_lv.stopLoadMore();
			}
		});
	}

	// 加载数据
	private void loadData() {
		utils = new ProgressDialogUtils(this, "数据加载中");
		// 发送网络请求
		String url = "http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=paykeymanager&page="
				+ page + "&paykey=" + paykey + "&username=" + username;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				utils.show();
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				utils.dismiss();
				Toast.makeText(WuXiaoAct.this, "访问无效失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				utils.dismiss();
				// 成功后进行解析
				if (response.result.equals("")) {
					ToastUtils.TextToast(WuXiaoAct.this, "没有数据。", ToastUtils.LENGTH_SHORT);
				} else {
					try {
						// A non-empty reply must be a JSON array; a JSONException from bad input
						// or a missing key stops parsing, and rows added before it stay.
						JSONArray ja = new JSONArray(response.result);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							HashMap<String, String> hs = new HashMap<String, String>();
							hs.put("paycode_number", jo.getString("paycode_number"));// 购買券码
							hs.put("serial_number", jo.getString("serial_number"));// 序列号
							// Shop_name and Shop_id keep their capitalised keys, so adapter code
							// that reads these maps must use the same spelling.
							hs.put("Shop_name", jo.getString("Shop_name"));// 开通业务
							hs.put("is_on_expdate", jo.getString("is_on_expdate"));// 是否为过期
							hs.put("is_on_use", jo.getString("is_on_use"));// 是否为使用
							hs.put("statue", jo.getString("statue"));
							hs.put("shop_order_statue", jo.getString("shop_order_statue"));// 订单状态
							hs.put("start_date", jo.getString("start_date"));// 开始时间
							hs.put("end_date", jo.getString("end_date"));// 结束时间
							hs.put("pay_money", jo.getString("pay_money"));// 购买价格
							hs.put("from_number", jo.getString("from_number"));// 生成券吗
							hs.put("to_number", jo.getString("to_number"));
							hs.put("Shop_id", jo.getString("Shop_id"));
							hs.put("pay_time", jo.getString("pay_time"));
							// from_number and to_number are written a second time with the same
							// values, so each map still holds one entry for each key.
							hs.put("from_number", jo.getString("from_number"));
							hs.put("to_number", jo.getString("to_number"));
							listData.add(hs);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-running onCreate resets the layout and listData before loadData, while page keeps
		// whatever value paging left it at.
		WuXiaoAct.this.onCreate(null);
		loadData();
	}

}
