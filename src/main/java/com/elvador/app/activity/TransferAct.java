/*
 * Collects an amount and a note for a transfer to the recipient named in the launching Intent,
 * checks them on the device, then asks for the login password before posting the transfer.
 * initView reads the recipient's name and phone extras and the logged-in username from the "huang"
 * preferences. transferConfirm runs its checks in order (recipient length, amount, self-transfer,
 * wrong-password limit) and stops at the first failure with a toast. The typed password is
 * Base64-encoded and compared with the stored copy; only on a match is the POST sent, with a
 * progress dialog shown from onStart until the response or failure arrives.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvador.app.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferAct extends Activity implements View.OnClickListener {
	private TextView name, phone;
	private EditText transfer_act_money_et, transfer_act_beizhu_et;
	private ImageButton transfer_act_return_imgbtn;
	private Button transfer_act_sure_btn;
	private ProgressDialog dialog1;
	private SharedPreferences sp;
	/**
	 * Static, so every instance of this screen shares it; each initView reloads it from
	 * preferences, and it is sent as user_name.
	 */
	private static String username;
	private String payToUser, money, beizhu, encodedPassword;
	/**
	 * Counts wrong password entries for the life of this screen; it is only ever incremented, so a
	 * correct entry does not clear earlier misses.
	 */
	private int wrongPasswordCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_act);
		initView();
	}

	private void initView() {
		phone = (TextView) findViewById(R.id.phone);
		name = (TextView) findViewById(R.id.name);
		Intent intent = getIntent();
		// 判断是否是汇联通账户，是就显示提示，不是则正常显示
		if (intent.getStringExtra("name").equals("汇联通账户")) {
			name.setText("收款方未完善个人信息，请仔细核对方机号");
		} else {
			name.setText("收款方：" + intent.getStringExtra("name"));
		}
		phone.setText("电话：" + intent.getStringExtra("phone"));

		// The phone extra is both shown and used as the transfer target, so the length check in
		// transferConfirm applies to the number handed over by the caller.
		payToUser = intent.getStringExtra("phone");

		transfer_act_money_et = (EditText) findViewById(R.id.transfer_act_money_et);
		transfer_act_beizhu_et = (EditText) findViewById(R.id.transfer_act_beizhu_et);
		transfer_act_return_imgbtn = (ImageButton) findViewById(R.id.transfer_act_return_imgbtn);
		transfer_act_sure_btn = (Button) findViewById(R.id.transfer_act_sure_btn);
		// The same preferences file holds the stored Base64 password, and the lockout branch
		// clears all of it.
		sp = getSharedPreferences("huang", MODE_PRIVATE);
		username = sp.getString("username", null);

		transfer_act_sure_btn.setOnClickListener(this);
		transfer_act_return_imgbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.transfer_act_return_imgbtn:
			transferReturn();
			break;
		case R.id.transfer_act_sure_btn:
			transferConfirm();
			break;
		}
	}

	private void transferReturn() {
		finish();
	}

	private void transferConfirm() {
		// A new progress dialog is made on each press. It is non-cancelable, so the user cannot
		// close it while the request runs, and it is shown only in the request's onStart.
		dialog1 = new ProgressDialog(TransferAct.this);
		dialog1.setCancelable(false);
		money = transfer_act_money_et.getText().toString().trim();
		beizhu = transfer_act_beizhu_et.getText().toString().trim();
		// The recipient number must be exactly 11 characters; the checks that follow run only if
		// this one passes.
		if (payToUser.length() != 11) {
			Toast.makeText(TransferAct.this, "手机号输入有误", Toast.LENGTH_SHORT).show();
		} else {
			// The pattern accepts digits with an optional decimal part, e.g. "12", "12." or
			// "0.50", and rejects ".5", "-3" or empty input. Because || short-circuits,
			// parseDouble runs only on matching text, and "0.50" then fails the below-1 test.
			if (!money.matches("\\d+\\.?\\d*") || Double.parseDouble(money) < 1) {
				Toast.makeText(TransferAct.this, "转账金额不能小于1元", Toast.LENGTH_SHORT).show();
			} else {
				// Blocks paying one's own account before any password prompt, by comparing the
				// stored login name with the recipient number.
				if (sp.getString("username", null).equals(payToUser)) {
					Toast.makeText(TransferAct.this, "不能自己转给自己", Toast.LENGTH_SHORT).show();
				} else {
					// 密码输错达到五次则清除登录信息并返回登录页
					if (wrongPasswordCount >= 5) {
						// The limit is checked on the next confirm press, not at the fifth miss.
						// After five wrong entries the toast reports 0 chances left, and the
						// following press wipes all saved login data and returns to LoginAct.
						getSharedPreferences("huang", MODE_PRIVATE).edit().clear().commit();
						startActivity(new Intent(TransferAct.this, LoginAct.class));
						finish();
						return;
					}
					// 自定义弹出框
					LayoutInflater factory = LayoutInflater.from(TransferAct.this);
					// The dialog body comes from the alertet layout, whose edtInput field holds
					// the typed password.
					final View textEntryView = factory.inflate(R.layout.alertet,
							null);
					final EditText edtInput = (EditText) textEntryView
							.findViewById(R.id.edtInput);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TransferAct.this);
					builder.setCancelable(false);
					builder.setTitle("请输入登录密码");
					builder.setView(textEntryView);
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Base64 编码
									encodedPassword = Base64.encodeToString(edtInput
											.getText().toString().trim()
											.getBytes(), Base64.DEFAULT);
									// 判断密码是否正确
									String password = getSharedPreferences(
											"huang", MODE_PRIVATE).getString(
											"password", null);
									// Base64.DEFAULT output ends with a line break, so both the
									// fresh encoding and the stored value are trimmed before
									// comparing. For example, typing "abc" encodes to "YWJj" plus
									// a newline, which matches a stored "YWJj".
									if (encodedPassword.trim()
											.equals(password.trim())) {
										// 与服务器通信转账
										dialog1.setMessage("转账中。。。");
										// The body carries the sender, recipient, amount and note
										// as read when confirm was pressed, plus the encoded
										// password.
										RequestParams params = new RequestParams();
										params.addBodyParameter("user_name",
												username);
										params.addBodyParameter("payToUser",
												payToUser);
										params.addBodyParameter("amount",
												money);
										params.addBodyParameter("beizhu",
												beizhu);
										params.addBodyParameter("password", encodedPassword);
										HttpUtils http = new HttpUtils();
										http.send(
												HttpRequest.HttpMethod.POST,
												"http://www.paycenter.example/wx/mobile/index.php?m=default&c=interfaceapp&a=huiPayHui&flag=2&interface_code=YOUR_INTERFACE_CODE",
												params,
												new RequestCallBack<String>() {

													@Override
													public void onStart() {
														super.onStart();
														dialog1.show();
													}

													@Override
													public void onFailure(
															HttpException arg0,
															String arg1) {
														dialog1.dismiss();
														ToastUtils.TextToast(
																TransferAct.this,
																"访问转账超时",
																ToastUtils.LENGTH_SHORT);
													}

													@Override
													public void onSuccess(
															ResponseInfo<String> arg0) {
														dialog1.dismiss();
														// If the reply is not JSON or lacks msg, the
														// exception is only printed and the screen stays
														// open without a message.
														try {
															JSONObject jo = new JSONObject(
																	arg0.result);
															ToastUtils.TextToast(
																	TransferAct.this,
																	jo.getString("msg"),
																	ToastUtils.LENGTH_SHORT);
															// The screen closes whatever text the server put in
															// msg, returning to the screen that launched it.
															finish();
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
									} else {
										// Each miss lowers the count shown, e.g. the second miss
										// reports 5 - 2 = 3 chances left.
										wrongPasswordCount++;
										Toast.makeText(
												TransferAct.this,
												"你好，密码输入错误，你还有"
														+ (5 - wrongPasswordCount) + "次输入机会",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					// Cancel only closes the dialog and leaves the miss counter unchanged.
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			}
		}
	}
}
