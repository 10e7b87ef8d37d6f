/*
 * Reuses ViewMiddle's list and callback with four distance choices.
 */
package com.elvador.app.ui;

import android.content.Context;

/**
 * 筛选栏右边：距离
 */
public class ViewRight extends ViewMiddle {

	private static final String[] ITEMS = { "1000米", "3000米", "5000米", "10000米" };

	public ViewRight(Context context) {
		super(context, ITEMS);
	}
}
