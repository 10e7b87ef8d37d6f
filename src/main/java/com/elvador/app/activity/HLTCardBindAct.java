/*
 * Activity screen for linking a card to the signed-in user's account, either by having the server
 * issue a new card or by entering an existing 19-character card number, and for unlinking it
 * again. Binding state lives in SharedPreferences under "bind_card": a two-character value (the
 * default "00") means unbound, and any other length means bound. Each bind path makes two
 * requests. The first asks the server to send a verification code and returns a transaction id.
 * The second submits that code, the card password and the id; a response code of "2" saves the
 * card, switches the views to the bound layout and queries the balance. Static fields carry the
 * card number and transaction id from the first request's callback to the confirm step, so
 * confirming before that callback has run sends whatever values they held before.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * One click handler serves every button. The visibility of the panels tracks the current step of
 * the bind or unbind flow, and each network callback updates those views itself.
 */
public class HLTCardBindAct extends Activity implements View.OnClickListener {
	private SharedPreferences sp;
	private String inputAuthCode;// 输入验证码
	/**
	 * These are static, so they outlive a single instance of the screen. transaction_id is filled
	 * by aKeyOpenCardAuthCode and read by bindConfime; cardNum is filled by aKeyOpenCard; username
	 * is reloaded from preferences on every initView.
	 */
	private static String transaction_id, code, username, cardNum;// 交易号
	/**
	 * Card password returned by the open-card request. bindConfime writes it to preferences, and
	 * huoQuCarePassword sends it to the server.
	 */
	private static String cardpassword;
	/**
	 * Card number typed on the custom path, set in customCradSure and reused by submitCuston and
	 * the post-bind balance query.
	 */
	private static String cardNumGH;
	/**
	 * Transaction id returned by the custom bind request. submitCuston must send it back so the
	 * server can match the confirmation to that request.
	 */
	private static String bandHuiRequestSvrTId;// 自定义绑定交易号
	private LinearLayout hlt_card_bind_akey_jiebang_ll;
	private Button hlt_card_bind_akey_jiebang_btn;// 一键解绑按钮
	private Button hlt_card_bind_apply_card_btn;// 申请领卡
	private Button hlt_card_bind_a_key_open_card_btn;// 一键开卡
	private Button hlt_card_bind_custom_card_btn;// 自定义卡号
	private TextView hlt_card_bind_act_one, hlt_card_bind_act_two;
	private Button hlt_card_bind_card_huoqu_cardpassword_btn;// 获取卡密码按钮
	private Button hlt_card_bind_bing_confime_btn;// 绑定按钮
	private Button hlt_card_bind_custom_sure_btn;// 确认卡号按钮
	private Button hlt_card_bind_custom_confime_btn;// 提交绑定
	private LinearLayout hlt_card_bind_custom_card_ll;
	private LinearLayout hlt_card_bind_custom_ll;
	private EditText hlt_card_bind_auth_code_et;
	private EditText hlt_card_bind_huoqu_cardpassword_et;
	private LinearLayout hlt_card_bind_a_key_open_card_ll;
	private TextView hlt_card_bind_username_tv;// 用户名
	private TextView hlt_card_bind_card_number_tv;// 卡号
	private TextView hlt_card_bind_balance_tv;// 金额
	// 一键开卡
	private TextView hlt_card_bind_a_key_open_card_cardnum_tv;// 一键开卡银行卡号
	private TextView hlt_card_bind_a_key_open_card_transaction_tv;// 一键开卡流水号

	// 自定义卡号
	private TextView hlt_card_bind_custom_cardnum_tv;// 自定义卡号
	// 自定义交易号
	private TextView hlt_card_bind_custom_transaction_tv;
	// 自定义界面设置
	private EditText hlt_card_bind_custom_cardnum_et;// 自定义卡号输入框
	private EditText hlt_card_bind_custom_code_et;// 自定义验证码输入框
	private EditText hlt_card_bind_custom_password_et;// 自定义卡密码输入框
	/**
	 * Password typed on the open-card path, read in bindConfime and sent inside the dialog
	 * callback.
	 */
	private String inputPassword;

	// 进度条
	private ProgressDialogUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hlt_card_bind_act);
		initView();
	}

	private void initView() {
		hlt_card_bind_akey_jiebang_ll = (LinearLayout) findViewById(R.id.hlt_card_bind_akey_jiebang_ll);
		hlt_card_bind_custom_ll = (LinearLayout) findViewById(R.id.hlt_card_bind_custom_ll);
		hlt_card_bind_custom_card_ll = (LinearLayout) findViewById(R.id.hlt_card_bind_custom_card_ll);
		hlt_card_bind_a_key_open_card_ll = (LinearLayout) findViewById(R.id.hlt_card_bind_a_key_open_card_ll);

		hlt_card_bind_a_key_open_card_btn = (Button) findViewById(R.id.hlt_card_bind_a_key_open_card_btn);
		hlt_card_bind_custom_card_btn = (Button) findViewById(R.id.hlt_card_bind_custom_card_btn);
		hlt_card_bind_card_huoqu_cardpassword_btn = (Button) findViewById(R.id.hlt_card_bind_card_huoqu_cardpassword_btn);
		hlt_card_bind_bing_confime_btn = (Button) findViewById(R.id.hlt_card_bind_bing_confime_btn);
		hlt_card_bind_custom_sure_btn = (Button) findViewById(R.id.hlt_card_bind_custom_sure_btn);
		hlt_card_bind_custom_confime_btn = (Button) findViewById(R.id.hlt_card_bind_custom_confime_btn);

		hlt_card_bind_akey_jiebang_btn = (Button) findViewById(R.id.hlt_card_bind_akey_jiebang_btn);
		hlt_card_bind_apply_card_btn = (Button) findViewById(R.id.hlt_card_bind_apply_card_btn);

		hlt_card_bind_username_tv = (TextView) findViewById(R.id.hlt_card_bind_username_tv);
		hlt_card_bind_card_number_tv = (TextView) findViewById(R.id.hlt_card_bind_card_number_tv);
		hlt_card_bind_balance_tv = (TextView) findViewById(R.id.hlt_card_bind_balance_tv);

		// 一键开卡
		hlt_card_bind_a_key_open_card_cardnum_tv = (TextView) findViewById(R.id.hlt_card_bind_a_key_open_card_cardnum_tv);
		hlt_card_bind_a_key_open_card_transaction_tv = (TextView) findViewById(R.id.hlt_card_bind_a_key_open_card_transaction_tv);

		// 获取卡密码
		hlt_card_bind_huoqu_cardpassword_et = (EditText) findViewById(R.id.hlt_card_bind_huoqu_cardpassword_et);

		hlt_card_bind_custom_cardnum_tv = (TextView) findViewById(R.id.hlt_card_bind_custom_cardnum_tv);
		hlt_card_bind_custom_transaction_tv = (TextView) findViewById(R.id.hlt_card_bind_custom_transaction_tv);

		// 设置按钮显示文字
		hlt_card_bind_act_one = (TextView) findViewById(R.id.hlt_card_bind_act_one);
		hlt_card_bind_act_two = (TextView) findViewById(R.id.hlt_card_bind_act_two);

		hlt_card_bind_auth_code_et = (EditText) findViewById(R.id.hlt_card_bind_auth_code_et);
		hlt_card_bind_custom_cardnum_et = (EditText) findViewById(R.id.hlt_card_bind_custom_cardnum_et);
		hlt_card_bind_custom_code_et = (EditText) findViewById(R.id.hlt_card_bind_custom_code_et);
		hlt_card_bind_custom_password_et = (EditText) findViewById(R.id.hlt_card_bind_custom_password_et);
		// Both the user name and the bound card number come from this preferences file, which
		// other screens presumably share; the key names must match wherever they are written.
		sp = getSharedPreferences("huang", MODE_PRIVATE);
		// 从共享参数获取名字和卡号
		username = sp.getString("username", null);
		// The "00" default makes a missing key look exactly like an explicitly unbound account, so
		// first use falls into the unbound branch below.
		String cardNums = sp.getString("bind_card", "00");

		hlt_card_bind_username_tv.setText("用户:" + username);

		// Binding is judged by length alone. "00" (2 characters) is unbound, while a stored
		// 19-character card number takes the else branch, hides the bind buttons and fetches the
		// balance.
		if (cardNums.length() == 2) {
			// 处于未绑定的状态，显示一键开卡和自定义卡号按钮
			hlt_card_bind_card_number_tv.setText("未绑定汇联通卡");
			hlt_card_bind_balance_tv.setText("未绑定无法完成商城支付");
		} else {
			// 绑定状态 隐藏一键开卡和自定义卡号按钮
			hlt_card_bind_custom_card_btn.setVisibility(View.GONE);
			hlt_card_bind_a_key_open_card_btn.setVisibility(View.GONE);
			// 显示一键解绑按钮
			hlt_card_bind_akey_jiebang_ll.setVisibility(View.VISIBLE);
			// The two label views switch captions between the unbound pair (open card / custom
			// card) and the bound pair (unbind / apply). akeyJieBang switches them back after a
			// successful unbind.
			hlt_card_bind_act_one.setText(R.string.hlt_card_bind_unwrap);
			hlt_card_bind_act_two.setText(R.string.hlt_card_bind_collar);
			// 显示卡号，查询余额
			queryBalance(username, cardNums);
		}
		// The back arrow only finishes the activity; none of the half-finished bind state is
		// saved.
		ImageButton returns = (ImageButton) findViewById(R.id.returns);
		returns.setOnClickListener(this);
		hlt_card_bind_a_key_open_card_btn.setOnClickListener(this);
		hlt_card_bind_custom_card_btn.setOnClickListener(this);
		hlt_card_bind_card_huoqu_cardpassword_btn.setOnClickListener(this);
		hlt_card_bind_bing_confime_btn.setOnClickListener(this);
		hlt_card_bind_custom_sure_btn.setOnClickListener(this);
		hlt_card_bind_custom_confime_btn.setOnClickListener(this);
		hlt_card_bind_akey_jiebang_btn.setOnClickListener(this);
		hlt_card_bind_apply_card_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case either toggles panel visibility locally or starts one of the request methods
		// below. Ids not listed fall to default and do nothing.
		switch (v.getId()) {
		case R.id.returns:
			finish();
			break;
		// Asks for confirmation first because the server opens a brand-new card. Only on confirm
		// is the custom-card entry hidden, so the two bind paths can't both be in progress.
		case R.id.hlt_card_bind_a_key_open_card_btn:
			// 一键开卡
			new AlertDialog.Builder(this)
					.setMessage(
							"你好，如果您已领取了汇联通卡，可以不需要本次操作，该操作会新开户一张普通卡，确定要新办理一张普通卡吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							hlt_card_bind_custom_card_ll.setVisibility(View.GONE);
							hlt_card_bind_custom_card_btn.setVisibility(View.GONE);
							aKeyOpenCard();
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.hlt_card_bind_card_huoqu_cardpassword_btn:
			// 获取卡密码
			huoQuCarePassword();
			break;
		case R.id.hlt_card_bind_bing_confime_btn:
			// 绑定确认按钮
			bindConfime();
			break;
		case R.id.hlt_card_bind_custom_confime_btn:
			// 自定义提交绑定按钮
			submitCuston();
			break;
		// Switches to the manual path: hides the open-card button and shows the card-number entry
		// panel, whose confirm button leads to customCradSure.
		case R.id.hlt_card_bind_custom_card_btn:
			// 自定义卡号
			hlt_card_bind_a_key_open_card_btn.setVisibility(View.GONE);
			hlt_card_bind_custom_card_ll.setVisibility(View.VISIBLE);
			break;
		case R.id.hlt_card_bind_custom_sure_btn:
			// 自定义卡号确定
			customCradSure();
			break;
		case R.id.hlt_card_bind_akey_jiebang_btn:
			// 一键解绑
			akeyJieBang();
			break;
		case R.id.hlt_card_bind_apply_card_btn:
			// 申请领卡，提示客服电话
			Toast.makeText(this, "领卡请到汇联通前台咨询,或致电12345678客服电话。", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts an unbind request for the card stored in preferences. Success is decided by the
	 * reply's message text, not by a code field, and only success changes local state.
	 */
	private void akeyJieBang() {// 一键解绑请求网络
		utils = new ProgressDialogUtils(HLTCardBindAct.this, "解绑中。。。");
		// This default is used only if the key is absent. The bound layout appears only when the
		// key holds a value longer than two characters, so normally a real card number is read
		// here.
		String bindCard = sp.getString("bind_card", "0000000000000000000");
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", username);
		params.addBodyParameter("num", username);
		params.addBodyParameter("cardNum", bindCard);
		params.addBodyParameter("queryType", "S");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.cardservice.example/wx/mobile/index.php?m=default&c=interfaceapp&a=unbandHui&flag=1&interface_code=YOUR_INTERFACE_CODE",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						utils.dismiss();
						ToastUtils.TextToast(HLTCardBindAct.this, "访问一键解绑汇联通卡超时。",
								ToastUtils.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Fallback text. If the body isn't JSON or lacks "msg", parsing throws,
						// this stays as the message, and the failure branch below shows it.
						String msg = "解绑失败。";
						try {
							msg = new JSONObject(arg0.result).getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only an exact match with the server's success string counts. Any other
						// message, including a reworded success, leaves the card bound locally and
						// just toasts the text.
						if (!msg.equals("解绑成功")) {// 服务器没有解绑
							utils.dismiss();
							ToastUtils.TextToast(HLTCardBindAct.this, msg, ToastUtils.LENGTH_SHORT);
							return;
						}
						// Writing "00" restores the two-character sentinel, so the next initView
						// also treats the account as unbound.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("bind_card", "00");
						editor.commit();
						utils.dismiss();
						hlt_card_bind_a_key_open_card_btn.setVisibility(View.VISIBLE);
						hlt_card_bind_custom_card_btn.setVisibility(View.VISIBLE);
						hlt_card_bind_akey_jiebang_ll.setVisibility(View.GONE);
						hlt_card_bind_card_number_tv.setText("未绑定汇联通卡！");
						hlt_card_bind_balance_tv.setText("未绑定无法完成商城支付");
						hlt_card_bind_act_one.setText(R.string.hlt_card_bind_a_key_open);
						hlt_card_bind_act_two.setText(R.string.hlt_card_bind_custom);
					}

				});
	}

	/**
	 * Second step of the manual path. It needs customCradSure to have succeeded first, because it
	 * sends cardNumGH and bandHuiRequestSvrTId from that step.
	 */
	private void submitCuston() {// 自定义确认绑定提交
		utils = new ProgressDialogUtils(HLTCardBindAct.this, "绑定中。。。");
		String code_custom = hlt_card_bind_custom_code_et.getText().toString().trim();
		String cardpasswordGH = hlt_card_bind_custom_password_et.getText().toString().trim();
		// Both inputs must be exactly 6 characters after trimming. The password is checked first,
		// so "12345" with any code reports the password error only.
		if (cardpasswordGH.length() != 6) {
			Toast.makeText(this, "密码位数不对，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (code_custom.length() != 6) {
			Toast.makeText(this, "验证码位数不对，请重新输入", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_name", username);
			params.addBodyParameter("cardNum", cardNumGH);
			params.addBodyParameter("password", cardpasswordGH);
			params.addBodyParameter("mobile_code", code_custom);
			params.addBodyParameter("transactionid", bandHuiRequestSvrTId);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"http://www.cardservice.example/wx/mobile/index.php?m=default&c=interfaceapp&a=bandHuiConfirm&flag=1&interface_code=YOUR_INTERFACE_CODE",
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							utils.show();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							utils.dismiss();
							ToastUtils.TextToast(HLTCardBindAct.this, "访问自定义绑卡提交出错。",
									ToastUtils.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							utils.dismiss();
							JSONObject jo;
							try {
								jo = new JSONObject(arg0.result);
								// "2" is the server's success code for confirmation, the same
								// value bindConfime checks. On success the typed card number
								// becomes the stored binding and the balance is loaded for it.
								if (jo.getString("code").equals("2")) {
									hlt_card_bind_custom_ll.setVisibility(View.GONE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("bind_card", cardNumGH);
									editor.commit();
									utils.dismiss();
									hlt_card_bind_a_key_open_card_btn.setVisibility(View.GONE);
									hlt_card_bind_custom_card_btn.setVisibility(View.GONE);
									hlt_card_bind_custom_ll.setVisibility(View.GONE);
									// 显示一键解绑按钮
									hlt_card_bind_akey_jiebang_ll.setVisibility(View.VISIBLE);
									hlt_card_bind_act_one.setText(R.string.hlt_card_bind_unwrap);
									hlt_card_bind_act_two.setText(R.string.hlt_card_bind_collar);
									// 显示卡号，查询余额
									queryBalance(username, cardNumGH);
								}
								// The server message is shown whether or not the code was "2", so
								// a failure reason comes straight from the response.
								ToastUtils.TextToast(HLTCardBindAct.this, jo.getString("msg"),
										ToastUtils.LENGTH_SHORT);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
	
	
	/**
	 * First step of the manual path: checks the typed card number and asks the server to start a
	 * bind, which also sends the verification code.
	 */
	private void customCradSure() {// 自定义卡号确定，请求网络
		utils = new ProgressDialogUtils(HLTCardBindAct.this, "绑定中。。。");
		cardNumGH = hlt_card_bind_custom_cardnum_et.getText().toString().trim();
		// Length is the only local check. A 16-digit number is rejected here; a 19-character value
		// passes even if it contains non-digits and is left for the server to judge.
		if (cardNumGH.length() != 19) {
			ToastUtils.TextToast(HLTCardBindAct.this, "输入卡号不是19位，请检查重新输入。",
					ToastUtils.LENGTH_SHORT);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_name", username);
			params.addBodyParameter("cardNum", cardNumGH);
			HttpUtils http = new HttpUtils();

			http.send(HttpRequest.HttpMethod.POST,
					"http://www.cardservice.example/wx/mobile/index.php?m=default&c=interfaceapp&a=bandHuiRequest&flag=1&interface_code=YOUR_INTERFACE_CODE",
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							utils.show();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							utils.dismiss();
							ToastUtils.TextToast(HLTCardBindAct.this, "访问自定义卡号绑定确认失败。",
									ToastUtils.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							utils.dismiss();
							JSONObject jo;
							try {
								jo = new JSONObject(arg0.result);
								String msg = jo.getString("msg");
								// Success is recognised by exact message text. Only then is the
								// transaction id kept and the code/password panel shown in place
								// of the card-number entry.
								if (msg.equals("绑定申请成功")) {// 如果绑定申请成功
									// 显示交易流水
									bandHuiRequestSvrTId = jo.getString("bandHuiRequestSvrTId");
									hlt_card_bind_custom_cardnum_tv.setText("工会卡卡号:" + cardNumGH);
									hlt_card_bind_custom_transaction_tv.setText("交易流水号:"
											+ bandHuiRequestSvrTId);
									hlt_card_bind_custom_ll.setVisibility(View.VISIBLE);
									hlt_card_bind_custom_card_ll.setVisibility(View.GONE);
									ToastUtils.TextToast(HLTCardBindAct.this, "验证码已发送，请注意查收。",
											ToastUtils.LENGTH_SHORT);
								} else {
									ToastUtils.TextToast(HLTCardBindAct.this, msg,
											ToastUtils.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Final step of the open-card path. It sends cardNum and transaction_id, which aKeyOpenCard
	 * and aKeyOpenCardAuthCode filled in asynchronously earlier.
	 */
	private void bindConfime() {// 绑定确认按钮，提交验证码和密码
		utils = new ProgressDialogUtils(HLTCardBindAct.this, "绑定中。。。");
		inputAuthCode = hlt_card_bind_auth_code_et.getText().toString().trim();
		inputPassword = hlt_card_bind_huoqu_cardpassword_et.getText().toString().trim();
		// Both values must be exactly 6 characters. The message mentions only the code, but a
		// wrong-length password also ends here; real code checking happens on the server.
		if (inputAuthCode.length() != 6 || inputPassword.length() != 6) {// 验证码由服务器核对
			ToastUtils.TextToast(HLTCardBindAct.this, "验证码不匹配，请重新输入。",
					ToastUtils.LENGTH_SHORT);
		} else {
			// 弹出对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("你好，请记好您的卡密码");
			// The request goes out only after the user confirms the reminder about the card
			// password. Cancel sends nothing and keeps the typed values in the fields.
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					RequestParams params = new RequestParams();
					params.addBodyParameter("user_name", username);
					params.addBodyParameter("mobile_code", inputAuthCode);
					params.addBodyParameter("cardNum", cardNum);
					params.addBodyParameter("password", inputPassword);
					params.addBodyParameter("transactionid", transaction_id);
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST,
							"http://www.cardservice.example/wx/mobile/index.php?m=default&c=interfaceapp&a=bandHuiConfirm&flag=1&interface_code=YOUR_INTERFACE_CODE",
							params, new RequestCallBack<String>() {
								@Override
								public void onStart() {
									super.onStart();
									utils.show();
								}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									utils.dismiss();
									ToastUtils.TextToast(HLTCardBindAct.this, "汇联通卡绑定提交出错。",
											ToastUtils.LENGTH_SHORT);
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									utils.dismiss();
									String responseText = arg0.result;
									try {
										JSONObject jo = new JSONObject(responseText);
										ToastUtils.TextToast(HLTCardBindAct.this, jo.getString("msg"),
												ToastUtils.LENGTH_SHORT);
										// On code "2", the password and number issued by the
										// open-card request are persisted. The stored password is
										// the one from the server response, not the text typed
										// into the field.
										if (jo.getString("code").equals("2")) {
											// 服务器返回绑定成功提示
											// 获取SharedPreferences对象
											SharedPreferences.Editor editor = sp.edit();
											// 存入数据
											editor.putString("cardpassword", cardpassword);
											// Saving the card number makes the stored value longer
											// than two characters, so later visits open in the
											// bound layout.
											editor.putString("bind_card", cardNum);
											// 提交修改
											editor.commit();
											utils.dismiss();
											// 隐藏按钮
											hlt_card_bind_a_key_open_card_btn.setVisibility(View.GONE);
											hlt_card_bind_a_key_open_card_ll
													.setVisibility(View.GONE);
											// 显示一键解绑按钮
											hlt_card_bind_akey_jiebang_ll.setVisibility(View.VISIBLE);
											hlt_card_bind_custom_card_btn
													.setVisibility(View.GONE);
											hlt_card_bind_act_one
													.setText(R.string.hlt_card_bind_unwrap);
											hlt_card_bind_act_two
													.setText(R.string.hlt_card_bind_collar);
											// 显示卡号，查询余额
											queryBalance(username, cardNum);

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}

	/**
	 * Fills the card-number and balance labels for a bound card. cardNum is final so the anonymous
	 * callback can read it.
	 */
	protected void queryBalance(String username, final String cardNum) {// 查询余额

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", username);
		params.addBodyParameter("cardNum", cardNum);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.cardservice.example/wx/mobile/index.php?m=default&c=interfaceapp&a=cardQuery&flag=1&interface_code=YOUR_INTERFACE_CODE",
				params, new RequestCallBack<String>() {
					// Failures are ignored here. The labels keep whatever text they already had,
					// such as the unbound notice or a previous balance.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jo = new JSONObject(arg0.result);
							// The balance is read from the "deposit" field. If it is missing, the
							// catch below leaves both labels unchanged.
							String balance = jo.getString("deposit");
							hlt_card_bind_balance_tv.setText("余额:" + balance);
							hlt_card_bind_card_number_tv.setText("卡号:" + cardNum);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Asks the SMS endpoint to send the card password, using the user name as the mobile number
	 * and the password received from the open-card request.
	 */
	private void huoQuCarePassword() {// 获取卡密码验证
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", username);
		params.addBodyParameter("password", cardpassword);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.cardservice.example/wx/mobile/index.php?m=default&c=HYSmsApp&a=sendCardPasswordApp",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.TextToast(HLTCardBindAct.this, "绑卡获取卡密码失败。",
								ToastUtils.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jo = new JSONObject(arg0.result);
							// The returned code is stored in a static field; if the reply can't be
							// parsed, it keeps its previous value.
							code = jo.getString("mobile_code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the try block, so the 'sent' toast appears even when the
						// response failed to parse.
						ToastUtils.TextToast(HLTCardBindAct.this, "卡密码已发送，请注意查收。",
								ToastUtils.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Starts the open-card path: the server issues a new card with its number, password and a
	 * transaction id, and the code then chains straight into the bind request that sends the
	 * verification code.
	 */
	private void aKeyOpenCard() {// 一键开卡消息
		utils = new ProgressDialogUtils(HLTCardBindAct.this, "开卡中。。。");
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", username);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.cardservice.example/wx/mobile/index.php?m=default&c=interfaceapp&a=newCard&flag=1&interface_code=YOUR_INTERFACE_CODE",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String responseText = arg0.result;
						try {
							JSONObject jo = new JSONObject(responseText);
							// The three keys must all be present. A missing one throws
							// JSONException, skips the UI changes and the follow-up request, and
							// shows the failure toast from the catch block.
							cardNum = jo.getString("CardNum");
							cardpassword = jo.getString("password");
							String transactionId = jo.getString("transaction_id");
							utils.dismiss();
							// 显示一键开卡银行卡号和流水
							hlt_card_bind_a_key_open_card_transaction_tv.setText(transactionId);// 交易流水号
							hlt_card_bind_a_key_open_card_cardnum_tv.setText("汇联通卡号:" + cardNum);
							hlt_card_bind_a_key_open_card_transaction_tv.setText("交易流水号:"
									+ transactionId);
							// Pre-fills the password field with the issued password, which is what
							// bindConfime later reads and checks for 6 characters.
							hlt_card_bind_huoqu_cardpassword_et.setText(cardpassword);
							// 隐藏一键开卡按钮
							hlt_card_bind_a_key_open_card_btn.setVisibility(View.GONE);
							hlt_card_bind_a_key_open_card_ll.setVisibility(View.VISIBLE);
							Log.i("HA", "3");
							// Sends the verification code for the new card right away, so the user
							// receives it without an extra click.
							aKeyOpenCardAuthCode(username, cardNum);
						} catch (JSONException e) {
							e.printStackTrace();
							utils.dismiss();
							ToastUtils.TextToast(HLTCardBindAct.this, "一键开卡失败。",
									ToastUtils.LENGTH_SHORT);
						}
					}

					// A transport failure only closes the progress dialog, with no message to the
					// user.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						utils.dismiss();
					}
				});
	}

	/**
	 * Starts the bind for the newly opened card. The returned id becomes transaction_id, which
	 * bindConfime sends back with the code.
	 */
	private void aKeyOpenCardAuthCode(String username, String CardNum) {// 一键开卡绑卡发送验证码
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", username);
		params.addBodyParameter("cardNum", CardNum);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.cardservice.example/wx/mobile/index.php?m=default&c=interfaceapp&a=bandHuiRequest&flag=1&interface_code=YOUR_INTERFACE_CODE",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.TextToast(HLTCardBindAct.this, "绑卡验证码获取失败。",
								ToastUtils.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jo = new JSONObject(arg0.result);
							// If the reply lacks this key or the request fails, transaction_id
							// keeps whatever value it already held, and the later confirm sends
							// that value.
							transaction_id = jo.getString("bandHuiRequestSvrTId");
							ToastUtils.TextToast(HLTCardBindAct.this, "验证码已发送，请注意查收。",
									ToastUtils.LENGTH_SHORT);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
