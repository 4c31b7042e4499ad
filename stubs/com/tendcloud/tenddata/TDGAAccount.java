/* Stand-in for the TalkingData SDK: logs, sends nothing. */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {

	public static TDGAAccount setAccount(String accountId) {
		Log.i("TalkingData", "setAccount " + accountId);
		return new TDGAAccount();
	}

	public void setLevel(int level) {
		Log.i("TalkingData", "setLevel " + level);
	}
}
