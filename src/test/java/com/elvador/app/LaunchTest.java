/*
 * Checks where app starts lead: welcome, guide and then MainActivity with IndexAct as its current
 * tab on a first start; straight to MainActivity once the guide has been passed; and LoginAct in
 * the person tab when nobody is logged in.
 */
package com.elvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvador.app.activity.IndexAct;
import com.elvador.app.activity.LoginAct;
import com.elvador.app.activity.MainActivity;
import com.elvador.app.activity.NewsActivity;
import com.elvador.app.activity.R;
import com.elvador.app.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstStartShowsTheGuideThenTheHomeTab() {
		MainActivity main = Flow.launch();
		assertTrue(main.getCurrentActivity() instanceof IndexAct);
	}

	@Test
	public void secondStartGoesStraightToMain() {
		Flow.start(WelcomeActivity.class);
		Flow.pass(Duration.ofSeconds(3));
		Flow.next(NewsActivity.class);
		// Same test, so the first start's record of the guide is still there; the second start
		// skips NewsActivity.
		Flow.start(WelcomeActivity.class);
		Flow.pass(Duration.ofSeconds(3));
		Flow.next(MainActivity.class);
	}

	@Test
	public void personTabShowsLoginWhileLoggedOut() {
		MainActivity main = Flow.start(MainActivity.class);
		main.findViewById(R.id.person).performClick();
		assertEquals(LoginAct.class, main.getCurrentActivity().getClass());
	}
}
