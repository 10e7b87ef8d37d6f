/*
 * Lists card transactions for the card number saved at login, in a paged pull-to-refresh list with
 * a back button that closes the screen. onCreate builds the list and starts the first request.
 * loadData posts the page and the bind_card preference value. Each object in the response's data
 * array becomes a four-entry string map appended to listData for the adapter. Refresh clears the
 * list and starts again at page 0, while load-more asks for the next page and appends it.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvador.app.adapter.KaCaoZuoActLvAdapter;
import com.elvador.app.utils.ProgressDialogUtils;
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
 * 卡消费明细
 */
public class KaCaoZuoAct extends Activity {
	private TextView zhichu, zhichu1, zhichu2;
	private XListView xianshang_xlv;
	private ArrayList<HashMap<String, String>> listData;
	/**
	 * Zero-based page number sent as a string body parameter, for example "0" first, then "1"
	 * after one load-more.
	 */
	private int page = 0;
	private ProgressDialogUtils utils;
	private KaCaoZuoActLvAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xianshang_act);
		listData = new ArrayList<HashMap<String, String>>();
		TextView tv=(TextView)findViewById(R.id.title);
		tv.setText("卡消费明细");
		ImageButton xianshang_act_return = (ImageButton) findViewById(R.id.xianshang_act_return);// 返回按钮
		xianshang_act_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xianshang_xlv = (XListView) findViewById(R.id.xianshang_xlv);

		// The first request starts before the adapter is created below; its callback calls
		// adapter, so it depends on the response being handled after onCreate has assigned it.
		loadData();
		xianshang_xlv.setPullLoadEnable(true);

		xianshang_xlv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {// 下拉刷新
				listData.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				loadData();
				// This runs right after the request is started, so the refresh header closes
				// before the new rows arrive.
				xianshang_xlv.stopRefresh();
			}

			@Override
			public void onLoadMore() {// 上拉加载更多
				page++;
				loadData();
				xianshang_xlv.stopLoadMore();
			}
		});
		adapter = new KaCaoZuoActLvAdapter(listData, this);
		xianshang_xlv.setAdapter(adapter);

	}

	private void loadData() {
		utils = new ProgressDialogUtils(this, "数据加载中。。。");
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", page + "");
		SharedPreferences sp = getSharedPreferences("huang", MODE_PRIVATE);
		// Written by the login screen from the login response; null if no card number was saved
		// there.
		String bind_card = sp.getString("bind_card", null);
		params.addBodyParameter("CardNum", bind_card);
		// 访问卡消费明细
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.app-service.example/wx/mobile/index.php?m=default&c=appinterface&a=xianxia1", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						utils.dismiss();
						Toast.makeText(KaCaoZuoAct.this, "访问线下明细出错",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						utils.dismiss();
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// Rows come from the data array inside a JSON object, not from a
							// top-level array as in the other lists; a missing data key or row
							// field throws and ends the loop, and earlier rows stay.
							JSONArray array = obj.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> hs = new HashMap<String, String>();
								JSONObject jo = array.getJSONObject(i);
								// The server's TranCode field is stored under the TranJour key.
								hs.put("TranJour", jo.getString("TranCode")); // 交易序列号
								hs.put("TranDate", jo.getString("TranDate")); // 交易产生时间
								hs.put("TranTime", jo.getString("TranTime")); // 交易产生时间
								hs.put("TranAmt1", jo.getString("TranAmt1"));

								listData.add(hs);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
