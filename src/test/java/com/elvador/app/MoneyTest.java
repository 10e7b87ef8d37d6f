/*
 * Drives the app's money screens in Robolectric against a ShopServer loaded from money.json,
 * covering transfers, recent payees, shop payments, pay codes, orders and refunds. Each test logs
 * in through Flow, moves screen to screen by clicking a view, takes the opened activity with
 * Flow.next and waits with Flow.waitFor wherever the server answers asynchronously. The private
 * helpers at the bottom chain those same steps (person, payee, pay, orders, codes, firstRow), so
 * the tests read as user journeys. Steps inside one test depend on their order, because each
 * server call changes balances, order states or histories that later asserts read.
 */
package com.elvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvador.app.activity.ErWeiMa;
import com.elvador.app.activity.FanLiMingXiAct;
import com.elvador.app.activity.MainActivity;
import com.elvador.app.activity.MyFriendAct;
import com.elvador.app.activity.MyFriendDetailAct;
import com.elvador.app.activity.MyGongHuiAct;
import com.elvador.app.activity.MyOrderAct;
import com.elvador.app.activity.MyOrderDetailAct;
import com.elvador.app.activity.PayCodeManagerAct;
import com.elvador.app.activity.PersonAct;
import com.elvador.app.activity.R;
import com.elvador.app.activity.ShopDescAct;
import com.elvador.app.activity.TransferAct;
import com.elvador.app.activity.TransferContactAct;
import com.elvador.app.activity.ZhiFuYeMianAct;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/** Money jobs of users with bound cards (src/test/resources/money.json): 张三 A, B without a name, 王五 C. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
	/**
	 * Phone numbers used as login names; A's password is 111111 and B's is 222222 throughout.
	 */
	private static final String A = "13900000001", B = "13900000002", C = "13900000003";
	/**
	 * A field initializer rather than a static one: JUnit builds a new instance for every test, so
	 * every test starts its own server from the file.
	 */
	private final ShopServer server = TestServer.start("src/test/resources/money.json");

	@After
	public void stop() {
		// Stops the server this instance started, so one test's changes to balances and orders are
		// not seen by the next.
		server.stop();
	}

	@Test
	public void transferMovesMoneyToThePayee() {
		// B has no name on record, so the name view shows a warning to check the number instead of
		// a 收款方 line.
		TransferAct transfer = payee(person(A, "111111"), B);
		assertEquals("收款方未完善个人信息，请仔细核对方机号", Flow.text(transfer, R.id.name));
		Flow.type(transfer, R.id.transfer_act_money_et, "30");
		Flow.type(transfer, R.id.transfer_act_beizhu_et, "房租");
		transfer.findViewById(R.id.transfer_act_sure_btn).performClick();
		// The confirm dialog takes the payer's own login password.
		Flow.confirm("111111");
		// The transfer is answered asynchronously, so the toast is awaited rather than read at
		// once.
		Flow.waitFor(() -> "转账成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(transfer.isFinishing());
		// Logging in again reloads the balance: A had 500.00 and paid 30, giving 470.00, while B's
		// 100.00 rises to 130.00.
		assertEquals("470.00", balance(person(A, "111111")));
		assertEquals("130.00", balance(person(B, "222222")));
	}

	@Test
	public void transferMistakesAreTold() {
		PersonAct person = person(A, "111111");
		// Grid item 2 of the person tab is 转账, which opens the payee screen.
		Flow.grid(person, 2);
		TransferContactAct contact = Flow.next(TransferContactAct.class);
		Flow.type(contact, R.id.phone, "13911111111");
		contact.findViewById(R.id.button).performClick();
		// An unknown number is found out by the server, so its toast is awaited.
		Flow.waitFor(() -> "该手机号不存在，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		Flow.type(contact, R.id.phone, A);
		contact.findViewById(R.id.button).performClick();
		// Asserted straight after the click with no wait: the screen itself refuses the payer's
		// own number.
		assertEquals("不能自转给自己，请重新输入", ShadowToast.getTextOfLatestToast());

		TransferAct transfer = payee(person, C);
		assertEquals("收款方：王五", Flow.text(transfer, R.id.name));
		// Amounts under 1 are refused on the screen before any password is asked for.
		Flow.type(transfer, R.id.transfer_act_money_et, "0.5");
		transfer.findViewById(R.id.transfer_act_sure_btn).performClick();
		assertEquals("转账金额不能小于1元", ShadowToast.getTextOfLatestToast());
		// A lone "." counts as less than 1 and gets the same toast instead of failing to parse.
		Flow.type(transfer, R.id.transfer_act_money_et, ".");
		transfer.findViewById(R.id.transfer_act_sure_btn).performClick();
		assertEquals("转账金额不能小于1元", ShadowToast.getTextOfLatestToast());
		Flow.type(transfer, R.id.transfer_act_money_et, "5");
		transfer.findViewById(R.id.transfer_act_sure_btn).performClick();
		// A wrong password is answered with the tries left, and the screen stays open so the user
		// can retry.
		Flow.confirm("999999");
		assertEquals("你好，密码输入错误，你还有4次输入机会", ShadowToast.getTextOfLatestToast());
		assertTrue(!transfer.isFinishing());
	}

	@Test
	public void recentPayeesAndTheirHistory() {
		Flow.grid(person(A, "111111"), 2);
		// The zuijin button opens the list of recent payees.
		Flow.next(TransferContactAct.class).findViewById(R.id.zuijin).performClick();
		MyFriendAct friends = Flow.next(MyFriendAct.class);
		ListView list = friends.findViewById(R.id.my_friend_act_lv);
		// The adapter is set only once the server's list arrives.
		Flow.waitFor(() -> list.getAdapter() != null);
		// Newest first: B's transfer on 12-03 comes before C's on 12-01, and B, having no name, is
		// shown as 汇联通账户.
		assertEquals(List.of("汇联通账户\n" + B + "\n2026-12-03 18:15:00\n", "王五\n" + C + "\n2026-12-01 12:00:00\n"),
				Flow.rows(list));

		// This list has no header, so position 1 is 王五 (C), the same row that the item click at
		// the end opens.
		list.getAdapter().getView(1, null, list).findViewById(R.id.my_friend_act_lv_item_detail).performClick();
		MyFriendDetailAct detail = Flow.next(MyFriendDetailAct.class);
		ListView history = detail.findViewById(R.id.my_friend_detail_act_lv);
		Flow.waitFor(() -> history.getAdapter() != null);
		// The history runs oldest first, the reverse of the payee list.
		assertEquals(List.of("转账-付款\n20.00\n2026-12-01 12:00:00\n", "转账-付款\n5.00\n2026-12-02 09:30:00\n"), Flow.rows(history));
		// The row layout depends on the row: the first row's view holds right_money and the second
		// holds left_money.
		assertTrue(history.getAdapter().getView(0, null, history).findViewById(R.id.right_money) != null);
		assertTrue(history.getAdapter().getView(1, null, history).findViewById(R.id.left_money) != null);
		// A transfer from the detail screen needs only the amount and the button; no password
		// dialog is answered.
		Flow.type(detail, R.id.my_friend_detail_act_et, "10");
		detail.findViewById(R.id.my_friend_detail_act_btn).performClick();
		Flow.waitFor(() -> "转账成功".equals(ShadowToast.getTextOfLatestToast()));

		// Opening the detail again reloads the history, which now has a third row holding the
		// 10.00 just sent, placed last.
		list.getAdapter().getView(1, null, list).findViewById(R.id.my_friend_act_lv_item_detail).performClick();
		ListView again = Flow.next(MyFriendDetailAct.class).findViewById(R.id.my_friend_detail_act_lv);
		Flow.waitFor(() -> again.getAdapter() != null);
		assertEquals(3, again.getAdapter().getCount());
		assertTrue(Flow.rows(again).get(2).startsWith("转账-付款\n10.00\n"));

		// Tapping the row itself, rather than its detail button, opens a transfer to that payee
		// with the name already filled in.
		list.performItemClick(null, 1, 1);
		assertEquals("收款方：王五", Flow.text(Flow.next(TransferAct.class), R.id.name));
	}

	@Test
	public void payAShopByCardAndByPayCode() {
		MainActivity main = Flow.login(A, "111111");
		// radio1 leaves a completed order (checked under 交易完成 below), and radio0 leaves a valid
		// pay code of 30.00.
		pay(main, "100", R.id.radio1);
		pay(main, "30", R.id.radio0);

		main.findViewById(R.id.person).performClick();
		// The person tab's content is a child activity of MainActivity, which is an activity
		// group.
		PersonAct person = (PersonAct) main.getCurrentActivity();
		// The balance refreshes asynchronously after the two payments, so it is awaited.
		Flow.waitFor(() -> balance(person).equals("375.00"));
		Flow.grid(person, 1);
		MyOrderAct orders = Flow.next(MyOrderAct.class);
		orders.findViewById(R.id.myorder_jiaoyiwancheng).performClick();
		String done = firstRow(orders, R.id.my_order_lv);
		assertTrue(done, done.startsWith("交易商铺名称：黔香酸汤鱼馆\n") && done.contains("订单总金额：100.00\n")
				&& done.endsWith("订单状态：交易完成\n"));
		Flow.grid(person, 3);
		PayCodeManagerAct codes = Flow.next(PayCodeManagerAct.class);
		codes.findViewById(R.id.paycodemanager_youxiao).performClick();
		String code = firstRow(codes, R.id.wu_xiao_act_lv);
		assertTrue(code, code.contains("交易金额: ￥30.00元") && code.contains("支付码状态: 有效"));

		main.findViewById(R.id.index).performClick();
		// The gerenzhuanzhang button on the home tab opens MyGongHuiAct, whose grid item 9 is the
		// rebate list.
		main.getCurrentActivity().findViewById(R.id.index_act_gerenzhuanzhang).performClick();
		Flow.grid(Flow.next(MyGongHuiAct.class), 9);
		FanLiMingXiAct rebates = Flow.next(FanLiMingXiAct.class);
		// Waiting on the total also waits for the list that the next line reads.
		Flow.waitFor(() -> Flow.text(rebates, R.id.fanli_all).equals("5.00元"));
		assertTrue(Flow.rows(rebates.findViewById(R.id.fanli_xlv)).get(0).contains("黔香酸汤鱼馆"));
	}

	@Test
	public void payCodesByValidityAndTheirQrCode() throws Exception {
		Flow.grid(person(A, "111111"), 3);
		PayCodeManagerAct codes = Flow.next(PayCodeManagerAct.class);
		// The three tabs are 全部, 无效 and 有效; each lists codes highest number first.
		assertEquals(List.of("100000000003", "100000000002", "100000000001"), codes(codes, R.id.paycodemanager_quanbu));
		assertEquals(List.of("100000000003"), codes(codes, R.id.paycodemanager_wuxiao));
		assertEquals(List.of("100000000002", "100000000001"), codes(codes, R.id.paycodemanager_youxiao));
		ListView list = codes.getCurrentActivity().findViewById(R.id.wu_xiao_act_lv);
		// Position 1 is the first code row, because Flow.rows leaves out the list's header; the
		// adapter is asked for it as if it had scrolled off.
		View scrolledOut = list.getAdapter().getView(1, null, list); // 退款中: its view is reused for the next row
		// Passing that view as convertView for position 2 must show row 2's texts alone, with
		// nothing left over from the 退款中 row.
		assertEquals(Flow.rows(list).get(1), Flow.texts(list.getAdapter().getView(2, scrolledOut, list)));
		assertEquals("支付码: 100000000001\n支付码状态: 有效\n交易商户: 黔香酸汤鱼馆\n交易金额: ￥30.00元\n"
				+ "流水号: 20261201120000000001\n支付日期: 2026-12-01 12:00:00\n有效时间: 2026-12-01 至  2099-12-31\n生成二维码\n",
				Flow.rows(list).get(1));

		// Adapter position 2 is the second code, 100000000001.
		list.getAdapter().getView(2, null, list).findViewById(R.id.shengchengerweima).performClick();
		ImageView qr = Flow.next(ErWeiMa.class).findViewById(R.id.erweima_img);
		Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// ZXing needs raw ARGB pixels, so the drawable's bitmap is copied out row by row.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
		// The QR image holds only the pay code number.
		assertEquals("100000000001", new QRCodeReader().decode(image).getText());
	}

	@Test
	public void aUserWithoutPayCodesIsToldSo() {
		// B has no pay codes, so the default tab already toasts on opening.
		Flow.grid(person(B, "222222"), 3);
		PayCodeManagerAct codes = Flow.next(PayCodeManagerAct.class);
		Flow.waitFor(() -> "没有数据。".equals(ShadowToast.getTextOfLatestToast()));
		for (int tab : new int[] {R.id.paycodemanager_youxiao, R.id.paycodemanager_wuxiao}) {
			// Clearing the last toast first stops the wait below from being met by the toast of
			// the previous tab.
			ShadowToast.reset();
			codes.findViewById(tab).performClick();
			Flow.waitFor(() -> "没有数据。".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void ordersByStateRefundAndPayCodeConfirmation() throws Exception {
		Flow.grid(person(A, "111111"), 1);
		MyOrderAct orders = Flow.next(MyOrderAct.class);
		// Each of the five order tabs holds exactly one seeded order.
		assertEquals(List.of("202612010001"), orders(orders, R.id.myorder_daiqueren));
		assertEquals(List.of("202612020002"), orders(orders, R.id.myorder_tuikuanzhong));
		assertEquals(List.of("202612040004"), orders(orders, R.id.myorder_jiaoyiwancheng));
		assertEquals(List.of("202612050005"), orders(orders, R.id.myorder_jujuetuikuan));
		assertEquals(List.of("202612030003"), orders(orders, R.id.myorder_tuikuanwancheng));
		// Returns to 待确认 so that detail() opens order 202612010001.
		orders(orders, R.id.myorder_daiqueren); // back on the first tab, loaded again

		MyOrderDetailAct detail = detail(orders);
		// Both screens are opened before either acts, so the second one holds the order's old
		// state.
		MyOrderDetailAct twice = detail(orders); // the row tapped twice: two screens of one order
		assertEquals("订单状态：可退款", Flow.text(detail, R.id.my_order_detail_act_status));
		detail.findViewById(R.id.my_order_detail_act_apply).performClick();
		Flow.waitFor(() -> "申请退款成功，请等待商家确认。".equals(ShadowToast.getTextOfLatestToast()));
		// The stale screen asks for a refund of an order already in refund, which fails, and its
		// wait dialog must not be left on screen.
		twice.findViewById(R.id.my_order_detail_act_apply).performClick();
		Flow.waitFor(() -> "申请退款失败。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The refund tab now lists the new refund after the seeded 202612020002.
		assertEquals(List.of("202612020002", "202612010001"), orders(orders, R.id.myorder_tuikuanzhong));
		// After a successful apply the same button cancels the refund.
		detail.findViewById(R.id.my_order_detail_act_apply).performClick();
		Flow.waitFor(() -> "取消退款成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("202612010001"), orders(orders, R.id.myorder_daiqueren));
		// The stale screen applies again; its button label is awaited instead of a toast.
		twice.findViewById(R.id.my_order_detail_act_apply).performClick();
		Flow.waitFor(() -> "取消退款".equals(Flow.text(twice, R.id.my_order_detail_act_apply)));
		// the refund is cancelled on another phone first
		try (InputStream in = new URL("http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface"
				+ "&a=quxiaotuikuan&username=" + A + "&order_sn=202612010001").openStream()) {
			// Cancels the refund straight on the server, leaving the open screen stale; status 0
			// is the server's answer.
			assertEquals("[{\"status\":\"0\"}]", new String(in.readAllBytes(), "UTF-8"));
		}
		twice.findViewById(R.id.my_order_detail_act_apply).performClick();
		// The stale screen's cancel now fails because the refund is already gone.
		Flow.waitFor(() -> "取消退款失败。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The current tab is still 待确认, so its first row is 202612010001 again.
		MyOrderDetailAct again = detail(orders);
		again.findViewById(R.id.my_order_detail_act_sure).performClick();
		// Confirming the pay code closes the detail screen.
		Flow.waitFor(() -> again.isFinishing());
		assertEquals("支付码确认成功，交易完成", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("202612040004", "202612010001"), orders(orders, R.id.myorder_jiaoyiwancheng));
	}

	/** The order numbers that a tab of MyOrderAct lists. */
	private static List<String> orders(MyOrderAct orders, int tab) {
		// Tab contents are child activities, so the list is looked up in the current one.
		orders.findViewById(tab).performClick();
		// Waits until rows show; a tab must hold at least one order for this wait to be met.
		firstRow(orders, R.id.my_order_lv);
		Flow.settle(); // every answer asked for is in
		List<String> numbers = new ArrayList<>();
		for (String row : Flow.rows(orders.getCurrentActivity().findViewById(R.id.my_order_lv))) {
			// (?s) lets . match newlines, so the whole multi-line row is replaced by the digits
			// after 订单号：.
			numbers.add(row.replaceAll("(?s).*订单号：(\\d+).*", "$1"));
		}
		return numbers;
	}

	/** The detail of the first order of the current tab. */
	private static MyOrderDetailAct detail(MyOrderAct orders) {
		((ListView) orders.getCurrentActivity().findViewById(R.id.my_order_lv)).performItemClick(null, 1, 1);
		return Flow.next(MyOrderDetailAct.class);
	}

	/** The pay codes that a tab of PayCodeManagerAct lists. */
	private static List<String> codes(PayCodeManagerAct codes, int tab) {
		codes.findViewById(tab).performClick();
		// Like orders(), this relies on the tab having at least one row.
		firstRow(codes, R.id.wu_xiao_act_lv);
		Flow.settle(); // every answer asked for is in
		List<String> numbers = new ArrayList<>();
		for (String row : Flow.rows(codes.getCurrentActivity().findViewById(R.id.wu_xiao_act_lv))) {
			// A row starts "支付码: 100000000001\n…", so the text between the first space and the
			// first newline is the code.
			numbers.add(row.substring(row.indexOf(' ') + 1, row.indexOf('\n')));
		}
		return numbers;
	}

	/** From the home tab's shop, 支付: the amount, the way, the login password; waits for 付款成功. */
	private static void pay(MainActivity main, String amount, int way) {
		ListView shops = main.getCurrentActivity().findViewById(R.id.list_goods);
		// The home list must hold exactly the one seeded shop; this list has no header, so
		// position 0 is that shop.
		Flow.waitFor(() -> shops.getCount() == 1);
		shops.performItemClick(null, 0, 0);
		Flow.next(ShopDescAct.class).findViewById(R.id.shop_desc_act_zhifu).performClick();
		ZhiFuYeMianAct pay = Flow.next(ZhiFuYeMianAct.class);
		Flow.type(pay, R.id.shurujine, amount);
		// way is a radio button id, R.id.radio0 or R.id.radio1.
		pay.findViewById(way).performClick();
		pay.findViewById(R.id.querenzhifu).performClick();
		// Always A's password, so pay() works only for user A.
		Flow.confirm("111111");
		Flow.waitFor(() -> pay.isFinishing());
		assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
	}

	/** The first row that the current tab's list shows once loaded. */
	private static String firstRow(ActivityGroup tabs, int list) {
		ListView lv = tabs.getCurrentActivity().findViewById(list);
		// Waits until the current tab's list shows a row, then reads it; an empty list keeps the
		// wait from being met.
		Flow.waitFor(() -> !Flow.rows(lv).isEmpty());
		return Flow.rows(lv).get(0);
	}

	/** Logs the user in and opens the person tab. */
	private static PersonAct person(String phone, String password) {
		PersonAct person = Flow.personTab(Flow.login(phone, password));
		// The balance view is empty until the server's answer fills it.
		Flow.waitFor(() -> Flow.text(person, R.id.person_balance_tv).length() > 0);
		return person;
	}

	private static String balance(PersonAct person) {
		// The balance as shown, for example "470.00".
		return Flow.text(person, R.id.person_balance_tv);
	}

	/** 转账 on the person tab, the payee's phone and 确定: the TransferAct that opens. */
	private static TransferAct payee(PersonAct person, String phone) {
		Flow.grid(person, 2);
		TransferContactAct contact = Flow.next(TransferContactAct.class);
		Flow.type(contact, R.id.phone, phone);
		contact.findViewById(R.id.button).performClick();
		// The transfer screen opens only once the payee's number is accepted.
		return Flow.next(TransferAct.class);
	}

}
