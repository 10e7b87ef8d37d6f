/*
 * Starts an activity by class with a plain intent; the second method also finishes the calling
 * activity, after the new one has been started.
 */
package com.elvador.app.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 界面跳转
 */
public class ActivityUtils {

	public static void startActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public static void startActivityAndFinish(Activity activity, Class<?> cls) {
		startActivity(activity, cls);
		activity.finish();
	}
}
