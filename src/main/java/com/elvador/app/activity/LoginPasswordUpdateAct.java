/*
 * Lets a logged-in user change a six-digit login password. initView wires the return and confirm
 * buttons to onClick, which either closes the screen or runs loginPasswordUpadteConfirm. That
 * method checks the three fields in a fixed order, reads the stored username from the private
 * "huang" preferences, and posts the old and new passwords Base64-encoded. The asynchronous
 * callback shows and hides the progress dialog. On a success status it clears the preferences and
 * replaces this screen with LoginAct, so the user signs in again.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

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
import org.json.JSONObject;

/**
 * 修改登录密码
 *
 */
public class LoginPasswordUpdateAct extends Activity implements View.OnClickListener {

	private EditText login_password_update_act_old_pw;//获取原密码组件
	private EditText login_password_update_act_new_pw;//获取新密码组件
	private EditText login_password_update_act_new_pw_sure; //确认新密码
	private ImageButton login_password_update_act_return_imgbtn;//退出按钮
	private Button login_password_update_act_confirm_btn;//确定按钮
	/**
	 * Created again on every confirm attempt that passes the field checks' start; onStart shows
	 * it, and onFailure or onSuccess dismiss it.
	 */
	private ProgressDialogUtils utils;
	private String newPas;
	/**
	 * Kept as a field so that the success callback, which runs after the request returns, can
	 * clear the same preferences file.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_password_update_act);
		initView();
	}

	private void initView() {
		login_password_update_act_old_pw = (EditText) findViewById(R.id.login_password_update_act_old_pw);
		login_password_update_act_new_pw = (EditText) findViewById(R.id.login_password_update_act_new_pw);
		login_password_update_act_new_pw_sure = (EditText) findViewById(R.id.login_password_update_act_new_pw_sure);

		login_password_update_act_return_imgbtn = (ImageButton) findViewById(R.id.login_password_update_act_return_imgbtn);
		login_password_update_act_confirm_btn = (Button) findViewById(R.id.login_password_update_act_confirm_btn);
		
		login_password_update_act_return_imgbtn.setOnClickListener(this);
		login_password_update_act_confirm_btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		// Only the return and confirm buttons are registered with this listener, in initView.
		switch (v.getId()) {
		
		case R.id.login_password_update_act_return_imgbtn:
			finish();
			break;
		case R.id.login_password_update_act_confirm_btn:
			 loginPasswordUpadteConfirm();
			break;

		default:
			break;
		}
	}

	/**
	 * 确定按钮事件方法
	 */
	private void loginPasswordUpadteConfirm() {
		    utils = new ProgressDialogUtils(this, "密码修改中。。。");
			String oldPas = login_password_update_act_old_pw.getText()
					.toString().trim();
			newPas = login_password_update_act_new_pw
					.getText().toString().trim();
			final String newPasSure = login_password_update_act_new_pw_sure
					.getText().toString().trim();

			// Checks run in this order and only the first failure is reported. For example, old
			// "123456" with new "123456" stops at the same-password check before any new length is
			// looked at, and new "12345" with confirm "1234567" reports only the new-password
			// length.
			if (oldPas.length() != 6) {
				ToastUtils
						.TextToast(this, "原密码输入位数不是六位.", ToastUtils.LENGTH_SHORT);
			} else if (oldPas.equals(newPas)) {
				ToastUtils.TextToast(this, "新旧密码不能相同.", ToastUtils.LENGTH_SHORT);
			} else if (newPas.length() != 6) {
				ToastUtils.TextToast(this, "新密码输入位数不是六位.", ToastUtils.LENGTH_SHORT);
			} else if (newPasSure.length() != 6) {
				ToastUtils.TextToast(this, "新密码确认输入位数不是六位.",
						ToastUtils.LENGTH_SHORT);
			} else if (newPas.equals(newPasSure)) {
				// Reached only when all three entries are six characters, the old password differs
				// from the new one, and the new one equals its confirmation.
				sp = getSharedPreferences("huang", Context.MODE_PRIVATE);
				// Null when no username key has been stored in this file.
				String username = sp.getString("username", null);

				RequestParams params = new RequestParams();
				params.addBodyParameter("username",username);
				params.addBodyParameter("password", Base64.encodeToString(oldPas.trim().getBytes(), Base64.DEFAULT));
				params.addBodyParameter("newpwd", Base64.encodeToString(newPas.trim().getBytes(), Base64.DEFAULT));
				
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,
						"http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=loginpasswordupdate",
						params, new RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
								utils.show();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								utils.dismiss();
								ToastUtils.TextToast(LoginPasswordUpdateAct.this,
										"访问修改密码出错.", ToastUtils.LENGTH_SHORT);

							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								try {
									utils.dismiss();
									// Expects a JSON array whose first object carries a string
									// status. An empty array or a missing key throws
									// JSONException, which is only logged, so the user sees no
									// message.
									JSONArray array = new JSONArray(info.result);
									JSONObject jo = array.getJSONObject(0);
									String status=jo.getString("status");
									// Any status other than "0" or "1" leaves the screen as it is,
									// with no feedback.
									if (status.equals("0")) {
										//密码修改成功,则会退出重新登陆
										ToastUtils.TextToast(LoginPasswordUpdateAct.this,
												"密码修改成功.", ToastUtils.LENGTH_SHORT);
										// Clearing the whole file also drops isLogin, so
										// MainActivity picks LoginAct for its person tab on its
										// next creation. commit writes before the screen is left.
										sp.edit().clear().commit();
										ActivityUtils.startActivityAndFinish(
												LoginPasswordUpdateAct.this, LoginAct.class);

									} else if (status.equals("1")) { // 原密码错误
										ToastUtils.TextToast(LoginPasswordUpdateAct.this,
												"原密码错误.", ToastUtils.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				ToastUtils.TextToast(this, "新密码两次输入不匹配.",
						ToastUtils.LENGTH_SHORT);
			}

	
		
	}
}
