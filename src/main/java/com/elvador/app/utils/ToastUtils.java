/*
 * Shows a toast in one call; LENGTH_SHORT repeats Toast's constant so callers need not import
 * Toast.
 */
package com.elvador.app.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司提示
 */
public class ToastUtils {

	public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

	public static void TextToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
