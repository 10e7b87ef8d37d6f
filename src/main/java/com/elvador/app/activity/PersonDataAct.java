/*
 * Shows the saved user's personal profile and lets them edit it. On creation it reads the username
 * from the "huang" shared preferences and posts it to the personinfoquery endpoint. It then fills
 * the email, QQ, ID card and name fields and the sex radio group from the JSON array that comes
 * back. Radio changes keep the static sexId at "1" or "2". The confirm button sends that value and
 * the trimmed field texts to personinfoupdate, and a "0" status in the reply closes the screen.
 * The utils field holds the progress dialog of the latest request, and each callback reads the
 * field when it runs.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

public class PersonDataAct extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private RadioGroup rg;
	private RadioButton button1;
	private RadioButton button2;
	private EditText person_data_act_email_et;
	private EditText person_data_act_qq_et;
	private EditText person_data_act_idcard_et;
	private EditText person_data_act_name_et;
	private ImageButton person_data_act_return_imgbtn;
	private Button person_data_act_confirm_btn;
	private ProgressDialogUtils utils;

	/**
	 * Static, so one value is shared by every instance of this activity and outlives each one. It
	 * stays null until a server reply or a radio change sets it, and it is sent as-is as the
	 * update's "sex" parameter.
	 */
	private static String sexId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_data_act);
		initView();
	}

	/**
	 * Fills the form from the launching Intent's extras rather than from the server. It uses the
	 * same keys and the same sex mapping as the query callback.
	 */
	private void assignment() {
		Intent it = getIntent();

		person_data_act_email_et.setText(it.getStringExtra("email"));
		person_data_act_qq_et.setText(it.getStringExtra("qq"));
		person_data_act_idcard_et.setText(it.getStringExtra("id_card"));
		person_data_act_name_et.setText(it.getStringExtra("name"));

		// "2" checks radioButton1 and "1" checks radioButton2. Any other value leaves both buttons
		// and sexId as they were.
		if (it.getStringExtra("sex").equals("2")) {
			button1.setChecked(true);
			sexId = "2";
		} else if (it.getStringExtra("sex").equals("1")) {
			button2.setChecked(true);
			sexId = "1";
		}
	}

	/**
	 * Views and listeners are set up before the query is sent. Because of that, the setChecked
	 * calls in the reply also reach onCheckedChanged, which writes the same sexId value again.
	 */
	private void initView() {
		utils = new ProgressDialogUtils(this, "数据获取中。。。");

		button1 = (RadioButton) findViewById(R.id.radioButton1);
		button2 = (RadioButton) findViewById(R.id.radioButton2);

		rg = (RadioGroup) findViewById(R.id.person_data_act_sex_rg);
		person_data_act_email_et = (EditText) findViewById(R.id.person_data_act_email_et);
		person_data_act_qq_et = (EditText) findViewById(R.id.person_data_act_qq_et);
		person_data_act_idcard_et = (EditText) findViewById(R.id.person_data_act_idcard_et);
		person_data_act_name_et = (EditText) findViewById(R.id.person_data_act_name_et);
		person_data_act_return_imgbtn = (ImageButton) findViewById(R.id.person_data_act_return_imgbtn);
		person_data_act_confirm_btn = (Button) findViewById(R.id.person_data_act_confirm_btn);

		rg.setOnCheckedChangeListener(this);
		person_data_act_return_imgbtn.setOnClickListener(this);
		person_data_act_confirm_btn.setOnClickListener(this);

		// 拿到用户信息
		SharedPreferences share = getSharedPreferences("huang", MODE_PRIVATE);
		String username = share.getString("username", null);

		// 发送http请求，将用户信息返回
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);

		HttpUtils http = new HttpUtils();
		// The request is asynchronous, so onCreate returns with empty fields and the callbacks
		// fill them in later.
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=personinfoquery", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						utils.dismiss();
						ToastUtils.TextToast(PersonDataAct.this, "访问个人资料错误。",
								ToastUtils.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							utils.dismiss();
							// Each array element overwrites the same fields, so with several
							// elements the last one wins, and an empty array leaves the form
							// blank. A missing key throws JSONException, which is only printed;
							// fields set before it keep their values.
							JSONArray ja = new JSONArray(arg0.result);

							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								person_data_act_email_et.setText(jo
										.getString("email"));
								person_data_act_qq_et.setText(jo
										.getString("qq"));
								person_data_act_idcard_et.setText(jo
										.getString("id_card"));
								person_data_act_name_et.setText(jo
										.getString("name"));

								if (jo.getString("sex").equals("2")) {
									button1.setChecked(true);
									sexId = "2";
								} else if (jo.getString("sex").equals("1")) {
									button2.setChecked(true);
									sexId = "1";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Runs for user taps and for programmatic setChecked alike. The mapping mirrors the query
		// reply: radioButton1 gives "2" and radioButton2 gives "1".
		switch (checkedId) {
		case R.id.radioButton1:
			sexId = "2";
			break;
		case R.id.radioButton2:
			sexId = "1";
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_data_act_return_imgbtn:
			finish();
			break;
		case R.id.person_data_act_confirm_btn:
			// 点击按钮，讲结果上传
			personDataConfirm();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new progress dialog and replaces the one in utils. It then reads the current,
	 * trimmed field texts at the moment of the tap.
	 */
	private void personDataConfirm() {
		utils = new ProgressDialogUtils(this, "数据提交中。。。");

		// 拿到用户名
		SharedPreferences share = getSharedPreferences("huang", MODE_PRIVATE);
		String username = share.getString("username", null);
		String id_card = person_data_act_idcard_et.getText().toString().trim();
		String name = person_data_act_name_et.getText().toString().trim();
		String qq = person_data_act_qq_et.getText().toString().trim();
		String email = person_data_act_email_et.getText().toString().trim();
		// 发送http请求，将结果上传至服务器
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("id_card", id_card);
		// If neither the server reply nor the user has chosen a sex, sexId is still null when it
		// is added here.
		params.addBodyParameter("sex", sexId);
		params.addBodyParameter("name", name);
		params.addBodyParameter("email", email);
		// The update uses the key "QQ" in upper case, while the query reply is read with "qq" in
		// lower case.
		params.addBodyParameter("QQ", qq);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=personinfoupdate", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						utils.dismiss();
						ToastUtils.TextToast(PersonDataAct.this, "访问修改个人资料出错.",
								ToastUtils.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							utils.dismiss();
							JSONArray ja = new JSONArray(arg0.result);
							// Only the first element is read. An empty array makes getJSONObject
							// throw, and the exception is just printed, so the user sees no toast
							// and stays on the screen.
							JSONObject jo = ja.getJSONObject(0);
							String status = jo.getString("status");
							// Status "0" shows the success toast and closes the screen. Any other
							// status shows the failure toast and leaves the form open so it can be
							// edited and sent again.
							if (status.equals("0")) {
								ToastUtils.TextToast(PersonDataAct.this,
										"数据修改成功.", ToastUtils.LENGTH_SHORT);

								finish();
							} else {
								ToastUtils.TextToast(PersonDataAct.this,
										"数据修改失败.", ToastUtils.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

}
