/*
 * Lets a user change a card's six-digit password: the card number field is prefilled from shared
 * preferences, the four inputs are checked on confirm, and the user name, card number and
 * Base64-encoded old and new passwords are posted to the server. initView must run before a
 * confirm press, because it loads the user name that the request later sends. The progress dialog
 * created for each press is shown in the request's onStart callback and dismissed in onFailure or
 * onSuccess. On success the "msg" field of the JSON reply is toasted and the screen closes.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.elvador.app.utils.ProgressDialogUtils;
import com.elvador.app.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡修改密码
 * 
 */
public class CardPasswordUpdateAct extends Activity implements View.OnClickListener {

	/**
	 * The confirm field is only compared with the new password; it is never sent.
	 */
	private EditText card_password_update_act_cardnum, // 卡号
			card_password_update_act_old_pw, // 旧密码
			card_password_update_act_new_pw, // 新密码
			card_password_update_act_new_pw_sure; // 新密码确认
	private SharedPreferences sp;
	private ImageButton card_password_update_act_return_imgbtn; // 返回按钮
	private Button card_password_update_act_confirm_btn; // 确认
	/**
	 * Being static, these values are shared by every instance of this activity; username and
	 * cardNum are set in initView, while cardNum1 and newPas are set on each confirm press.
	 */
	private static String username, cardNum, cardNum1, newPas;
	/**
	 * Replaced on every confirm press; the request callbacks read this field rather than a local.
	 */
	private ProgressDialogUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_password_update_act);
		initView();
	}

	private void initView() {
		card_password_update_act_cardnum = (EditText) findViewById(R.id.card_password_update_act_cardnum);
		card_password_update_act_old_pw = (EditText) findViewById(R.id.card_password_update_act_old_pw);
		card_password_update_act_new_pw = (EditText) findViewById(R.id.card_password_update_act_new_pw);
		card_password_update_act_new_pw_sure = (EditText) findViewById(R.id.card_password_update_act_new_pw_sure);
		card_password_update_act_return_imgbtn = (ImageButton) findViewById(R.id.card_password_update_act_return_imgbtn);
		card_password_update_act_confirm_btn = (Button) findViewById(R.id.card_password_update_act_confirm_btn);
		// The same "huang" preferences file is read by the comment and order screens for the login
		// flag and user name.
		sp = getSharedPreferences("huang", MODE_PRIVATE);
		username = sp.getString("username", null);
		// 卡号
		cardNum = sp.getString("bind_card", null);
		// The field is left empty when the stored value is "00"; either way the user can still
		// edit it, and only the edited text is sent.
		if (!cardNum.equals("00")) { // 判断卡号是否绑定
			card_password_update_act_cardnum.setText(cardNum);
		}
		card_password_update_act_return_imgbtn.setOnClickListener(this);
		card_password_update_act_confirm_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches both buttons through this one listener by view id.
		switch (v.getId()) {
		case R.id.card_password_update_act_return_imgbtn:
			finish();
			break;
		case R.id.card_password_update_act_confirm_btn:
			cardPasswordUpadteConfirm();
			break;
		}
	}

	/**
	 * 提交修改密码
	 */
	private void cardPasswordUpadteConfirm() {
		// A new dialog is built on every press, even when validation fails and no request is sent.
		utils = new ProgressDialogUtils(CardPasswordUpdateAct.this, "数据提交中。。。");
		cardNum1 = card_password_update_act_cardnum.getText().toString().trim();
		String oldPas = card_password_update_act_old_pw.getText().toString()
				.trim();
		newPas = card_password_update_act_new_pw.getText().toString().trim();
		String newPasSure = card_password_update_act_new_pw_sure.getText()
				.toString().trim();
		// 密码个数判断
		if (oldPas.length() != 6) {
			// Checks run in this order: old length, card length of 19, old not equal to new, new
			// length, confirm length, then new equal to confirm. The first failure toasts and
			// stops. For example, old "123456" and new "123456" pass the length check but stop at
			// the sameness check.
			ToastUtils.TextToast(CardPasswordUpdateAct.this, "原密码输入位数不是六位.",
					ToastUtils.LENGTH_SHORT);
		} else {
			if (cardNum1.length() != 19) {
				ToastUtils.TextToast(CardPasswordUpdateAct.this,
						"卡号输入位数不是19位.", ToastUtils.LENGTH_SHORT);
			} else {
				// 新旧密码判断是否想同
				if (oldPas.equals(newPas)) {
					ToastUtils.TextToast(CardPasswordUpdateAct.this,
							"新旧密码不能相同.", ToastUtils.LENGTH_SHORT);
				} else {
					if (newPas.length() != 6) {
						ToastUtils.TextToast(CardPasswordUpdateAct.this,
								"新密码输入位数不是六位.", ToastUtils.LENGTH_SHORT);
					} else {
						if (newPasSure.length() != 6) {
							ToastUtils.TextToast(CardPasswordUpdateAct.this,
									"新密码确认输入位数不是六位.", ToastUtils.LENGTH_SHORT);
						} else {
							if (newPas.equals(newPasSure)) {
								RequestParams params = new RequestParams();
								params.addBodyParameter("user_name", username);
								// Base64.DEFAULT ends the output with a newline, so "123456" is
								// sent as "MTIzNDU2\n".
								params.addBodyParameter("oldPassword", Base64.encodeToString(oldPas.trim().getBytes(), Base64.DEFAULT));
								params.addBodyParameter("newPassword", Base64.encodeToString(newPas.trim().getBytes(), Base64.DEFAULT));
								params.addBodyParameter("cardNum", cardNum1);
								HttpUtils http = new HttpUtils();
								// send returns at once; the outcome arrives only through the
								// callbacks below.
								http.send(
										HttpRequest.HttpMethod.POST,
										"http://www.shop.example/wx/mobile/index.php?m=default&c=interfaceapp&a=modifyPassword&flag=1&interface_code=YOUR_INTERFACE_CODE",
										params,
										new RequestCallBack<String>() {
											@Override
											public void onFailure(
													HttpException exception,
													String message) {
												utils.dismiss();
												ToastUtils.TextToast(
														CardPasswordUpdateAct.this,
														"访问卡修改密码出错.",
														ToastUtils.LENGTH_SHORT);
											}

											@Override
											public void onStart() {
												super.onStart();
												utils.show();
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												try {
													utils.dismiss();
													// The reply must be a JSON object with a "msg"
													// string. If it is not, a JSONException is printed
													// and the screen stays open, but the dialog is
													// already dismissed because dismiss runs first.
													JSONObject jo = new JSONObject(
															responseInfo.result);
													String str = jo
															.getString("msg");
													ToastUtils
															.TextToast(
																	CardPasswordUpdateAct.this,
																	str,
																	ToastUtils.LENGTH_SHORT);
													// The screen closes after any parsed message,
													// whatever its text says.
													finish();
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
							} else {
								// Reached only after all length and sameness checks pass, but the
								// two new entries differ.
								ToastUtils.TextToast(
										CardPasswordUpdateAct.this,
										"新密码两次输入不匹配.",
										ToastUtils.LENGTH_SHORT);
							}
						}
					}
				}
			}
		}
	}
}
