/*
 * Exercises the shop screens in Robolectric against a ShopServer that each test starts from either
 * TestServer.DATA_FILE or shops6.json. The expected lists are computed from the same JSON: shops()
 * reads the file's shops and sorts them by sort_order, highest first, and names() filters them the
 * way the screen should. rows() reduces each list row to its first line, the shop name, so a whole
 * screen can be compared to a list of names. Paging goes through footer(), refreshing through
 * Flow.pull, and drop-down filters through choose().
 */
package com.elvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvador.app.activity.AddCommentAct;
import com.elvador.app.activity.AllCommentAct;
import com.elvador.app.activity.BadCommentAct;
import com.elvador.app.activity.CanYinMeiShiAct;
import com.elvador.app.activity.CommentAct;
import com.elvador.app.activity.DiTuAct;
import com.elvador.app.activity.GoodCommentAct;
import com.elvador.app.activity.IndexAct;
import com.elvador.app.activity.LvYouJiuDianAct;
import com.elvador.app.activity.MainActivity;
import com.elvador.app.activity.MiddleCommentAct;
import com.elvador.app.activity.MoreAct;
import com.elvador.app.activity.QuBuAct;
import com.elvador.app.activity.R;
import com.elvador.app.activity.SearchAct;
import com.elvador.app.activity.ShangChaoBaiHuoAct;
import com.elvador.app.activity.ShangPuXiangQingAct;
import com.elvador.app.activity.ShengHuoWenTiAct;
import com.elvador.app.activity.ShopDescAct;
import com.elvador.app.activity.SortAct;
import com.elvador.app.activity.TuiJianAct;
import com.elvador.app.activity.XiuXianYuLeAct;
import com.elvador.app.activity.YouHuiAct;
import com.elvador.app.activity.ZhouBianDiTuAct;
import com.elvador.app.activity.ZhouBianyiAct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import shopserver.ShopServer;

/** The shop jobs: type screens, sort tab, nearby, search, shop detail, comments. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
	/**
	 * The larger data set, used where paging, filters, search and nearby need many shops.
	 */
	private static final String DATA = TestServer.DATA_FILE;
	/**
	 * A seeded set whose first 餐饮美食 shop has known details and four comments.
	 */
	private static final String SEEDED = "src/test/resources/shops6.json";
	/**
	 * Assigned at the start of each test, since tests start from different files.
	 */
	private ShopServer server;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void typeButtonsListTheirShopsPageRefreshAndOpenOne() {
		server = TestServer.start(SEEDED);
		IndexAct index = (IndexAct) Flow.launch().getCurrentActivity();
		int[] buttons = { R.id.index_act_shangcaobaihuo, R.id.index_act_xiuxianyule, R.id.index_act_canyinmeishi,
				R.id.index_act_lvyoujiudian, R.id.index_act_shenghuowenti };
		String[] types = { "商超百货", "休闲娱乐", "餐饮美食", "旅游酒店", "生活文体" };
		Class<?>[] screens = { ShangChaoBaiHuoAct.class, XiuXianYuLeAct.class, CanYinMeiShiAct.class,
				LvYouJiuDianAct.class, ShengHuoWenTiAct.class };
		// For each type button t, the button, its title, its screen class and its type string
		// share index t.
		for (int t = 0; t < 5; t++) {
			String type = types[t];
			List<String> expected = names(SEEDED, s -> s.optString("type").equals(type));
			index.findViewById(buttons[t]).performClick();
			// The array holds Class<?>, so the cast is needed for Flow.next to return an Activity.
			@SuppressWarnings("unchecked")
			Activity screen = Flow.next((Class<Activity>) screens[t]);
			assertEquals(type, Flow.text(screen, R.id.haha));
			ListView list = (ListView) screen.findViewById(R.id.tui_jian_act_xlv);
			// The first page holds at most 10 shops: a type with 4 shops waits for 4 rows, and one
			// with 13 waits for 10.
			Flow.waitFor(() -> rows(list).size() == Math.min(10, expected.size()));
			assertEquals(expected.subList(0, Math.min(10, expected.size())), rows(list));
			if (expected.size() > 10) {
				// The footer loads the next page, which for these types brings the rest.
				footer(list).performClick();
				Flow.waitFor(() -> rows(list).size() == expected.size());
				assertEquals(expected, rows(list));
				Flow.pull(list);
				// Tapping a row while the refresh is still under way must not break the screen;
				// the result is not checked.
				Flow.tapShownRow(list); // before the new rows come
				// A refresh drops the loaded pages and shows the first 10 again.
				Flow.waitFor(() -> rows(list).size() == 10);
				assertEquals(expected.subList(0, 10), rows(list));
			}
			int last = rows(list).size();
			// Position 0 is the list header, so position last is the last shop shown: with 10
			// rows, position 10 opens expected.get(9).
			list.performItemClick(null, last, last);
			assertEquals(expected.get(last - 1), Flow.text(Flow.next(ShopDescAct.class), R.id.shop_desc_act_title));
		}
	}

	@Test
	public void sortTabListsNarrowsRecommendsAndRebates() {
		server = TestServer.start(DATA);
		MainActivity main = Flow.launch();
		main.findViewById(R.id.sort).performClick();
		SortAct sort = (SortAct) main.getCurrentActivity();
		// The sort tab is itself an activity group, and its first child lists every shop.
		QuBuAct all = (QuBuAct) sort.getCurrentActivity();
		ListView list = (ListView) all.findViewById(R.id.tui_jian_act_xlv);
		List<String> every = names(DATA, s -> true);
		Flow.waitFor(() -> rows(list).size() == 10);
		footer(list).performClick();
		// After one footer click every shop of the file is listed, in sort_order.
		Flow.waitFor(() -> rows(list).equals(every));

		choose(all, 0, "商超百货");
		List<String> stores = names(DATA, s -> s.optString("type").equals("商超百货"));
		Flow.waitFor(() -> rows(list).equals(stores));
		// Column 1 narrows by area on top of the chosen type.
		choose(all, 1, "南明区");
		Flow.waitFor(() -> rows(list).equals(names(DATA, s -> s.optString("type").equals("商超百货")
				&& s.optString("area").equals("南明区"))));
		// Choosing 贵阳 drops the area filter and brings back every store.
		choose(all, 1, "贵阳");
		Flow.waitFor(() -> rows(list).equals(stores));
		choose(all, 0, "旅游酒店");
		Flow.waitFor(() -> rows(list).equals(names(DATA, s -> s.optString("type").equals("旅游酒店"))));
		choose(all, 1, "乌当区");
		// No 旅游酒店 shop is in 乌当区: the screen toasts and empties the list.
		Flow.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list).size());

		sort.findViewById(R.id.sort_tuijianshanghu).performClick();
		ListView best = (ListView) sort.getCurrentActivity().findViewById(R.id.tui_jian_act_xlv);
		assertTrue(sort.getCurrentActivity() instanceof TuiJianAct);
		// The recommend tab shows the first 10 shops by sort_order.
		Flow.waitFor(() -> rows(best).equals(every.subList(0, 10)));

		sort.findViewById(R.id.sort_youhuishanghu).performClick();
		ListView rebates = (ListView) sort.getCurrentActivity().findViewById(R.id.tui_jian_act_xlv);
		assertTrue(sort.getCurrentActivity() instanceof YouHuiAct);
		// optDouble gives NaN for a missing field, and NaN > 0 is false, so shops without a rebate
		// are excluded.
		List<String> withRebate = names(DATA, s -> s.optDouble("gh_rebate") > 0);
		Flow.waitFor(() -> rows(rebates).size() == 10);
		// Only checks that each shown shop has a rebate; the order is not compared.
		assertTrue(rows(rebates).toString(), withRebate.containsAll(rows(rebates)));
	}

	@Test
	public void nearbyListsNearestFirstAndMapsWhereTheUserIs() {
		server = TestServer.start(DATA);
		Application app = RuntimeEnvironment.getApplication();
		// Without these grants the screens cannot read a location.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The user is placed at this shop's own coordinates, so it must come first at 0 metres.
		here.setLongitude(106.7089); // 筑城商务酒店
		here.setLatitude(26.5521);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MainActivity main = Flow.launch();
		IndexAct index = (IndexAct) main.getCurrentActivity();
		main.findViewById(R.id.sort).performClick();
		SortAct sort = (SortAct) main.getCurrentActivity();
		sort.findViewById(R.id.sort_zhoubianshanghu).performClick();
		assertNearestFirst((ListView) sort.getCurrentActivity().findViewById(R.id.zhou_bian_act_xlv));

		// The home tab's zhoubian button opens a second nearby screen that must follow the same
		// order.
		index.findViewById(R.id.zhoubian).performClick();
		assertNearestFirst((ListView) Flow.next(ZhouBianyiAct.class).findViewById(R.id.zhou_bian_act_xlv));

		sort.findViewById(R.id.huoquzhoubian).performClick();
		WebView map = (WebView) Flow.next(ZhouBianDiTuAct.class).findViewById(R.id.ditu_web);
		String url = shadowOf(map).getLastLoadedUrl();
		// The map page receives the user's coordinates as query parameters.
		assertTrue(url, url.contains("c=shop&a=to_mapapp&longitude=106.7089&latitude=26.5521"));
	}

	@Test
	public void searchFromTheHomeBoxListsMatchesAndOpensOne() {
		server = TestServer.start(DATA);
		Flow.launch().getCurrentActivity().findViewById(R.id.sousuo_et).performClick();
		MoreAct more = Flow.next(MoreAct.class);
		Flow.type(more, R.id.more_act_keyword_et, "百货");
		more.findViewById(R.id.more_act_search_btn).performClick();
		ListView list = (ListView) Flow.next(SearchAct.class).findViewById(R.id.search_act_xlv);
		// A shop matches if 百货 occurs in either its name or its intro.
		List<String> expected = names(DATA, s -> s.optString("name").contains("百货") || s.optString("intro").contains("百货"));
		Flow.waitFor(() -> rows(list).equals(expected));
		// Position 0 is the header, so position 2 is the second match.
		list.performItemClick(null, 2, 2);
		ShopDescAct desc = Flow.next(ShopDescAct.class);
		assertEquals(expected.get(1), Flow.text(desc, R.id.shop_desc_act_title));
		JSONObject shop = shops(DATA).stream().filter(s -> s.optString("name").equals(expected.get(1))).findFirst().get();
		desc.findViewById(R.id.ditu).performClick();
		String url = shadowOf((WebView) Flow.next(DiTuAct.class).findViewById(R.id.ditu_web)).getLastLoadedUrl();
		// The map link carries the shop's own longitude and latitude exactly as the file holds
		// them.
		assertTrue(url, url.contains("&longitude=" + shop.opt("longitude") + "&latitude=" + shop.opt("latitude") + "&"));
	}

	@Test
	public void shopDetailShowsTheShopAndItsActions() {
		server = TestServer.start(SEEDED);
		MainActivity main = Flow.launch();
		main.getCurrentActivity().findViewById(R.id.index_act_canyinmeishi).performClick();
		ListView list = (ListView) Flow.next(CanYinMeiShiAct.class).findViewById(R.id.tui_jian_act_xlv);
		// The first page of 餐饮美食 holds 10 shops.
		Flow.waitFor(() -> rows(list).size() == 10);
		assertEquals("黔香酸汤鱼馆", rows(list).get(0));
		list.performItemClick(null, 1, 1);
		ShopDescAct desc = Flow.next(ShopDescAct.class);
		assertEquals("黔香酸汤鱼馆", Flow.text(desc, R.id.shop_desc_act_title));
		assertEquals("0851-85210001", Flow.text(desc, R.id.shop_desc_act_phone));
		assertEquals("南明区青云路18号", Flow.text(desc, R.id.shop_desc_act_address));
		// Comes from the seeded shop's rebate.
		assertEquals("工会卡返利比例：5%", Flow.text(desc, R.id.shop_desc_act_fanli));
		assertEquals(R.drawable.stars5,
				shadowOf(desc.findViewById(R.id.shop_desc_act_tuijiandu_img).getBackground()).getCreatedFromResId());
		// Two of the four seeded comments are good: 2 of 4 gives 50%.
		assertEquals("50%好评", Flow.text(desc, R.id.baifenbi));
		assertEquals(shops(SEEDED).get(0).optString("desc"),
				shadowOf((WebView) desc.findViewById(R.id.shop_desc_act_webview)).getLastLoadDataWithBaseURL().data);
		assertEquals("4人评价", Flow.text(desc, R.id.count));

		desc.findViewById(R.id.call).performClick();
		// The call button starts a dial intent with the shop's number.
		Intent dial = Flow.nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0851-85210001", dial.getDataString());
		desc.findViewById(R.id.share).performClick();
		Intent chooser = Flow.nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Sharing wraps a text intent in a chooser; the text ends with the shop's page link with
		// id 1.
		String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(link, link.endsWith("/wx/mobile/index.php?m=default&c=shop&a=shopinfo&id=1"));
		desc.findViewById(R.id.ditu).performClick();
		String url = shadowOf((WebView) Flow.next(DiTuAct.class).findViewById(R.id.ditu_web)).getLastLoadedUrl();
		assertTrue(url, url.contains("c=shop&a=to_mapapp&longitude=106.7165&latitude=26.5721"));
		// chakanxiangxi opens a page that renders the shop's long description.
		desc.findViewById(R.id.chakanxiangxi).performClick();
		WebView page = (WebView) Flow.next(ShangPuXiangQingAct.class).findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("店里的酸汤用自家发酵的番茄和辣椒熬成"));

		View pay = desc.findViewById(R.id.shop_desc_act_zhifu);
		assertEquals(View.VISIBLE, pay.getVisibility());
		pay.performClick();
		// Paying needs a logged-in user first and then a bound card.
		assertEquals("没有登录，不允许该操作。", ShadowToast.getTextOfLatestToast());
		// In this data the user has no bound card, so the next tap is refused for that reason
		// instead.
		Flow.login("13900000001", "123456");
		pay.performClick();
		assertEquals("没有绑卡，不允许该操作。", ShadowToast.getTextOfLatestToast());

		list.performItemClick(null, 3, 3);
		desc = Flow.next(ShopDescAct.class);
		assertEquals("花溪牛肉粉小馆", Flow.text(desc, R.id.shop_desc_act_title));
		// The third 餐饮美食 shop hides the pay button entirely.
		assertEquals(View.GONE, desc.findViewById(R.id.shop_desc_act_zhifu).getVisibility());
	}

	@Test
	public void commentsListByRankAndALoggedInUserAddsOne() {
		server = TestServer.start(SEEDED);
		MainActivity main = Flow.launch();
		main.getCurrentActivity().findViewById(R.id.index_act_canyinmeishi).performClick();
		ListView shops = (ListView) Flow.next(CanYinMeiShiAct.class).findViewById(R.id.tui_jian_act_xlv);
		Flow.waitFor(() -> rows(shops).size() == 10);
		shops.performItemClick(null, 1, 1);
		Flow.next(ShopDescAct.class).findViewById(R.id.shop_desc_act_pinglun).performClick();
		CommentAct comments = Flow.next(CommentAct.class);
		// Each row lists the masked user, the comment and its time, plus the shop's reply and its
		// time when there is one.
		String c1 = "用户：138****5678\n评论内容：鱼很新鲜\n2026-11-01 12:00:00\n商家回复：谢谢光临\n2026-11-02 09:00:00\n";
		String c2 = "用户：139****4321\n评论内容：味道不错\n2026-11-03 12:00:00\n";
		String c3 = "用户：137****1111\n评论内容：等位太久\n2026-11-04 12:00:00\n";
		String c4 = "用户：136****2222\n评论内容：太辣了\n2026-11-05 12:00:00\n";
		// The 全部 tab lists newest first; c2 and c1 are the good ones, c3 the middling one and c4
		// the bad one.
		assertComments(comments, R.id.all, AllCommentAct.class, c4, c3, c2, c1);
		assertComments(comments, R.id.good, GoodCommentAct.class, c2, c1);
		assertComments(comments, R.id.middle, MiddleCommentAct.class, c3);
		ListView bad = assertComments(comments, R.id.bad, BadCommentAct.class, c4);

		comments.findViewById(R.id.comment_act_add).performClick();
		// Adding a comment is refused until login.
		assertEquals("亲，你还没有登录哟-_-  。", ShadowToast.getTextOfLatestToast());
		Flow.login("13900000001", "123456");
		comments.findViewById(R.id.comment_act_add).performClick();
		AddCommentAct add = Flow.next(AddCommentAct.class);
		// radio3 is the rank that sends the comment to the bad tab, as checked below.
		add.findViewById(R.id.radio3).performClick();
		Flow.type(add, R.id.add_comment_act_content, "酸汤不够酸");
		add.findViewById(R.id.add_comment_act_btn).performClick();
		Flow.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.isFinishing());
		// The bad tab does not reload by itself, so it is pulled to refresh.
		Flow.pull(bad);
		Flow.waitFor(() -> Flow.rows(bad).size() == 2);
		// The new comment comes first, with the user's number 13900000001 masked as 139****0001.
		assertTrue(Flow.rows(bad).get(0), Flow.rows(bad).get(0).startsWith("用户：139****0001\n评论内容：酸汤不够酸\n"));

		// The shop list is refreshed so the detail screen reads the new counts.
		Flow.pull(shops);
		Flow.waitFor(() -> rows(shops).size() == 10);
		shops.performItemClick(null, 1, 1);
		ShopDescAct desc = Flow.next(ShopDescAct.class);
		assertEquals("5人评价", Flow.text(desc, R.id.count));
		// Five comments, two of them good: 2 of 5 gives 40%.
		assertEquals("40%好评", Flow.text(desc, R.id.baifenbi));
	}

	/** Switches the comment tab and checks its rows; returns its list. */
	private static ListView assertComments(CommentAct screen, int tab, Class<?> expected, String... rows) {
		screen.findViewById(tab).performClick();
		// Each comment tab is a child activity of its own class.
		assertEquals(expected, screen.getCurrentActivity().getClass());
		ListView list = (ListView) screen.getCurrentActivity().findViewById(R.id.comment_xlv);
		Flow.waitFor(() -> Flow.rows(list).size() == rows.length);
		// Waits for any late answers, so the rows compared are final rather than just the right
		// number.
		Flow.settle(); // every answer asked for is in
		assertEquals(Arrays.asList(rows), Flow.rows(list));
		return list;
	}

	private static void assertNearestFirst(ListView list) {
		// The list has its adapter only once the first location-based answer arrives.
		Flow.waitFor(() -> list.getAdapter() != null && rows(list).size() == 10);
		footer(list).performClick();
		// The second page brings the total to 18 shops.
		Flow.waitFor(() -> rows(list).size() == 18);
		// Further location fixes come in while time passes; the list must still hold both pages
		// afterwards instead of being reset.
		Flow.pass(Duration.ofSeconds(6)); // the next location fixes keep the pages loaded
		Flow.settle();
		assertEquals(18, rows(list).size());
		assertEquals("筑城商务酒店", rows(list).get(0));
		// The wrapped adapter leaves out the header and footer, so i counts shops only.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		int last = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			String metres = ((TextView) adapter.getView(i, null, list).findViewById(R.id.shop_distance)).getText()
					.toString();
			assertTrue(metres, metres.matches("\\d+米"));
			int m = Integer.parseInt(metres.replace("米", ""));
			// The first shop is at 0 metres and each later one is at least as far as the one
			// before it.
			assertTrue(metres, i == 0 ? m == 0 : m >= last);
			last = m;
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Opens the drop-down of the screen's ExpandTabView at the column and picks the option. */
	private static void choose(Activity screen, int column, String option) {
		// An ExpandTabView holds a bar of column buttons as child 0 and the columns' drop-down
		// panels as child 1.
		ViewGroup bar = (ViewGroup) screen.findViewById(R.id.expandtab_view);
		((ViewGroup) bar.getChildAt(0)).getChildAt(column).performClick();
		ListView options = (ListView) ((ViewGroup) bar.getChildAt(1)).getChildAt(column)
				.findViewById(R.id.view_region_lv);
		for (int i = 0; i < options.getCount(); i++) {
			// The option is matched by the list's item value, not by a view's text.
			if (option.equals(options.getItemAtPosition(i))) {
				options.performItemClick(null, i, i);
				return;
			}
		}
		// An option that is not offered fails the test at once instead of leaving the filter
		// unchanged.
		throw new AssertionError("no option " + option);
	}

	private static List<JSONObject> shops(String file) {
		List<JSONObject> out = new ArrayList<>();
		try {
			// Any read or JSON error becomes an AssertionError, so a broken data file fails the
			// test that reads it.
			JSONArray all = new JSONObject(Files.readString(Paths.get(file))).getJSONArray("shops");
			for (int i = 0; i < all.length(); i++) {
				out.add(all.getJSONObject(i));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Highest sort_order first; shops missing the field count as 0, and List.sort is stable,
		// so shops with equal values keep their file order.
		out.sort((a, b) -> b.optInt("sort_order") - a.optInt("sort_order"));
		return out;
	}

	/** Names of the file's shops that pass, best sort_order first. */
	private static List<String> names(String file, Predicate<JSONObject> which) {
		List<String> out = new ArrayList<>();
		for (JSONObject s : shops(file)) {
			if (which.test(s)) {
				// Only the name is kept, since that is the first line of a row in rows().
				out.add(s.optString("name"));
			}
		}
		return out;
	}

	/** The first text of each row of the list (a shop's name), header and footer left out. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (String row : Flow.rows(list)) {
			// A row's texts are joined with newlines, and the first one is the shop's name.
			out.add(row.split("\n")[0]);
		}
		return out;
	}

	private static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The last adapter position is the footer that loads the next page.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}
}
