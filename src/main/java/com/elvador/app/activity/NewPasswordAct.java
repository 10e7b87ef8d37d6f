/*
 * Lets the user set a new six-character password. On submit, both fields are checked for length
 * and equality, the password is Base64-encoded and posted with the stored username, and a status 0
 * reply saves the encoded password to the huang preferences and moves to MainActivity.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvador.app.utils.ActivityUtils;
import com.elvador.app.utils.ProgressDialogUtils;
import com.elvador.app.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 类名：新密码
 */
public class NewPasswordAct extends Activity{
	private EditText new_password_act_et;//输入新密码
	private EditText new_password_act_sure_et;//确认新密码
	private Button new_password_submit_btn;//提交按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_password_act);
		initView();
	}
	
	private void initView() {
		new_password_act_et=(EditText) findViewById(R.id.new_password_act_et);
		new_password_act_sure_et=(EditText) findViewById(R.id.new_password_act_sure_et);
		new_password_submit_btn=(Button) findViewById(R.id.new_password_submit_btn);
		new_password_submit_btn.setOnClickListener(new View.OnClickListener() {
			// Held on the listener so the callback can dismiss it; a new dialog is built on every
			// tap, even when validation fails.
			private ProgressDialogUtils utils;
			@Override
			public void onClick(View v) {
				utils=new ProgressDialogUtils(NewPasswordAct.this, "新密码申请中。。。");
				final SharedPreferences sp=getSharedPreferences("huang", MODE_PRIVATE);
				final String username=sp.getString("username", null);
				final String password=new_password_act_et.getText().toString().trim();
				final String password1=new_password_act_sure_et.getText().toString().trim();
				
				// Both trimmed inputs must be exactly six characters. Length is checked before
				// equality, so the mismatch message only shows for two six-character entries.
				if (password.length()==6&&password1.length()==6) {
					if (password.equals(password1)) {
						RequestParams params=new RequestParams();
						params.addBodyParameter("username", username);
						// Base64.DEFAULT wraps its output and ends it with a newline; the stored
						// copy below uses the same call, so the sent and saved strings match.
						params.addBodyParameter("password", Base64.encodeToString(password.trim().getBytes(), Base64.DEFAULT));
						HttpUtils http=new HttpUtils();
						http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=wangjipassword", params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								utils.dismiss();
								ToastUtils.TextToast(NewPasswordAct.this, "新密码访问出错。", ToastUtils.LENGTH_SHORT);
							}
							@Override
							public void onStart() {
								utils.show();
							}
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								utils.dismiss();
								try {
									JSONArray ja=new JSONArray(arg0.result);
									// Each array element is checked in turn: one with status 0
									// saves the password and leaves for MainActivity, and any
									// other status shows the failure toast.
									for(int i=0;i<ja.length();i++){
										String status=ja.getJSONObject(i).getString("status");
										if (status.equals("0")) {
											SharedPreferences.Editor editor = sp.edit();
											editor.putString("password",Base64.encodeToString(password.trim().getBytes(), Base64.DEFAULT));
											editor.commit();
											ActivityUtils.startActivityAndFinish(NewPasswordAct.this, MainActivity.class);
										} else {
											ToastUtils.TextToast(NewPasswordAct.this, "新密码申请失败。", ToastUtils.LENGTH_SHORT);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.TextToast(NewPasswordAct.this, "新密码访问出错。", ToastUtils.LENGTH_SHORT);
								}
							}
						});
					}else{
						ToastUtils.TextToast(NewPasswordAct.this, "两次密码不匹配，请重新输入。", ToastUtils.LENGTH_SHORT);
					}
				}else{
					ToastUtils.TextToast(NewPasswordAct.this, "密码必须是六位，请重新输入。", ToastUtils.LENGTH_SHORT);
				}
			}
		});
	}
}
