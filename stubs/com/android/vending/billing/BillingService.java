/* Stand-in for Google Play's billing service on this device: keeps the owned items and answers unpaid. */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.UUID;

public class BillingService extends IInAppBillingService.Stub {

	private final Context context;
	/** A buy is paid only with the key that signs purchases; there is none. */
	protected PrivateKey signingKey = null;
	/** The owned items' purchase data and signatures. */
	private final ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();

	public BillingService(Context context) {
		this.context = context;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent result = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", 1);
		if (signingKey != null) {
			try {
				String purchase = new JSONObject().put("packageName", packageName).put("productId", sku)
						.put("developerPayload", developerPayload).put("purchaseToken", UUID.randomUUID()).toString();
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(signingKey);
				signer.update(purchase.getBytes());
				String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
				// Unlike Play, which records a purchase only once the buyer completes the flow,
				// this stub counts the item as owned as soon as the buy intent is requested.
				data.add(purchase);
				signatures.add(signature);
				result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
						.putExtra("INAPP_DATA_SIGNATURE", signature);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// Unlike Play's answer, this bundle has no RESPONSE_CODE, so getInt reads 0.
		Bundle bundle = new Bundle();
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, result,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(data));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return bundle;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).contains(purchaseToken)) {
				data.remove(i);
				signatures.remove(i);
				return 0;
			}
		}
		return 8; // not owned
	}
}
