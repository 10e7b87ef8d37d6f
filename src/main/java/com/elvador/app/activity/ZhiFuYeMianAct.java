/*
 * Shows a payment screen for a merchant whose name, shop_id and business_id come from the
 * launching intent, and posts the entered amount to one of two payment endpoints. Tapping the
 * confirm button opens a password dialog. The input's Base64 form is compared with the "password"
 * value in the "huang" preferences, and only a match calls queRenZhiFu. Each mismatch raises
 * wrongPasswordCount; at 5, the next confirm tap clears those preferences and opens LoginAct. The
 * radio group sets type, which picks both the endpoint and the name of the payee parameter.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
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

//支付页面的Act页面
public class ZhiFuYeMianAct extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private ImageButton zhi_fu_ye_mian_act_return_imgbtn;
	private TextView shanghuname,huiyuandengji,dengji,zhekou,zhifufangshi;
	private Button querenzhifu;
	private RadioGroup radiogroup;
	private EditText shurujine;
	private LinearLayout huiyuandengjixianshi,zhifufangshixianshi;
	private String url;
	private ProgressDialogUtils utils;
	/**
	 * Set to 0 by radio0 and 1 by radio1. It starts at 0, so before any radio change the first
	 * endpoint is used.
	 */
	private int type=0;
	/**
	 * Held only in this activity instance and compared against 5 at the start of each confirm tap.
	 */
	private int wrongPasswordCount=0;
	/**
	 * Written by the dialog's confirm handler just before queRenZhiFu runs, which sends it as the
	 * "password" body parameter.
	 */
	private String encodedPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhi_fu_ye_mian_act);
		initView();
	}

	private void initView(){
			zhi_fu_ye_mian_act_return_imgbtn=(ImageButton) findViewById(R.id.zhi_fu_ye_mian_act_return_imgbtn);
			radiogroup=(RadioGroup) findViewById(R.id.radioGroup1);
			
			shanghuname=(TextView) findViewById(R.id.shanghuname);
			// String concatenation turns a missing "name" extra into the text "null" after the
			// label.
			shanghuname.setText("商户名称: "+getIntent().getStringExtra("name"));
			huiyuandengji=(TextView) findViewById(R.id.huiyuandengji);
			dengji=(TextView) findViewById(R.id.dengji);
			querenzhifu=(Button) findViewById(R.id.querenzhifu);
			shurujine=(EditText) findViewById(R.id.shurujine);
			
			// One onClick handles both buttons by switching on the view id.
			querenzhifu.setOnClickListener(this);
			radiogroup.setOnCheckedChangeListener(this);
			zhi_fu_ye_mian_act_return_imgbtn.setOnClickListener(this);
			
		}

	@Override
	public void onClick(View v){
		switch (v.getId())
		{
		case R.id.zhi_fu_ye_mian_act_return_imgbtn:
			finish();
			break;

		case R.id.querenzhifu:
			// The check runs before the dialog is built. After the fifth wrong entry the toast
			// reports 0 chances, and the next tap lands here.
			if(wrongPasswordCount>=5){
				SharedPreferences sp=getSharedPreferences("huang", MODE_PRIVATE);	
				// commit writes synchronously, so the cleared preferences are in place before
				// LoginAct starts.
				sp.edit().clear().commit();
		    	startActivity(new Intent(ZhiFuYeMianAct.this,LoginAct.class));
		    	finish();
		    	// Leaves the switch so no password dialog is built for a locked-out user.
		    	break;
			}
			
			
			LayoutInflater factory = LayoutInflater.from(ZhiFuYeMianAct.this);
	        final View textEntryView = factory.inflate(R.layout.alertet, null);
	        final EditText edtInput = (EditText) textEntryView.findViewById(R.id.edtInput);
	        AlertDialog.Builder builder=new AlertDialog.Builder(ZhiFuYeMianAct.this);
	        // The dialog cannot be dismissed by back or outside taps; only its two buttons close
	        // it.
	        builder.setCancelable(false);
	        builder.setTitle("请输入登录密码");
	        builder.setView(textEntryView);
	        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0,int arg1) {
					// Base64.DEFAULT may end the output with a line break; the trim calls on both
					// sides of the comparison remove it.
					encodedPassword = Base64.encodeToString(edtInput.getText().toString().trim().getBytes(), Base64.DEFAULT); 
					if(encodedPassword.trim().equals(getSharedPreferences("huang", MODE_PRIVATE).getString("password", null).trim())){
					queRenZhiFu();
					}else{
						// Example: the first wrong entry makes the count 1, and the toast reports
						// 5 - 1 = 4 chances left.
						wrongPasswordCount++;
						Toast.makeText(ZhiFuYeMianAct.this, "你好，密码输入错误，你还有"+(5-wrongPasswordCount)+"次输入机会", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
	        // Cancel just closes the dialog and leaves wrongPasswordCount unchanged.
	        builder.setNegativeButton("取消", null);
	        builder.show();
			break;
		default:
			break;
		}
	}

	//确认支付信息
	private void queRenZhiFu(){
		// A new progress dialog is made on each call; onStart shows it and both onFailure and
		// onSuccess dismiss it.
		utils = new ProgressDialogUtils(ZhiFuYeMianAct.this, "支付中。。。");
		Intent intent=getIntent();
		SharedPreferences sp=getSharedPreferences("huang",Context.MODE_PRIVATE);
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("user_name", sp.getString("username",null)); 
		// The amount is sent as the trimmed text, with no parsing or range check here.
		params.addBodyParameter("amount", shurujine.getText().toString().trim());
		params.addBodyParameter("shop_id", intent.getStringExtra("shop_id"));
		
		params.addBodyParameter("password",encodedPassword);
		// With type 0 the payee goes in payToUserId and the huiPayKeyHui action is used; with type
		// 1 it goes in payToUser with huiPayHui. Both carry the business_id extra.
		if(type==0){
			params.addBodyParameter("payToUserId", intent.getStringExtra("business_id"));
			url="http://www.merchant-pay.example/wx/mobile/index.php?m=default&c=interfaceapp&a=huiPayKeyHui&flag=1&interface_code=YOUR_INTERFACE_CODE";
		}else if(type==1){
			params.addBodyParameter("payToUser", intent.getStringExtra("business_id"));
			url="http://www.merchant-pay.example/wx/mobile/index.php?m=default&c=interfaceapp&a=huiPayHui&flag=1&interface_code=YOUR_INTERFACE_CODE";
		}	
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,url,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						utils.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {	
						utils.dismiss();				
						Toast.makeText(ZhiFuYeMianAct.this, "访问支付失败", Toast.LENGTH_SHORT).show();	
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// Dismissed before parsing, so a malformed body still closes the
							// progress dialog.
							utils.dismiss();
							JSONObject jo=new JSONObject(arg0.result);
							Toast.makeText(ZhiFuYeMianAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
							// The server's msg is always toasted, but the screen closes only when
							// it equals 付款成功 exactly.
							if(jo.getString("msg").equals("付款成功")){
							ZhiFuYeMianAct.this.finish();
							}
						} catch (JSONException e) {
							// A parse failure is only logged; the screen stays open with no
							// message.
							e.printStackTrace();
						}
					
					}
					
				});
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId){
		// Any other id leaves type as it was.
		switch (checkedId)
		{
		case R.id.radio0:
			type=0;
			break;
		case R.id.radio1:
			type=1;
			break;
		default:
			break;
		}
	
	}
}
