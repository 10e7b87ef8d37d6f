/*
 * Two-step password recovery screen. The code button checks for an 11-character phone and an
 * 18-character ID number, then posts both to the SMS send endpoint with flag=forget. On success it
 * toasts the server's msg and saves the returned mobile_code in the "huang" preferences. The
 * submit button saves the phone as username and checks the phone, the ID (15 or 18 characters) and
 * a 6-character code. It then posts them to the forgetpassword endpoint, where a msg of "0" opens
 * NewPasswordAct and closes this screen; both requests share one progress dialog field, created on
 * demand.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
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

/** 忘记密码界面*/
public class ForgetPasswordAct extends Activity {
	private ImageButton forget_password_return;

	/**
	 * Progress dialog shared by both buttons' request callbacks; it stays null until one of the
	 * buttons creates it.
	 */
	private ProgressDialogUtils utils;


	private EditText forget_password_act_phone_et;
	private EditText forget_password_act_id_number_et;
	private EditText forget_password_act_code_et;

	private Button forget_password_act_code_btn;
	private Button forget_password_act_submit_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_act);
		initView();
	}

	private void initView() {
		// 返回
		forget_password_return = (ImageButton) findViewById(R.id.forget_password_return);
		forget_password_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		forget_password_act_phone_et = (EditText) findViewById(R.id.forget_password_act_phone_et);
		forget_password_act_id_number_et = (EditText) findViewById(R.id.forget_password_act_id_number_et);
		forget_password_act_code_et = (EditText) findViewById(R.id.forget_password_act_code_et);
		forget_password_act_code_btn = (Button) findViewById(R.id.forget_password_act_code_btn);
		forget_password_act_submit_btn = (Button) findViewById(R.id.forget_password_act_submit_btn);

		forget_password_act_code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String number = forget_password_act_phone_et.getText()
						.toString().trim();
				String id_number = forget_password_act_id_number_et.getText()
						.toString().trim();
				// Checks run on trimmed text, phone first and then ID, and only the first failure
				// is reported. Surrounding spaces never count toward the 11 or 18 characters.
				if (number.length() != 11) {
					ToastUtils.TextToast(ForgetPasswordAct.this, "手机号输入有误，请重新输入。",
							ToastUtils.LENGTH_SHORT);
				} else if (id_number.length() != 18) {
					ToastUtils.TextToast(ForgetPasswordAct.this, "身份证位数输入有误，请重新输入。",
							ToastUtils.LENGTH_SHORT);
				} else {
					utils = new ProgressDialogUtils(ForgetPasswordAct.this,
							"加载中。。。");
					RequestParams params = new RequestParams();
					params.addBodyParameter("mobile", number); // 电话
					params.addBodyParameter("id_card", id_number); // 身份证
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST,
							"http://www.shop.example/wx/mobile/index.php"
									+ "?m=default&c=HYSmsApp&a=send&flag=forget",
							params, new RequestCallBack<String>() {
								@Override
								public void onStart() {
									super.onStart();
									// The dialog is shown from onStart, once the request actually
									// begins.
									utils.show();
								}

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									utils.dismiss();
									ToastUtils.TextToast(
											ForgetPasswordAct.this,
											"访问短信接口出错。",
											ToastUtils.LENGTH_SHORT);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> arg0) {
									try {
										utils.dismiss();
										JSONObject jo = new JSONObject(
												arg0.result);
										ToastUtils.TextToast(
												ForgetPasswordAct.this,
												jo.getString("msg"),
												ToastUtils.LENGTH_SHORT);
										// 存储短信验证码
										String code = jo
												.getString("mobile_code");
										// The returned code is stored under mobile_code; submit
										// never reads it back and instead sends the typed code for
										// the server to check. If msg or mobile_code is absent,
										// getString throws and nothing is stored, though the
										// dialog has already been dismissed.
										SharedPreferences sp = getSharedPreferences(
												"huang", MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("mobile_code", code);
										editor.commit();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							});
				}
			}
		});
		forget_password_act_submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final String number = forget_password_act_phone_et.getText()
						.toString().trim();

				// The trimmed phone is saved as username before any validation, so it is written
				// even when the checks below reject the input.
				SharedPreferences sp = getSharedPreferences("huang",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("username", number);
				editor.commit();

				final String id_number = forget_password_act_id_number_et
						.getText().toString().trim();
				String code1 = forget_password_act_code_et.getText()
						.toString().trim();
				// Validation order is an 11-character phone, then a 15- or 18-character ID, then a
				// code of exactly 6 characters. Any other code length falls through to the final
				// error toast.
				if (number.length() != 11) {
					ToastUtils.TextToast(ForgetPasswordAct.this, "手机号输入有误，请重新输入。",
							ToastUtils.LENGTH_SHORT);
				} else if (id_number.length() != 15
						&& id_number.length() != 18) {
					ToastUtils.TextToast(ForgetPasswordAct.this, "身份证输入有误，请重新输入。",
							ToastUtils.LENGTH_SHORT);
				} else if (code1.length() == 6) { // 验证码由服务器核对
					// the dialog is only created by the code button, which may not have been pressed in this session
					if (utils == null) {
						utils = new ProgressDialogUtils(ForgetPasswordAct.this,
								"加载中。。。");
					}
					// Shown directly here because this request's callback has no onStart override.
					utils.show();
					RequestParams params = new RequestParams();
					params.addBodyParameter("username", number);
					params.addBodyParameter("id_num", id_number);
					params.addBodyParameter("mobile_code", code1);
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST,
							"http://www.shop.example/wx/mobile/index.php"
									+ "?m=default&c=appinterface&a=forgetpassword",
							params, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									// The shared dialog is closed before the network error toast
									// appears.
									utils.dismiss();
									ToastUtils.TextToast(
											ForgetPasswordAct.this,
											"访问提交接口出错。",
											ToastUtils.LENGTH_SHORT);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> arg0) {
									try {
										utils.dismiss();
										JSONArray ja = new JSONArray(
												arg0.result);
										// The response is a JSON array, and each element's msg is
										// handled in turn. "0" opens NewPasswordAct and any other
										// value is toasted, so an array with one error object
										// gives one toast and no navigation.
										for (int i = 0; i < ja.length(); i++) {
											JSONObject jo = ja.getJSONObject(i);
											String msg = jo.getString("msg");
											if (msg.equals("0")) {
												ActivityUtils
														.startActivityAndFinish(
																ForgetPasswordAct.this,
																NewPasswordAct.class);
											} else {
												ToastUtils.TextToast(
														ForgetPasswordAct.this,
														msg,
														ToastUtils.LENGTH_SHORT);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

				} else {
					ToastUtils.TextToast(ForgetPasswordAct.this, "验证码输入错误，请重新输入。",
							ToastUtils.LENGTH_SHORT);
				}
			}
		});
	}
}
