/*
 * Shows a paged, pull-to-refresh list of shops in one category and opens a shop's detail page when
 * a row is tapped. listData is shared by the adapter, the network callback and the click handler.
 * loadData posts the current page number, and each response appends one map per shop to listData
 * and refreshes the adapter. A pull-down refresh empties the list and reloads page 0, while
 * load-more bumps the page and appends the next one. onItemClick copies the tapped row's fields
 * into an Intent for ShopDescAct.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvador.app.adapter.TuiJianActLvAdapter;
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
 * 旅游酒店 页面
 * 
 *
 */
public class LvYouJiuDianAct extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * Zero-based page index sent with every request. Only onRefresh resets it, and only onLoadMore
	 * increases it.
	 */
	private int page = 0;
	private TuiJianActLvAdapter adapter;
	private ProgressDialogUtils utils;
	/**
	 * Each entry maps fixed keys such as name, id and image to one shop's string fields. The
	 * adapter reads this same list instance, so changes show after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> listData;
	private XListView tui_jian_act_xlv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the category-list layout, whose title text is replaced in initView.
		setContentView(R.layout.can_yin_mei_shi_act);
		initView();
		tui_jian_act_xlv.setOnItemClickListener(this);
	}

	private void initView() {
		ImageButton hehe=(ImageButton) findViewById(R.id.hehe);
		hehe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		TextView haha=(TextView) findViewById(R.id.haha);
		haha.setText("旅游酒店");
		listData = new ArrayList<HashMap<String, String>>();
		tui_jian_act_xlv = (XListView) findViewById(R.id.tui_jian_act_xlv);
		// The request runs asynchronously, and its rows are appended to listData, which is handed
		// to the adapter just below.
		loadData();
		adapter = new TuiJianActLvAdapter(listData, LvYouJiuDianAct.this);
		tui_jian_act_xlv.setAdapter(adapter);

		// 设置listView可加载更多
		tui_jian_act_xlv.setPullLoadEnable(true);
		tui_jian_act_xlv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 清除
				listData.clear();
				adapter.notifyDataSetChanged();
				// Clearing before resetting the page keeps a refresh from duplicating rows: page 0
				// is fetched into an empty list.
				page = 0;
				// 从新加载一遍
				loadData();
				/**
				* 刷新完毕调用
				 */
					
				tui_jian_act_xlv.stopRefresh();
				}

				@Override
				public void onLoadMore() {
					// After two load-more pulls page is 2, so this request asks for the third
					// page, and its shops are appended after the rows already shown.
					page++;
					loadData();

					/**
					 * 加载完毕调用
					 */
					tui_jian_act_xlv.stopLoadMore();

				}
		});
		
	}

	private void loadData() {
		// Each call builds its own dialog, shown when the request starts and dismissed when it
		// fails or succeeds.
		utils = new ProgressDialogUtils(LvYouJiuDianAct.this, "数据加载中。。。");
		RequestParams params = new RequestParams();
		params.addBodyParameter("page",
				page + "");
		// Sends the category name as a text body parameter alongside the page number.
		params.addBodyParameter("name","旅游酒店");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=sortshopquery",
				params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();

				utils.show();
			}
			
						@Override
						public void onFailure(HttpException error, String msg) {
							utils.dismiss();
							ToastUtils.TextToast(LvYouJiuDianAct.this,"访问旅游酒店出错.",
									ToastUtils.LENGTH_SHORT);
						}
			
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							try {
								utils.dismiss();
								JSONArray array = new JSONArray(response.result);
								// An empty array adds nothing. A body that is not a JSON array, or
								// a shop lacking any key read here, throws JSONException. That
								// ends the loop, keeps the shops already added, and only logs the
								// error.
								for (int i = 0; i < array.length(); i++) {
									HashMap<String, String> hs = new HashMap<String, String>();
									JSONObject jo = array.getJSONObject(i);
									// Server field names are mapped to the adapter's keys. For
									// example, Shop_name becomes name, Shop_id becomes id, and
									// comment becomes count.
									String name = jo.getString("Shop_name");
									String id = jo.getString("Shop_id");
									String info = jo.getString("shop_intro");
									String image = jo.getString("shop_logourl");
									String shop_desc = jo.getString("Shop_desc");
									String sort_order = jo.getString("sort_order");
									String gh_rebate = jo.getString("gh_rebate");
									String telephone = jo.getString("Telephone");
									String shop_longitude = jo.getString("shop_longitude");
									String shop_latitude = jo.getString("shop_latitude");
									String shop_address = jo.getString("Shop_address");
									hs.put("shop_image", jo.getString("shop_image"));
									hs.put("count", jo.getString("comment"));
									hs.put("baifenbi", jo.getString("baifenbi"));
									hs.put("business_id",jo.getString("business_id"));
									hs.put("image", image);
									hs.put("id", id);
									hs.put("name", name);
									hs.put("info", info);
									hs.put("shop_desc", shop_desc);
									hs.put("sort_order", sort_order);
									hs.put("gh_rebate", gh_rebate);
									hs.put("telephone", telephone);
									hs.put("shop_longitude", shop_longitude);
									hs.put("shop_latitude", shop_latitude);
									hs.put("shop_address", shop_address);
									listData.add(hs);
									// Called after every appended row, so the adapter is refreshed
									// once per shop in the response.
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
			
					});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The list's position is one ahead of the listData index; tapping position 1 reads
		// listData entry 0.
		String name = listData.get(position - 1).get("name");
		String id_str = listData.get(position - 1).get("id");
		String info = listData.get(position - 1).get("info");
		String image = listData.get(position - 1).get("image");
		
		String shop_desc = listData.get(position - 1).get("shop_desc");
		String sort_order = listData.get(position - 1).get("sort_order");
		String gh_rebate = listData.get(position - 1).get("gh_rebate");
		String telephone = listData.get(position - 1).get("telephone");
		String shop_longitude = listData.get(position - 1).get("shop_longitude");
		String shop_latitude = listData.get(position - 1).get("shop_latitude");
		String shop_address = listData.get(position - 1).get("shop_address");
		// All fifteen keys stored in loadData are forwarded under the same names as string extras,
		// so ShopDescAct receives exactly what the row held.
		Intent intent = new Intent();
		intent.putExtra("shop_image", listData.get(position - 1).get("shop_image"));
		intent.putExtra("count", listData.get(position - 1).get("count"));
		intent.putExtra("baifenbi", listData.get(position - 1).get("baifenbi"));
		intent.putExtra("business_id", listData.get(position - 1).get("business_id"));
		intent.putExtra("image", image);
		intent.putExtra("id", id_str);
		intent.putExtra("name", name);
		intent.putExtra("info", info);
		intent.putExtra("shop_desc", shop_desc);
		intent.putExtra("sort_order", sort_order);
		intent.putExtra("gh_rebate", gh_rebate);
		intent.putExtra("telephone", telephone);
		intent.putExtra("shop_longitude", shop_longitude);
		intent.putExtra("shop_latitude", shop_latitude);
		intent.putExtra("shop_address", shop_address);
		intent.setClass(LvYouJiuDianAct.this, ShopDescAct.class);
		startActivity(intent);
	}
}
