/*
 * Lists the paykeymanager endpoint's records for the username saved in the huang preferences with
 * paykey 1, page by page, putting every parameter in the POST URL's query string instead of a
 * body. An empty reply shows a no-data toast; otherwise each JSON array element becomes one string
 * map shown by YouXiaoActLvAdapter. initView loads nothing itself: on each resume, the first
 * included, onResume rebuilds the screen through onCreate(null) and then requests data. Refresh
 * and load-more move the page counter as on the other list screens.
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

public class YouXiaoAct extends Activity {

	private XListView wu_xiao_act_lv;

	private ArrayList<HashMap<String, String>> listData;

	private YouXiaoActLvAdapter adapter;

	private int page = 0;

	/**
	 * Sent as the paykey query parameter on every request.
	 */
	private static String paykey = "1";

	/**
	 * Read on each initView from the huang preferences; null when none was saved.
	 */
	private String username;

	private ProgressDialogUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.you_xiao_act);

		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		@SuppressWarnings("unused")
		int width = wm.getDefaultDisplay().getWidth();

		@SuppressWarnings("unused")
		int height = wm.getDefaultDisplay().getHeight();

		wu_xiao_act_lv = (XListView) findViewById(R.id.wu_xiao_act_lv);

		listData = new ArrayList<HashMap<String, String>>();

		SharedPreferences local = getSharedPreferences("huang", MODE_PRIVATE);
		username = local.getString("username", null);
		adapter = new YouXiaoActLvAdapter(listData, this);
		wu_xiao_act_lv.setAdapter(adapter);

		wu_xiao_act_lv.setPullLoadEnable(true);
		wu_xiao_act_lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				listData.clear();
				adapter.notifyDataSetChanged();
				// Reset before loadData reads it into the URL.
				page = 0;
				loadData();
				wu_xiao_act_lv.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// Incremented before the URL is built, so the next request carries the following
				// page.
				page++;
				loadData();
				wu_xiao_act_lv.stopLoadMore();
			}
		});
	}

	private void loadData() {
		utils=new ProgressDialogUtils(this, "数据加载中。。。");
		// Values are concatenated as they are; a null username becomes the text null, so page 0
		// with no saved user ends in &page=0&paykey=1&username=null.
		String baseUrl="http://api.shopguide.example/wx/mobile/" + "index.php?m=default&c=appinterface"
				+ "&a=paykeymanager&page="+ page + "&paykey=" + paykey + "&username="+username;

		HttpUtils httpUtils = new HttpUtils();
		// This overload sends no body; every parameter travels in the query string.
		httpUtils.send(HttpRequest.HttpMethod.POST, baseUrl, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				utils.show();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				utils.dismiss();
				Toast.makeText(YouXiaoAct.this, "访问支付码失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				utils.dismiss();
				// An empty body is treated as no data; any other body must parse as a JSON array,
				// or JSONException ends parsing and keeps the rows added before the failing
				// element.
				if (responseInfo.result.equals("")) {

					ToastUtils.TextToast(YouXiaoAct.this, "没有数据。", ToastUtils.LENGTH_SHORT);

				} else {
					try {
						JSONArray ja = new JSONArray(responseInfo.result);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							HashMap<String, String> hs = new HashMap<String, String>();
							hs.put("paycode_number",
									jo.getString("paycode_number"));
							hs.put("serial_number",
									jo.getString("serial_number"));
							hs.put("Shop_name", jo.getString("Shop_name"));
							hs.put("is_on_expdate",
									jo.getString("is_on_expdate"));
							hs.put("is_on_use", jo.getString("is_on_use"));
							hs.put("statue", jo.getString("statue"));
							hs.put("shop_order_statue",
									jo.getString("shop_order_statue"));
							hs.put("start_date", jo.getString("start_date"));
							hs.put("end_date", jo.getString("end_date"));
							hs.put("pay_money", jo.getString("pay_money"));
							hs.put("from_number", jo.getString("from_number"));
							hs.put("to_number", jo.getString("to_number"));
							hs.put("Shop_id", jo.getString("Shop_id"));
							hs.put("pay_time", jo.getString("pay_time"));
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
		// rebuilds the screen so the list is reloaded on every return
		onCreate(null);
		// Runs after onCreate(null) has replaced listData and adapter, so the reply fills the new
		// list rather than the discarded one.
		loadData();
	}
}
