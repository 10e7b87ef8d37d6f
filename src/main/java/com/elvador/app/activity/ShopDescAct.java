/*
 * Shows one shop's details, all taken from string extras of the Intent that started this screen.
 * initView fills the title, phone, address, rebate, rating text and star image from those extras,
 * loads the shop photo with Picasso and renders the HTML description in a WebView. onClick then
 * sends the user on to payment, map, comments, full details, sharing or the dialer, copying the
 * needed extras into each new Intent. Numeric extras are parsed during setup, so a missing or
 * non-numeric value throws inside onCreate before the screen appears.
 */
package com.elvador.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

public class ShopDescAct extends Activity implements OnClickListener {
	// 存储
	private SharedPreferences sp;

	/**
	 * Display-only fields, each set once in initView from an extra and never updated afterwards.
	 */
	private TextView baifenbi, count, address, title, phone, fanli;

	private Button shop_desc_act_zhifu, call, chakanxiangxi;
	private ImageButton shop_desc_act_return_imgbtn;
	/**
	 * The launching Intent, kept so onClick, share and callPhone read the same extras that
	 * initView showed.
	 */
	private Intent intent;
	private WebView webView;
	private ImageView image, collect1, share1, shop_desc_act_tuijiandu_img;
	private RelativeLayout ditu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_desc_act);
		// Nothing is restored from savedInstanceState; a recreated activity simply rebuilds every
		// view from the same launching Intent.
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The NewApi warning comes from TEXT_AUTOSIZING, which exists only from API 19; the SDK check
	 * below keeps older devices on NORMAL.
	 */
	@SuppressLint("NewApi")
	private void initView() {

		shop_desc_act_return_imgbtn = (ImageButton) findViewById(R.id.shop_desc_act_return_imgbtn);
		shop_desc_act_return_imgbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Same preferences file that onClick reads isLogin and bind_card from.
		sp = getSharedPreferences("huang", Context.MODE_PRIVATE);
		intent = getIntent();
		title = (TextView) findViewById(R.id.shop_desc_act_title);
		title.setText(intent.getStringExtra("name"));

		image = (ImageView) findViewById(R.id.shop_desc_act_image);
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Screen size in pixels. The photo is resized to full width and one third of the height,
		// e.g. a 1080x1920 display gives 1080x640.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// The image URL is the fixed prefix plus the shop_image extra; the placeholder drawable
		// shows while Picasso is loading.
		Picasso.with(this)
				.load("http://www.shop-app.example/wx/"
						+ intent.getStringExtra("shop_image"))
				.resize(width, height / 3).placeholder(R.drawable.jiazaitu)
				.into(image);

		phone = (TextView) findViewById(R.id.shop_desc_act_phone);
		phone.setText(intent.getStringExtra("telephone"));

		address = (TextView) findViewById(R.id.shop_desc_act_address);
		address.setText(intent.getStringExtra("shop_address"));

		fanli = (TextView) findViewById(R.id.shop_desc_act_fanli);
		// gh_rebate is read as a fraction and multiplied by 100; the int cast truncates rather
		// than rounds, so "0.125" shows 12%. A null or non-numeric extra throws
		// NumberFormatException or NullPointerException.
		fanli.setText("工会卡返利比例："
				+ (int) (Double.parseDouble(intent.getStringExtra("gh_rebate")) * 100)
				+ "%");

		webView = (WebView) findViewById(R.id.shop_desc_act_webview);
		// 关闭垂直滚动条
		webView.setVerticalScrollBarEnabled(false);
		// 不阻塞网络图片
		webView.getSettings().setBlockNetworkImage(false);
		// 自动加载图片
		webView.getSettings().setLoadsImagesAutomatically(true);
		// 将编码设置成UTF-8使能够在webview正常显示中文
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// 设置页面自适应功能
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NORMAL);
		}

		// With a null base URL, relative links and image paths inside the shop_desc HTML have
		// nothing to resolve against.
		webView.loadDataWithBaseURL(null, intent.getStringExtra("shop_desc"),
				"text/html", "utf-8", null);
		call = (Button) findViewById(R.id.shop_desc_act_call);
		// 评论
		RelativeLayout shop_desc_act_pinglun = (RelativeLayout) findViewById(R.id.shop_desc_act_pinglun);
		shop_desc_act_zhifu = (Button) findViewById(R.id.shop_desc_act_zhifu);
		// 百分比
		baifenbi = (TextView) findViewById(R.id.baifenbi);
		// The rating percentage and the review count are shown exactly as received, with no
		// parsing.
		baifenbi.setText(intent.getStringExtra("baifenbi") + "%好评");
		// 多少人评论
		count = (TextView) findViewById(R.id.count);

		count.setText(intent.getStringExtra("count") + "人评价");

		// business_id must be an integer string; any non-zero value reveals the pay button, while
		// zero leaves the visibility set in the layout.
		if (Integer.parseInt(intent.getStringExtra("business_id")) != 0) {
			shop_desc_act_zhifu.setVisibility(View.VISIBLE);
		}
		share1 = (ImageView) findViewById(R.id.share);

		// 评星
		shop_desc_act_tuijiandu_img = (ImageView) findViewById(R.id.shop_desc_act_tuijiandu_img);
		// sort_order picks a star image in bands of ten: 85 gives stars4, 90 or more gives stars5,
		// and anything below 50 sets no background.
		int sortOrder = Integer.parseInt(intent.getStringExtra("sort_order"));
		if (sortOrder >= 90) {
			shop_desc_act_tuijiandu_img.setBackgroundResource(R.drawable.stars5);
		} else if (sortOrder >= 80 && sortOrder < 90) {
			shop_desc_act_tuijiandu_img.setBackgroundResource(R.drawable.stars4);
		} else if (sortOrder >= 70 && sortOrder < 80) {
			shop_desc_act_tuijiandu_img.setBackgroundResource(R.drawable.stars3);
		} else if (sortOrder >= 60 && sortOrder < 70) {
			shop_desc_act_tuijiandu_img.setBackgroundResource(R.drawable.stars2);
		} else if (sortOrder >= 50 && sortOrder < 60) {
			shop_desc_act_tuijiandu_img.setBackgroundResource(R.drawable.stars1);
		}
		chakanxiangxi = (Button) findViewById(R.id.chakanxiangxi);
		ditu = (RelativeLayout) findViewById(R.id.ditu);
		// call中包含了点击响应的代码Intent

		RelativeLayout call1 = (RelativeLayout) findViewById(R.id.call);
		// All six click targets share onClick; the back button keeps its own listener.
		ditu.setOnClickListener(this);
		chakanxiangxi.setOnClickListener(this);
		shop_desc_act_zhifu.setOnClickListener(this);
		shop_desc_act_pinglun.setOnClickListener(this);
		share1.setOnClickListener(this);
		call1.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each case builds a fresh Intent from the stored launching Intent, sometimes under a new
		// key name (id becomes shop_id, name becomes shopname).
		switch (v.getId()) {
		case R.id.share:
			share();
			break;
		case R.id.shop_desc_act_zhifu:
			// Both gates reread preferences on every click. isLogin defaults to false, and
			// bind_card defaults to "00", so an absent value is treated as not bound.
			if (!getSharedPreferences("huang", Context.MODE_PRIVATE)
					.getBoolean("isLogin", false)) {
				Toast.makeText(ShopDescAct.this, "没有登录，不允许该操作。",
						Toast.LENGTH_SHORT).show();
			} else if (getSharedPreferences("huang", Context.MODE_PRIVATE)
					.getString("bind_card", "00").equals("00")) {
				Toast.makeText(ShopDescAct.this, "没有绑卡，不允许该操作。",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent zhifuintent = new Intent();
				zhifuintent.putExtra("shop_id", intent.getStringExtra("id"));
				zhifuintent.putExtra("business_id",
						intent.getStringExtra("business_id"));
				zhifuintent.putExtra("name", intent.getStringExtra("name"));
				zhifuintent.setClass(ShopDescAct.this, ZhiFuYeMianAct.class);
				startActivity(zhifuintent);
			}
			break;
		case R.id.ditu:
			// The coordinates are passed on as the original strings, without being parsed here.
			Intent intentDiTu = new Intent();
			intentDiTu.putExtra("shopname", intent.getStringExtra("name"));
			intentDiTu.putExtra("shopaddress",
					intent.getStringExtra("shop_address"));
			intentDiTu.putExtra("longitude",
					intent.getStringExtra("shop_longitude"));
			intentDiTu.putExtra("latitude",
					intent.getStringExtra("shop_latitude"));
			intentDiTu.setClass(ShopDescAct.this, DiTuAct.class);
			startActivity(intentDiTu);
			break;
		case R.id.call:
			callPhone();
			break;
		case R.id.shop_desc_act_pinglun:
			// 点评
			Intent intentpinglun = new Intent();
			intentpinglun.putExtra("shop_id", intent.getStringExtra("id"));
			intentpinglun.setClass(ShopDescAct.this, CommentAct.class);
			startActivity(intentpinglun);
			break;
		case R.id.chakanxiangxi:
			// 店铺详情
			Intent intentchakanxiangxi = new Intent();
			intentchakanxiangxi.putExtra("shop_desc",
					intent.getStringExtra("shop_desc"));
			intentchakanxiangxi.setClass(ShopDescAct.this,
					ShangPuXiangQingAct.class);
			startActivity(intentchakanxiangxi);
			break;
		}

	}

	private void share() {

		// Shares a plain-text link built from the shop id; the chooser titled with the activity
		// title shows the app picker even when a default share app is set.
		Intent intentShare = new Intent(Intent.ACTION_SEND);
		intentShare.setType("text/plain");
		// 标题
		intentShare.putExtra(Intent.EXTRA_SUBJECT, "Share");
		// 内容
		intentShare
				.putExtra(
						Intent.EXTRA_TEXT,
						"http://www.shop-app.example/wx/mobile/index.php?m=default&c=shop&a=shopinfo&id="
								+ intent.getStringExtra("id"));
		// 分享的时候得弹出分享列表
		startActivity(Intent.createChooser(intentShare, getTitle()));
	}

	private void callPhone() {
		// 系统拨号动作
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			// 数据类型，前面表明这是电话，后面加电话号码
			Uri data = Uri
					.parse("tel:" + intent.getStringExtra("telephone"));
			callIntent.setData(data);
			startActivity(callIntent);
	}

}
