/*
 * Shows the user's online balance change records from the shop's xianshang endpoint in a
 * pull-to-refresh list, one row per entry with description, time and balance. onCreate wires the
 * return button to finish, starts the first load and sets up paging. loadData posts the stored
 * username and page, and its callback appends the reply's data array to listData, which the
 * XianShangActLvAdapter draws. Pull-down clears and restarts at page 0, and pull-up loads the next
 * page.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvador.app.adapter.XianShangActLvAdapter;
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

/**
 * 授权码开通线上明细页面
 * 
 * 
 */
public class XianShangAct extends Activity {
	/**
	 * Declared but never found or filled in this class.
	 */
	private TextView  zhichu,shouru;
	private XListView xianshang_xlv;
	private int page = 0;
	private ArrayList<HashMap<String, String>> listData;
	private XianShangActLvAdapter adapter;
	private ProgressDialogUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 布局
		setContentView(R.layout.xianshang_act);
		listData = new ArrayList<HashMap<String, String>>();
		ImageButton xianshang_act_return = (ImageButton) findViewById(R.id.xianshang_act_return);
		
		xianshang_act_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		xianshang_xlv = (XListView) findViewById(R.id.xianshang_xlv);
		// The first request is queued here, before the adapter exists; the adapter is created a
		// few lines later in the same onCreate.
		loadData();
		xianshang_xlv.setPullLoadEnable(true);
		xianshang_xlv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listData.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				loadData();
				xianshang_xlv.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				page++;
				loadData();
				xianshang_xlv.stopLoadMore();
			}
		});
		// The adapter wraps the same listData that loadData appends to, so adding rows and
		// notifying is enough to show them.
		adapter = new XianShangActLvAdapter(listData, XianShangAct.this);
		xianshang_xlv.setAdapter(adapter);
	}

	// 加载数据的方法
	private void loadData() {
		utils = new ProgressDialogUtils(XianShangAct.this, "数据加载中。。。");
		RequestParams params = new RequestParams();
		SharedPreferences sp = getSharedPreferences("huang", MODE_PRIVATE);
		params.addBodyParameter("username", sp.getString("username", null));
		// page + "" turns the int into text, so the first load sends the string 0.
		params.addBodyParameter("page", page + "");
		HttpUtils http = new HttpUtils();
		String url = "http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=xianshang";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				utils.show();
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				utils.dismiss();
				Toast.makeText(XianShangAct.this, "访问线上明细出错", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				utils.dismiss();
				try {
					// The reply is an object whose data key holds the array; a missing key or
					// non-JSON body raises JSONException, which is printed and leaves listData as
					// it was.
					JSONObject jo = new JSONObject(response.result);
					JSONArray array = jo.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> hs = new HashMap<String, String>();
						JSONObject jsonObject = array.getJSONObject(i);
						hs.put("desc", jsonObject.getString("change_desc")); // 描述
						hs.put("time", jsonObject.getString("change_time")); // 日期
						// The money column shows the user_money field from each record.
						hs.put("money", jsonObject.getString("user_money")); // 余额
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
