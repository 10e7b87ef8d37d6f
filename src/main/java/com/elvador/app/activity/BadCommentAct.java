/*
 * Lists one shop's comments page by page and sends rank 3 with every request to the get_comment
 * endpoint. Apart from that value and the class used as context, it behaves like AllCommentAct.
 * Refresh empties listData and reloads page 0, and load-more raises page and fetches it. onResume
 * rebuilds the views with a fresh empty list before loading again.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.elvador.app.adapter.CommentLvAdapter;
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

public class BadCommentAct extends Activity {
	private XListView comment_xlv;
	private CommentLvAdapter adapter;
	private ArrayList<HashMap<String, String>> listData;
	/**
	 * Kept across onResume, because onCreate(null) does not reset it; returning after one
	 * load-more reloads page 1 into the new empty list.
	 */
	private int page = 0;
	private ProgressDialogUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		// A new list and adapter are created on each call, so any rows shown before onResume are
		// discarded.
		listData = new ArrayList<HashMap<String, String>>();
		comment_xlv = (XListView) findViewById(R.id.comment_xlv);
		adapter = new CommentLvAdapter(listData, BadCommentAct.this);
		comment_xlv.setAdapter(adapter);
		comment_xlv.setPullLoadEnable(true);
		comment_xlv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				listData.clear();
				adapter.notifyDataSetChanged();
				page = 0;
				loadData();
				// The indicator is stopped as soon as the request has been started; the rows are
				// added later in onSuccess.
				comment_xlv.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				page++;
				loadData();
				comment_xlv.stopLoadMore();
			}
		});
	}

	private void loadData() {
		utils = new ProgressDialogUtils(BadCommentAct.this, "加载中。。。");
		RequestParams params = new RequestParams();
		// shop_id comes from the launching intent and is null if none was passed.
		params.addBodyParameter("shop_id", getIntent().getStringExtra(
				"shop_id"));
		params.addBodyParameter("rank", "3");
		params.addBodyParameter("page", page + "");
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://www.mall-api.example/wx/mobile/index.php?m=default&c=appinterface&a=get_comment",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						utils.dismiss();
						Toast.makeText(BadCommentAct.this, "访问评论失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						utils.dismiss();
						try {
							JSONArray array = new JSONArray(arg0.result);
							// Each comment object is copied into a string map;
							// notifyDataSetChanged runs once per row, so the list grows as the
							// rows are parsed.
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> hs = new HashMap<String, String>();
								JSONObject jo = array.getJSONObject(i);
								String plcontent = jo.getString("ct1");
								String plname = jo.getString("user_name");
								String pltime = jo.getString("at1");
								String plid = jo.getString("comment_id");
								String plrank = jo.getString("comment_rank");
								String hftime = jo.getString("at2");
								String hfcontent = jo.getString("ct2");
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
							// A parse failure leaves the earlier rows in place and only logs the
							// stack trace.
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到前台都重新初始化页面并加载数据
		onCreate(null);
		loadData();
	}
}
