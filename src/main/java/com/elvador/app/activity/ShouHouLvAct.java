/*
 * Lists message records of type "3" for the user whose username is stored in preferences, one
 * server page at a time. loadData POSTs username, type and page to the msgquery endpoint and
 * appends one map per returned JSON object to listData, which LiuYanActLvAdapter displays. Pull to
 * refresh clears the list and returns to page 0, and load more advances the page and appends, so
 * page and listData must change together. Each request shows its own progress dialog, which is
 * dismissed on success or failure.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elvador.app.adapter.LiuYanActLvAdapter;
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

public class ShouHouLvAct extends Activity {
	private ImageButton liu_yan_act_return_imgbtn;
	/**
	 * Zero-based page index sent to the server; only onRefresh resets it and only onLoadMore
	 * increments it.
	 */
	private int page = 0;
	// 列表
	private XListView liu_yan_act_lv;
	/**
	 * Shared by reference with the adapter, so the callback's appends reach the list without
	 * passing it again.
	 */
	private ArrayList<HashMap<String, String>> listData;

	// 适配器
	private LiuYanActLvAdapter adapter;
	// 进度条
	private ProgressDialogUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liu_yan_act);
		initView();
	}

	private void initView() {
		// 实例化数据集合
		listData = new ArrayList<HashMap<String, String>>();
		liu_yan_act_return_imgbtn = (ImageButton) findViewById(R.id.liu_yan_act_return_imgbtn);
		liu_yan_act_lv = (XListView) findViewById(R.id.liu_yan_act_lv);
		// 加载数据
		loadData();
		// The adapter wraps the same listData object, so rows appended later appear once
		// notifyDataSetChanged is called.
		adapter = new LiuYanActLvAdapter(listData, ShouHouLvAct.this);
		liu_yan_act_lv.setAdapter(adapter);
		// 设置加载更多可见
		liu_yan_act_lv.setPullLoadEnable(true);
		liu_yan_act_lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 刷新清空适配器，重新加载数据
				listData.clear();
				// Notifying right after clear empties the visible list at once instead of waiting
				// for the new first page.
				adapter.notifyDataSetChanged();
				page = 0;
				loadData();
				// loadData only starts the request, so the refresh header closes before any
				// response arrives.
				liu_yan_act_lv.stopRefresh();

			}

			@Override
			public void onLoadMore() {
				// The page advances before the request, and a failed request does not move it
				// back, so the next load more asks for the following page.
				page++;
				loadData();
				liu_yan_act_lv.stopLoadMore();
			}
		});
		liu_yan_act_return_imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadData() {
		// A new dialog per call is stored in the field; the callbacks dismiss whichever dialog the
		// field holds when they run.
		utils = new ProgressDialogUtils(this, "数据加载中。。。");
		String username = getSharedPreferences("huang", Context.MODE_PRIVATE)
				.getString("username", null);
		String url = "http://www.shop-app.example/wx/mobile/index.php?m=default&c=appinterface&a=msgquery";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		// The type value selects which records the server returns for this list; TouSuLvAct sends
		// "1" to the same endpoint.
		params.addBodyParameter("type", "3");
		params.addBodyParameter("page", page + "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						utils.dismiss();
						Toast.makeText(ShouHouLvAct.this, "访问售后失败",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							utils.dismiss();
							// The body must be a JSON array of objects that each carry all eight
							// keys; getString throws on a missing key, which ends the loop but
							// keeps the rows already added.
							JSONArray jsonArray = new JSONArray(arg0.result);

							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								hashMap.put("a1", jsonObject.getString("a1"));
								hashMap.put("a", jsonObject.getString("a"));
								hashMap.put("a2", jsonObject.getString("a2"));
								hashMap.put("b1", jsonObject.getString("b1"));
								hashMap.put("b", jsonObject.getString("b"));
								hashMap.put("b2", jsonObject.getString("b2"));
								hashMap.put("a3", jsonObject.getString("a3"));
								hashMap.put("b3", jsonObject.getString("b3"));
								// Type is set locally rather than read from the response, so every
								// row in this list carries "3".
								hashMap.put("type", "3");
								listData.add(hashMap);
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

}
