/*
 * Checks the home tab's shop list against the shipped data file. The test reads every shop, sorts
 * them by sort_order, launches the app, and expects the first ten rows to begin with those names
 * in that order. It then opens the second row and matches ShopDescAct's title, phone and address
 * to that shop.
 */
package com.elvador.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.elvador.app.activity.R;
import com.elvador.app.activity.ShopDescAct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private final ShopServer server = TestServer.start(TestServer.DATA_FILE);

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void homeTabListsRecommendedShopsAndOpensOne() throws Exception {
		List<JSONObject> shops = new ArrayList<>();
		JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get(TestServer.DATA_FILE)), "UTF-8"))
				.getJSONArray("shops");
		for (int i = 0; i < all.length(); i++) {
			shops.add(all.getJSONObject(i));
		}
		// b minus a puts the highest sort_order first: orders 9 and 5 come out as 9, then 5. A
		// shop without sort_order counts as 0.
		shops.sort((a, b) -> b.optInt("sort_order") - a.optInt("sort_order"));

		ListView list = (ListView) Flow.launch().getCurrentActivity().findViewById(R.id.list_goods);
		// The rows come once the server answers. Only the top ten sorted shops are compared.
		Flow.waitFor(() -> list.getCount() == 10);
		for (int i = 0; i < 10; i++) {
			String row = Flow.texts(list.getAdapter().getView(i, null, list));
			assertTrue(row, row.startsWith(shops.get(i).getString("name") + "\n"));
		}

		// Position 1 is matched with sorted index 1: this list has no header before its rows.
		list.performItemClick(null, 1, 1);
		ShopDescAct desc = Flow.next(ShopDescAct.class);
		JSONObject second = shops.get(1);
		assertEquals(second.getString("name"), Flow.text(desc, R.id.shop_desc_act_title));
		assertEquals(second.getString("phone"), Flow.text(desc, R.id.shop_desc_act_phone));
		assertEquals(second.getString("address"), Flow.text(desc, R.id.shop_desc_act_address));
	}
}
