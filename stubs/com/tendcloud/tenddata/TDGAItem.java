/* Stand-in for the TalkingData SDK: logs, sends nothing. */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {

	public static void onPurchase(String item, int number, double price) {
		Log.i("TalkingData", "onPurchase " + item + " " + number + " " + price);
	}
}
