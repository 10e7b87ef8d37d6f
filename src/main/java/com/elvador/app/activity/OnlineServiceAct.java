/*
 * Collects a customer-service message: the user picks a type from a radio group, enters a title
 * and content, and serviceConfirm posts them with the stored username. The radio listener writes
 * the type field, which serviceConfirm reads. Tapping the phone label opens the dialer, and the
 * back button closes the screen. On any HTTP success the screen shows a thank-you toast and
 * finishes.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvador.app.utils.ProgressDialogUtils;
import com.elvador.app.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 类名：在线客服
 */
public class OnlineServiceAct extends Activity implements View.OnClickListener {
	private ImageButton online_service_act_return_imgbtn;
	private TextView phone;
	private Button online_service_act_confirm_btn;
	private EditText online_service_act_title_et;
	private EditText online_service_act_content_et;
	private RadioGroup online_service_act_radiogroup;
	/**
	 * Null until a radio button is checked, and serviceConfirm refuses to submit while it is null.
	 * It holds the chosen index as a string, 0 to 4.
	 */
	private String type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_service_act);
		initView();
	}

	private void initView() {
		phone = (TextView) findViewById(R.id.phone);
		// 客服电话
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + "000-0000-0000");
				intent.setData(data);
				startActivity(intent);
			}
		});
		online_service_act_confirm_btn = (Button) findViewById(R.id.online_service_act_confirm_btn);
		online_service_act_title_et = (EditText) findViewById(R.id.online_service_act_title_et);
		online_service_act_content_et = (EditText) findViewById(R.id.online_service_act_content_et);
		online_service_act_radiogroup = (RadioGroup) findViewById(R.id.online_service_act_radiogroup);
		online_service_act_return_imgbtn = (ImageButton) findViewById(R.id.online_service_act_return_imgbtn);
		online_service_act_return_imgbtn.setOnClickListener(this);
		online_service_act_confirm_btn.setOnClickListener(this);
		// 选中的客服类型，从 0 开始编号
		online_service_act_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Each of the five buttons maps to its position, e.g. R.id.three gives 2;
						// an unmatched id leaves the previous type.
						switch (checkedId) {
						case R.id.one:
							type = "0";
							break;
						case R.id.two:
							type = "1";
							break;
						case R.id.three:
							type = "2";
							break;
						case R.id.four:
							type = "3";
							break;
						case R.id.five:
							type = "4";
							break;
						}
					}
				});
	}

	/**
	 * Assigned in serviceConfirm before each request, so the callbacks show and dismiss the dialog
	 * of the latest submission.
	 */
	private ProgressDialogUtils utils;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.online_service_act_return_imgbtn:
			finish();
			break;
		case R.id.online_service_act_confirm_btn:
			serviceConfirm();
			break;
		}
	}

	private void serviceConfirm() {
		// A fresh dialog is built on every tap, including taps that fail validation and send
		// nothing.
		utils = new ProgressDialogUtils(this, "数据提交中。。。");
		SharedPreferences sp = getSharedPreferences("huang", MODE_PRIVATE);
		String username=sp.getString("username", null);
		String title = online_service_act_title_et.getText().toString().trim();
		String content = online_service_act_content_et.getText().toString()
				.trim();
		// Checks run in the order type, title, content, and only the first missing item is
		// reported; the username is not checked and may be null.
		if (type == null) {
			ToastUtils.TextToast(this, "客服类型没有选着。",
					ToastUtils.LENGTH_SHORT);
		} else if (title.length() == 0) {
			ToastUtils.TextToast(this, "没有输入主题。", ToastUtils.LENGTH_SHORT);
		} else if (content.length() == 0) {
			ToastUtils.TextToast(this, "没有输入内容。", ToastUtils.LENGTH_SHORT);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("type", type);
			params.addBodyParameter("username", username);
			params.addBodyParameter("title", title);
			params.addBodyParameter("content", content);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=serviceupdate", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							utils.dismiss();
							ToastUtils.TextToast(OnlineServiceAct.this,
									"访问在线客服错误。", ToastUtils.LENGTH_SHORT);
						}

						@Override
						public void onStart() {
							super.onStart();
							utils.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// The response body is not read, so any reply the transport treats as
							// success counts as a successful submission.
							utils.dismiss();
							ToastUtils.TextToast(OnlineServiceAct.this,
									"数据提交成功，我们会尽快回复。", ToastUtils.LENGTH_SHORT);
							finish();
						}
					});
		}
	}
}
