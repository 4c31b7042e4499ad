/* Stand-in for the TalkingData SDK: logs, sends nothing. */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {

	public static void onReward(double amount, String reason) {
		Log.i("TalkingData", "onReward " + amount + " " + reason);
	}

	public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
			double virtualCurrencyAmount, String paymentType) {
		Log.i("TalkingData", "onChargeRequest " + orderId + " " + iapId + " " + currencyAmount + " " + currencyType
				+ " " + virtualCurrencyAmount + " " + paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		Log.i("TalkingData", "onChargeSuccess " + orderId);
	}
}
