/*
 * Exercises the message screens against messages.json, logged in as one user. PersonAct's message
 * row opens MessageAct with a count for each type, and its buttons open list screens. Grid item
 * 7's online service form adds a message. List screens are XListViews whose header and footer
 * count as rows, so a count is data rows plus 2 and the first data row is at position 1.
 */
package com.elvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.ListView;

import com.elvador.app.activity.LiuYanLvAct;
import com.elvador.app.activity.MessageAct;
import com.elvador.app.activity.OnlineServiceAct;
import com.elvador.app.activity.PersonAct;
import com.elvador.app.activity.QiuGouLvAct;
import com.elvador.app.activity.R;
import com.elvador.app.activity.ShangJiaLiuYanLvAct;
import com.elvador.app.activity.ShouHouLvAct;
import com.elvador.app.activity.TouSuLvAct;
import com.elvador.app.activity.XunWenLvAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Messages of 13900000009 in messages.json: one of each type 0-12, but 12 of type 5 (商家留言); replies on some. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * A new server for each test, so deleted messages and submitted questions do not carry over.
	 */
	private final ShopServer server = TestServer.start("src/test/resources/messages.json");

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void onlineServiceSendsAQuestion() {
		PersonAct person = personTab();
		OnlineServiceAct service = onlineService(person);
		service.findViewById(R.id.three).performClick();
		Flow.type(service, R.id.online_service_act_title_et, "停车");
		Flow.type(service, R.id.online_service_act_content_et, "店门口能停车吗？");
		service.findViewById(R.id.online_service_act_confirm_btn).performClick();
		// The form closes only after the server accepts the question, so the test waits for
		// finishing before reading the toast.
		Flow.waitFor(service::isFinishing);
		assertEquals("数据提交成功，我们会尽快回复。", ShadowToast.getTextOfLatestToast());

		// Button three picks the type counted in kehucontent, the third count view, so that count
		// goes from 1 to 2.
		assertEquals("2", Flow.text(messages(person), R.id.kehucontent));
	}

	@Test
	public void onlineServiceRefusesNoTypeAndNoTitle() {
		OnlineServiceAct service = onlineService(personTab());
		Flow.type(service, R.id.online_service_act_title_et, "停车");
		Flow.type(service, R.id.online_service_act_content_et, "店门口能停车吗？");
		service.findViewById(R.id.online_service_act_confirm_btn).performClick();
		// With no type picked, this check comes first and is shown at once; the title check
		// follows only after a type is chosen.
		assertEquals("客服类型没有选着。", ShadowToast.getTextOfLatestToast());

		service.findViewById(R.id.one).performClick();
		Flow.type(service, R.id.online_service_act_title_et, "");
		service.findViewById(R.id.online_service_act_confirm_btn).performClick();
		assertEquals("没有输入主题。", ShadowToast.getTextOfLatestToast());
		assertFalse(service.isFinishing());
	}

	@Test
	public void messageRowShowsTheCountOfEachType() {
		PersonAct person = personTab();
		// 24 = 12 types with one message each + 12 of type 5. trim allows for spacing around the
		// text.
		Flow.waitFor(() -> Flow.text(person, R.id.messageinfo).trim().equals("消息:24"));
		MessageAct counts = messages(person);
		// Count views in type order: index 0 is type 0, through index 12 for type 12.
		int[] views = { R.id.textView, R.id.kehutitle, R.id.kehucontent, R.id.textView3, R.id.textView4,
				R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9, R.id.textView10,
				R.id.textView11, R.id.textView12 };
		for (int type = 0; type < views.length; type++) {
			assertEquals("type " + type, type == 5 ? "12" : "1", Flow.text(counts, views[type]));
		}
	}

	@Test
	public void shopMessagesListWithRepliesAndTheNextPage() {
		messages(personTab()).findViewById(R.id.message_act_shangjialiuyan).performClick();
		ListView list = (ListView) Flow.next(ShangJiaLiuYanLvAct.class).findViewById(R.id.liu_yan_act_lv);
		// The first page holds 10 of the 12 shop messages, plus the header and footer.
		Flow.waitFor(() -> list.getCount() == 10 + 2);
		// Newest first: message 12 carries a reply block and message 10 has none, so the row grows
		// only where a reply exists.
		assertEquals("商家留言：商家留言12-2026-03-02 10:17:00\n第12条商家留言\n商城回复（2026-03-02 12:17:00）\n谢谢您的留言12\n删除\n",
				row(list, 1));
		assertEquals("商家留言：商家留言10-2026-03-02 10:15:00\n第10条商家留言\n删除\n", row(list, 3));
		// A pull refreshes the list, and a tap on the last laid-out row lands before the reload
		// answers. The list must then settle back at the first page's 10 rows, not add to them.
		Flow.pull(list);
		Flow.tapShownRow(list); // before the new rows come
		Flow.waitFor(() -> list.getCount() == 10 + 2);

		// The last position is the footer. Clicking it loads the next page's remaining 2 messages,
		// making 12 + 2, with the oldest, message 1, at position 12.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		Flow.waitFor(() -> list.getCount() == 12 + 2);
		assertEquals("商家留言：商家留言1-2026-03-01 10:06:00\n第1条商家留言\n删除\n", row(list, 12));
	}

	/** Each button of MessageAct opens the list of its own type, labelled as the button. */
	@Test
	public void messageButtonsOpenTheirOwnType() throws Exception {
		MessageAct counts = messages(personTab());
		// Each entry gives a button id, the screen it must start, and the start of that list's
		// first row. Types 5 onward all open ShangJiaLiuYanLvAct, so only the row label shows
		// which type was loaded.
		Object[][] buttons = { { R.id.message_act_liuyan, LiuYanLvAct.class, "留言：周末营业时间-" },
				{ R.id.message_act_tousu, TouSuLvAct.class, "投诉：服务态度差-" },
				{ R.id.message_act_xunwen, XunWenLvAct.class, "询问：能否开发票-" },
				{ R.id.message_act_shouhou, ShouHouLvAct.class, "售后：退换货-" },
				{ R.id.message_act_qiugou, QiuGouLvAct.class, "求购：求购茶叶-" },
				{ R.id.message_act_shangjialiuyan, ShangJiaLiuYanLvAct.class, "商家留言：商家留言12-" },
				{ R.id.message_act_xitongxiaoxi, ShangJiaLiuYanLvAct.class, "系统消息：系统维护通知-" },
				{ R.id.message_act_jiaoyixiaoxi, ShangJiaLiuYanLvAct.class, "交易消息：订单已付款-" },
				{ R.id.message_act_wuliuxiaoxi, ShangJiaLiuYanLvAct.class, "物流消息：包裹已发出-" },
				{ R.id.message_act_tuikuanxiaoxi, ShangJiaLiuYanLvAct.class, "退款消息：退款已受理-" },
				{ R.id.message_act_chongzhixiaoxi, ShangJiaLiuYanLvAct.class, "充值消息：充值成功-" },
				{ R.id.message_act_zhuanzhangxiaoxi, ShangJiaLiuYanLvAct.class, "转账消息：转账到账-" },
				{ R.id.message_act_zhifuxiaoxi, ShangJiaLiuYanLvAct.class, "支付消息：支付成功-" } };
		for (Object[] b : buttons) {
			counts.findViewById((Integer) b[0]).performClick();
			@SuppressWarnings("unchecked")
			ListView list = (ListView) Flow.next((Class<? extends Activity>) b[1]).findViewById(R.id.liu_yan_act_lv);
			// More than 2 means at least one data row besides the header and footer.
			Flow.waitFor(() -> list.getCount() > 2);
			// Compares only the label and title up to the dash, which leaves out the time.
			assertEquals(b[2], row(list, 1).substring(0, ((String) b[2]).length()));
		}
	}

	@Test
	public void deleteRemovesTheMessage() {
		PersonAct person = personTab();
		messages(person).findViewById(R.id.message_act_liuyan).performClick();
		ListView list = (ListView) Flow.next(LiuYanLvAct.class).findViewById(R.id.liu_yan_act_lv);
		// Type 0 has one message: 1 + 2.
		Flow.waitFor(() -> list.getCount() == 1 + 2);
		// A view is built for the first data row, and its delete button is clicked; afterwards
		// only the header and footer remain.
		list.getAdapter().getView(1, null, list).findViewById(R.id.liu_yan_act_lv_item_btn).performClick();
		Flow.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getCount());

		// A reopened MessageAct counts again from the server and shows 0 for type 0.
		assertEquals("0", Flow.text(messages(person), R.id.textView));
	}

	private static PersonAct personTab() {
		// The user in messages.json and its password.
		return Flow.personTab(Flow.login("13900000009", "246810"));
	}

	private static OnlineServiceAct onlineService(PersonAct person) {
		Flow.grid(person, 7);
		return Flow.next(OnlineServiceAct.class);
	}

	/** PersonAct's message row: MessageAct opens when msginfo answers. */
	private static MessageAct messages(PersonAct person) {
		// The click makes the app ask the server first, so Flow.next waits until MessageAct is
		// requested.
		person.findViewById(R.id.message).performClick();
		return Flow.next(MessageAct.class);
	}

	/**
	 * Uses the list's own adapter, so positions include the header, unlike Flow.rows, which
	 * unwraps it.
	 */
	private static String row(ListView list, int position) {
		return Flow.texts(list.getAdapter().getView(position, null, list));
	}
}
