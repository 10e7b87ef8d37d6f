/*
 * Shows the shipping address layout; it has no listeners or data loading of its own.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.os.Bundle;

public class ShippingAddressAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping_address_act);
	}

}
