/*
 * Shows the transfer history between the signed-in user and one friend and lets the user send that
 * friend money. loadData posts the stored username, the "toPayUser" extra and the "user_id" extra,
 * fills listData from the returned array, and only then creates the adapter. transfer posts the
 * amount typed in the edit text. When the server answers with code "2", it appends a local row to
 * the same listData and scrolls to it, so the new transfer appears without a reload.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elvador.app.adapter.MyFriendDetailActLvAdapter;
import com.elvador.app.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**查看某个朋友的转账记录界面，提供了转账功能*/
public class MyFriendDetailAct extends Activity implements OnClickListener {
	/**
	 * Rows keyed money, phone and time, shared by the loaded history and by rows added after a
	 * transfer.
	 */
	private ArrayList<HashMap<String, String>> listData = null;
	/** 上边的返回按钮 */
	private ImageButton my_friend_detail_act_return_imgbtn;
	/** 转账金额输入框 */
	private EditText my_friend_detail_act_et;
	/** 转账的按钮 */
	private Button my_friend_detail_act_btn;
	/** 显示转账的记录 */
	private ListView my_friend_detail_act_lv;
	
	/**
	 * Stays null until loadData parses a reply; transfer checks for that before notifying.
	 */
	private MyFriendDetailActLvAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend_detail_act);
		initView();
	}
	private void initView() {
		listData=new ArrayList<HashMap<String,String>>();
		my_friend_detail_act_return_imgbtn=(ImageButton) findViewById(R.id.my_friend_detail_act_return_imgbtn);
		my_friend_detail_act_et=(EditText) findViewById(R.id.my_friend_detail_act_et);
		my_friend_detail_act_btn=(Button) findViewById(R.id.my_friend_detail_act_btn);
		my_friend_detail_act_lv=(ListView) findViewById(R.id.my_friend_detail_act_lv);
		loadData();
		my_friend_detail_act_return_imgbtn.setOnClickListener(MyFriendDetailAct.this);
		my_friend_detail_act_btn.setOnClickListener(MyFriendDetailAct.this);
		
	}
	
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.my_friend_detail_act_return_imgbtn:
				finish();
				break;
			case R.id.my_friend_detail_act_btn:
				transfer();
				break;
		}
	}

	/**转账*/
	private void transfer() {
		RequestParams params=new RequestParams();
		Intent intent = getIntent();
		// The friend is identified by the "toPayUser" extra; getStringExtra gives null if the
		// caller omitted it.
		String payToUser=intent.getStringExtra("toPayUser");
		SharedPreferences sp=getSharedPreferences("huang", MODE_PRIVATE);
		final String username=sp.getString("username", null);
		// The amount is sent as typed after trimming, so " 50 " becomes "50"; it is final so the
		// callback can reuse it for the new row.
		final String money=my_friend_detail_act_et.getText().toString().trim();
		params.addBodyParameter("user_name", username);
		params.addBodyParameter("payToUser", payToUser);
		params.addBodyParameter("amount", money);
		params.addBodyParameter("beizhu", "转账");
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/wx/mobile/index.php?m=default&c=interfaceapp&a=huiPayHui&flag=2&interface_code=YOUR_INTERFACE_CODE",
				params,new RequestCallBack<String>() {

			public void onFailure(HttpException error, String msg) {
				
			}

			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject jo=new JSONObject(response.result);
					// Only code "2" counts as a completed transfer; any other code just shows the
					// server's msg.
					if (jo.getString("code").equals("2")) {
						ToastUtils.TextToast(MyFriendDetailAct.this, jo.getString("msg"), ToastUtils.LENGTH_SHORT);
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("money", money);
						// The phone key gets the signed-in username here, whereas loaded rows hold
						// contact_user_name.
						hs.put("phone", username);
						// The row time is the device's current time in the yyyy-MM-dd HH:mm:ss
						// pattern, not a time from the server.
						hs.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						listData.add(hs);
						// 记录列表尚未加载完成时没有适配器
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						// Scrolls to the newly appended last row; with a single row this selects
						// index 0.
						my_friend_detail_act_lv.setSelection(listData.size()-1);
					} else {
						ToastUtils.TextToast(MyFriendDetailAct.this, jo.getString("msg"), ToastUtils.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	private void loadData(){
		RequestParams params=new RequestParams();
		Intent intent = getIntent();
		String payToUser=intent.getStringExtra("toPayUser");
		SharedPreferences sp=getSharedPreferences("huang", MODE_PRIVATE);
		final String username=sp.getString("username", null);
		String money=my_friend_detail_act_et.getText().toString().trim();
		params.addBodyParameter("username", username);
		params.addBodyParameter("payToUser", payToUser);
		params.addBodyParameter("user_id", intent.getStringExtra("user_id"));
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=myfrienddetail",
				params,new RequestCallBack<String>() {

			public void onFailure(HttpException error, String msg) {
			}

			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONArray ja=new JSONArray(response.result);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo=ja.getJSONObject(i);
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("money", jo.getString("money"));
						hs.put("phone", jo.getString("contact_user_name"));
						hs.put("time", jo.getString("time"));
						listData.add(hs);
					}
					// The adapter receives username as well as the rows, and is created only after
					// parsing, so an unparseable reply leaves no adapter.
					adapter=new MyFriendDetailActLvAdapter(listData, MyFriendDetailAct.this,username);
					my_friend_detail_act_lv.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
