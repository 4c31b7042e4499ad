/*
 * Robolectric tests that launch the app's launcher activity and check its web overlay, its
 * analytics calls, its device, network and file helpers, and its Google Play purchase flow.
 * Analytics are observed through the log lines the TalkingData stubs write. Billing tests register
 * a BillingService stub as the bound Play service, which signs purchases with a chosen private
 * key, while the activity verifies them with playKey's public key. Each purchase runs goShopping,
 * which idles the main looper so the bind callback runs, then answerBuyIntent, which delivers the
 * stored purchase intent back as the activity result.
 */
package com.obreDex.Game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.os.*;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.*;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.android.vending.billing.BillingService;

import org.cocos2dx.lib.AndroidCode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.*;

import java.security.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * The launcher activity is resolved from the package manager and cast to obreDex777; setup()
	 * runs it through create, start and resume.
	 */
	Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obreDex.Game");
	obreDex777 activity = (obreDex777) Robolectric.buildActivity(
			Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	/**
	 * A new RSA key pair is made for each test instance; its public half is what the app verifies
	 * purchases with.
	 */
	KeyPair playKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();

	/**
	 * Declared only for the checked exceptions that the field initializers above can throw.
	 */
	public GameTest() throws ClassNotFoundException, GeneralSecurityException {
	}

	static List<String> talkingData() {
		// Returns the messages logged under the TalkingData tag, in the order they were logged.
		return ShadowLog.getLogsForTag("TalkingData").stream().map(item -> item.msg).toList();
	}

	@Test
	public void launch_showsWebLayerAndHoldsScreen() {
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The wake lock must be released on pause and taken again on resume.
		activity.onPause();
		assertFalse(activity.mWakeLock.isHeld());
		activity.onResume();
		assertTrue(activity.mWakeLock.isHeld());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, activity.getwidth());
		assertSame(activity, obreDex777.shareClass());
		assertEquals(List.of("init YOUR_TALKINGDATA_APP_ID onlie_1"), talkingData());
	}

	@Test
	public void webOverlay_placesLoadsGoesBackAndRemoves() {
		MyWebView web = (MyWebView) MyWebView.getJavaActivity();
		web.displayWebView(10, 20, 300, 400);
		WebView webView = web.m_webView;
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(List.of(10, 20, 300, 400), List.of(p.leftMargin, p.topMargin, p.width, p.height));
		web.updateURL("http://localhost/a");
		assertEquals("http://localhost/a", shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).setCanGoBack(true);
		// Back must step the web view's history when it can go back.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		web.removeWebView();
		assertNull(web.m_webView);
		assertNull(webView.getParent());
	}

	@Test
	public void analytics_reachTalkingData() {
		activity.setUserLogin("u1", "7", "100");
		activity.setUserGold("50", "quest");
		activity.setUserBuyGold("o1", "pack", "4.99", "USD", "500", "GooglePlay");
		activity.setUserBuySuccess("o1");
		activity.setUserPurchase("2.5");
		// Amounts passed as strings reach TalkingData as doubles (50 becomes 50.0, 500 becomes
		// 500.0) and the level as an int; onPurchase carries a fixed item name and a count of 1.
		assertEquals(List.of("init YOUR_TALKINGDATA_APP_ID onlie_1", "setAccount u1", "setLevel 7",
				"onReward 50.0 quest", "onChargeRequest o1 pack 4.99 USD 500.0 GooglePlay", "onChargeSuccess o1",
				"onPurchase 游戏 1 2.5"), talkingData());
	}

	@Test
	public void deviceInfo_describesThisDevice() {
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("IMEI-1");
		assertEquals("appId=com.obreDex.Game,model=" + Build.MODEL + ",systemVersion=" + Build.VERSION.RELEASE
				+ ",deviceId=IMEI-1,appVersion=4.5,Country=" + Locale.getDefault().getCountry() + ",",
				new AndroidCode().getAndroidDeviceId());
	}

	@Test
	public void networkCheck_followsActiveNetwork() {
		// Robolectric starts with a connected active network; replacing it with a disconnected one
		// must flip the check.
		assertTrue(AndroidCode.checkNetWorkAvailable());
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(AndroidCode.checkNetWorkAvailable());
	}

	@Test
	public void files_createMissingFolderAndTellExistence() {
		String dir = activity.getFilesDir() + "/a/b";
		assertFalse(AndroidCode.isExistFile(dir));
		AndroidCode.createDirIfNotExist(dir);
		// The second call shows that creating a folder that already exists is accepted.
		AndroidCode.createDirIfNotExist(dir);
		assertTrue(AndroidCode.isExistFile(dir));
	}

	BillingService installPlay(final PrivateKey paidWith) {
		// The anonymous subclass sets the protected signingKey; null leaves every buy unpaid.
		BillingService play = new BillingService(activity) {{
			signingKey = paidWith;
		}};
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Routes the app's bind intent to this stub, so binding reaches onServiceConnected with
		// it.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), play);
		return play;
	}

	int goShopping() {
		// The public key is encoded with flag 0, which is Base64's default line-wrapped form.
		activity.goShopping("GOLD_100", "payload-1", Base64.encodeToString(playKey.getPublic().getEncoded(), 0));
		// Idling runs the bind callback and anything the activity posted, so the status read next
		// reflects them.
		shadowOf(Looper.getMainLooper()).idle();
		return obreDex777.getPurchaseStatus();
	}

	/** Plays Play's purchase screen: the BUY_INTENT's result comes back to the activity. */
	int answerBuyIntent() {
		var request = shadowOf(activity).getLastIntentSenderRequest();
		// The stub's PendingIntent holds the intent with RESPONSE_CODE and the signed data, and it
		// is handed back as the purchase screen's result.
		Intent result = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		activity.onActivityResult(request.requestCode, Activity.RESULT_OK, result);
		return obreDex777.getPurchaseStatus();
	}

	@Test
	public void unpaid_isNoPurchase() {
		installPlay(null);
		goShopping();
		// The stub's unpaid answer carries RESPONSE_CODE 1, so no purchase is reported.
		assertEquals(obreDex777.PURCHASE_IS_NO, answerBuyIntent());
	}

	@Test
	public void paid_isConsumedAndVerifies() throws Exception {
		BillingService play = installPlay(playKey.getPrivate());
		goShopping();
		// A result with another request code is not claimed and must leave the pending purchase
		// for the real result that follows.
		assertFalse(obreDex777.mHelper.handleActivityResult(1, Activity.RESULT_OK, new Intent()));
		assertEquals(obreDex777.CONSUME_SUCCESS, answerBuyIntent());
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(playKey.getPublic());
		signature.update(activity.getPurchase().getBytes());
		// The purchase data and signature exposed by the activity must be exactly what the stub
		// signed with playKey.
		assertTrue(signature.verify(Base64.decode(activity.getSignature(), 0)));
		// Consuming removed the item from the stub's owned list.
		assertTrue(play.getPurchases(3, "com.obreDex.Game", "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		obreDex777.googlePlayDispose();
		// Disposing unbinds exactly one connection.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void ownedItemFromUnansweredBuy_isConsumedNextTime() {
		installPlay(playKey.getPrivate());
		goShopping();
		// The first buy's result is never delivered, yet the stub already lists the item as owned,
		// so the second goShopping finds and consumes it.
		assertEquals(obreDex777.CONSUME_SECOND, goShopping());
	}

	@Test
	public void noBillingService_cannotConnect() {
		// With no service registered for the bind intent, no billing service is reachable.
		assertEquals(obreDex777.CAN_NOT_CONNECT, goShopping());
	}

	@Test
	public void purchaseSignedWithAnotherKey_isNoPurchase() throws Exception {
		// A purchase signed with an unrelated key fails verification against playKey and counts as
		// none.
		installPlay(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		goShopping();
		assertEquals(obreDex777.PURCHASE_IS_NO, answerBuyIntent());
	}
}
