/*
 * Lets the signed-in user rate and review a shop and post the review to the mall server. initView
 * wires the views, reads the stored username and keeps commentRank in step with the radio group.
 * The submit button leads to insertComment, which posts the username, the rank, the shop id passed
 * in by the launching intent and the trimmed text. The server's msg is shown, and the screen
 * closes, only when the reply parses as JSON with that key.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvador.app.utils.ProgressDialogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentAct extends Activity implements View.OnClickListener {
	private Button btn_add_comment;
	private TextView tv_username;
	private SharedPreferences sp;
	private EditText et_content;
	private Intent intent;
	/**
	 * Starts at 5 to match the first radio button before any change; the listener maps radio0
	 * through radio4 to 5 down to 1.
	 */
	private int commentRank = 5;
	private RadioGroup rg;
	private ProgressDialogUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment_act);
		initView();
	}

	private void initView() {
		intent = getIntent();
		btn_add_comment = (Button) findViewById(R.id.add_comment_act_btn);
		tv_username = (TextView) findViewById(R.id.add_comment_act_name);
		et_content = (EditText) findViewById(R.id.add_comment_act_content);
		rg = (RadioGroup) findViewById(R.id.radioGroup1);
		// The username is read here and again in insertComment; when it is absent getString
		// returns null, and the concatenation shows the text null.
		sp = getSharedPreferences("huang", MODE_PRIVATE);
		tv_username.setText("用户名：" + sp.getString("username", null));
		btn_add_comment.setOnClickListener(this);
		ImageButton add_comment_act_return = (ImageButton) findViewById(R.id.add_comment_act_return);
		add_comment_act_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// Each case maps one button to a rank; for example, checking radio2 sets 3, which
				// insertComment sends as the string "3".
				case R.id.radio0:
					commentRank = 5;
					break;
				case R.id.radio1:
					commentRank = 4;
					break;
				case R.id.radio2:
					commentRank = 3;
					break;
				case R.id.radio3:
					commentRank = 2;
					break;
				case R.id.radio4:
					commentRank = 1;
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_comment_act_btn:
			insertComment();
			break;
		default:
			break;
		}
	}

	private void insertComment() {
		// A new dialog is made for each submission and kept in utils so the callbacks below can
		// show and dismiss it.
		utils = new ProgressDialogUtils(AddCommentAct.this, "评论添加中。。。");
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", sp.getString("username", null));
		params.addBodyParameter("comment_rank", commentRank + "");
		// shop_id must be put into the launching intent; otherwise getStringExtra yields null for
		// id_value.
		params.addBodyParameter("id_value", intent.getStringExtra("shop_id"));
		params.addBodyParameter("content", et_content.getText().toString()
				.trim());
		HttpUtils http = new HttpUtils();
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://www.mall-api.example/wx/mobile/index.php?m=default&c=appinterface&a=insert_comment",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AddCommentAct.this, "访问添加评论超时",
								Toast.LENGTH_SHORT).show();
						utils.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						utils.dismiss();
						// If the body is not JSON or lacks msg, the catch shows a failure toast
						// and the screen stays open for another try; finish runs only after a
						// successful parse.
						try {
							JSONObject jo = new JSONObject(arg0.result);
							Toast.makeText(AddCommentAct.this,
									jo.getString("msg"), Toast.LENGTH_SHORT)
									.show();
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(AddCommentAct.this, "评论添加失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
