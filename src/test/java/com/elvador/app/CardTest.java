/*
 * Drives the card screens end to end against a server loaded from cards.json. Each test logs in as
 * one of three users and reaches a screen through the person tab's grid or a home-tab button. It
 * then acts and reads toasts, text views, list rows or a WebView's loaded URL. The helpers chain
 * Flow calls: openGate answers the login-password dialog on grid item 0, cardScreen also takes the
 * HLTCardBindAct start, and bindOwn runs own-card binding with the code from the server's last
 * SMS. Answers from the server arrive off the main thread, so those checks go through
 * Flow.waitFor, while input the screen rejects itself is asserted right after the click.
 */
package com.elvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elvador.app.activity.CardPasswordUpdateAct;
import com.elvador.app.activity.ChargeAct;
import com.elvador.app.activity.FanLiMingXiAct;
import com.elvador.app.activity.HLTCardBindAct;
import com.elvador.app.activity.KaCaoZuoAct;
import com.elvador.app.activity.LoginAct;
import com.elvador.app.activity.MainActivity;
import com.elvador.app.activity.MyGongHuiAct;
import com.elvador.app.activity.PersonAct;
import com.elvador.app.activity.R;
import com.elvador.app.activity.XianShangAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import shopserver.ShopServer;

/** The card jobs; users, cards, payments and ledger from src/test/resources/cards.json. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
	/**
	 * Phones of the three users in cards.json, logged in with 135790, 246800 and 112233 in turn.
	 * UNION's card belongs to a union, NO_UNION has PLAIN_CARD bound but no union, and NO_CARD has
	 * no card.
	 */
	private static final String UNION = "13900000001", NO_UNION = "13900000002", NO_CARD = "13900000003";
	/**
	 * Nineteen-digit card numbers. UNION_CARD is bound to UNION and PLAIN_CARD to NO_UNION, with
	 * card password 111222 and balance 88.00. FREE_CARD is bound to nobody, with password 888666
	 * and balance 300.00.
	 */
	private static final String UNION_CARD = "6210985100000000011", PLAIN_CARD = "6210985100000000037",
			FREE_CARD = "6210985100000000052";
	/**
	 * JUnit builds a new instance for each test method, so every test gets its own server read
	 * fresh from the file, and binds, unbinds or password changes never leak between tests.
	 */
	private final ShopServer server = TestServer.start("src/test/resources/cards.json");

	/**
	 * Runs after each test, whether it passed or failed, and stops the server this instance
	 * started.
	 */
	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The gate: a right login password starts HLTCardBindAct, and each wrong one counts the
	 * chances down until the user is logged out.
	 */
	@Test
	public void cardGateAsksTheLoginPasswordAndLogsOutAfterFiveWrong() {
		PersonAct person = Flow.personTab(Flow.login(NO_CARD, "112233"));
		openGate(person, "112233");
		// The started intent must be taken here, or the later Flow.next(LoginAct) would find this
		// HLTCardBindAct intent first and fail.
		Flow.next(HLTCardBindAct.class);
		// Five wrong tries give the toast with 4, 3, 2, 1 and then 0 chances left, in that order.
		for (int left = 4; left >= 0; left--) {
			openGate(person, "000000");
			assertEquals("你好，密码输入错误，你还有" + left + "次输入机会", ShadowToast.getTextOfLatestToast());
		}
		// After the fifth miss the same grid item no longer shows the password dialog; the app
		// asks for LoginAct instead.
		Flow.grid(person, 0);
		Flow.next(LoginAct.class);
	}

	/**
	 * One-key opening: the app confirms, the server sends an SMS, and the screen fills in a new
	 * 19-digit card number, a numeric transaction number and a 6-digit card password.
	 */
	@Test
	public void openNewCardAndBindIt() {
		MainActivity main = Flow.login(NO_CARD, "112233");
		HLTCardBindAct bind = cardScreen(Flow.personTab(main), "112233");
		bind.findViewById(R.id.hlt_card_bind_a_key_open_card_btn).performClick();
		// This dialog has no input field, so null only clicks OK.
		Flow.confirm(null);
		Flow.waitFor(() -> "验证码已发送，请注意查收。".equals(ShadowToast.getTextOfLatestToast()));
		String card = Flow.text(bind, R.id.hlt_card_bind_a_key_open_card_cardnum_tv).replace("汇联通卡号:", "");
		assertTrue(card, card.matches("\\d{19}"));
		assertTrue(Flow.text(bind, R.id.hlt_card_bind_a_key_open_card_transaction_tv).matches("交易流水号:\\d+"));
		assertTrue(Flow.text(bind, R.id.hlt_card_bind_huoqu_cardpassword_et).matches("\\d{6}"));

		// A 5-digit code is refused by the screen itself: the toast is there at once, with no
		// server call and no dialog.
		Flow.type(bind, R.id.hlt_card_bind_auth_code_et, "12345");
		bind.findViewById(R.id.hlt_card_bind_bing_confime_btn).performClick();
		assertEquals("验证码不匹配，请重新输入。", ShadowToast.getTextOfLatestToast());
		// Reads the code from the server's last SMS to NO_CARD. A different 6-digit code gets past
		// the length check, goes through the dialog and is refused by the server. For example, if
		// the SMS holds 123456, the test types 654321.
		String code = Flow.smsCode(server, NO_CARD);
		Flow.type(bind, R.id.hlt_card_bind_auth_code_et, code.equals("123456") ? "654321" : "123456");
		bind.findViewById(R.id.hlt_card_bind_bing_confime_btn).performClick();
		Flow.confirm(null);
		Flow.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// The real code binds the card: the balance shows 0.00, the number matches the opened
		// card, and the unbind row appears.
		Flow.type(bind, R.id.hlt_card_bind_auth_code_et, code);
		bind.findViewById(R.id.hlt_card_bind_bing_confime_btn).performClick();
		Flow.confirm(null);
		Flow.waitFor(() -> "余额:0.00".equals(Flow.text(bind, R.id.hlt_card_bind_balance_tv)));
		assertEquals("卡号:" + card, Flow.text(bind, R.id.hlt_card_bind_card_number_tv));
		assertEquals(View.VISIBLE, bind.findViewById(R.id.hlt_card_bind_akey_jiebang_ll).getVisibility());

		// Leaves the bind screen, then pauses and resumes MainActivity as on coming back to it;
		// PersonAct then reloads. Its card label uses a full-width colon, while the bind screen's
		// uses an ASCII one.
		bind.findViewById(R.id.returns).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		PersonAct person = (PersonAct) main.getCurrentActivity();
		Flow.waitFor(() -> "0.00".equals(Flow.text(person, R.id.person_balance_tv)));
		assertEquals("卡号：" + card, Flow.text(person, R.id.person_card_tv));
	}

	/**
	 * Binds the user's own FREE_CARD with its right password; the screen then shows that card's
	 * 300.00 balance.
	 */
	@Test
	public void bindOwnCard() {
		HLTCardBindAct bind = cardScreen(Flow.personTab(Flow.login(NO_CARD, "112233")), "112233");
		bindOwn(bind, FREE_CARD, "888666");
		Flow.waitFor(() -> "余额:300.00".equals(Flow.text(bind, R.id.hlt_card_bind_balance_tv)));
		assertEquals("卡号:" + FREE_CARD, Flow.text(bind, R.id.hlt_card_bind_card_number_tv));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownCardNeedsNineteenDigitsAndASixDigitPassword() {
		HLTCardBindAct bind = cardScreen(Flow.personTab(Flow.login(NO_CARD, "112233")), "112233");
		bind.findViewById(R.id.hlt_card_bind_custom_card_btn).performClick();
		// substring(1) drops the first digit, leaving 18 digits, so the screen refuses it before
		// any code is sent.
		Flow.type(bind, R.id.hlt_card_bind_custom_cardnum_et, FREE_CARD.substring(1));
		bind.findViewById(R.id.hlt_card_bind_custom_sure_btn).performClick();
		assertEquals("输入卡号不是19位，请检查重新输入。", ShadowToast.getTextOfLatestToast());

		// A 5-digit card password is refused on the confirm click, and the screen keeps the text
		// it shows when no card is bound, without the exclamation mark that follows an unbind.
		bindOwn(bind, FREE_CARD, "88866");
		assertEquals("密码位数不对，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("未绑定汇联通卡", Flow.text(bind, R.id.hlt_card_bind_card_number_tv));
	}

	/**
	 * Unbinding PLAIN_CARD brings back the open and own-card buttons and hides the unbind row. The
	 * wait first lets the screen load the bound card.
	 */
	@Test
	public void unbindBringsBackOpenAndBind() {
		HLTCardBindAct bind = cardScreen(Flow.personTab(Flow.login(NO_UNION, "246800")), "246800");
		Flow.waitFor(() -> ("卡号:" + PLAIN_CARD).equals(Flow.text(bind, R.id.hlt_card_bind_card_number_tv)));
		bind.findViewById(R.id.hlt_card_bind_akey_jiebang_btn).performClick();
		Flow.waitFor(() -> "未绑定汇联通卡！".equals(Flow.text(bind, R.id.hlt_card_bind_card_number_tv)));
		assertEquals(View.VISIBLE, bind.findViewById(R.id.hlt_card_bind_a_key_open_card_btn).getVisibility());
		assertEquals(View.VISIBLE, bind.findViewById(R.id.hlt_card_bind_custom_card_btn).getVisibility());
		assertEquals(View.GONE, bind.findViewById(R.id.hlt_card_bind_akey_jiebang_ll).getVisibility());
	}

	/**
	 * If the server already dropped the binding, the app's unbind gets the server's refusal and
	 * keeps both the shown card and the bind_card entry in the huang preferences.
	 */
	@Test
	public void unbindRefusedKeepsTheCard() throws Exception {
		HLTCardBindAct bind = cardScreen(Flow.personTab(Flow.login(NO_UNION, "246800")), "246800");
		Flow.waitFor(() -> ("卡号:" + PLAIN_CARD).equals(Flow.text(bind, R.id.hlt_card_bind_card_number_tv)));
		// the card is unbound on another phone
		try (InputStream in = new URL("http://www.shop.example/wx/mobile/index.php?m=default&c=interfaceapp"
				+ "&a=unbandHui&user_name=" + NO_UNION + "&cardNum=" + PLAIN_CARD).openStream()) {
			// The server's unbind action is called directly over HTTP, as another phone would call
			// it. It answers with a JSON msg.
			assertEquals("{\"msg\":\"解绑成功\"}", new String(in.readAllBytes(), "UTF-8"));
		}
		bind.findViewById(R.id.hlt_card_bind_akey_jiebang_btn).performClick();
		Flow.waitFor(() -> "该卡未绑定到此用户".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("卡号:" + PLAIN_CARD, Flow.text(bind, R.id.hlt_card_bind_card_number_tv));
		assertEquals(PLAIN_CARD, bind.getSharedPreferences("huang", 0).getString("bind_card", null));
	}

	/**
	 * Grid item 4 opens the card password screen for the bound card. The password is changed from
	 * 111222 to 333444, the card is unbound, and it is bound again with 333444; reaching the 88.00
	 * balance shows the server now holds the new password.
	 */
	@Test
	public void cardPasswordChangeIsTheOneBindingAccepts() {
		PersonAct person = Flow.personTab(Flow.login(NO_UNION, "246800"));
		Flow.grid(person, 4);
		CardPasswordUpdateAct update = Flow.next(CardPasswordUpdateAct.class);
		assertEquals(PLAIN_CARD, Flow.text(update, R.id.card_password_update_act_cardnum));
		changeCardPassword(update, "111222", "333444");
		Flow.waitFor(() -> "卡密码修改成功".equals(ShadowToast.getTextOfLatestToast()));

		// Reuses the same PersonAct, so the gate is passed again with the login password, not the
		// card password.
		HLTCardBindAct bind = cardScreen(person, "246800");
		bind.findViewById(R.id.hlt_card_bind_akey_jiebang_btn).performClick();
		Flow.waitFor(() -> "未绑定汇联通卡！".equals(Flow.text(bind, R.id.hlt_card_bind_card_number_tv)));
		bindOwn(bind, PLAIN_CARD, "333444");
		Flow.waitFor(() -> "余额:88.00".equals(Flow.text(bind, R.id.hlt_card_bind_balance_tv)));
	}

	/**
	 * New and old passwords that are equal are refused on the screen at once, with no server call.
	 */
	@Test
	public void cardPasswordMustChange() {
		Flow.grid(Flow.personTab(Flow.login(NO_UNION, "246800")), 4);
		CardPasswordUpdateAct update = Flow.next(CardPasswordUpdateAct.class);
		changeCardPassword(update, "111222", "111222");
		assertEquals("新旧密码不能相同.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Both ways to the charge page load the same URL built from the user name and the bound card:
	 * the home tab's index_act_zhifumaguanli button and grid item 8 on the person tab.
	 */
	@Test
	public void chargeLoadsThePageForTheUserAndCard() {
		MainActivity main = Flow.login(NO_UNION, "246800");
		String page = "http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface&a=charge&username="
				+ NO_UNION + "&card_num=" + PLAIN_CARD;
		main.getCurrentActivity().findViewById(R.id.index_act_zhifumaguanli).performClick();
		WebView web = (WebView) Flow.next(ChargeAct.class).findViewById(R.id.change_webview);
		// The WebView is not rendered here; its shadow records the last URL passed to it.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		Flow.grid(Flow.personTab(main), 8);
		web = (WebView) Flow.next(ChargeAct.class).findViewById(R.id.change_webview);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * With no card bound, grid item 8 gives the toast at once and starts nothing.
	 */
	@Test
	public void chargeWithoutCardIsRefused() {
		Flow.grid(Flow.personTab(Flow.login(NO_CARD, "112233")), 8);
		assertEquals("没有绑卡，不允许该操作。", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The union page's balance of 470.00 matches the ledger: a 500.00 charge less the 20.00 and
	 * 10.00 payments. Grid items 9, 10 and 11 open rebates, balance changes and payments.
	 */
	@Test
	public void unionPageAndItsDetails() {
		MainActivity main = Flow.login(UNION, "135790");
		main.getCurrentActivity().findViewById(R.id.index_act_gerenzhuanzhang).performClick();
		MyGongHuiAct union = Flow.next(MyGongHuiAct.class);
		Flow.waitFor(() -> "470.00".equals(Flow.text(union, R.id.person_balance_tv)));
		assertEquals("你好：李明", Flow.text(union, R.id.name));
		assertEquals("所属工会：南明区教育系统工会", Flow.text(union, R.id.gonghui));
		assertEquals("卡号：" + UNION_CARD, Flow.text(union, R.id.person_card_tv));

		Flow.grid(union, 9);
		FanLiMingXiAct rebates = Flow.next(FanLiMingXiAct.class);
		ListView list = (ListView) rebates.findViewById(R.id.fanli_xlv);
		// Flow.rows drops XListView's header and footer, so 2 means two data rows. Newest rows
		// come first.
		Flow.waitFor(() -> Flow.rows(list).size() == 2);
		// The totals add the rows: spending of 10.00 and 20.00 makes 30.00, and rebates of 0.20
		// and 1.00 make 1.20.
		assertEquals("30.00元", Flow.text(rebates, R.id.all));
		assertEquals("1.20元", Flow.text(rebates, R.id.fanli_all));
		assertEquals(List.of("消费: 10.00元\n返利: 0.20元\n2026-12-02 18:05:00\n花果园百货\n",
				"消费: 20.00元\n返利: 1.00元\n2026-12-01 12:30:00\n黔香酸汤鱼馆\n"), Flow.rows(list));

		Flow.grid(union, 10);
		// Three balance changes, newest first: the 10.00 payment leaves 470.00, and the last row
		// is the 500.00 charge.
		ListView changes = (ListView) Flow.next(XianShangAct.class).findViewById(R.id.xianshang_xlv);
		Flow.waitFor(() -> Flow.rows(changes).size() == 3);
		assertEquals("付款给花果园百货\n2026-12-02 18:05:00\n余额: 470.00元\n", Flow.rows(changes).get(0));
		assertEquals("充值\n2026-11-30 09:00:00\n余额: 500.00元\n", Flow.rows(changes).get(2));

		Flow.grid(union, 11);
		// KaCaoZuoAct's list uses the same view id as XianShangAct's, so the id alone does not
		// tell the screens apart; the class check in Flow.next does.
		ListView payments = (ListView) Flow.next(KaCaoZuoAct.class).findViewById(R.id.xianshang_xlv);
		Flow.waitFor(() -> Flow.rows(payments).size() == 2);
		assertEquals(List.of("交易序列号: P0002\n2026-12-02 18:05:00\n交易金额: 10.00元\n",
				"交易序列号: P0001\n2026-12-01 12:30:00\n交易金额: 20.00元\n"), Flow.rows(payments));

		// The person tab's jiaoyimingxi row leads to the same balance-change screen as grid item
		// 10.
		Flow.personTab(main).findViewById(R.id.jiaoyimingxi).performClick();
		Flow.next(XianShangAct.class);
	}

	/**
	 * For a card in no union, the union button shows the server's msg as a toast and starts no
	 * screen, so no intent is waiting.
	 */
	@Test
	public void cardWithoutUnionGetsTheServersMsg() {
		MainActivity main = Flow.login(NO_UNION, "246800");
		main.getCurrentActivity().findViewById(R.id.index_act_gerenzhuanzhang).performClick();
		Flow.waitFor(() -> "该卡不属于任何工会".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, Flow.nextIntent());
	}

	// ---------------------------------------------------------------- helpers

	/** The card grid item and its login password dialog. */
	private static void openGate(Activity screen, String password) {
		// Grid item 0 shows a dialog with an edtInput field; confirm types the password, clicks OK
		// and runs the main looper.
		Flow.grid(screen, 0);
		Flow.confirm(password);
	}

	private static HLTCardBindAct cardScreen(Activity screen, String password) {
		// If the password is wrong, no screen starts, and Flow.next fails after its 10-second
		// wait.
		openGate(screen, password);
		return Flow.next(HLTCardBindAct.class);
	}

	/**
	 * Not static because it reads the SMS code from this test's server. It looks up the logged-in
	 * phone in the huang preferences under username, since the screen sends the code to the user,
	 * not to the card. It only clicks confirm; callers wait for the outcome.
	 */
	private void bindOwn(HLTCardBindAct bind, String card, String password) {
		bind.findViewById(R.id.hlt_card_bind_custom_card_btn).performClick();
		Flow.type(bind, R.id.hlt_card_bind_custom_cardnum_et, card);
		bind.findViewById(R.id.hlt_card_bind_custom_sure_btn).performClick();
		Flow.waitFor(() -> "验证码已发送，请注意查收。".equals(ShadowToast.getTextOfLatestToast()));
		Flow.type(bind, R.id.hlt_card_bind_custom_code_et, Flow.smsCode(server, bind.getSharedPreferences("huang", 0)
				.getString("username", null)));
		Flow.type(bind, R.id.hlt_card_bind_custom_password_et, password);
		bind.findViewById(R.id.hlt_card_bind_custom_confime_btn).performClick();
	}

	/**
	 * The new password goes into both the new and the repeat fields, so only the old-versus-new
	 * check can refuse it.
	 */
	private static void changeCardPassword(CardPasswordUpdateAct update, String old, String changed) {
		Flow.type(update, R.id.card_password_update_act_old_pw, old);
		Flow.type(update, R.id.card_password_update_act_new_pw, changed);
		Flow.type(update, R.id.card_password_update_act_new_pw_sure, changed);
		update.findViewById(R.id.card_password_update_act_confirm_btn).performClick();
	}

}
