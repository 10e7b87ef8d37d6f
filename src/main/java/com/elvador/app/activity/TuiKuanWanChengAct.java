/*
 * Shows a paged list of the user's orders with shop_order_statue 3, posted to the shop's myorder
 * endpoint, and opens MyOrderDetailAct when a row is tapped. initView reads the stored username
 * and binds listData to a MyOrderLvAdapter. loadData appends each reply to that same list, so the
 * adapter, the network callback and the pull listeners all share listData and page. Pull-down
 * clears the list and restarts at page 0. Pull-up asks for the next page, and each onResume
 * rebuilds the screen before loading.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvador.app.adapter.MyOrderLvAdapter;
import com.elvador.app.utils.ProgressDialogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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
 * 已完成的页面
 *
 */
public class TuiKuanWanChengAct extends Activity {
    private XListView my_order_lv;
    private MyOrderLvAdapter adapter;
    /**
     * One map per order, keyed by the names set in onSuccess and read back in onItemClick;
     * loadData only appends, so starting over needs an explicit clear.
     */
    private ArrayList<HashMap<String, String>> listData = null;
    /**
     * Zero-based page sent in the URL query; onRefresh resets it to 0 and onLoadMore raises it by
     * one before each load.
     */
    private int page = 0;
    private ProgressDialogUtils utils;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dai_que_ren_act);
        initView();
    }

    /**
     * Posts username and the status filter 3 as body fields, with page in the URL, and adds every
     * order in the reply to listData. A new progress dialog is made per call, shown in onStart and
     * dismissed on success or failure.
     */
    private void loadData() {
        utils = new ProgressDialogUtils(this, "数据加载中。。。");
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", username);
        params.addBodyParameter("shop_order_statue", "3");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=myorder&page=" + page, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                utils.show();
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                utils.dismiss();
                Toast.makeText(TuiKuanWanChengAct.this, "访问退款完成失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    utils.dismiss();
                    // The reply must be a top-level JSON array; a malformed body or a missing key
                    // raises JSONException, which ends the loop but keeps rows already added from
                    // this page.
                    JSONArray ja = new JSONArray(response.result);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        HashMap<String, String> hs = new HashMap<String, String>();
                        hs.put("order_sn", jo.getString("order_sn"));
                        // The row's username entry holds the order's mobile field, and that value
                        // is what the detail screen receives as username.
                        hs.put("username", jo.getString("mobile"));
                        hs.put("shop_name", jo.getString("shop_name"));
                        hs.put("shop_id", jo.getString("shop_id"));
                        hs.put("status", jo.getString("shop_order_statue"));
                        hs.put("money", jo.getString("money_paid"));
                        hs.put("image",jo.getString("image"));
                        hs.put("date", jo.getString("add_time"));
                        hs.put("paycode_number", jo.getString("paycode_number"));
                        hs.put("to_number", jo.getString("to_number"));
                        hs.put("serial_number", jo.getString("serial_number"));
                        hs.put("pay_name", jo.getString("pay_name"));
                        listData.add(hs);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        listData = new ArrayList<HashMap<String, String>>();
        my_order_lv = (XListView) findViewById(R.id.my_order_lv);
        SharedPreferences sp = getSharedPreferences("huang", MODE_PRIVATE);
        // Null when no username has been saved in the huang preferences.
        username = sp.getString("username", null);
        // 设置Adapter
        adapter = new MyOrderLvAdapter(listData, this);
        my_order_lv.setAdapter(adapter);
        my_order_lv.setPullLoadEnable(true);
        my_order_lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                listData.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                loadData();
                // loadData only queues the request, so the refresh header is closed before the
                // reply arrives.
                my_order_lv.stopRefresh();
            }
            @Override
            public void onLoadMore() {
                page++;
                loadData();
                my_order_lv.stopLoadMore();
            }
        });
        my_order_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // XListView counts its refresh header as position 0, so one is subtracted: tapping
                // the first order gives position 1 and reads listData index 0.
                intent.putExtra("order_sn", listData.get(position - 1).get("order_sn"));
                intent.putExtra("username", listData.get(position - 1).get("username"));
                intent.putExtra("shop_name", listData.get(position - 1).get("shop_name"));
                intent.putExtra("shop_id", listData.get(position - 1).get("shop_id"));
                intent.putExtra("status", listData.get(position - 1).get("status"));
                intent.putExtra("money", listData.get(position - 1).get("money"));
                intent.putExtra("date", listData.get(position - 1).get("date"));
                intent.putExtra("to_number", listData.get(position - 1).get("to_number"));
                intent.putExtra("paycode_number", listData.get(position - 1).get("paycode_number"));
                intent.putExtra("serial_number", listData.get(position - 1).get("serial_number"));
                intent.putExtra("pay_name", listData.get(position - 1).get("pay_name"));
                intent.setClass(TuiKuanWanChengAct.this, MyOrderDetailAct.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running onCreate again resets the layout and calls initView, giving a new empty listData
        // and adapter before loadData fills them; page keeps its previous value.
        onCreate(null);
        loadData();
    }
}
