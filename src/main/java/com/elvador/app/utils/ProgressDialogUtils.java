/*
 * Wraps one ProgressDialog with a fixed message. show and dismiss check isShowing first, so
 * repeated calls do nothing, and the user can cancel the dialog with back.
 */
package com.elvador.app.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求前后显示的进度对话框
 */
public class ProgressDialogUtils {

	private ProgressDialog dialog;

	public ProgressDialogUtils(Context context, String message) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(true);
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/** 没有显示时调用也不会出错 */
	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
