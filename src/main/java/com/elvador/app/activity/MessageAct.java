/*
 * Shows a message summary screen: thirteen text fields are filled from string extras keyed "a"
 * through "m" of the launching intent, and thirteen buttons open message list screens. initView
 * must run after setContentView, because it looks up every view in the message_act layout and
 * registers this activity as the click listener for all buttons and the return image button.
 * onClick then routes by view id. Five buttons start their own list activity through
 * ActivityUtils, and eight share ShangJiaLiuYanLvAct and differ only in the "type" extra they
 * pass.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvador.app.utils.ActivityUtils;

public class MessageAct extends Activity implements OnClickListener{
	/**
	 * Targets for the intent extras: textView, kehutitle and kehucontent take keys "a", "b" and
	 * "c", and textView3 to textView12 take "d" to "m" in order, so textView3 shows "d" and
	 * textView12 shows "m".
	 */
	private TextView textView,kehutitle,kehucontent,textView3,textView4,textView5,textView6,textView7,textView8,
	textView9,textView10,textView11,textView12;
	/**
	 * One button per message category; each is registered in initView and handled by a case in
	 * onClick, so adding a button needs both.
	 */
	private Button message_act_liuyan,message_act_qiugou,message_act_chongzhixiaoxi,message_act_jiaoyixiaoxi,
message_act_shangjialiuyan,message_act_shouhou,message_act_tousu,message_act_tuikuanxiaoxi,message_act_wuliuxiaoxi,
message_act_xitongxiaoxi,message_act_xunwen,message_act_zhifuxiaoxi,message_act_zhuanzhangxiaoxi;
	private ImageButton msg_return;
	/**
	 * Used by every type-based case in onClick, which replaces it with a new Intent before each
	 * launch, so no extras carry over from an earlier tap.
	 */
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_act);
		initView();
	}
	private void initView() {
		textView=(TextView) findViewById(R.id.textView);
		kehutitle=(TextView) findViewById(R.id.kehutitle);
		kehucontent=(TextView) findViewById(R.id.kehucontent);
		textView3=(TextView) findViewById(R.id.textView3);
		textView4=(TextView) findViewById(R.id.textView4);
		textView5=(TextView) findViewById(R.id.textView5);
		textView6=(TextView) findViewById(R.id.textView6);
		textView7=(TextView) findViewById(R.id.textView7);
		textView8=(TextView) findViewById(R.id.textView8);
		textView9=(TextView) findViewById(R.id.textView9);
		textView10=(TextView) findViewById(R.id.textView10);
		textView11=(TextView) findViewById(R.id.textView11);
		textView12=(TextView) findViewById(R.id.textView12);
		message_act_liuyan=(Button) findViewById(R.id.message_act_liuyan);
		message_act_qiugou=(Button) findViewById(R.id.message_act_qiugou);
		message_act_chongzhixiaoxi=(Button) findViewById(R.id.message_act_chongzhixiaoxi);
		message_act_jiaoyixiaoxi=(Button) findViewById(R.id.message_act_jiaoyixiaoxi);
		message_act_shangjialiuyan=(Button) findViewById(R.id.message_act_shangjialiuyan);
		message_act_shouhou=(Button) findViewById(R.id.message_act_shouhou);
		message_act_tousu=(Button) findViewById(R.id.message_act_tousu);
		message_act_tuikuanxiaoxi=(Button) findViewById(R.id.message_act_tuikuanxiaoxi);
		message_act_wuliuxiaoxi=(Button) findViewById(R.id.message_act_wuliuxiaoxi);
		message_act_xitongxiaoxi=(Button) findViewById(R.id.message_act_xitongxiaoxi);
		message_act_xunwen=(Button) findViewById(R.id.message_act_xunwen);
		message_act_zhifuxiaoxi=(Button) findViewById(R.id.message_act_zhifuxiaoxi);
		message_act_zhuanzhangxiaoxi=(Button) findViewById(R.id.message_act_zhuanzhangxiaoxi);
		msg_return=(ImageButton) findViewById(R.id.msg_return);
		// This local intent is the one that launched the activity and is separate from the field
		// of the same name; getStringExtra returns null for any key the caller did not put.
		Intent intent=getIntent();
		textView.setText(intent.getStringExtra("a"));
		kehutitle.setText(intent.getStringExtra("b"));
		kehucontent.setText(intent.getStringExtra("c"));
		textView3.setText(intent.getStringExtra("d"));
		textView4.setText(intent.getStringExtra("e"));
		textView5.setText(intent.getStringExtra("f"));
		textView6.setText(intent.getStringExtra("g"));
		textView7.setText(intent.getStringExtra("h"));
		textView8.setText(intent.getStringExtra("i"));
		textView9.setText(intent.getStringExtra("j"));
		textView10.setText(intent.getStringExtra("k"));
		textView11.setText(intent.getStringExtra("l"));
		textView12.setText(intent.getStringExtra("m"));
		// Listeners are attached after all lookups, so a layout missing one of these ids makes
		// findViewById return null and the matching call here throws a NullPointerException.
		msg_return.setOnClickListener(this);
		message_act_zhuanzhangxiaoxi.setOnClickListener(this);
		message_act_chongzhixiaoxi.setOnClickListener(this);
		message_act_jiaoyixiaoxi.setOnClickListener(this);
		message_act_liuyan.setOnClickListener(this);
		message_act_qiugou.setOnClickListener(this);
		message_act_shangjialiuyan.setOnClickListener(this);
		message_act_shouhou.setOnClickListener(this);
		message_act_tousu.setOnClickListener(this);
		message_act_tuikuanxiaoxi.setOnClickListener(this);
		message_act_wuliuxiaoxi.setOnClickListener(this);
		message_act_xitongxiaoxi.setOnClickListener(this);
		message_act_xunwen.setOnClickListener(this);
		message_act_zhifuxiaoxi.setOnClickListener(this);
	}
	public void onClick(View v) {
		// Dispatches on the id of the tapped view; ids not listed fall to default and are ignored.
		switch (v.getId()) {
		case R.id.msg_return:
			// Closes this screen and returns to the activity that started it.
			finish();
			break;
		case R.id.message_act_liuyan:
			// These five categories need no extras, so the ActivityUtils helper starts them with
			// just the target class.
			ActivityUtils.startActivity(this,LiuYanLvAct.class);
			break;
		case R.id.message_act_tousu:
			ActivityUtils.startActivity(this,TouSuLvAct.class);
			break;
		case R.id.message_act_xunwen:
			ActivityUtils.startActivity(this,XunWenLvAct.class);
			break;
		case R.id.message_act_shouhou:
			ActivityUtils.startActivity(this,ShouHouLvAct.class);
			break;
		case R.id.message_act_qiugou:
			ActivityUtils.startActivity(this,QiuGouLvAct.class);
			break;
		case R.id.message_act_shangjialiuyan:
			// All type categories open ShangJiaLiuYanLvAct, which learns the category only from
			// the "type" extra: "5" here, then "6" for xitongxiaoxi, and so on up to "12" for
			// zhifuxiaoxi.
			intent=new Intent();
			// The type is stored as a String, so the receiving screen has to read it with
			// getStringExtra; getIntExtra would return its default value for it.
			intent.putExtra("type", "5");
			intent.setClass(MessageAct.this, ShangJiaLiuYanLvAct.class);
			startActivity(intent);
			break;
		case R.id.message_act_xitongxiaoxi:
			intent=new Intent();
			intent.putExtra("type", "6");
			intent.setClass(MessageAct.this, ShangJiaLiuYanLvAct.class);
			startActivity(intent);
			break;
		case R.id.message_act_jiaoyixiaoxi:
			intent=new Intent();
			intent.putExtra("type", "7");
			intent.setClass(MessageAct.this, ShangJiaLiuYanLvAct.class);
			startActivity(intent);
			break;
		case R.id.message_act_wuliuxiaoxi:
			intent=new Intent();
			intent.putExtra("type", "8");
			intent.setClass(MessageAct.this, ShangJiaLiuYanLvAct.class);
			startActivity(intent);
			break;
		case R.id.message_act_tuikuanxiaoxi:
			intent=new Intent();
			intent.putExtra("type", "9");
			intent.setClass(MessageAct.this, ShangJiaLiuYanLvAct.class);
			startActivity(intent);
			break;
		case R.id.message_act_chongzhixiaoxi:
			intent=new Intent();
			intent.putExtra("type", "10");
			intent.setClass(MessageAct.this, ShangJiaLiuYanLvAct.class);
			startActivity(intent);
			break;
		case R.id.message_act_zhuanzhangxiaoxi:
			intent=new Intent();
			intent.putExtra("type", "11");
			intent.setClass(MessageAct.this, ShangJiaLiuYanLvAct.class);
			startActivity(intent);
			break;
		case R.id.message_act_zhifuxiaoxi:
			intent=new Intent();
			intent.putExtra("type", "12");
			intent.setClass(MessageAct.this, ShangJiaLiuYanLvAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
