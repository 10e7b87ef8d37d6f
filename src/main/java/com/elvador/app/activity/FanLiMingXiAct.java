/*
 * Shows the bound card's rebate history as a pageable list, with spend and rebate totals above it.
 * loadData posts the card number from the "huang" preferences and the current page to the fanli
 * endpoint. On success it writes the two totals and appends each returned row to listData, which
 * FanLiLvAdapter renders in the XListView. Pull-to-refresh clears the list and restarts at page 0,
 * while load-more increments page so results accumulate. The first request is sent from onCreate
 * before the adapter is created; its callback runs only after onCreate has finished and assigned
 * it.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvador.app.adapter.FanLiLvAdapter;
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

public class FanLiMingXiAct extends Activity {
	private ImageButton imageButton;
	private ArrayList<HashMap<String, String>> listData;
	private FanLiLvAdapter adapter;
	private XListView listView;
	private TextView all;
	private TextView fanli_all;
	/**
	 * Zero-based page number sent with each request; refresh resets it to 0 and load-more
	 * increments it.
	 */
	private int page=0;
	private ProgressDialogUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fanlimingxi_act);
		listData = new ArrayList<HashMap<String, String>>();
		imageButton = (ImageButton) findViewById(R.id.fanlimingxi_act_return);
		all = (TextView) findViewById(R.id.all);
		fanli_all = (TextView)findViewById(R.id.fanli_all);
		listView = (XListView) findViewById(R.id.fanli_xlv);
		loadData();
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FanLiMingXiAct.this.finish();
			}
		});

		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				listData.clear();
				adapter.notifyDataSetChanged();
				page=0;
				loadData();
				// The request is asynchronous, so the refresh indicator stops right after sending,
				// not when the data arrives.
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				page++;
				loadData();
				listView.stopLoadMore();
			}
		});
		adapter = new FanLiLvAdapter(listData, this);
		listView.setAdapter(adapter);
	}

	private void loadData() {
		// Each call makes a new dialog and stores it in the field that onStart, onFailure and
		// onSuccess read.
		utils = new ProgressDialogUtils(this, "加载中。。。");
		RequestParams params = new RequestParams();
		// The card number comes from the "huang" preferences key "bind_card" and is null when no
		// card has been saved.
		params.addBodyParameter("card_num",
				getSharedPreferences("huang", MODE_PRIVATE).getString(
						"bind_card", null));
		params.addBodyParameter("page", page+"");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=fanli", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						utils.dismiss();
						Toast.makeText(FanLiMingXiAct.this, "访问返利明细失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							utils.dismiss();
							JSONObject jo = new JSONObject(arg0.result);
							// Totals get the yuan suffix, so a value of "12.5" is shown as
							// "12.5元".
							all.setText(jo.getString("xiaofei") + "元");
							fanli_all.setText(jo.getString("fanli") + "元");
							JSONArray array = jo.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo1 = array.getJSONObject(i);
								HashMap<String, String> hs = new HashMap<String, String>();
								// Each row is copied into a map under these keys. A missing field
								// throws JSONException, which stops the loop but leaves the rows
								// already added from this response in the list.
								hs.put("xiaofei", jo1.getString("TranAmt1"));
								hs.put("fanli", jo1.getString("RebateAmt"));
								hs.put("shijian", jo1.getString("CreateTime"));
								hs.put("gongju", jo1.getString("Source"));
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
