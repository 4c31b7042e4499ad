package com.obreDex.Game.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Google Play signed it: its data (JSON) and signature. */
public class Purchase {
	String mSku;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getSignature() {
		return mSignature;
	}

	/** The purchase data exactly as it was signed. */
	public String toString() {
		return mOriginalJson;
	}
}
