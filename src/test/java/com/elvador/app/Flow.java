package com.elvador.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvador.app.activity.LoginAct;
import com.elvador.app.activity.MainActivity;
import com.elvador.app.activity.NewsActivity;
import com.elvador.app.activity.PersonAct;
import com.elvador.app.activity.PhoneRegisterAct;
import com.elvador.app.activity.R;
import com.elvador.app.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.ShopServer;

/** Test helper: follows the app from screen to screen and waits for the server's answers. */
public final class Flow {
	private Flow() {
	}

	/** Starts an Activity as the system would. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The intent of the next Activity the app asked to start, or null. */
	public static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to ask for the next Activity (the server's answer may come first), starts it, checks its class. */
	public static <T extends Activity> T next(Class<T> expected) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = nextIntent();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return start(expected, intent);
	}

	/** The app's start: the welcome screen, its 3 seconds, the first-run guide's enter button, MainActivity. */
	public static MainActivity launch() {
		start(WelcomeActivity.class);
		pass(Duration.ofSeconds(3));
		next(NewsActivity.class).findViewById(R.id.btn1).performClick();
		return next(MainActivity.class);
	}

	/** Registers the phone through LoginAct's register button and PhoneRegisterAct; returns its code, the password. */
	public static String register(ShopServer server, String phone) {
		start(LoginAct.class).findViewById(R.id.login_register_btn).performClick();
		PhoneRegisterAct register = next(PhoneRegisterAct.class);
		type(register, R.id.phone_register_act_et, phone);
		register.findViewById(R.id.phone_register_act_code_btn).performClick();
		waitFor(() -> !register.findViewById(R.id.phone_register_act_code_btn).isEnabled());
		String code = smsCode(server, phone);
		((CheckBox) register.findViewById(R.id.checkBox1)).setChecked(true);
		type(register, R.id.phone_register_act_code_et, code);
		register.findViewById(R.id.phone_register_act_btn).performClick();
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		next(MainActivity.class);
		return code;
	}

	/** Logs in on LoginAct; returns the MainActivity that opens. */
	public static MainActivity login(String phone, String password) {
		LoginAct login = start(LoginAct.class);
		type(login, R.id.login_username_et, phone);
		type(login, R.id.login_password_et, password);
		login.findViewById(R.id.login_login_btn).performClick();
		waitFor(() -> login.isFinishing());
		return next(MainActivity.class);
	}

	/** The code in the last SMS the server sent to the phone. */
	public static String smsCode(ShopServer server, String phone) {
		Matcher m = Pattern.compile("验证码是(\\d+)").matcher(String.valueOf(server.lastSms(phone)));
		if (!m.find()) {
			throw new AssertionError("no code sent to " + phone);
		}
		return m.group(1);
	}

	/** Opens MainActivity's person tab. */
	public static PersonAct personTab(MainActivity main) {
		main.findViewById(R.id.person).performClick();
		return (PersonAct) main.getCurrentActivity();
	}

	/** A click on the person centre's grid (PersonAct, MyGongHuiAct). */
	public static void grid(Activity screen, int position) {
		((AdapterView<?>) screen.findViewById(R.id.person_gv)).performItemClick(null, position, position);
	}

	/** Types into the latest dialog's field, when given, and confirms it. */
	public static void confirm(String input) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (input != null) {
			((EditText) dialog.findViewById(R.id.edtInput)).setText(input);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown texts of each row of a list, without XListView's header and footer. */
	public static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Pulls an XListView's header down and lets go: its screen's onRefresh. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 210, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 410, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 410, 0));
	}

	/** A finger put on the last view the list has laid out, and lifted. */
	public static void tapShownRow(ListView list) {
		View row = list.getChildAt(list.getChildCount() - 1);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** Runs the main looper for the given time, as the clock passes. */
	public static void pass(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Runs the main looper until the condition holds (answers come from the server on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for the screen");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for half a second of real time: answers that show nothing come in. */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Every shown text under the view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
