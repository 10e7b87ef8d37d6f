/*
 * Lists the pay codes of the user saved in shared preferences, page by page, in an XListView.
 * initView binds the list and adapter, reads the username, and sets up pull-to-refresh (clear the
 * list, page 0) and load-more (page + 1). loadData posts page, paykey and username in the query
 * string, shows a progress dialog while the request runs, and appends each returned object as a
 * row. onResume calls onCreate(null) and then loadData, so on first launch initView runs twice and
 * the first fetch comes from onResume.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.elvador.app.adapter.YouXiaoActLvAdapter;
import com.elvador.app.utils.ProgressDialogUtils;
import com.elvador.app.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 支付码页面
 */
public class QuanBuAct extends Activity{
    /**
     * Row maps keep the server's key names; they are given to the adapter, and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> listData;
    private YouXiaoActLvAdapter adapter;
    private XListView wu_xiao_act_lv;
    private ProgressDialogUtils utils;
    private String username;
    /**
     * Page index in the query; reset only by pull-to-refresh, not by onResume.
     */
    private int page = 0;
    /**
     * Static and only read in the shown code, so every request sends its current value.
     */
    private static String paykey = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_xiao_act);
        initView();
    }

    private void initView() {


        //屏幕宽，高
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeigth = wm.getDefaultDisplay().getHeight();

        wu_xiao_act_lv = (XListView) findViewById(R.id.wu_xiao_act_lv);
        listData = new ArrayList<HashMap<String, String>>();
        //用户名
        SharedPreferences sp = getSharedPreferences("huang", MODE_PRIVATE);
        // Null when no username was saved; string concatenation then puts the text "null" into the
        // URL.
        username = sp.getString("username", null);
        adapter = new YouXiaoActLvAdapter(listData, this);
        wu_xiao_act_lv.setAdapter(adapter);

        wu_xiao_act_lv.setPullLoadEnable(true);

        wu_xiao_act_lv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {


                // Clear and reset before reloading so page 0 is not appended after old rows.
                listData.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                loadData();
                wu_xiao_act_lv.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // Moves to the next page; onSuccess appends its rows after the ones already shown.
                page++;
                loadData();
                wu_xiao_act_lv.stopLoadMore();
            }
        });

    }


    /**
     * Builds a new progress dialog on each call, so utils points at the dialog of the latest
     * request. With page 1 the query carries page=1, paykey and the stored username.
     */
    private void loadData() {

        utils = new ProgressDialogUtils(QuanBuAct.this, "支付码加载中。。。");

        String url = "http://www.hlt-shop.example/wx/mobile/index.php?m=default&c=appinterface&a=paykeymanager&page=" + page + "&paykey=" + paykey + "&username=" + username;
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                utils.show();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                utils.dismiss();
                Toast.makeText(QuanBuAct.this, "访问支付码失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                utils.dismiss();
                // An empty or null body shows a toast and skips parsing; listData keeps its rows.
                if (TextUtils.isEmpty(arg0.result)) {
                    ToastUtils.TextToast(QuanBuAct.this, "没有数据。", ToastUtils.LENGTH_SHORT);
                } else {
                    try {
                        // A non-array body or a missing key throws JSONException, which is only
                        // printed; objects parsed before the failure stay in the list.
                        JSONArray ja = new JSONArray(arg0.result);

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);

                            HashMap<String, String> hs = new HashMap<String, String>();
                            hs.put("paycode_number", jo.getString("paycode_number"));//优惠码
                            hs.put("serial_number", jo.getString("serial_number"));//流水号
                            hs.put("Shop_name", jo.getString("Shop_name"));//商户名称
                            hs.put("is_on_expdate", jo.getString("is_on_expdate"));//是否过期
                            hs.put("is_on_use", jo.getString("is_on_use"));//是否使用
                            hs.put("statue", jo.getString("statue"));
                            hs.put("shop_order_statue", jo.getString("shop_order_statue"));//是否支付
                            hs.put("start_date", jo.getString("start_date"));//开始日期
                            hs.put("end_date", jo.getString("end_date"));//结束日期
                            hs.put("pay_money", jo.getString("pay_money"));//实际支付
                            hs.put("from_number", jo.getString("from_number"));
                            hs.put("to_number", jo.getString("to_number"));
                            hs.put("Shop_id", jo.getString("Shop_id"));
                            hs.put("pay_time", jo.getString("pay_time"));//支付时间
                            hs.put("from_number", jo.getString("from_number"));
                            hs.put("to_number", jo.getString("to_number"));
                            listData.add(hs);
                            adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the whole setup again, so listData and the adapter are replaced by new empty ones
        // before loadData fills them.
        onCreate(null);
        loadData();
    }


}
