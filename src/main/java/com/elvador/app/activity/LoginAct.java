/*
 * Checks the phone number and password the user typed, logs in against the server, and on success
 * saves the session to the "huang" preferences and opens the main screen. The login click checks
 * field lengths locally, then posts the username and the Base64 password. It reads the first
 * object of the JSON array reply. A status of 0 with a rank other than 4 is saved and moves on,
 * rank 4 is refused with a message, and any other status shows a wrong-credentials toast. The
 * other two buttons open the register and forgot-password screens.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/*
 * 登陆界面
 */
public class LoginAct extends Activity {
	private Button login_login_btn, login_register_btn,
			login_act_forget_password_btn;// 登陆注册按钮
	private ProgressDialogUtils utils;
	private EditText login_username_et, login_password_et;
	/**
	 * Set from the fields on each login tap and read again in the success callback when the
	 * preferences are written.
	 */
	private String username, password;// 用户名 密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_act);
		initView();
	}

	private void initView() {
		login_username_et = (EditText) findViewById(R.id.login_username_et);
		login_password_et = (EditText) findViewById(R.id.login_password_et);
		login_login_btn = (Button) findViewById(R.id.login_login_btn);
		login_register_btn = (Button) findViewById(R.id.login_register_btn);
		login_act_forget_password_btn = (Button) findViewById(R.id.login_act_forget_password_btn);

		login_login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog is created on every tap, but it is shown only when the request
				// starts, after validation passes.
				utils = new ProgressDialogUtils(LoginAct.this, "登录中。。。");
				RequestParams params = new RequestParams();

				username = login_username_et.getText().toString().trim();
				password = login_password_et.getText().toString().trim();

				// Lengths are checked after trimming: the name must be exactly 11 characters and
				// the password exactly 6, so a 10-digit number stops here with a toast and no
				// request.
				if (username.length() != 11) {
					ToastUtils.TextToast(LoginAct.this, "请输入正确的手机号。",
							ToastUtils.LENGTH_SHORT);
				} else if (password.length() != 6) {
					ToastUtils.TextToast(LoginAct.this, "请输入六位的密码。。",
							ToastUtils.LENGTH_SHORT);
				} else {
					// 拼接用户名和密码
					params.addBodyParameter("username", username);
					// Base64.DEFAULT adds a line break, so the encoded value ends with a newline;
					// the same encoding is saved to preferences below, so the two must stay the
					// same if either changes.
					params.addBodyParameter(
							"password",
							Base64.encodeToString(password.trim()
									.getBytes(), Base64.DEFAULT));
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST,
							"http://www.app-service.example/wx/mobile/index.php?m=default&c=appinterface&a=login",
							params, new RequestCallBack<String>() {

								@Override
								public void onStart() {
									super.onStart();
									utils.show();
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									utils.dismiss();
									System.out.println(responseInfo.result);
									try {
										JSONArray ja = new JSONArray(
												responseInfo.result);
										// Only the first array element is read; an empty array
										// throws JSONException, which is caught below and shows no
										// toast.
										JSONObject jsonobj = ja.getJSONObject(0);
										if (jsonobj.getString("status").equals(
												"0")) {
											// Rank 4 accounts get a message and are neither saved
											// nor let in.
											if (jsonobj.getString("user_rank")
													.equals("4")) {
												ToastUtils
														.TextToast(
																LoginAct.this,
																"对不起，您的账号是云途商户等级，目前该版本不支持商户登陆，请使用微信登陆",
																ToastUtils.LENGTH_SHORT);
											} else {
												String user_rank = jsonobj
														.getString("user_rank");// 用户等级
												String bind_card = jsonobj
														.getString("bind_card");// 绑定的卡号
												// 写入配置文件
												SharedPreferences sp = getSharedPreferences(
														"huang", MODE_PRIVATE);
												SharedPreferences.Editor editor = sp.edit();
												// These keys are what the other screens read:
												// username for the order and message lists, and
												// bind_card for the card history.
												editor.putBoolean("isLogin",
														true);
												editor.putString("username",
														username);
												editor.putString(
														"password",
														Base64.encodeToString(
																password
																		.trim()
																		.getBytes(),
																Base64.DEFAULT));
												editor.putString("user_rank",
														user_rank);
												editor.putString("bind_card",
														bind_card);
												// commit writes synchronously before MainActivity is
												// started, so the saved values are in place when the
												// next screen runs.
												editor.commit();
												// 跳转到主页
												startActivity(new Intent(
														LoginAct.this,
														MainActivity.class));
												// Finishing removes the login screen from the back
												// stack, so pressing back on the main screen does
												// not return here.
												LoginAct.this.finish();// 销毁LoginAct
											}
										} else {
											ToastUtils.TextToast(LoginAct.this,
													"登录名或密码错误",
													ToastUtils.LENGTH_SHORT);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Network or HTTP failures close the dialog and show a toast;
									// no preferences are written.
									utils.dismiss();
									Toast.makeText(LoginAct.this, "访问登录接口失败",
											Toast.LENGTH_SHORT).show();
								}
							});
				}
			}
		});
		login_register_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils
						.startActivity(LoginAct.this, PhoneRegisterAct.class);
			}
		});
		login_act_forget_password_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.startActivity(LoginAct.this,
						ForgetPasswordAct.class);
			}
		});
	}
}
