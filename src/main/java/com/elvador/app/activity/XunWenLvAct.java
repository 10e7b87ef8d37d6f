/*
 * Lists the rows returned by the msgquery endpoint for the username saved in the huang preferences
 * with type 2, page by page, each JSON array element becoming one string map shown through
 * LiuYanActLvAdapter. Refresh clears the rows and reloads page 0, load-more fetches the next page
 * and appends it, and the return button closes the screen.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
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

public class XunWenLvAct extends Activity {

	private ImageButton liu_yan_act_return_imgbtn;
	private XListView liu_yan_act_lv;

	/**
	 * Filled only by the success callback; each map copies eight fields verbatim and adds type set
	 * to 2.
	 */
	private ArrayList<HashMap<String, String>> listData;
	private LiuYanActLvAdapter adapter;
	/**
	 * Zero-based page index: 0 after refresh, plus one per load-more.
	 */
	private int page = 0;
	private ProgressDialogUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liu_yan_act);
		initView();
	}

	private void initView() {
		listData = new ArrayList<HashMap<String, String>>();
		liu_yan_act_return_imgbtn = (ImageButton) findViewById(R.id.liu_yan_act_return_imgbtn);
		liu_yan_act_lv = (XListView) findViewById(R.id.liu_yan_act_lv);

		// The request starts before the adapter is built; its success callback, delivered on the
		// UI thread, cannot run until initView has finished.
		loadData();
		adapter = new LiuYanActLvAdapter(listData, this);
		liu_yan_act_lv.setAdapter(adapter);

		liu_yan_act_lv.setPullLoadEnable(true);
		liu_yan_act_lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				listData.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				loadData();
				// The header is closed as soon as the request is started, not when its reply
				// arrives.
				liu_yan_act_lv.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				page++;
				loadData();
				liu_yan_act_lv.stopLoadMore();
			}
		});

		liu_yan_act_return_imgbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XunWenLvAct.this.finish();
			}
		});
	}

	private void loadData() {
		utils=new ProgressDialogUtils(this, "数据加载中。。。");
		SharedPreferences local=getSharedPreferences("huang", MODE_PRIVATE);
		// Null when no username has been saved in the huang preferences.
		String username=local.getString("username", null);
		
		String baseUrl="http://api.shopguide.example/wx/mobile/" + "index.php?m=default&c=appinterface&a=msgquery";
		RequestParams params = new RequestParams();
		params.addBodyParameter("username",username );
		// Fixed type value; the same value is written into every parsed row.
		params.addBodyParameter("type", "2");
		params.addBodyParameter("page", page + "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, baseUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						utils.dismiss();
						Toast.makeText(XunWenLvAct.this, "访问询问失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						try {
							utils.dismiss();
							// Requires a JSON array body; an object, an empty body or a missing
							// field raises JSONException, which abandons the remaining elements
							// but keeps rows already added.
							JSONArray ja = new JSONArray(res.result);
							for(int i=0;i<ja.length();i++){
								HashMap<String, String> hs=new HashMap<String, String>();
								JSONObject jo=ja.getJSONObject(i);
								hs.put("a1", jo.getString("a1"));
								hs.put("a", jo.getString("a"));
								hs.put("a2", jo.getString("a2"));
								hs.put("b1", jo.getString("b1"));
								hs.put("b", jo.getString("b"));
								hs.put("b2", jo.getString("b2"));
								hs.put("a3", jo.getString("a3"));
								hs.put("b3", jo.getString("b3"));
								// Set locally rather than read from the reply.
								hs.put("type", "2");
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
