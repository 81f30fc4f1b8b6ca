// Stand-in for the payment service (the com.android.pay module), which can't be had here. It logs
// each request and always answers unpaid.
package com.android.pay;

import android.app.Activity;
import android.util.Log;

public class PayAgent {

	/** Returns true when the order has been paid; this stand-in never takes a payment. */
	public static boolean pay(Activity activity, String orderid, String subject, String price, String notifyUrl) {
		Log.i("PayAgent", "pay order " + orderid + " (" + subject + ", " + price + ", notify " + notifyUrl + "): no payment service, unpaid");
		return false;
	}
}
