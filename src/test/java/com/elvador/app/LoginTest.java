/*
 * Checks login against the shipped data. A phone registered through the app can log in, and its
 * person tab names the phone. A wrong password gets the server's refusal, a phone number one digit
 * short is refused on the screen, and in both cases LoginAct stays open.
 */
package com.elvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvador.app.activity.LoginAct;
import com.elvador.app.activity.MainActivity;
import com.elvador.app.activity.PersonAct;
import com.elvador.app.activity.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final ShopServer server = TestServer.start(TestServer.DATA_FILE);

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void loginOpensThePersonTabWithThePhone() {
		// Flow.register returns the SMS code, which is what this flow uses as the password.
		String password = Flow.register(server, "13800000001");
		MainActivity main = Flow.login("13800000001", password);
		main.findViewById(R.id.person).performClick();
		PersonAct person = (PersonAct) main.getCurrentActivity();
		assertEquals("用户：13800000001", Flow.text(person, R.id.person_phone_tv));
	}

	@Test
	public void rejectedLoginsStayOnLoginAct() {
		Flow.register(server, "13800000002");
		LoginAct login = Flow.start(LoginAct.class);
		Flow.type(login, R.id.login_username_et, "13800000002");
		Flow.type(login, R.id.login_password_et, "000000");
		login.findViewById(R.id.login_login_btn).performClick();
		Flow.waitFor(() -> "登录名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// Ten digits: the toast is asserted straight after the click, since the screen refuses it
		// without asking the server.
		Flow.type(login, R.id.login_username_et, "1380000000");
		login.findViewById(R.id.login_login_btn).performClick();
		assertEquals("请输入正确的手机号。", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
	}
}
