/*
 * Shows card transaction records in the online-detail row layout by overriding only texts: the
 * serial number, the date and time joined by a space, and the amount with its label.
 */
package com.elvador.app.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 卡消费明细列表：交易序列号、交易时间、交易金额（与线上明细共用一行布局）
 */
public class KaCaoZuoActLvAdapter extends XianShangActLvAdapter {

	public KaCaoZuoActLvAdapter(ArrayList<HashMap<String, String>> listData, Context context) {
		super(listData, context);
	}

	@Override
	protected String[] texts(HashMap<String, String> item) {
		return new String[] { "交易序列号: " + item.get("TranJour"), item.get("TranDate") + " " + item.get("TranTime"),
				"交易金额: " + item.get("TranAmt1") + "元" };
	}
}
