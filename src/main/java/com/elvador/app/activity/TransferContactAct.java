/*
 * Lets the user type a recipient phone number, checks it on the device, looks up the registered
 * name on the server and opens TransferAct for that number. sure() rejects numbers that are not 11
 * characters long or that equal the logged-in username from the "huang" preferences. It then sends
 * a GET lookup, with a progress dialog shown from onStart until the reply or failure. The zuijin
 * button opens MyFriendAct instead, and the return button closes the screen.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elvador.app.utils.ProgressDialogUtils;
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

public class TransferContactAct extends Activity implements View.OnClickListener {
	/**
	 * A new instance is made on every confirm press; that press's request callbacks show and
	 * dismiss it.
	 */
	private ProgressDialogUtils utils;
	private EditText phone;
	private ArrayList<HashMap<String, String>> listData;
	/**
	 * Holds the number checked in sure() so that the asynchronous callback can pass it on as the
	 * phone extra.
	 */
	private String phones;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_contact_act);
		initView();
	}

	private void initView() {
		phone = (EditText) findViewById(R.id.phone);
		Button button = (Button) findViewById(R.id.button);
		Button zuijin = (Button) findViewById(R.id.zuijin);
		ImageButton return_imgbtn = (ImageButton) findViewById(R.id.return_imgbtn);
		return_imgbtn.setOnClickListener(this);
		button.setOnClickListener(this);
		zuijin.setOnClickListener(this);
		listData = new ArrayList<HashMap<String, String>>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_imgbtn:
			finish();
			break;
		case R.id.zuijin:
			Intent intent = new Intent();
			intent.setClass(TransferContactAct.this, MyFriendAct.class);
			startActivity(intent);
			break;
		case R.id.button:
			sure();
			break;
		}
	}

	private void contact() {
		String username = getSharedPreferences("huang", MODE_PRIVATE)
				.getString("username", null);
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://www.paycenter.example/wx/mobile/index.php?m=default&c=appinterface&a=myfriend",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONArray ja = new JSONArray(arg0.result);
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								HashMap<String, String> hs = new HashMap<String, String>();
								hs.put("name", jo.getString("contact_name"));
								hs.put("money", jo.getString("money"));
								hs.put("phone",
										jo.getString("contact_user_name"));
								hs.put("time", jo.getString("time"));
								hs.put("user_id", jo.getString("user_id"));
								listData.add(hs);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void sure() {
		utils = new ProgressDialogUtils(TransferContactAct.this, "加载中。。。");
		phones = phone.getText().toString().trim();
		// Only the length is checked here, so any 11 characters pass; the server lookup decides
		// whether the number exists.
		if (phones.length() != 11) {
			Toast.makeText(TransferContactAct.this, "输入的手机号有误，请重新输入", Toast.LENGTH_SHORT)
					.show();
		} else {
			String username = getSharedPreferences("huang", MODE_PRIVATE)
					.getString("username", null);
			// equals on the typed number returns false when no username is stored, so the lookup
			// then goes ahead.
			if (phones.equals(username)) {
				Toast.makeText(TransferContactAct.this, "不能自转给自己，请重新输入", Toast.LENGTH_SHORT)
						.show();
			} else {
				HttpUtils http = new HttpUtils();
				// The number goes into the query string, escaped with Uri.encode so that reserved
				// characters cannot change the URL.
				http.send(
						HttpRequest.HttpMethod.GET,
						"http://www.paycenter.example/wx/mobile/index.php?m=default&c=appinterface&a=queryname&username="
								+ Uri.encode(phones.trim()),
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
								utils.show();
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								utils.dismiss();
								System.out.println("-----------" + arg0
										+ "----" + arg1);
								Toast.makeText(TransferContactAct.this, "访问超时", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								utils.dismiss();
								try {
									JSONObject jo = new JSONObject(arg0.result);
									// When the number has no account, the lookup returns a fixed
									// label in name; any other name is taken as the recipient's.
									if (jo.getString("name").equals("汇联通")) {
										Toast.makeText(TransferContactAct.this,
												"该手机号不存在，请重新输入", Toast.LENGTH_SHORT).show();
									} else {
										Intent intent = new Intent();
										// name and phone are the extra keys TransferAct reads in
										// its initView; TransferAct shows a warning instead of the
										// name when name equals its own account label.
										intent.putExtra("name",
												jo.getString("name"));
										intent.putExtra("phone", phones);
										intent.setClass(TransferContactAct.this,
												TransferAct.class);
										startActivity(intent);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		}
	}
}
