/*
 * Lists merchants near the device on a screen with a return button. A Baidu LocationClient reports
 * bd09ll positions every 5000 ms, and each report stores longitude in xi and latitude in yi. The
 * first report also wires the return button, builds the XListView and adapter, and loads page 1.
 * loadData shows a progress dialog, posts page, x and y, and appends each returned shop, as a map
 * of strings, to listData. Pull-to-refresh clears the list and reloads page 1; pull-up loads the
 * next page. Tapping a row passes its fields to ShopDescAct.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elvador.app.adapter.ZhouBianActLvAdapter;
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

//周边商户界面二
public class ZhouBianyiAct extends Activity implements AdapterView.OnItemClickListener {
	private ZhouBianActLvAdapter adapter;
	private XListView zhoubianxlv;
	/**
	 * Null until the first location arrives, so it also marks whether the list and the return
	 * button have been set up.
	 */
	private ArrayList<HashMap<String, String>> listData;
	private TextView locationInfoTextView = null;
	private LocationClient locationClient = null;
	/**
	 * Interval in milliseconds passed to setScanSpan.
	 */
	private static final int UPDATE_TIME = 5000;
	private static int LOCATION_COUTNS = 0;
	/**
	 * Page number sent to the server. Refresh resets it to 1 and load-more increments it.
	 */
	private int page=1;
	/**
	 * Longitude as a string; yi below holds the latitude.
	 */
	private String xi;
	private String yi;
	private ImageButton zhoubian_return;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhou_bian_yi_act);
		// 开启百度定位
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setProdName("LocationDemo"); // 设置产品线名称
		option.setScanSpan(UPDATE_TIME);
		locationClient.setLocOption(option);
		locationClient.requestLocation();
		locationClient.start();

		// This listener runs for every periodic report, not just the first one.
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					double y = location.getLatitude();
					double x = location.getLongitude();
					// Stored as strings through concatenation; for example, a longitude of 116.4
					// becomes "116.4".
					yi=y+"";
					xi=x+"";
					if (listData != null) {// 列表已建好：新的位置留给刷新和加载更多
						return;
					}
					zhoubianxlv = (XListView) findViewById(R.id.zhou_bian_act_xlv);
					listData = new ArrayList<HashMap<String,String>>();
					// The return button gets its listener here, so it does nothing until the first
					// location arrives.
					zhoubian_return = (ImageButton) findViewById(R.id.zhoubian_return);
					zhoubian_return.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							ZhouBianyiAct.this.finish();
							
						}
					});
					// loadData only starts the request. Rows are added later in its callback,
					// which relies on the adapter created next.
					loadData();
					// The adapter shares the listData object, so appends and clears show after
					// notifyDataSetChanged.
					adapter = new ZhouBianActLvAdapter(listData,ZhouBianyiAct.this);
					zhoubianxlv.setAdapter(adapter);
					// Enables the pull-up footer that triggers onLoadMore.
					zhoubianxlv.setPullLoadEnable(true);
					zhoubianxlv.setXListViewListener(new XListView.IXListViewListener() {
						
						@Override
						public void onRefresh() {
							// Old rows are cleared and the view notified before page 1 is
							// requested.
							listData.clear();
							adapter.notifyDataSetChanged();
							page=1;
							loadData();
							// Called right after the request starts, so the refresh indicator
							// hides before the data arrives.
							zhoubianxlv.stopRefresh();
						}
						
						@Override
						public void onLoadMore() {
							// Example: after the first load page is 1, a pull-up makes it 2, and a
							// refresh sets it back to 1.
							page++;
							loadData();
							zhoubianxlv.stopLoadMore();
						}
					});
					zhoubianxlv.setOnItemClickListener(ZhouBianyiAct.this);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops updates only if the client is running, then drops the reference.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}
	//加载数据
	private void loadData(){
		// A new dialog is made for each request and held in a final local, so each callback
		// dismisses the dialog its own request showed.
		final ProgressDialogUtils utils = new ProgressDialogUtils(ZhouBianyiAct.this, "数据加载中。。。");
		RequestParams params=new RequestParams();
		// Reached only after a location report has set xi and yi.
		params.addBodyParameter("page", page+"");
		// x carries the longitude and y the latitude.
		params.addBodyParameter("x", xi+"");
		params.addBodyParameter("y", yi+"");
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"http://www.merchant-pay.example/wx/mobile/index.php?m=default&c=appinterface&a=zhoubian", params,new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				utils.show();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				utils.dismiss();
				Toast.makeText(ZhouBianyiAct.this, "访问周边商户失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					// Dismissed before parsing, so a malformed body still closes the dialog.
					utils.dismiss();
					JSONObject jo=new JSONObject(arg0.result);
					// If the body has no "list" array, a JSONException is thrown, caught below,
					// and nothing is added.
					JSONArray array=jo.getJSONArray("list");
					for(int i=0;i<array.length();i++){
						HashMap<String, String> hs=new HashMap<String, String>();
						JSONObject json=array.getJSONObject(i);
						hs.put("distance", json.getString("distance"));
						// Three fields are renamed for the adapter: shop_logourl becomes image,
						// shop_intro becomes info and comment becomes count. The other keys keep
						// the server's names.
						hs.put("image", json.getString("shop_logourl"));
						hs.put("name", json.getString("name"));
						hs.put("info", json.getString("shop_intro"));
						hs.put("shop_image", json.getString("shop_image"));
						hs.put("count", json.getString("comment"));
						hs.put("baifenbi", json.getString("baifenbi"));
						hs.put("business_id",json.getString("business_id"));
						hs.put("id", json.getString("id"));
						hs.put("images", json.getString("images"));
						hs.put("shop_desc",json.getString("shop_desc"));
						hs.put("sort_order", json.getString("sort_order"));
						hs.put("gh_rebate", json.getString("gh_rebate"));
						hs.put("telephone", json.getString("telephone"));
						hs.put("shop_longitude", json.getString("shop_longitude"));
						hs.put("shop_latitude", json.getString("shop_latitude"));
						hs.put("shop_address", json.getString("shop_address"));
						listData.add(hs);
						// The view is refreshed after each appended row.
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {		
					// A parse error stops the loop, but rows added before it stay in the list.
					e.printStackTrace();
				}
			
			}
			
		});
	
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		// 列表第一项是下拉刷新头部，所以位置要减一
		Intent intent=new Intent();
		// Example: tapping list position 1 reads listData index 0.
		intent.putExtra("name", listData.get(arg2-1).get("name"));
		intent.putExtra("shop_image", listData.get(arg2-1).get("shop_image"));
		intent.putExtra("info", listData.get(arg2-1).get("info"));
		intent.putExtra("image", listData.get(arg2-1).get("image"));
		intent.putExtra("count", listData.get(arg2-1).get("count"));
		intent.putExtra("baifenbi", listData.get(arg2-1).get("baifenbi"));
		intent.putExtra("business_id", listData.get(arg2-1).get("business_id"));
		intent.putExtra("id", listData.get(arg2-1).get("id"));
		intent.putExtra("images", listData.get(arg2-1).get("images"));
		intent.putExtra("shop_desc", listData.get(arg2-1).get("shop_desc"));
		intent.putExtra("sort_order", listData.get(arg2-1).get("sort_order"));
		intent.putExtra("gh_rebate", listData.get(arg2-1).get("gh_rebate"));
		intent.putExtra("telephone", listData.get(arg2-1).get("telephone"));
		intent.putExtra("shop_longitude", listData.get(arg2-1).get("shop_longitude"));
		intent.putExtra("shop_latitude", listData.get(arg2-1).get("shop_latitude"));
		intent.putExtra("shop_address", listData.get(arg2-1).get("shop_address"));
		// The extras are the row's stored strings, except distance, which is not passed on.
		intent.setClass(ZhouBianyiAct.this, ShopDescAct.class);
		startActivity(intent);
	}
}
