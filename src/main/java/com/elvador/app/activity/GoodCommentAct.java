/*
 * Lists reviews for the shop whose shop_id arrives in the launching Intent, requesting rank 1 one
 * page at a time. onCreate builds the XListView, CommentLvAdapter and refresh/load-more listeners
 * but loads nothing itself. The first fetch comes from onResume, which reruns onCreate(null) to
 * rebuild the view with an empty list and then calls loadData. Each successful response is a JSON
 * array whose objects are flattened into maps appended to listData.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.elvador.app.adapter.CommentLvAdapter;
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

public class GoodCommentAct extends Activity {
	private ArrayList<HashMap<String, String>> listData;
	private CommentLvAdapter adapter;
	private ProgressDialogUtils utils;
	private XListView comment_xlv;
	/**
	 * Zero-based page sent as a decimal string, so 2 is sent as "2". onCreate does not reset it;
	 * only refresh does.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		listData = new ArrayList<HashMap<String, String>>();
		
		comment_xlv = (XListView) findViewById(R.id.comment_xlv);
		adapter = new CommentLvAdapter(listData, this);
		comment_xlv.setAdapter(adapter);
		comment_xlv.setPullLoadEnable(true);
		comment_xlv.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				listData.clear();
				adapter.notifyDataSetChanged();
				page=0;
				loadData();
				comment_xlv.stopRefresh();
			}
			
			@Override
			public void onLoadMore() {
				// Load-more appends the next page's rows to those already listed rather than
				// replacing them.
				page++;
				loadData();
				comment_xlv.stopLoadMore();
			}
		});
	}
	

	private void loadData() {
		utils = new ProgressDialogUtils(this, "加载中。。。");
		RequestParams params = new RequestParams();
		params.addBodyParameter("shop_id", getIntent().getStringExtra("shop_id"));
		params.addBodyParameter("rank", "1");
		params.addBodyParameter("page", page+"");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=get_comment",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						utils.dismiss();
						ToastUtils.TextToast(GoodCommentAct.this, "访问评论接口出错。",
								ToastUtils.LENGTH_SHORT);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The dialog is dismissed before parsing, so a malformed body still closes
						// it, and the JSONException is only printed.
						utils.dismiss();
						try {
							JSONArray array = new JSONArray(arg0.result);
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> hs = new HashMap<String, String>();
								JSONObject jo = array.getJSONObject(i);

								// 获得评论内容
								String plcontent = jo.getString("ct1");
								// 获得评论人名称
								String plname = jo.getString("user_name");
								// 获得评论时间
								String pltime = jo.getString("at1");
								// 获得评论编号
								String plid = jo.getString("comment_id");
								// 获得评论等级
								String plrank = jo.getString("comment_rank");
								// 获得回复时间
								String hftime = jo.getString("at2");
								// 获得回复内容
								String hfcontent = jo.getString("ct2");
								
								// The server's fields are stored in each row under these renamed
								// keys. A missing field throws before this row is added, but rows
								// added earlier from the same response stay in the list.
								hs.put("plcontent", plcontent);
								hs.put("plname", plname);
								hs.put("pltime", pltime);
								hs.put("plid", plid);
								hs.put("plrank", plrank);
								hs.put("hftime", hftime);
								hs.put("hfcontent", hfcontent);
								listData.add(hs);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume rebuilds the content view, list and adapter through onCreate(null), then
		// fetches whatever page number is currently held in page.
		onCreate(null);
		loadData();
	}
}
