/*
 * Lists the signed-in user's friends and hands one of them to the transfer screen. loadData posts
 * the username stored in the "huang" preferences and turns each JSON array element into a row map.
 * Only then does it create the adapter and the item click listener over the same listData. Tapping
 * a row starts TransferAct with that friend's phone and name and closes this screen.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elvador.app.adapter.MyFriendActLvAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的朋友界面
 */
public class MyFriendAct extends Activity implements OnClickListener {
	/**
	 * Rows keyed name, money, phone, time and user_id; list positions index straight into it.
	 */
	private ArrayList<HashMap<String, String>> listData;
	/**返回按钮*/
	private ImageButton my_friend_act_return_imgbtn;
	/**好友列表*/
	private ListView my_friend_act_lv;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend_act);
		initView();
	}
	private void initView() {
		listData=new ArrayList<HashMap<String,String>>();
		my_friend_act_return_imgbtn=(ImageButton) findViewById(R.id.my_friend_act_return_imgbtn);
		my_friend_act_lv=(ListView) findViewById(R.id.my_friend_act_lv);
		loadData();
		
		my_friend_act_return_imgbtn.setOnClickListener(MyFriendAct.this);
	}
	private void loadData(){
		SharedPreferences sp=getSharedPreferences("huang", MODE_PRIVATE);
		// Null when no username has been saved under this key.
		String username=sp.getString("username", null);
		RequestParams params=new RequestParams();
		params.addBodyParameter("username", username);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=myfriend", params,
				new RequestCallBack<String>() {

			public void onFailure(HttpException error, String msg) {
				
			}

			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONArray ja=new JSONArray(response.result);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo=ja.getJSONObject(i);
						HashMap<String, String> hs=new HashMap<String, String>();
						hs.put("name", jo.getString("contact_name"));
						// Both money and phone are filled from contact_user_name, so they hold the
						// same value.
						hs.put("money", jo.getString("contact_user_name"));
						hs.put("phone", jo.getString("contact_user_name"));
						hs.put("time", jo.getString("time"));
						hs.put("user_id", jo.getString("user_id"));
						listData.add(hs);
					}
					// The adapter and click listener are set up only after a successful parse, so
					// until then the list shows nothing and taps do nothing.
					MyFriendActLvAdapter adapter=new MyFriendActLvAdapter(listData, MyFriendAct.this);
					my_friend_act_lv.setAdapter(adapter);
					my_friend_act_lv.setOnItemClickListener(new OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent=new Intent();
							// position indexes listData, the same list that was given to the
							// adapter.
							intent.putExtra("phone", listData.get(position).get("phone"));
							intent.putExtra("name", listData.get(position).get("name"));
							intent.setClass(MyFriendAct.this, TransferAct.class);
							startActivity(intent);
							// Finishing here means that pressing back in TransferAct does not
							// return to this list.
							finish();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_friend_act_return_imgbtn://返回按钮
			finish();
			break;
		}
	}
	
}
