/*
 * Drives the account screens under Robolectric against a local shop server: registration checks,
 * logging out, the forgotten-password and password-change flows, personal data editing, and the
 * person centre's periodic login check. Each test clicks real views, types into fields through
 * Flow, and waits for the toast or screen change that the server's answer brings. JUnit builds a
 * new instance for each test, so every test starts its own server from accounts.json, and stop
 * closes it afterwards.
 */
package com.elvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elvador.app.activity.ForgetPasswordAct;
import com.elvador.app.activity.LoginAct;
import com.elvador.app.activity.LoginPasswordUpdateAct;
import com.elvador.app.activity.MainActivity;
import com.elvador.app.activity.NewPasswordAct;
import com.elvador.app.activity.PersonAct;
import com.elvador.app.activity.PersonDataAct;
import com.elvador.app.activity.PhoneRegisterAct;
import com.elvador.app.activity.R;
import com.elvador.app.activity.YongHuXieYiAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/** One user with personal data (id card 520102199001011234) and two messages; one whose password has symbols. */
	private final ShopServer server = TestServer.start("src/test/resources/accounts.json");
	/**
	 * PHONE and ID_CARD belong to the user described above, so their logins and reset requests are
	 * expected to succeed.
	 */
	private static final String PHONE = "13900000001", ID_CARD = "520102199001011234";

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Walks registration from the login screen: the agreement page opens from the register screen;
	 * a ten-digit number is refused; an unknown eleven-digit number gets a code, and the button is
	 * disabled while waiting; registering without ticking the agreement is refused; a wrong code
	 * keeps the screen open; and a registered number is refused while another number can still ask
	 * for its code.
	 */
	@Test
	public void registerChecksAndAgreement() {
		Flow.start(LoginAct.class).findViewById(R.id.login_register_btn).performClick();
		PhoneRegisterAct register = Flow.next(PhoneRegisterAct.class);
		register.findViewById(R.id.chakanyonghuxieyi).performClick();
		assertTrue(Flow.text(Flow.next(YongHuXieYiAct.class), R.id.yonghuxieyi_act_tv).startsWith("欢迎注册并使用本应用"));

		// 1380000001 has ten digits, so the phone check fails at once and the toast is asserted
		// without waiting.
		Flow.type(register, R.id.phone_register_act_et, "1380000001");
		register.findViewById(R.id.phone_register_act_code_btn).performClick();
		assertEquals("手机号输入有误，请重新输入。", ShadowToast.getTextOfLatestToast());

		Flow.type(register, R.id.phone_register_act_et, "13800000012");
		register.findViewById(R.id.phone_register_act_code_btn).performClick();
		Flow.waitFor(() -> !register.findViewById(R.id.phone_register_act_code_btn).isEnabled());
		// The real code is read from the server's record of the SMS, so only the missing agreement
		// stops this attempt.
		Flow.type(register, R.id.phone_register_act_code_et, Flow.smsCode(server, "13800000012"));
		register.findViewById(R.id.phone_register_act_btn).performClick();
		assertEquals("你好，您未同意用户协议，请先同意再注册", ShadowToast.getTextOfLatestToast());

		((CheckBox) register.findViewById(R.id.checkBox1)).setChecked(true);
		// The test relies on 000001 differing from the code that was sent.
		Flow.type(register, R.id.phone_register_act_code_et, "000001");
		register.findViewById(R.id.phone_register_act_btn).performClick();
		Flow.waitFor(() -> "验证码输入错误，请重新输入。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());

		// A second screen is started, so its code button is not the one disabled above.
		PhoneRegisterAct again = Flow.start(PhoneRegisterAct.class);
		Flow.type(again, R.id.phone_register_act_et, PHONE);
		again.findViewById(R.id.phone_register_act_code_btn).performClick();
		Flow.waitFor(() -> "手机号码已存在，请更换手机号码。".equals(ShadowToast.getTextOfLatestToast()));
		// another number gets its code
		Flow.type(again, R.id.phone_register_act_et, "13800000013");
		// The button is enabled after the existing-number refusal, so the next number can ask for
		// a code straight away.
		assertTrue(again.findViewById(R.id.phone_register_act_code_btn).isEnabled());
		again.findViewById(R.id.phone_register_act_code_btn).performClick();
		Flow.waitFor(() -> server.lastSms("13800000013") != null);
	}

	/**
	 * Logging out from the person tab must open LoginAct and drop the stored username; afterwards
	 * the main screen's person tab shows LoginAct instead of the person page.
	 */
	@Test
	public void logOutOpensLoginActEverywhere() {
		PersonAct person = Flow.personTab(Flow.login(PHONE, "123456"));
		person.findViewById(R.id.tuichu).performClick();
		Flow.next(LoginAct.class);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("huang", 0).contains("username"));
		MainActivity main = Flow.start(MainActivity.class);
		main.findViewById(R.id.person).performClick();
		assertTrue(main.getCurrentActivity() instanceof LoginAct);
	}

	/**
	 * Resets the password through the SMS code, then checks that the old password is refused and
	 * the new one accepted.
	 */
	@Test
	public void forgottenPasswordSetsANewOne() {
		ForgetPasswordAct forget = forgetPassword(null);
		forget.findViewById(R.id.forget_password_act_submit_btn).performClick();
		Flow.waitFor(() -> forget.isFinishing());
		NewPasswordAct fresh = Flow.next(NewPasswordAct.class);
		Flow.type(fresh, R.id.new_password_act_et, "654321");
		Flow.type(fresh, R.id.new_password_act_sure_et, "654321");
		fresh.findViewById(R.id.new_password_submit_btn).performClick();
		Flow.waitFor(() -> fresh.isFinishing());
		// A successful reset lands on MainActivity.
		Flow.next(MainActivity.class);

		LoginAct login = Flow.start(LoginAct.class);
		Flow.type(login, R.id.login_username_et, PHONE);
		Flow.type(login, R.id.login_password_et, "123456");
		login.findViewById(R.id.login_login_btn).performClick();
		Flow.waitFor(() -> "登录名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		Flow.login(PHONE, "654321");
	}

	/**
	 * A wrong code keeps the reset screen open; the right code then reaches NewPasswordAct, where
	 * differing entries are refused at once, before any wait.
	 */
	@Test
	public void forgottenPasswordMistakes() {
		ForgetPasswordAct forget = forgetPassword("000001");
		forget.findViewById(R.id.forget_password_act_submit_btn).performClick();
		Flow.waitFor(() -> "验证码输入错误，请重新输入。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());

		Flow.type(forget, R.id.forget_password_act_code_et, Flow.smsCode(server, PHONE));
		forget.findViewById(R.id.forget_password_act_submit_btn).performClick();
		Flow.waitFor(() -> forget.isFinishing());
		NewPasswordAct fresh = Flow.next(NewPasswordAct.class);
		Flow.type(fresh, R.id.new_password_act_et, "654321");
		Flow.type(fresh, R.id.new_password_act_sure_et, "654322");
		fresh.findViewById(R.id.new_password_submit_btn).performClick();
		assertEquals("两次密码不匹配，请重新输入。", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * With no code ever sent, neither a guessed code nor opening NewPasswordAct directly changes
	 * the password: the direct attempt is refused by the server, its progress dialog is closed,
	 * and the old password still logs in.
	 */
	@Test
	public void noNewPasswordWithoutTheSmsCode() {
		ForgetPasswordAct forget = Flow.start(ForgetPasswordAct.class);
		Flow.type(forget, R.id.forget_password_act_phone_et, PHONE);
		Flow.type(forget, R.id.forget_password_act_id_number_et, ID_CARD);
		Flow.type(forget, R.id.forget_password_act_code_et, "000000");
		forget.findViewById(R.id.forget_password_act_submit_btn).performClick();
		Flow.waitFor(() -> "验证码输入错误，请重新输入。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());

		NewPasswordAct fresh = Flow.start(NewPasswordAct.class);
		Flow.type(fresh, R.id.new_password_act_et, "654321");
		Flow.type(fresh, R.id.new_password_act_sure_et, "654321");
		fresh.findViewById(R.id.new_password_submit_btn).performClick();
		Flow.waitFor(() -> "新密码申请失败。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Flow.login(PHONE, "123456");
	}

	/**
	 * Grid entry 5 of the person tab opens the password change; success sends the user to
	 * LoginAct, and the new password from changePassword logs in.
	 */
	@Test
	public void loginPasswordChangeSendsToLogin() {
		LoginPasswordUpdateAct update = openFromGrid(Flow.personTab(Flow.login(PHONE, "123456")), 5, LoginPasswordUpdateAct.class);
		changePassword(update, "123456");
		Flow.waitFor(() -> "密码修改成功.".equals(ShadowToast.getTextOfLatestToast()));
		Flow.next(LoginAct.class);
		Flow.login(PHONE, "234567");
	}

	/**
	 * A wrong old password leaves the change screen open.
	 */
	@Test
	public void loginPasswordWrongOld() {
		LoginPasswordUpdateAct update = openFromGrid(Flow.personTab(Flow.login(PHONE, "123456")), 5, LoginPasswordUpdateAct.class);
		changePassword(update, "111111");
		Flow.waitFor(() -> "原密码错误.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(update.isFinishing());
	}

	/**
	 * Grid entry 6 opens personal data; the fields load from the server, then the edited values
	 * and the other sex button are saved, and they are read back when the screen opens again.
	 */
	@Test
	public void personalDataShownAndChanged() {
		PersonAct person = Flow.personTab(Flow.login(PHONE, "123456"));
		PersonDataAct data = openFromGrid(person, 6, PersonDataAct.class);
		// The name field filling in marks the end of loading.
		Flow.waitFor(() -> Flow.text(data, R.id.person_data_act_name_et).length() > 0);
		assertEquals("王芳|" + ID_CARD + "|wf@mail.example|10001|女", fields(data));

		Flow.type(data, R.id.person_data_act_name_et, "王明");
		((RadioButton) data.findViewById(R.id.radioButton2)).setChecked(true);
		Flow.type(data, R.id.person_data_act_idcard_et, "520102199202022345");
		Flow.type(data, R.id.person_data_act_email_et, "wm@mail.example");
		Flow.type(data, R.id.person_data_act_qq_et, "20002");
		data.findViewById(R.id.person_data_act_confirm_btn).performClick();
		Flow.waitFor(() -> "数据修改成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(data.isFinishing());

		PersonDataAct again = openFromGrid(person, 6, PersonDataAct.class);
		Flow.waitFor(() -> Flow.text(again, R.id.person_data_act_name_et).length() > 0);
		assertEquals("王明|520102199202022345|wm@mail.example|20002|男", fields(again));
	}

	/**
	 * Checks the person centre's header texts, then that a password changed elsewhere ends this
	 * session at the next periodic check but not before it.
	 */
	@Test
	public void personCentreShowsTheUserAndChecksTheLogin() throws Exception {
		PersonAct person = Flow.personTab(Flow.login(PHONE, "123456"));
		Flow.waitFor(() -> Flow.text(person, R.id.messageinfo).contains("消息:2"));
		assertEquals("用户：" + PHONE, Flow.text(person, R.id.person_phone_tv));
		assertEquals("您是   注册用户", Flow.text(person, R.id.person_rank_tv));
		assertEquals("未绑定汇联通卡", Flow.text(person, R.id.person_card_tv));

		Flow.settle(); // the check run on opening has its answer (status 0: nothing shows)
		// the password is changed on another phone
		try (InputStream in = new URL("http://www.shop.example/wx/mobile/index.php?m=default&c=appinterface"
				+ "&a=loginpasswordupdate&username=" + PHONE + "&password=MTIzNDU2&newpwd=OTg3NjU0").openStream()) {
			// The direct request must be answered with a quoted 0.
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"0\""));
		}
		// Virtual time moves 29 seconds; the next check is not due yet, so no activity may be
		// started.
		Flow.pass(Duration.ofSeconds(29));
		Flow.settle();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// One more second makes 30, when the check finds the stored password no longer valid and
		// LoginAct opens.
		Flow.pass(Duration.ofSeconds(1));
		Flow.next(LoginAct.class);
	}

	/**
	 * The second user's password contains > characters; a check that arrived altered would fail
	 * and start LoginAct, so having no started activity shows the password was sent intact.
	 */
	@Test
	public void loginCheckSendsAPasswordWithSymbolsIntact() {
		Flow.personTab(Flow.login("13900000002", "12>>>>"));
		Flow.settle();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/**
	 * Taps a grid entry of the person tab and returns the screen that tap starts.
	 */
	private static <T extends android.app.Activity> T openFromGrid(PersonAct person, int position, Class<T> cls) {
		Flow.grid(person, position);
		return Flow.next(cls);
	}

	/** LoginAct's forgotten-password button, phone, id card, the code button; then the given code or the SMS'd one. */
	private ForgetPasswordAct forgetPassword(String code) {
		Flow.start(LoginAct.class).findViewById(R.id.login_act_forget_password_btn).performClick();
		ForgetPasswordAct forget = Flow.next(ForgetPasswordAct.class);
		Flow.type(forget, R.id.forget_password_act_phone_et, PHONE);
		Flow.type(forget, R.id.forget_password_act_id_number_et, ID_CARD);
		forget.findViewById(R.id.forget_password_act_code_btn).performClick();
		// Waiting for the sent toast ensures a code exists before smsCode reads it.
		Flow.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		Flow.type(forget, R.id.forget_password_act_code_et, code != null ? code : Flow.smsCode(server, PHONE));
		return forget;
	}

	/**
	 * Types the given old password and 234567 twice as the new one, then confirms.
	 */
	private static void changePassword(LoginPasswordUpdateAct update, String old) {
		Flow.type(update, R.id.login_password_update_act_old_pw, old);
		Flow.type(update, R.id.login_password_update_act_new_pw, "234567");
		Flow.type(update, R.id.login_password_update_act_new_pw_sure, "234567");
		update.findViewById(R.id.login_password_update_act_confirm_btn).performClick();
	}

	/**
	 * Joins name, id card, email, QQ and the text of the checked sex button with | so that one
	 * assertion covers the whole form.
	 */
	private static String fields(PersonDataAct data) {
		return Flow.text(data, R.id.person_data_act_name_et) + "|" + Flow.text(data, R.id.person_data_act_idcard_et)
				+ "|" + Flow.text(data, R.id.person_data_act_email_et) + "|" + Flow.text(data, R.id.person_data_act_qq_et)
				+ "|" + Flow.text(data, ((RadioGroup) data.findViewById(R.id.person_data_act_sex_rg)).getCheckedRadioButtonId());
	}
}
