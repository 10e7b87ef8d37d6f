/*
 * Shows a paged list of shops from the server, filtered by a category and an area that the user
 * picks in two dropdown tabs of an ExpandTabView. The fields sortName, area and page are the
 * filter state that every call to loadData copies into the query string. Pull-to-refresh and any
 * tab selection clear listData and reset page to 0 before fetching. Load-more increments page and
 * appends the next batch. Tapping a row copies that shop's stored fields into an Intent and opens
 * ShopDescAct.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.elvador.app.adapter.TuiJianActLvAdapter;
import com.elvador.app.ui.ExpandTabView;
import com.elvador.app.ui.ViewLeft;
import com.elvador.app.ui.ViewMiddle;
import com.elvador.app.ui.ViewRight;
import com.elvador.app.utils.ProgressDialogUtils;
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
 * Description 全部
 */
public class QuBuAct extends Activity implements AdapterView.OnItemClickListener {

    /**
     * The tab bar and its three dropdown panels; the panels are created in initView and attached
     * to the bar in initVaule.
     */
    private ExpandTabView expandTabView;
    private ViewLeft viewLeft;
    private ViewMiddle viewMiddle;
    private ViewRight viewRight;

    /**
     * A panel's index in this list is its tab index, used by setTitle and getPositon; only
     * viewLeft (0) and viewMiddle (1) are ever added, so getPositon returns -1 for viewRight.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();

    /**
     * Starts as the same text as the first tab label and is sent as the name parameter, so the
     * first load uses the category the tab shows.
     */
    private String sortName = "全部类型";
    //地区
    private String area = "";
    /**
     * Zero-based page index sent with each request; set to 0 on refresh or a new filter,
     * incremented on load-more.
     */
    private int page = 0;

    /**
     * One map per shop row, keyed by the names chosen in onSuccess; it is given to the adapter,
     * and each change here is followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String,String>> listData;
    private TuiJianActLvAdapter adapter;
    private XListView tui_jian_act_xlv;
    private ProgressDialogUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qubu);
        // initView must run before initVaule, which adds the panels it creates; initListener then
        // needs both the panels and the adapter from initListView.
        initListView();
        initView();
        initVaule();
        initListener();

        tui_jian_act_xlv.setOnItemClickListener(this);

    }

    /**
     * loadData is started before the adapter is built on the next lines, and its onSuccess uses
     * adapter, so the first page relies on the response arriving after this method has returned.
     */
    private void initListView() {
        listData = new ArrayList<HashMap<String, String>>();

        tui_jian_act_xlv = (XListView) findViewById(R.id.tui_jian_act_xlv);
        loadData();
        adapter = new TuiJianActLvAdapter(listData,this);
        tui_jian_act_xlv.setAdapter(adapter);
        tui_jian_act_xlv.setPullLoadEnable(true);
        tui_jian_act_xlv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Clear and reset before reloading, otherwise page 0 would be appended after rows
                // already shown.
                listData.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                loadData();
                tui_jian_act_xlv.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // Advances to the next page; onSuccess appends, so earlier pages stay in the list.
                page++ ;
                loadData();
                tui_jian_act_xlv.stopLoadMore();
            }
        });
    }

    /**
     * Sends a GET with name=sortName, area and page as raw query text, then turns each object in
     * the returned JSON array into one row map. For example, category "全部类型", area cleared and
     * page 2 send those values as name, an empty area and page=2.
     */
    private void loadData() {
        //由于选择贵阳的地方参数为空，所以当是贵阳的时候参数变成空
        if(area.equals("贵阳")){area = "";}

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, "http://www.hlt-shop.example/wx/mobile/index.php?m=default&c=appinterface&a=sortshopquery&name="+ sortName+"&area="+area+"&page="+page, new RequestCallBack<String>(){

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A failed request only shows a toast; listData is left as it was.
                Toast.makeText(QuBuAct.this, "访问全部商户失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                try {
                    // The body must be a JSON array; anything else throws JSONException, which is
                    // only printed below, leaving the list unchanged.
                    JSONArray array = new JSONArray(arg0.result);
                    if(array.length() == 0){
                        Toast.makeText(QuBuAct.this, "暂无数据", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                    }else{
                        // getString throws if any key is missing, which ends the loop; rows
                        // already added before that object stay in listData.
                        for(int i = 0;i<array.length();i++){
                            HashMap<String,String> hs = new HashMap<String,String>();
                            JSONObject jo = array.getJSONObject(i);
                            // Server keys are renamed for the row: Shop_name→name, Shop_id→id,
                            // shop_intro→info, shop_logourl→image, comment→count. onItemClick
                            // reads these row names.
                            String name = jo.getString("Shop_name");
                            String id = jo.getString("Shop_id");
                            String info = jo.getString("shop_intro");
                            String image = jo.getString("shop_logourl");
                            String shop_desc = jo.getString("Shop_desc");
                            String sort_order = jo.getString("sort_order");
                            String gh_rebate = jo.getString("gh_rebate");
                            String telephone = jo.getString("Telephone");
                            String shop_longitude = jo.getString("shop_longitude");
                            String shop_latitude = jo.getString("shop_latitude");
                            String shop_address = jo.getString("Shop_address");
                            String business_id = jo.getString("business_id");
                            hs.put("shop_image", jo.getString("shop_image"));

                            hs.put("count",jo.getString("comment"));
                            hs.put("baifenbi",jo.getString("baifenbi"));
                            hs.put("business_id",business_id);
                            hs.put("image",image);
                            hs.put("id",id);
                            hs.put("name",name);
                            hs.put("info",info);
                            hs.put("shop_desc",shop_desc);
                            hs.put("sort_order",sort_order);
                            hs.put("gh_rebate",gh_rebate);
                            hs.put("telephone",telephone);
                            hs.put("shop_longitude",shop_longitude);
                            hs.put("shop_latitude",shop_latitude);
                            hs.put("shop_address",shop_address);
                            listData.add(hs);
                            adapter.notifyDataSetChanged();
                        }

                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The list reports positions one past the data index, so position 1 reads listData entry 0.
     * All fifteen stored fields are passed on as extras, under the same keys as in the row map.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {




        String name =  listData.get(position-1).get("name");
        String id2 =  listData.get(position-1).get("id");

        String  info = listData.get(position-1).get("info"); ;
        String image = listData.get(position-1).get("image");
        String shop_desc = listData.get(position-1).get("shop_desc");
        String sort_order = listData.get(position-1).get("sort_order");
        String gh_rebate = listData.get(position-1).get("gh_rebate");
        String telephone = listData.get(position-1).get("telephone");
        String shop_longitude = listData.get(position-1).get("shop_longitude");
        String shop_latitude = listData.get(position-1).get("shop_latitude");
        String shop_address = listData.get(position-1).get("shop_address");
        String business_id = listData.get(position-1).get("business_id");
        Intent intent = new Intent();

        intent.putExtra("shop_image", listData.get(position - 1).get("shop_image"));
        intent.putExtra("count", listData.get(position - 1).get("count"));
        intent.putExtra("baifenbi", listData.get(position - 1).get("baifenbi"));

        intent.putExtra("business_id",business_id);
        intent.putExtra("image",image);
        intent.putExtra("id",id2);
        intent.putExtra("name",name);
        intent.putExtra("info",info);
        intent.putExtra("shop_desc",shop_desc);
        intent.putExtra("sort_order",sort_order);
        intent.putExtra("gh_rebate",gh_rebate);
        intent.putExtra("telephone",telephone);
        intent.putExtra("shop_longitude",shop_longitude);
        intent.putExtra("shop_latitude",shop_latitude);
        intent.putExtra("shop_address",shop_address);
        intent.setClass(this, ShopDescAct.class);
        startActivity(intent);

    }

    /**
     * Creates the three dropdown panels; only the left and middle ones become tabs in initVaule.
     */
    private void initView() {
        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
        viewMiddle = new ViewMiddle(this);
        viewLeft = new ViewLeft(this);
        viewRight = new ViewRight(this);

    }

    private void initVaule() {

        // Add order sets the tab indices: 0 is the category panel, 1 the area panel.
        mViewArray.add(viewLeft);
        mViewArray.add(viewMiddle);


        // Holds the initial tab labels, in the same order as mViewArray; the titles are then
        // replaced by each panel's own getShowText.
        ArrayList<String> mTextArray = new ArrayList<String>();
        //最左边的类别选择
        mTextArray.add("全部类型");
        //地区选择
        mTextArray.add("贵阳");

        expandTabView.setValue(mTextArray, mViewArray);
        expandTabView.setTitle(viewLeft.getShowText(), 0);
        expandTabView.setTitle(viewMiddle.getShowText(), 1);

    }

    /**
     * The middle panel sets area and the left panel sets sortName; both then clear the list, reset
     * page and reload. The right panel only tries to update a title.
     */
    private void initListener() {
        viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                // Closes the popup and updates the tab title before area changes and the reload
                // starts.
                onRefresh(viewMiddle, showText);

                area = showText;
                listData.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                loadData();
            }
        });
        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefresh(viewLeft, showText);

                sortName = showText;
                listData.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                loadData();
            }
        });
        viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewRight, showText);
            }
        });

    }

    /**
     * Closes any open dropdown, finds the panel's tab index and sets the title only when it
     * differs from showText. For viewRight the index is -1, so no title changes.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }

    }

    /**
     * Compares by reference, not equals, so only the exact panel instance stored in mViewArray
     * matches.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // onPressBack returning false means no dropdown was closed, and only then does Back finish
        // the activity.
        if (!expandTabView.onPressBack()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open dropdown when the activity leaves the foreground.
        expandTabView.onPressBack();
    }
}
