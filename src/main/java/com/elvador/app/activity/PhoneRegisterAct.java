/*
 * Registers a new account with a phone number and an SMS code. The agreement checkbox sets check
 * to 1 or 0, and the register button refuses to proceed unless it is 1. The code button posts an
 * 11-character number to the SMS send endpoint and keeps the returned mobile_code in code; editing
 * the number re-enables that button. Registering needs a non-null stored code and a six-character
 * typed code, and it posts the phone with the Base64 of the typed code as the password. On the
 * server's success message, both values are saved to the "huang" preferences and MainActivity
 * replaces this screen.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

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

public class PhoneRegisterAct extends Activity {

	private EditText phone_register_act_et;
	private EditText phone_register_act_code_et;
	private Button phone_register_act_code_btn;
	private Button phone_register_act_btn;
	private ImageButton phone_register_return;
	private CheckBox box;
	private Button chakan;
	/**
	 * code holds mobile_code from the last parsed send reply and is null until one arrives. code1
	 * and phone are captured when the register button is pressed, and the reply callback reads
	 * them again when saving.
	 */
	private String code;
	private String code1;
	private String phone;

	/**
	 * Starts at 0 and changes only when the checkbox fires a change, so registration stays blocked
	 * until the box has been ticked.
	 */
	private int check = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_register_act);
		initView();
	}

	private void initView() {
		chakan = (Button) findViewById(R.id.chakanyonghuxieyi);
		box = (CheckBox) findViewById(R.id.checkBox1);
		phone_register_act_et = (EditText) findViewById(R.id.phone_register_act_et);
		phone_register_act_code_et = (EditText) findViewById(R.id.phone_register_act_code_et);
		phone_register_act_code_btn = (Button) findViewById(R.id.phone_register_act_code_btn);
		phone_register_act_btn = (Button) findViewById(R.id.phone_register_act_btn);
		phone_register_return = (ImageButton) findViewById(R.id.phone_register_return);

		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					check = 1;
				} else {
					check = 0;
				}
			}
		});

		chakan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PhoneRegisterAct.this,
						YongHuXieYiAct.class));
			}
		});

		// 换了手机号可以重新获取验证码
		phone_register_act_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every edit, even one that leaves the same number in place. Any change
				// therefore lets the user ask for a new code.
				phone_register_act_code_btn.setEnabled(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		phone_register_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取验证码
		phone_register_act_code_btn.setOnClickListener(new View.OnClickListener() {

			private ProgressDialogUtils utils;

			@Override
			public void onClick(View v) {
				utils = new ProgressDialogUtils(PhoneRegisterAct.this, "验证码发送中。。。");
				final String username = phone_register_act_et.getText()
						.toString().trim();
				// 格式不对提示用户错误信息
				if (username.length() != 11) {
					ToastUtils.TextToast(PhoneRegisterAct.this,
							"手机号输入有误，请重新输入。", ToastUtils.LENGTH_SHORT);
				} else {
					// 格式对，服务器查询手机号是否已存在，提示用户

					RequestParams params = new RequestParams();
					params.addBodyParameter("mobile", username);

					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST,
							"http://www.shop.example/wx/mobile/index.php?m=default&c=HYSmsApp&a=send&flag=register", params,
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
									ToastUtils.TextToast(PhoneRegisterAct.this,
											"注册访问验证码出错。",
											ToastUtils.LENGTH_SHORT);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> arg0) {
									utils.dismiss();
									// Disabled after every successful reply, including ones that
									// fail to parse or report an existing number. It stays
									// disabled until the phone field is edited.
									phone_register_act_code_btn
											.setEnabled(false);
									try {
										JSONObject jo = new JSONObject(
												arg0.result);
										// The value is stored before the "000000" comparison, so
										// code is non-null afterwards in that case too.
										code = jo.getString("mobile_code");
										if (code.equals("000000")) {
											ToastUtils
													.TextToast(
															PhoneRegisterAct.this,
															"手机号码已存在，请更换手机号码。",
															ToastUtils.LENGTH_SHORT);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							});
				}
			}
		});

		// 点击是同意按钮，完成之后调转至主界面
		phone_register_act_btn.setOnClickListener(new View.OnClickListener() {

			private ProgressDialogUtils utils;

			@Override
			public void onClick(View v) {
				if (check == 1) {
					// 是同意状态下判断手机号和密码是否输入正确

					phone = phone_register_act_et.getText().toString().trim();
					code1 = phone_register_act_code_et.getText().toString()
							.trim();
					if (phone.length() != 11) {
						// 判断手机号是否输入正确
						ToastUtils.TextToast(PhoneRegisterAct.this,
								"手机号输入有误，请重新输入。", ToastUtils.LENGTH_SHORT);
					} else {
						// code being non-null means at least one send reply was parsed. The typed
						// code must be exactly 6 characters after trimming.
						if (code != null && code1.length() == 6) { // 验证码由服务器核对
							// 正确调转至主界面
							utils = new ProgressDialogUtils(PhoneRegisterAct.this,"注册中。。。");
							RequestParams params = new RequestParams();
							params.addBodyParameter("username", phone);
							// Base64.DEFAULT appends a line break to the encoded text. getBytes
							// uses the platform default charset. The same encoding is repeated
							// when the password is saved, so the stored value matches what was
							// sent.
							params.addBodyParameter("password", Base64.encodeToString(code1.trim().getBytes(), Base64.DEFAULT));

							HttpUtils http = new HttpUtils();
							http.send(HttpRequest.HttpMethod.POST,"http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=register", params,new RequestCallBack<String>() {

										@Override
										public void onFailure(HttpException arg0,String arg1) {
											utils.dismiss();
											ToastUtils.TextToast(PhoneRegisterAct.this,"访问提交接口出错。",ToastUtils.LENGTH_SHORT);
										}

										@Override
										public void onStart() {
											utils.show();
										}

										@Override
										public void onSuccess(ResponseInfo<String> arg0) {
											utils.dismiss();
											try {
												// Every element's msg is compared against two exact
												// server strings. Any other text is shown to the
												// user unchanged.
												JSONArray ja = new JSONArray(arg0.result);
												for (int i = 0; i < ja.length(); i++) {
													JSONObject jo = ja.getJSONObject(i);
													String msg = jo.getString("msg");

													if (msg.equals("注册成功")) {
														// commit writes synchronously, so the saved username
														// and password are in place before MainActivity
														// starts and this activity finishes.
														SharedPreferences sp = getSharedPreferences("huang", Activity.MODE_PRIVATE);
														SharedPreferences.Editor editor = sp.edit();
														editor.putString("username", phone);
														editor.putString("password", Base64.encodeToString(code1.trim().getBytes(), Base64.DEFAULT));
														editor.commit();
														utils.dismiss();
														Toast.makeText(PhoneRegisterAct.this, "注册成功",Toast.LENGTH_SHORT).show();
														ActivityUtils
																.startActivityAndFinish(PhoneRegisterAct.this,MainActivity.class);
													} else if (msg.equals("注册失败")) {
														utils.dismiss();
														ToastUtils.TextToast(PhoneRegisterAct.this, "该手机用户已注册过。",ToastUtils.LENGTH_SHORT);
													} else {
														ToastUtils.TextToast(PhoneRegisterAct.this, msg,ToastUtils.LENGTH_SHORT);
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
						} else {
							// 错误提示用户
							ToastUtils.TextToast(PhoneRegisterAct.this, "验证码输入错误，请重新输入。",ToastUtils.LENGTH_SHORT);
						}
					}
				} else {
					// 非同意状态，提示用户
					ToastUtils.TextToast(PhoneRegisterAct.this,"你好，您未同意用户协议，请先同意再注册",ToastUtils.LENGTH_SHORT);
				}
			}
		});
	}

}
