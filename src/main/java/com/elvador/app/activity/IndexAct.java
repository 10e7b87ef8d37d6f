/*
 * Builds the home screen. On create it measures the screen width, wires the category buttons,
 * search box and nearby icon to onClick, and posts a request for recommended shops. Each shop in
 * the reply becomes one row of the list (a map of strings in listData) and one picture in the
 * ViewPager banner. The nested ImageHandler advances the banner every three seconds by re-posting
 * a delayed message to itself. Several buttons first check the login flag and the bound card value
 * in shared preferences, and tapping a row copies that row's map into extras for the shop detail
 * screen.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvador.app.adapter.TuiJianActLvAdapter;
import com.elvador.app.adapter.ViewPagerAdapter;
import com.elvador.app.ui.MyListView;
import com.elvador.app.utils.ProgressDialogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的首页，通过这个活动可以跳转到 活动的主页
 */
public class IndexAct extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * One map per recommended shop, filled by loadData's success callback in reply order. The
	 * adapter reads it, and onItemClick indexes it by list position, so both see the same order.
	 */
	private ArrayList<HashMap<String, String>> listData;
	private MyListView list_goods;
	private TuiJianActLvAdapter adapter;
	/**
	 * Sent as the "page" body parameter; nothing here changes it from 0, so only the first page is
	 * requested.
	 */
	private int page = 0;
	private Button index_act_shangcaobaihuo;
	private Button index_act_xiuxianyule;
	private Button index_act_canyinmeishi;
	private Button index_act_gerenzhuanzhang;
	private Button index_act_lvyoujiudian;
	private Button index_act_shenghuowenti;
	private Button index_act_wodedingdan;
	private TextView sousuo_et;
	private ProgressDialogUtils utils;

	/**
	 * Width in pixels, set in onCreate before initView. The banner height and each banner image
	 * size are derived from it at a 3:2 ratio.
	 */
	private int screenWidth;
	private Button index_act_zhifumaguanli;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_act);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕分辩率
		screenWidth = dm.widthPixels; // 获取屏幕宽度
		// initView must run after screenWidth is set, because it sizes the pager from it. It must
		// also run before loadData, because the reply handler adds to listData and list, which
		// initView creates.
		initView();
		loadData();
		// loadData only starts the request; its success callback later calls notifyDataSetChanged
		// on this adapter, which wraps the same listData object, so rows added there show up.
		adapter = new TuiJianActLvAdapter(listData, this);
		list_goods.setAdapter(adapter);
		list_goods.setOnItemClickListener(this);
	}

	private void initView() {
		utils = new ProgressDialogUtils(this, "加载中。。。");

		listData = new ArrayList<HashMap<String, String>>();

		list_goods = (MyListView) findViewById(R.id.list_goods);
		pager = (ViewPager) findViewById(R.id.pager);
		ViewGroup.LayoutParams li = pager.getLayoutParams();
		// Height is two thirds of the width, e.g. a 1080-pixel-wide screen gives a 720-pixel
		// banner. The same ratio is used when resizing each banner image.
		li.height = screenWidth * 2 / 3;
		loadImage();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// When the user drags, MSG_KEEP_SILENT is sent, and handleMessage removes any
				// queued MSG_UPDATE_IMAGE first, so auto-advance stops. Returning to idle posts a
				// fresh delayed update, resuming it after MSG_DELAY.
				switch (state) {
					case ViewPager.SCROLL_STATE_IDLE:// 空闲
						handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
						break;
					case ViewPager.SCROLL_STATE_DRAGGING:// 滚动
						handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
						break;
				}

			}
		});
		pager.setCurrentItem(Integer.MAX_VALUE / 2);
		// Starts the banner loop: the first update arrives after 3000 ms, and each update posts
		// the next one.
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY); // 开始滚动
		index_act_shangcaobaihuo = (Button) findViewById(R.id.index_act_shangcaobaihuo);
		index_act_xiuxianyule = (Button) findViewById(R.id.index_act_xiuxianyule);
		index_act_canyinmeishi = (Button) findViewById(R.id.index_act_canyinmeishi);
		index_act_gerenzhuanzhang = (Button) findViewById(R.id.index_act_gerenzhuanzhang);

		index_act_lvyoujiudian = (Button) findViewById(R.id.index_act_lvyoujiudian);
		index_act_shenghuowenti = (Button) findViewById(R.id.index_act_shenghuowenti);
		index_act_wodedingdan = (Button) findViewById(R.id.index_act_wodedingdan);

		// 输入框
		sousuo_et = (TextView) findViewById(R.id.sousuo_et);
		// 周边界面
		ImageView zhoubian = (ImageView) findViewById(R.id.zhoubian);
		// 支付卡管理
		index_act_zhifumaguanli = (Button) findViewById(R.id.index_act_zhifumaguanli);
		zhoubian.setOnClickListener(this);
		sousuo_et.setOnClickListener(this);
		index_act_zhifumaguanli.setOnClickListener(this);
		index_act_shangcaobaihuo.setOnClickListener(this);
		index_act_xiuxianyule.setOnClickListener(this);
		index_act_canyinmeishi.setOnClickListener(this);
		index_act_gerenzhuanzhang.setOnClickListener(this);

		index_act_lvyoujiudian.setOnClickListener(this);
		index_act_shenghuowenti.setOnClickListener(this);
		index_act_wodedingdan.setOnClickListener(this);
	}

	/**
	 * Banner views, one ImageView per shop added by loadData. The list is handed to
	 * ViewPagerAdapter only after the whole reply is read.
	 */
	private List<View> list;

	/**
	 * Only creates the empty banner view list; its content comes from loadData's reply.
	 */
	private void loadImage() {

		list = new ArrayList<View>();// 存放轮波图的数据

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sousuo_et:
				// 点击搜索之后
				startActivity(new Intent(this, MoreAct.class));

				break;
			case R.id.zhoubian:
				// 前往周边
				startActivity(new Intent(this, ZhouBianyiAct.class));
				break;
			case R.id.index_act_canyinmeishi:
				// 餐饮美食
				startActivity(new Intent(this, CanYinMeiShiAct.class));
				break;
			case R.id.index_act_shangcaobaihuo:
				// 超市百货
				startActivity(new Intent(this, ShangChaoBaiHuoAct.class));
				break;
			case R.id.index_act_shenghuowenti:
				// 生活问题
				startActivity(new Intent(this, ShengHuoWenTiAct.class));
				break;
			case R.id.index_act_xiuxianyule:
				// 休闲娱乐
				startActivity(new Intent(this, XiuXianYuLeAct.class));
				break;
			case R.id.index_act_lvyoujiudian:
				// 旅游酒店
				startActivity(new Intent(this, LvYouJiuDianAct.class));
				break;
			// Payment card management requires, in order, a true isLogin flag, then a bound card
			// value other than "00" (also the default when none is stored), then API level 19
			// (KITKAT) or newer. Each failed check shows a toast and stays on this screen.
			case R.id.index_act_zhifumaguanli:
				// 支付卡管理
				boolean isLogin = getSharedPreferences("huang", MODE_PRIVATE).getBoolean("isLogin", false);
				if (!isLogin) {
					Toast.makeText(this, "没有登录，不允许该操作。", Toast.LENGTH_SHORT).show();
				} else {
					// 现在才判断是否绑卡
					String bind_card = getSharedPreferences("huang", MODE_PRIVATE).getString("bind_card", "00");
					if (bind_card.equals("00")) {
						Toast.makeText(this, "没有绑卡，不允许该操作。", Toast.LENGTH_SHORT).show();
					} else {
						// jar支持的版本声明
						if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.KITKAT) {
							Toast.makeText(this, "充值只支持安卓4.4以上的手机。", Toast.LENGTH_SHORT).show();
						} else {
							startActivity(new Intent(this, ChargeAct.class));
						}
					}
				}
				break;
			// Uses the same login and card checks as the card management case, but success goes
			// through intentGongHui, which needs a server reply before any screen opens.
			case R.id.index_act_gerenzhuanzhang:
				// 个人转帐
				boolean isLogin2 = getSharedPreferences("huang", MODE_PRIVATE).getBoolean("isLogin", false);
				if (!isLogin2) {
					Toast.makeText(this, "没有登录，不允许该操作。", Toast.LENGTH_SHORT).show();
				} else {
					// 现在才判断是否绑卡
					String bind_card = getSharedPreferences("huang", MODE_PRIVATE).getString("bind_card", "00");
					if (bind_card.equals("00")) {
						Toast.makeText(this, "没有绑卡，不允许该操作。", Toast.LENGTH_SHORT).show();
					} else {
						intentGongHui();
					}
				}
				break;
			// Only the login flag is checked here; no bound card is required.
			case R.id.index_act_wodedingdan:
				// 我的订单
				boolean isLogin3 = getSharedPreferences("huang", MODE_PRIVATE).getBoolean("isLogin", false);
				if (!isLogin3) {
					Toast.makeText(this, "没有登录，不允许该操作。", Toast.LENGTH_SHORT).show();
				} else {
					// 转转到中心
					startActivity(new Intent(this, PersonDataAct.class));
				}
				break;
			default:
				break;
		}

	}

	// 前往公会界面的方法
	private void intentGongHui() {
		// Posts the stored username and bound card number to the guild endpoint. If the reply's
		// msg is "成功", it saves the returned name and gonghui to shared preferences and then opens
		// MyGongHuiAct; any other msg is shown as a toast. A reply that is not valid JSON or lacks
		// a key only prints the stack trace.
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", getSharedPreferences("huang", MODE_PRIVATE).getString("username", null));
		params.addBodyParameter("card_num", getSharedPreferences("huang", MODE_PRIVATE).getString("bind_card", null));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=gonghui", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(IndexAct.this, "访问工会失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jo = new JSONObject(arg0.result);
					if (jo.getString("msg").equals("成功")) {
						// Each value is committed by its own editor, and both commits finish
						// before the next screen starts.
						getSharedPreferences("huang", MODE_PRIVATE).edit().putString("name", new JSONObject(arg0.result).getString("name")).commit();
						getSharedPreferences("huang", MODE_PRIVATE).edit().putString("gonghui", new JSONObject(arg0.result).getString("gonghui")).commit();
						startActivity(new Intent(IndexAct.this, MyGongHuiAct.class));
					} else {
						Toast.makeText(IndexAct.this, new JSONObject(arg0.result).getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * @Title: loadData
	 * @Description: 加载数据
	 * @return: void
	 */

	private void loadData() {
		// Posts the page number to the recommend endpoint. The reply must be a JSON array of shop
		// objects. A missing key throws JSONException and ends the loop: shops read before it stay
		// in listData and list, but the pager adapter is not set.
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", page + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=recommend", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONArray array = new JSONArray(arg0.result);
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> hs = new HashMap<String, String>();
						JSONObject jo = array.getJSONObject(i);
						String name = jo.getString("Shop_name");
						String id = jo.getString("Shop_id");
						String info = jo.getString("shop_intro");
						String image = jo.getString("shop_logourl");
						String images = jo.getString("images");
						String shop_desc = jo.getString("Shop_desc");
						String sort_order = jo.getString("sort_order");
						String gh_rebate = jo.getString("gh_rebate");
						String telephone = jo.getString("Telephone");
						String shop_longitude = jo.getString("shop_longitude");
						String shop_latitude = jo.getString("shop_latitude");
						String shop_address = jo.getString("Shop_address");
						String business_id = jo.getString("business_id");
						// 获取商铺里面的图片，放在viewpager里面进行播放
						String huang = jo.getString("shop_image");
						// 为了再通过intent传过去
						hs.put("shop_image", jo.getString("shop_image"));
						// The server's comment field is stored under the key count, which
						// onItemClick forwards.
						hs.put("count", jo.getString("comment"));// 评论数
						hs.put("baifenbi", jo.getString("baifenbi"));// 百分比

						hs.put("business_id", business_id);
						hs.put("image", image);
						hs.put("id", id);
						hs.put("name", name);
						hs.put("info", info);
						hs.put("images", images);
						hs.put("shop_desc", shop_desc);
						hs.put("sort_order", sort_order);
						hs.put("gh_rebate", gh_rebate);
						hs.put("telephone", telephone);
						hs.put("shop_longitude", shop_longitude);
						hs.put("shop_latitude", shop_latitude);
						hs.put("shop_address", shop_address);
						// 放入轮播图之中
						ImageView view = new ImageView(IndexAct.this);
						// Shows jiazaitu while loading and on error, and resizes to screenWidth by
						// two thirds of it, matching the pager height set in initView.
						Picasso.with(IndexAct.this).load("http://www.shop.example/wx/" + huang).placeholder(R.drawable.jiazaitu).error(R.drawable.jiazaitu)
								.resize(screenWidth, screenWidth * 2 / 3).into(view);
						list.add(view);
						listData.add(hs);
						// Runs once per added shop, so the list grows row by row while the reply
						// is read.
						adapter.notifyDataSetChanged();
					}

					// The pager adapter is built once, after every shop is read, from the same
					// view list.
					pager.setAdapter(new ViewPagerAdapter(list));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private ViewPager pager;
	/**
	 * Created with the activity and holds it only weakly, so queued messages don't keep it alive.
	 * The handler reaches pager and itself through that reference.
	 */
	private ImageHandler handler = new ImageHandler(new WeakReference<IndexAct>(this));

	/**
	 * Drives the banner by messages. MSG_UPDATE_IMAGE moves the pager and schedules the next
	 * update, MSG_KEEP_SILENT lets the loop lapse, MSG_BREAK_SILENT restarts it after MSG_DELAY,
	 * and MSG_PAGE_CHANGED overwrites currentItem with arg1.
	 */
	private static class ImageHandler extends Handler {

		// 请求更新显示的View。
		protected static final int MSG_UPDATE_IMAGE = 1;
		// 请求暂停轮播。
		protected static final int MSG_KEEP_SILENT = 2;
		// 请求恢复轮播。
		protected static final int MSG_BREAK_SILENT = 3;
		/**
		 * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
		 * 则应该播放的是第一页，如果继续按照原来的第二页播放，则逻辑上有问题。
		 */
		protected static final int MSG_PAGE_CHANGED = 4;

		// 轮播间隔时间
		protected static final long MSG_DELAY = 3000;

		// 使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等
		private WeakReference<IndexAct> weakReference;
		/**
		 * Page index the handler last moved the pager to; it cycles through 0 to 10.
		 */
		private int currentItem = 0;

		protected ImageHandler(WeakReference<IndexAct> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			IndexAct activity = weakReference.get();
			if (activity == null) {
				// Activity已经回收，无需再处理UI了
				return;
			}
			// 检查消息队列并移除未发送的消息，这主要是避免在复杂环境下日消息出现重复等问题。
			if (activity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				activity.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
				case MSG_UPDATE_IMAGE:
					// Wraps after 10: from 9 it goes to 10, and from 10 back to 0. That makes
					// eleven positions per cycle, whatever number of shops was loaded.
					if (currentItem == 10) {
						currentItem = 0;
					} else {
						currentItem++;
					}
					// Uses the absolute index from currentItem, not the pager's own current page.
					activity.pager.setCurrentItem(currentItem);
					// 准备下次播放

					activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);

					break;
				case MSG_KEEP_SILENT:
					// 只要不发送消息就暂停了
					break;
				case MSG_BREAK_SILENT:
					activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
					break;
				case MSG_PAGE_CHANGED:
					// 记录当前的页号，避免播放的时候页面显示不正确。
					currentItem = msg.arg1;
					break;
				default:
					break;
			}
		}
	}

	// 点击列表项，跳转到商铺详情界面
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position is used directly as the listData index. Every stored key is copied into an
		// extra of the same name, and the row then opens ShopDescAct.
		String name = listData.get(position).get("name");
		String id1 = listData.get(position).get("id");
		String info = listData.get(position).get("info");
		String image = listData.get(position).get("image");
		String images = listData.get(position).get("images");
		String shop_desc = listData.get(position).get("shop_desc");
		String sort_order = listData.get(position).get("sort_order");
		String gh_rebate = listData.get(position).get("gh_rebate");
		String telephone = listData.get(position).get("telephone");
		String shop_longitude = listData.get(position).get("shop_longitude");
		String shop_latitude = listData.get(position).get("shop_latitude");
		String shop_address = listData.get(position).get("shop_address");
		String business_id = listData.get(position).get("business_id");

		Intent intent = new Intent();
		intent.putExtra("shop_image", listData.get(position).get("shop_image"));
		intent.putExtra("count", listData.get(position).get("count"));
		intent.putExtra("baifenbi", listData.get(position).get("baifenbi"));
		intent.putExtra("business_id", business_id);
		intent.putExtra("image", image);
		intent.putExtra("id", id1);
		intent.putExtra("name", name);
		intent.putExtra("info", info);
		intent.putExtra("images", images);
		intent.putExtra("shop_desc", shop_desc);
		intent.putExtra("sort_order", sort_order);
		intent.putExtra("gh_rebate", gh_rebate);
		intent.putExtra("telephone", telephone);
		intent.putExtra("shop_longitude", shop_longitude);
		intent.putExtra("shop_latitude", shop_latitude);
		intent.putExtra("shop_address", shop_address);
		intent.setClass(IndexAct.this, ShopDescAct.class);
		startActivity(intent);
	}
}
