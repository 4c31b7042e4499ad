/*
 * Connects to Google Play's billing service through bindService, then reads the items the app
 * owns, starts Play's purchase screen, checks each returned purchase against the app's public key
 * and consumes purchases. startSetup must connect before the other calls, because
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync use mService, which is set only in
 * onServiceConnected. launchPurchaseFlow stores a listener and a request code.
 * handleActivityResult, fed with the activity's result, matches that code, clears the listener and
 * reports the verified purchase. Every purchase that is returned, whether from the inventory or
 * from a purchase result, has passed verifiedPurchase.
 */
package com.obreDex.Game.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/** Google Play's in-app billing, version 3; listeners are answered on the calling thread. */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Also used for failures that never reached Play, such as a failed intent launch or an
	 * unverified purchase; IabResult counts only 0 as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Set together by launchPurchaseFlow and read by handleActivityResult; a non-null listener
	 * means a purchase screen is pending.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept, so the binding made in startSetup is not tied to the
		// lifetime of the activity passed in.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The connection callback finishes setup. A null interface reports billing unavailable
		// (3); otherwise Play's answer for API version 3 in-app items becomes the result.
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				listener.onIabSetupFinished(new IabResult(mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
						: mService.isBillingSupported(3, mContext.getPackageName(), "inapp")));
			}

			public void onServiceDisconnected(ComponentName name) {
				// mService stays null until the system reconnects and onServiceConnected runs
				// again.
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding is refused, the connection is dropped so that dispose will not unbind it,
		// and the listener hears failure at once.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
		}
	}

	public void dispose() {
		// Only a bound connection is unbound, and both fields are cleared, so a second dispose
		// does nothing.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		// Precondition: startSetup has connected, since mService is dereferenced here.
		Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
		int response = owned.getInt("RESPONSE_CODE");
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The response code is part of the loop condition, so on a failed query the lists are
		// never read and an empty inventory is reported with that code. Purchases with a bad
		// signature are left out, and a later item with the same SKU replaces an earlier one.
		for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
			Purchase p = verifiedPurchase(data.get(i), signatures.get(i));
			if (p != null) inv.mPurchaseMap.put(p.mSku, p);
		}
		listener.onQueryInventoryFinished(new IabResult(response), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
		int response = buy.getInt("RESPONSE_CODE");
		if (response == BILLING_RESPONSE_RESULT_OK) {
			// These are stored only after Play accepts the request, so a failed request leaves any
			// earlier pending purchase in place.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			try {
				PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
				// On success nothing is reported here; the listener is answered later from
				// handleActivityResult.
				act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			} catch (IntentSender.SendIntentException e) {
				// A failed launch becomes error 6 and clears the listener, so a stray result
				// cannot be matched to it.
				response = BILLING_RESPONSE_RESULT_ERROR;
				mPurchaseListener = null;
			}
		}
		// Play's non-zero code, or 6 after a failed launch, is reported at once with no purchase.
		listener.onIabPurchaseFinished(new IabResult(response), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Returns false for results that are not ours, either because no purchase is pending or
		// because the request code differs, and leaves them to the caller.
		if (listener == null || requestCode != mRequestCode) return false;
		// The listener is cleared before it runs, so it may start another purchase, and a repeated
		// result is ignored.
		mPurchaseListener = null;
		Purchase purchase = null;
		// A missing RESPONSE_CODE extra counts as 0. A cancelled screen, a non-zero code or a bad
		// signature each leaves purchase null, and the result is then reported as error 6.
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == 0)
			purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
					data.getStringExtra("INAPP_DATA_SIGNATURE"));
		listener.onIabPurchaseFinished(new IabResult(purchase == null ? BILLING_RESPONSE_RESULT_ERROR : 0), purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		// Play's consume code is passed through unchanged, and the listener gets the same purchase
		// object whether or not the consume succeeded.
		listener.onConsumeFinished(purchase,
				new IabResult(mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken)));
	}

	/** The purchase, when its signature verifies against the app's public key; else null. */
	Purchase verifiedPurchase(String purchaseData, String signature) {
		// Any exception, such as a badly encoded key, null data or malformed purchase JSON thrown
		// by the Purchase constructor, is logged and yields null, just like a signature that does
		// not match.
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			// These bytes must be exactly the ones Play signed, so the data string has to arrive
			// unaltered.
			sig.update(purchaseData.getBytes());
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) return new Purchase(purchaseData, signature);
		} catch (Exception e) {
			Log.e("IabHelper", "Purchase check failed: " + e);
		}
		return null;
	}
}
