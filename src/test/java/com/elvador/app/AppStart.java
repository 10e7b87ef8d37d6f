package com.elvador.app;

import android.app.Activity;
import android.widget.ListView;

import com.elvador.app.activity.MainActivity;
import com.elvador.app.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as a device runs it: the shop server stand-in with its shipped data, the welcome screen,
 * the first-run guide, then MainActivity; prints what its home tab shows. Run by the README's start command,
 * not by the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		TestServer.start(TestServer.DATA_FILE);
		MainActivity main = Flow.launch();
		Activity home = main.getCurrentActivity();
		ListView shops = (ListView) home.findViewById(R.id.list_goods);
		Flow.waitFor(() -> shops.getCount() > 0);
		System.out.println("== " + home.getClass().getSimpleName() + ", the home tab of MainActivity ==");
		System.out.print(Flow.texts(home.getWindow().getDecorView()));
	}
}
