/* Stand-in for the cocos2d-x engine's activity: a plain Activity, no GL view, no engine. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class Cocos2dxActivity extends Activity {

	private static Context sContext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static TelephonyManager getTel() {
		return (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static boolean getisConnected() {
		NetworkInfo info = ((ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
