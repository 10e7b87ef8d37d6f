/*
 * Account screen: a nine-entry menu grid plus header views for user name, rank, bound card and
 * balance, read from the "huang" SharedPreferences and refreshed through xUtils HTTP POSTs.
 * onCreate builds the views and then getData fills them. onResume reloads the card label and
 * starts the check Runnable, which re-posts the stored credentials every 30 seconds, keeps the
 * stored bind_card in step with the server, and on any status other than "0" clears preferences
 * and returns to login; onPause stops it. Grid taps branch on position: several need a bound card,
 * and the first needs the login password.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class PersonAct extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private RelativeLayout message;
	private RelativeLayout jiaoyimingxi;
	private TextView messageinfo;
	/**
	 * Static, so it is shared by every instance; it is set in getData and read by the balance and
	 * message requests.
	 */
	private static String phone;
	private TextView person_phone_tv;
	private TextView person_balance_tv;
	private TextView person_card_tv;
	private TextView person_rank_tv;		//用户等级
	
	/**
	 * Counts wrong passwords for the first grid entry; a new instance of the activity starts again
	 * at zero.
	 */
	private int wrongPasswordCount = 0;
	private ImageButton person_act_message_imgbtn;
	
	/**
	 * Parallel to names: index i gives the grid cell at position i, and onItemClick branches on
	 * the same positions, so reordering either array changes what each cell opens.
	 */
	private int[] image = { R.drawable.kabangding, R.drawable.wodedingdan,R.drawable.zhuanzhang, R.drawable.zhifumaguanli, R.drawable.kamimaxiugai, R.drawable.denglumimaxiugai , R.drawable.gerenziliao, R.drawable.zaixiankefu , R.drawable.chongzhi };
	private String[] names = { "卡绑定", "我的订单", "转账", "支付码管理", "卡密码修改", "登录密码修改" , "个人资料", "在线客服", "充值" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_act);
		initView();
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		SharedPreferences sp = getSharedPreferences("huang", MODE_PRIVATE);
		// Must run before getMessageDatas, which posts this value as the username.
		phone = sp.getString("username", null);

		getMessageDatas();
		// "00" is the "no card" default; the label logic below treats any two-character value as
		// unbound.
		String cardNum = sp.getString("bind_card", "00");

		String userRank = sp.getString("user_rank", "注册用户");
		person_phone_tv.setText("用户：" + phone);

		// Ranks other than "0" and "4", including the default when the key is missing, leave the
		// rank view with its layout text.
		if (userRank.equals("0")) {
			person_rank_tv.setText("您是   注册用户");
		} else if (userRank.equals("4")) {
			person_rank_tv.setText("您是   注册商户");
		}

		if (cardNum.length() == 2) {
			person_card_tv.setText("未绑定汇联通卡");
		} else {
			person_card_tv.setText("卡号：" + cardNum);
			queryBalance(phone, cardNum);
		}

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		MyGridView person_gv = (MyGridView) findViewById(R.id.person_gv);
        
		ArrayList<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		// Bounded by image.length, so names must have at least as many entries.
		for (int i = 0; i < image.length; i++) {
			HashMap<String,String> sh = new HashMap<String, String>();
			// The drawable id is stored as a numeric string; SimpleAdapter parses such a string as
			// a resource id when binding it to an ImageView.
			sh.put("image", image[i] + "");
			sh.put("names", names[i]);
			list.add(sh);
		}
		SimpleAdapter adapter = new SimpleAdapter(PersonAct.this, list, R.layout.gridview, new String[]{"image", "names"}, new int[]{R.id.imageView1, R.id.textView1});
		person_gv.setAdapter(adapter);
		person_gv.setOnItemClickListener(this);

		messageinfo = (TextView) findViewById(R.id.messageinfo);
		jiaoyimingxi = (RelativeLayout) findViewById(R.id.jiaoyimingxi);
		person_phone_tv = (TextView) findViewById(R.id.person_phone_tv);
		person_balance_tv = (TextView) findViewById(R.id.person_balance_tv);
		person_card_tv = (TextView) findViewById(R.id.person_card_tv);
		person_rank_tv = (TextView) findViewById(R.id.person_rank_tv);

		Button tuichu = (Button) findViewById(R.id.tuichu);

		message = (RelativeLayout) findViewById(R.id.message);

		message.setOnClickListener(this);
		jiaoyimingxi.setOnClickListener(this);

		tuichu.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.jiaoyimingxi:
			startActivity(new Intent(PersonAct.this, XianShangAct.class));
			break;
		case R.id.message:
			getMessageData();
			break;
		case R.id.tuichu:
			// Logout clears every stored value, including the card and password, before opening
			// the login screen.
			SharedPreferences s = getSharedPreferences("huang", MODE_PRIVATE);
			s.edit().clear().commit();
			startActivity(new Intent(PersonAct.this, LoginAct.class));
			finish();
			break;
		}

	}

	/**
	 * 查询余额
	 * 
	 * @param cardNum
	 */
	protected void queryBalance(String username, String cardNum) {
		// Posts user_name and cardNum. On success the raw "deposit" string is shown as the
		// balance; a failed request or bad JSON leaves the previous text.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_name", username);
		params.addBodyParameter("cardNum", cardNum);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.paycard.example/wx/mobile/index.php?m=default&c=interfaceapp&a=cardQuery&flag=1&interface_code=YOUR_INTERFACE_CODE", params, new RequestCallBack<String>() {

			public void onFailure(HttpException error, String msg) {
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					String balance = jo.getString("deposit");
					person_balance_tv.setText(balance);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 获取消息内容
	 */

	private void getMessageData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);

		HttpUtils http = new HttpUtils();
		// Sends the same request as getMessageDatas, but opens screens instead of filling the
		// header.
		http.send(HttpRequest.HttpMethod.POST, "http://www.paycard.example/wx/mobile/index.php?m=default&c=appinterface&a=msginfo", params, new RequestCallBack<String>() {

			public void onFailure(HttpException error, String msg) {
				
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONArray ja = new JSONArray(responseInfo.result);
					// Each array element starts its own MessageAct, so three messages open three
					// stacked screens and an empty array opens none. A missing key throws and ends
					// the loop, leaving any screens already started.
					for (int i = 0; i < ja.length(); i++) {

						JSONObject jo = ja.getJSONObject(i);

						String a = jo.getString("a");
						String b = jo.getString("b");
						String c = jo.getString("c");
						String d = jo.getString("d");
						String e = jo.getString("e");
						String f = jo.getString("f");
						String g = jo.getString("g");
						String h = jo.getString("h");
						String i1 = jo.getString("i");
						String j = jo.getString("j");
						String k = jo.getString("k");
						String l = jo.getString("l");
						String m = jo.getString("m");
						String all = jo.getString("all");

						Intent intent = new Intent();

						// The fields are forwarded under the same keys they had in the JSON.
						intent.putExtra("a", a);
						intent.putExtra("b", b);
						intent.putExtra("c", c);
						intent.putExtra("d", d);
						intent.putExtra("e", e);
						intent.putExtra("f", f);
						intent.putExtra("g", g);
						intent.putExtra("h", h);
						intent.putExtra("i", i1);
						intent.putExtra("j", j);
						intent.putExtra("k", k);
						intent.putExtra("l", l);
						intent.putExtra("m", m);
						intent.putExtra("all", all);

						intent.setClass(PersonAct.this, MessageAct.class);
						startActivity(intent);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 获取消息内容----在activity布局的中显示
	 */

	private void getMessageDatas() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", phone);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.paycard.example/wx/mobile/index.php?m=default&c=appinterface&a=msginfo", params, new RequestCallBack<String>() {

			public void onFailure(HttpException error, String msg) {
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONArray ja = new JSONArray(responseInfo.result);
					// Each element overwrites the text, so only the last message's "all" value
					// stays visible; an empty array leaves the text unchanged.
					for (int i = 0; i < ja.length(); i++) {

						JSONObject jo = ja.getJSONObject(i);

						String all = jo.getString("all");

						messageinfo.setText("\t消息:" + all + "\t");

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
		if(position == 0){
			// Checked before the dialog is built. After five wrong entries the toast shows zero
			// chances left, and the next tap clears preferences and goes to login. A correct entry
			// does not reset the counter.
			if(wrongPasswordCount >= 5){
				SharedPreferences s = getSharedPreferences("huang", MODE_PRIVATE);
				s.edit().clear().commit();
				startActivity(new Intent(PersonAct.this, LoginAct.class));
				finish();
				return;
			}
			
			LayoutInflater factory = LayoutInflater.from(PersonAct.this);
			final View textEntryView = factory.inflate(R.layout.alertet, null);
			
			final EditText edtInput=(EditText) textEntryView.findViewById(R.id.edtInput);
			
			AlertDialog.Builder builder=new AlertDialog.Builder(PersonAct.this);
			builder.setCancelable(false);
			builder.setTitle("请输入登录密码");
			builder.setView(textEntryView);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String str=edtInput.getText().toString().trim();
					// The entry is Base64-encoded with DEFAULT flags, which append a line break,
					// and trimmed. It is then compared with the stored "password" value, also
					// trimmed, so the stored value must be in the same encoded form.
					byte [] b=Base64.encode(str.getBytes(), Base64.DEFAULT);
					String encodedPassword=new String(b).trim();
					if (encodedPassword.trim().equals(getSharedPreferences("huang",MODE_PRIVATE).getString("password", null).trim())) {
						ActivityUtils.startActivity(PersonAct.this, HLTCardBindAct.class);
					}else {
						wrongPasswordCount++;
						Toast.makeText(PersonAct.this, "你好，密码输入错误，你还有"+(5 - wrongPasswordCount)+"次输入机会", Toast.LENGTH_SHORT).show();
						// The positive button closes the dialog either way; the user must tap the
						// cell again to retry.
						return;
					}
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}else if(position == 1){
			SharedPreferences sh = getSharedPreferences("huang",MODE_PRIVATE);
			String bind_card = sh.getString("bind_card", "00");
			// Only the exact default "00" blocks here; the same guard repeats for positions 2 to
			// 4.
			if(bind_card.equals("00")){
				Toast.makeText(PersonAct.this, "没有绑卡，不允许该操作。", Toast.LENGTH_SHORT).show();
			}else{
				ActivityUtils.startActivity(PersonAct.this, MyOrderAct.class);
			}
		}else if(position == 2){
			SharedPreferences sh = getSharedPreferences("huang",MODE_PRIVATE);
			String bind_card = sh.getString("bind_card", "00");
			if(bind_card.equals("00")){
				Toast.makeText(PersonAct.this, "没有绑卡，不允许该操作。", Toast.LENGTH_SHORT).show();
			}else{
				startActivity(new Intent(PersonAct.this,TransferContactAct.class));
			}
		}else if(position == 3){
			SharedPreferences sh = getSharedPreferences("huang",MODE_PRIVATE);
			String bind_card = sh.getString("bind_card", "00");
			if(bind_card.equals("00")){
				Toast.makeText(PersonAct.this, "没有绑卡，不允许该操作。", Toast.LENGTH_SHORT).show();
			}else{
				ActivityUtils.startActivity(PersonAct.this, PayCodeManagerAct.class);
			}
		}else if(position == 4){
			SharedPreferences sh = getSharedPreferences("huang",MODE_PRIVATE);
			String bind_card = sh.getString("bind_card", "00");
			if(bind_card.equals("00")){
				Toast.makeText(PersonAct.this, "没有绑卡，不允许该操作。", Toast.LENGTH_SHORT).show();
			}else{
				ActivityUtils.startActivity(PersonAct.this, CardPasswordUpdateAct.class);
			}
		}else if(position == 5){
			ActivityUtils.startActivity(PersonAct.this, LoginPasswordUpdateAct.class);
		}else if(position == 6){
			ActivityUtils.startActivity(PersonAct.this, PersonDataAct.class);
		}else if(position == 7){
			ActivityUtils.startActivity(PersonAct.this, OnlineServiceAct.class);
		}else if(position == 8){
			// The checks run in this order: logged in, then card bound, then API level at least
			// KITKAT (19). Each failure shows its own toast.
			boolean status = getSharedPreferences("huang",MODE_PRIVATE).getBoolean("isLogin", false);
			if(!status){
				Toast.makeText(PersonAct.this, "没有登录，不允许该操作。", Toast.LENGTH_SHORT).show();
			}else{
				String bind_card = getSharedPreferences("huang",MODE_PRIVATE).getString("bind_card", "00");
				if(bind_card.equals("00")){
					Toast.makeText(PersonAct.this, "没有绑卡，不允许该操作。", Toast.LENGTH_SHORT).show();
				}else{
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
						Toast.makeText(PersonAct.this, "充值只支持安卓4.4以上的手机。", Toast.LENGTH_SHORT).show();
					}else{
						ActivityUtils.startActivity(PersonAct.this, ChargeAct.class);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sh = getSharedPreferences("huang",MODE_PRIVATE);
		String bind_card = sh.getString("bind_card", "00");
		// Same two-character rule as getData, and the balance is blanked so a former card's amount
		// is not left showing.
		if(bind_card.length() == 2){
			person_card_tv.setText("未绑定汇联通卡");
			person_balance_tv.setText("");
		}else{
			person_card_tv.setText("卡号：" + bind_card);
			queryBalance(phone, bind_card);
		}
		
		// post runs check at once, and check reschedules itself.
		mHandler.post(check);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only pending runs are cancelled; a request already sent can still finish and update the
		// views.
		mHandler.removeCallbacks(check);
	}
	/**
	 * Created while the activity is constructed on the main thread, so check runs on that thread's
	 * looper.
	 */
	Handler mHandler = new Handler();
	Runnable check = new Runnable() {
		
		@Override
		public void run() {
			RequestParams params = new RequestParams();
			// The credentials are read from preferences on each tick, so logging out or changing
			// the password elsewhere takes effect on the next poll.
			params.addBodyParameter("username", getSharedPreferences("huang",MODE_PRIVATE).getString("username", null));
			params.addBodyParameter("password", getSharedPreferences("huang",MODE_PRIVATE).getString("password", null));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "http://www.paycard.example/wx/mobile/index.php?m=default&c=appinterface&a=login", params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					System.out.println("qwer!!!!!!!!arg1!!!!!!!!!" + arg1);
					System.out.println("qwer!!!!!!!!!arg0!!!!!!!!" + arg0);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					System.out.println("qwer!!!!!!!!!!!!!!!!!" + arg0.result);
					JSONObject jo;
					try {
						// The reply is expected as a JSON array, and only its first object is
						// read.
						jo = new JSONArray(arg0.result).getJSONObject(0);
						if (jo.getString("status").equals("0")) {
							// If the card is unchanged, only the balance is refreshed. Otherwise
							// the new card is stored and the label is rebuilt with the
							// two-character rule.
							if(jo.getString("bind_card").equals(getSharedPreferences("huang",MODE_PRIVATE).getString("bind_card", null))){
								queryBalance(phone, jo.getString("bind_card"));
							}else{
								getSharedPreferences("huang",MODE_PRIVATE).edit().putString("bind_card", jo.getString("bind_card")).commit();
								if(jo.getString("bind_card").length() == 2){
									person_card_tv.setText("未绑定汇联通卡");
								}else{
									person_card_tv.setText("卡号：" + jo.getString("bind_card"));
									queryBalance(phone, jo.getString("bind_card"));
								}
							}
						}else{
							mHandler.removeCallbacks(check);
							SharedPreferences s = getSharedPreferences("huang", MODE_PRIVATE);
							s.edit().clear().commit();
							startActivity(new Intent(PersonAct.this, LoginAct.class));
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
			// The next run is scheduled right after the request is sent, whatever the outcome; 30
			// * 1000 gives 30000 ms between ticks.
			mHandler.postDelayed(check, 30 * 1000);
		}
	};
	
	/**
	 * Reports zero items and returns no views, so any list given this adapter stays empty.
	 */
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
