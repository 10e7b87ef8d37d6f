/*
 * Searches shops by the keyword passed in the launching Intent's "name" extra and shows the paged
 * results in an XListView. initView wires the back button, the list, its adapter and
 * pull-to-refresh/load-more. loadData posts keyword and page as body parameters and turns each
 * shop in the JSON reply into a row map. onItemClick passes that row's fields on to ShopDescAct
 * under the extra names ShopDescAct is also given by QuBuAct. sort_order is stored in the row as
 * shop_order and renamed back for the Intent.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.elvador.app.adapter.TuiJianActLvAdapter;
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

public class SearchAct extends Activity implements AdapterView.OnItemClickListener {

    private XListView sousuo_lv;
    private ArrayList<HashMap<String, String>> listData;
    private TuiJianActLvAdapter adapter;

    /**
     * Zero-based page index sent as the "page" body parameter; 0 on refresh, incremented on
     * load-more.
     */
    private int page = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_act);
        initView();
    }
    private ImageButton search_act_return;
    /**
     * loadData is started before the adapter is created a few lines below, and its onSuccess uses
     * adapter, so the first page relies on the response arriving after initView has finished.
     */
    private void initView() {
        sousuo_lv = (XListView) findViewById(R.id.search_act_xlv);
        //返回按钮
        search_act_return = (ImageButton) findViewById(R.id.search_act_return);
        search_act_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchAct.this.finish();
            }
        });
        listData = new ArrayList<HashMap<String, String>>();
        loadData();
        adapter = new TuiJianActLvAdapter(listData, this);
        sousuo_lv.setAdapter(adapter);

        sousuo_lv.setPullLoadEnable(true);
        sousuo_lv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Clear and reset before reloading so the first page replaces, rather than
                // follows, the rows already shown.
                listData.clear();
                adapter.notifyDataSetChanged();
                page = 0;

                loadData();
                sousuo_lv.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // Advances the page; results are appended, so earlier pages stay visible.
                page++ ;
                loadData();
                sousuo_lv.stopLoadMore();
            }
        });
        sousuo_lv.setOnItemClickListener(this);

    }
    private ProgressDialogUtils utils;
    /**
     * Each call reads the keyword from the Intent again, so every page of one search uses the same
     * keyword, and it is null if no "name" extra was passed.
     */
    private void loadData() {
        utils = new ProgressDialogUtils(SearchAct.this, "数据加载中。。。");

        RequestParams params = new RequestParams();

        params.addBodyParameter("keyword", getIntent().getStringExtra("name"));
        // page goes as a decimal string; for example, after two load-mores it sends "2".
        params.addBodyParameter("page", page+"");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://www.hlt-shop.example/wx/mobile/index.php?m=default&c=appinterface&a=searchshopquery", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                utils.show();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Failure dismisses the dialog and shows a toast; listData is left unchanged.
                utils.dismiss();
                Toast.makeText(SearchAct.this, "访问支付码失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    // Dismissed before parsing, so the dialog closes even if the JSON below fails.
                    utils.dismiss();
                    // A non-array body or a missing key throws JSONException, which is only
                    // printed; rows added before the failing object stay.
                    JSONArray array = new JSONArray(arg0.result);
                    for(int i = 0;i< array.length();i++){

                        HashMap<String,String> hs = new HashMap<String,String>();
                        JSONObject jo = array.getJSONObject(i);
                        hs.put("shop_desc",jo.getString("Shop_desc"));
                        // Stored as shop_order here, unlike QuBuAct's sort_order; onItemClick maps
                        // it back to the sort_order extra.
                        hs.put("shop_order",jo.getString("sort_order"));
                        hs.put("telephone",jo.getString("Telephone"));
                        hs.put("shop_address", jo.getString("Shop_address"));
                        hs.put("shop_longitude", jo.getString("shop_longitude"));
                        hs.put("shop_latitude", jo.getString("shop_latitude"));
                        hs.put("shop_image", jo.getString("shop_image"));
                        hs.put("count",jo.getString("comment"));
                        hs.put("baifenbi",jo.getString("baifenbi"));
                        hs.put("business_id", jo.getString("business_id"));

                        // Same renames as QuBuAct: Shop_id→id, shop_logourl→image, Shop_name→name,
                        // shop_intro→info, comment→count. Keys written twice only repeat the same
                        // value.
                        hs.put("id", jo.getString("Shop_id"));
                        hs.put("shop_image",  jo.getString("shop_image"));
                        hs.put("image",  jo.getString("shop_logourl"));
                        hs.put("name", jo.getString("Shop_name"));
                        hs.put("info", jo.getString("shop_intro"));
                        hs.put("shop_desc", jo.getString("Shop_desc"));
                        hs.put("gh_rebate", jo.getString("gh_rebate"));

                        listData.add(hs);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
        Intent intent = new Intent();
        intent.putExtra("shop_image", listData.get(position - 1).get("shop_image"));
        intent.putExtra("count", listData.get(position - 1).get("count"));
        intent.putExtra("baifenbi", listData.get(position - 1).get("baifenbi"));

        intent.putExtra("business_id",listData.get(position-1).get("business_id"));
        intent.putExtra("image",listData.get(position-1).get("image"));
        intent.putExtra("id",listData.get(position-1).get("id"));
        intent.putExtra("name",listData.get(position-1).get("name"));
        intent.putExtra("info",listData.get(position-1).get("info"));
        intent.putExtra("shop_desc",listData.get(position-1).get("shop_desc"));
        intent.putExtra("sort_order",listData.get(position-1).get("shop_order"));
        intent.putExtra("gh_rebate",listData.get(position-1).get("gh_rebate"));
        intent.putExtra("telephone",listData.get(position-1).get("telephone"));
        intent.putExtra("shop_address",listData.get(position-1).get("shop_address"));
        intent.putExtra("shop_longitude",listData.get(position-1).get("shop_longitude"));
        intent.putExtra("shop_latitude",listData.get(position-1).get("shop_latitude"));
        intent.setClass(this, ShopDescAct.class);
        startActivity(intent);
    }

}
