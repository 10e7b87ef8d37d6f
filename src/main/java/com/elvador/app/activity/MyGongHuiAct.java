/*
 * Shows a union member's account page: a twelve-tile feature grid, the stored phone, name and
 * union, the bound card with its balance, and the latest message text. onCreate builds the views
 * and then fills them from the "huang" preferences and two POST requests. onResume re-reads the
 * bound card each time the page comes to the front. Grid taps are routed by position, and some
 * tiles require a bound card, a login flag or a password prompt. The static phone field is set in
 * getData and is read by the message requests and the balance refresh.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elvador.app.ui.MyGridView;
import com.elvador.app.utils.ActivityUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGongHuiAct extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ImageButton person_act_message_imgbtn;
	private ImageButton gonghui_return;
	private TextView messageinfo,name1,gonghui;
	//图片数组
		private int image[] = { R.drawable.kabangding, R.drawable.wodedingdan, R.drawable.zhuanzhang,
				R.drawable.zhifumaguanli, R.drawable.kamimaxiugai, R.drawable.denglumimaxiugai,
				R.drawable.gerenziliao, R.drawable.zaixiankefu, R.drawable.chongzhi,
				R.drawable.fanlimingxi, R.drawable.xianshangjiaoyimingxi, R.drawable.kajiaoyimingxi };
		//图片下面的描述
		private String[] names = { "卡绑定", "我的订单", "转账", "支付码管理",
				"卡密码修改", "登录密码修改", "个人资料", "在线客服", "充值", "返利明细",
				"线上明细", "卡消费明细" };
		
		private TextView person_phone_tv,person_balance_tv,person_card_tv;
		/**
		 * Static, so the phone read in getData is shared across instances; it is the username that
		 * the message and balance requests send.
		 */
		private static String phone,sex,name,id_card,email,qq;
		/**
		 * Counts failed answers to the card-binding password prompt for this instance only; it
		 * starts again at zero whenever the activity is recreated.
		 */
		private int wrongPasswordCount=0;//记录密码输入错误的次数；
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.my_gonghui_act);
			// initView must run first, because getData writes into the text views that initView
			// looks up.
			initView();
			getData();
		}
		
		private void getData() {
			SharedPreferences sp=this.getSharedPreferences("huang", Context.MODE_PRIVATE);
			// phone must be set before getMessageDatas, which posts it as the username.
			phone=sp.getString("username", null);
			getMessageDatas();//更新消息
			String cardNum=sp.getString("bind_card", null);
			
			person_phone_tv.setText(phone);
			// A two-character stored value, such as the "00" default used elsewhere, means no card
			// is bound, so no balance query is made; any longer value is shown as the card number
			// and its balance is requested.
			if(cardNum.length()==2){person_card_tv.setText("未绑定易达卡。");}
			else{person_card_tv.setText("卡号："+cardNum);
			queryBalance(phone,cardNum);
			}
			name1.setText("你好："+sp.getString("name", null));
			gonghui.setText("所属工会："+sp.getString("gonghui", null));
		}

		private void initView() {
			MyGridView person_gv = (MyGridView) this.findViewById(R.id.person_gv);
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			// image and names are read by the same index, so the two arrays must keep the same
			// length and order; this index is also the position onItemClick receives, so
			// reordering them changes which screen each tile opens.
			for (int i = 0; i < image.length; i++) {
				HashMap<String, String> sh = new HashMap<String, String>();
				// The drawable id is stored as text; SimpleAdapter parses it back into a resource
				// id when it binds imageView1.
				sh.put("image", image[i] + "");
				sh.put("names", names[i]);
				list.add(sh);
			}
			SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.gridview,
					new String[] { "image", "names" }, new int[] {
							R.id.imageView1, R.id.textView1 });
			person_gv.setAdapter(adapter);
			person_gv.setOnItemClickListener(this);
			person_phone_tv=(TextView) this.findViewById(R.id.person_phone_tv);
			person_balance_tv=(TextView) this.findViewById(R.id.person_balance_tv);
			person_card_tv=(TextView) this.findViewById(R.id.person_card_tv);
			messageinfo= (TextView) this.findViewById(R.id.messageinfo);
			name1= (TextView) this.findViewById(R.id.name);
			gonghui= (TextView) this.findViewById(R.id.gonghui);
			gonghui_return=(ImageButton) this.findViewById(R.id.gonghui_return);
			// Tapping the message row fetches messages again and opens a detail screen for each
			// one, whereas the startup fetch only updates the summary label.
			RelativeLayout message=(RelativeLayout) findViewById(R.id.message);
			message.setOnClickListener(this);
			gonghui_return.setOnClickListener(this);
		}

		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gonghui_return:
				finish();
				break;
			case R.id.message:
				getMessageData();
				break;

			default:
				break;
			}
			
		}
		
		//查询余额
		protected void queryBalance(String username,String cardNum) {
			
			RequestParams params=new RequestParams();
			params.addBodyParameter("user_name", username);
			params.addBodyParameter("cardNum", cardNum);//卡号
			HttpUtils http=new HttpUtils();
			// The result is applied later in the callback; on failure the balance view keeps
			// whatever text it already had.
			http.send(HttpRequest.HttpMethod.POST, "http://www.cardservice.example/wx/mobile/index.php?m=default&c=interfaceapp&a=cardQuery&flag=1&interface_code=YOUR_INTERFACE_CODE", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jo=new JSONObject(responseInfo.result);
						// Expects a JSON object with a deposit field; any other shape throws
						// JSONException, which is only logged, so the balance stays unchanged.
						String balance=jo.getString("deposit");
						person_balance_tv.setText(balance);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		}
		/**
		 * Posts the stored phone as username and expects a JSON array; for each element it copies
		 * the fields a to m and all into extras and starts MessageAct, so three elements open
		 * three screens and an empty array opens none.
		 */
		private void getMessageData() {
			RequestParams params=new RequestParams();
			params.addBodyParameter("username", phone);//用户
			HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "http://www.cardservice.example/wx/mobile/index.php?m=default&c=appinterface&a=msginfo", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONArray ja=new JSONArray(responseInfo.result);
						
						for(int i=0;i<ja.length();i++){
							JSONObject jo=ja.getJSONObject(i);
							
							String a=jo.getString("a");
							String b=jo.getString("b");	
							String c=jo.getString("c");
							String d=jo.getString("d");
							String e=jo.getString("e");
							String f=jo.getString("f");
							String g=jo.getString("g");
							String h=jo.getString("h");
							// Named ii because i is the loop counter; it is still sent under the
							// key i.
							String ii=jo.getString("i");
							String j=jo.getString("j");
							String k=jo.getString("k");
							String l=jo.getString("l");
							String m=jo.getString("m");
							String all=jo.getString("all");
							
							Intent intent=new Intent();
							intent.putExtra("a", a);
							intent.putExtra("b", b);
							intent.putExtra("c", c);
							intent.putExtra("d", d);
							intent.putExtra("e", e);
							intent.putExtra("f", f);
							intent.putExtra("g", g);
							intent.putExtra("h", h);
							intent.putExtra("i", ii);
							intent.putExtra("j", j);
							intent.putExtra("k", k);
							intent.putExtra("l", l);
							intent.putExtra("m", m);
							intent.putExtra("all", all);
							intent.setClass(MyGongHuiAct.this, MessageAct.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		}
		
		/**
		 * Sends the same request as getMessageData but uses only each element's all field; each
		 * element overwrites the label, so the last element's text remains, and an empty array
		 * leaves the label untouched.
		 */
		private void getMessageDatas() {
			RequestParams params=new RequestParams();
			params.addBodyParameter("username", phone);//用户
			HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "http://www.cardservice.example/wx/mobile/index.php?m=default&c=appinterface&a=msginfo", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONArray ja=new JSONArray(responseInfo.result);
						
						for(int i=0;i<ja.length();i++){
							JSONObject jo=ja.getJSONObject(i);
							
							String all=jo.getString("all");
							messageinfo.setText(" 消息:"+all);
							
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the card-binding tile, guarded by the login password.
			if (position == 0) {
				// The lock is checked only when this tile is tapped: after five wrong answers, the
				// next tap wipes every value in the huang preferences and sends the user to
				// LoginAct, and the return keeps the dialog from opening.
				if (wrongPasswordCount >= 5) {
					SharedPreferences sp = this.getSharedPreferences("huang", Context.MODE_PRIVATE);
					sp.edit().clear().commit();

					startActivity(new Intent(this, LoginAct.class));
					this.finish();
					return;
				}
				LayoutInflater factory = LayoutInflater.from(this);
				final View textEntryView = factory.inflate(R.layout.alertet, null);
				final EditText edtInput = (EditText) textEntryView.findViewById(R.id.edtInput);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setTitle("请输入登录密码"); // 设置标题
				alertDialogBuilder.setView(textEntryView);
				alertDialogBuilder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String enteredPassword2 = edtInput.getText().toString().trim();
								// Base64编码后与保存的密码比较
								String enteredPassword = Base64.encodeToString(enteredPassword2.getBytes(),
										Base64.DEFAULT);
								SharedPreferences sp = getSharedPreferences("huang", Context.MODE_PRIVATE);
								String savedPassword = sp.getString("password", null);
								// Base64.DEFAULT ends its output with a line break, so both sides
								// are trimmed before the comparison; without the trim a correct
								// password would not match the stored encoded one.
								if (enteredPassword.trim()
										.equals(savedPassword.trim())) {
									ActivityUtils.startActivity(MyGongHuiAct.this,
											HLTCardBindAct.class);
								} else {
									// Example: the first wrong answer makes the count 1 and the
									// toast reports 4 tries left; the fifth reports 0, and the
									// lock takes effect on the next tap of this tile.
									wrongPasswordCount++;
									Toast.makeText(
											MyGongHuiAct.this,
											"你好，密码输入错误，你还有" + (5 - wrongPasswordCount) + "次输入机会",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				// Cancel closes the dialog without touching the counter; because
				// setCancelable(false) was set, only these two buttons dismiss it.
				alertDialogBuilder.setNegativeButton("取消",
						null);
				alertDialogBuilder.show();

			} else if (position == 1) {
				// Positions 1 to 4 need a bound card; a missing bind_card defaults to "00", so one
				// equality check blocks both a missing and an unbound card.
				if (getSharedPreferences("huang", Context.MODE_PRIVATE)
						.getString("bind_card", "00").equals("00")) {
					Toast.makeText(this, "没有绑卡，不允许该操作。", Toast.LENGTH_SHORT).show();
				} else {
					ActivityUtils.startActivity(MyGongHuiAct.this,
							MyOrderAct.class);
				}
			} else if (position == 2) {
				if (getSharedPreferences("huang", Context.MODE_PRIVATE)
						.getString("bind_card", "00").equals("00")) {
					Toast.makeText(this, "没有绑卡，不允许该操作。", Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(this, TransferContactAct.class));
				}
			} else if (position == 3) {
				if (getSharedPreferences("huang", Context.MODE_PRIVATE)
						.getString("bind_card", "00").equals("00")) {
					Toast.makeText(this, "没有绑卡，不允许该操作。", Toast.LENGTH_SHORT).show();
				} else {
					ActivityUtils.startActivity(MyGongHuiAct.this,
							PayCodeManagerAct.class);
				}
			} else if (position == 4) {
				if (getSharedPreferences("huang", Context.MODE_PRIVATE)
						.getString("bind_card", "00").equals("00")) {
					Toast.makeText(this, "没有绑卡，不允许该操作。", Toast.LENGTH_SHORT).show();
				} else {
					ActivityUtils.startActivity(MyGongHuiAct.this,
							CardPasswordUpdateAct.class);
				}
			} else if (position == 5) {
				ActivityUtils.startActivity(MyGongHuiAct.this,
						LoginPasswordUpdateAct.class);
			} else if (position == 6) {
				ActivityUtils.startActivity(MyGongHuiAct.this,
						PersonDataAct.class);
			} else if (position == 7) {
				ActivityUtils.startActivity(MyGongHuiAct.this,
						OnlineServiceAct.class);
			} else if (position == 8) {
				// Recharge checks in order the isLogin flag, a bound card and the platform level,
				// and shows only the message for the first check that fails.
				if (!getSharedPreferences("huang", Context.MODE_PRIVATE)
						.getBoolean("isLogin", false)) {
					Toast.makeText(this, "没有登录，不允许该操作。", Toast.LENGTH_SHORT).show();
				} else if (getSharedPreferences("huang", Context.MODE_PRIVATE)
						.getString("bind_card", "00").equals("00")) {
					Toast.makeText(this, "没有绑卡，不允许该操作。", Toast.LENGTH_SHORT).show();
				} else if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.KITKAT) {
					Toast.makeText(this, "充值只支持安卓4.4以上的手机。", Toast.LENGTH_SHORT).show();
				} else {
					ActivityUtils.startActivity(MyGongHuiAct.this,
							ChargeAct.class);
				}
			} else if (position == 9) {
				ActivityUtils.startActivity(MyGongHuiAct.this,
						FanLiMingXiAct.class);
			} else if (position == 10) {
				startActivity(new Intent(this, XianShangAct.class));
			} else if (position == 11) {
				startActivity(new Intent(this, KaCaoZuoAct.class));
			}

		}
		
		/**
		 * Runs right after onCreate and on every return to the page; it re-reads bind_card with a
		 * "00" default, so a card bound or removed on another screen shows here, and the balance
		 * text is reset when no card is bound.
		 */
		protected void onResume() {
			super.onResume();
			String cardNum=this.getSharedPreferences("huang", Context.MODE_PRIVATE).getString("bind_card", "00");
			if(cardNum.length()==2){person_card_tv.setText("未绑定易达卡。");
			person_balance_tv.setText("余额");
			}
			else{person_card_tv.setText("卡号："+cardNum);
			// Sends the static phone that getData set.
			queryBalance(phone,cardNum);
			}
		}
		

		class mydatapter extends BaseAdapter{

			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
			
		}

}
