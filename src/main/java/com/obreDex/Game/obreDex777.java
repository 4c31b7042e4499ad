/*
 * Hosts the Cocos2d-x game: it loads the native "game" library, lays a MyWebView over the screen,
 * keeps the screen on with a wake lock, and forwards player events to the TalkingData analytics
 * SDK. Buying goes through IabHelper as a chain of callbacks: goShopping → setup → inventory query
 * → either consume an owned item or launch the purchase flow → consume. Progress is written to the
 * static purchaseStatus for the caller to poll. purh holds the purchase for getPurchase and
 * getSignature.
 */
package com.obreDex.Game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.obreDex.Game.util.IabHelper;
import com.obreDex.Game.util.IabResult;
import com.obreDex.Game.util.Inventory;
import com.obreDex.Game.util.Purchase;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxActivity;

public class obreDex777 extends Cocos2dxActivity implements Handler.Callback {	
	
	private static final String TAG = "time";
	PowerManager.WakeLock mWakeLock;
	MyWebView view = null;
	static Context ct = null;
	static Activity act = null;
	int width = 0;
	public String prudectID;
	public String randomStr;
	public static IabHelper mHelper = null;
	/**
	 * These are status codes read through purchaseStatus. The billing callbacks below write 1, 2,
	 * 4, 5, 6 and 10.
	 */
	public static final int PURCHASE_IS_OK = 1;
	public static final int PURCHASE_IS_NO = 2;
	public static final int HAS_NO_GOOGLE_PLAY = 3;
	public static final int CAN_NOT_CONNECT = 4;
	public static final int BUY_BUT_NO_CONSUME = 5;
	public static final int CONSUME_SUCCESS = 6;
	public static final int VIDEO_ISRECORDING = 7;
	public static final int SHARE_ISSHOWING = 8;
	public static final int SHARE_ISCLOSE = 9;
	public static Purchase purh;
	public static boolean iap_is_ok = false;
	/**
	 * A value of 0 means no result yet. getGooglePlayService resets it to 0 for every new purchase
	 * attempt.
	 */
	public static int purchaseStatus = 0;
	public static final int CONSUME_SECOND = 10;
    /**
     * This request code is passed to launchPurchaseFlow, and handleActivityResult later matches
     * the returned result against it.
     */
    static final int RC_REQUEST = 10001;
	static TDGAVirtualCurrency mCurrency;
	private static final String DGAVirtualCurrency = null;
	static TalkingDataGA mTalkingData = null;
	static {
        // The static initializer loads the native library once, when the class loads, before any
        // instance exists.
        System.loadLibrary("game");
    }
	
	
	
	protected void onCreate(Bundle savedInstanceState) {
		
		TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", "onlie_1");
		
		act = this;
		ct = this;
		super.onCreate(savedInstanceState);
		view = new MyWebView();
		// This runs after super.onCreate, so the overlay layout sits above the content the base
		// activity set up.
		view.init(this);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
		// The wake lock is acquired here, released in onPause, and acquired again in onResume only
		// if it is not held.
		mWakeLock.acquire();
		Log.d(TAG,"kaishi");
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The width is in physical pixels of the default display, and getwidth returns it.
		width = metric.widthPixels;  // 屏幕宽度（像素）
	}

	public int getwidth(){
		return width;
	}
		
	/**
	 * The Back key steps back through the overlay WebView's history only when that view exists and
	 * has a previous page. The method returns false in every case and never calls the base
	 * onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (view.m_webView != null && view.m_webView.canGoBack()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				view.m_webView.goBack(); // goBack()表示返回webView的上一页面
			}
		}
		return false;
	} 

	public static void localNotification(int time)
	{
		Log.d(TAG,"dddddd");
	}
	
	/**
	 * This returns null until onCreate has stored the activity.
	 */
	public static Object shareClass(){	
		if(act != null){
			return act;
		}
		return null;
	}
	
	public String getPurchase(){
		
		// It expects purh to have been set by the inventory or consume callback, because purh
		// starts as null.
		return purh.toString();
	}
	
	public static int getPurchaseStatus(){
		
		return purchaseStatus;
	}
	
	public String getSignature(){
		
		return purh.getSignature();
	
	}

 
	public static void googlePlayDispose()
	{
		// It expects mHelper to have been created by an earlier goShopping call.
		mHelper.dispose();
	}
	
	public void goShopping(String _prudectId,String _randomStr,String key){
		
		Log.d(TAG, "释goShopping结束" );
		// The product id is lowercased before it is used for both the inventory lookup and the
		// purchase flow. randomStr becomes the payload passed to launchPurchaseFlow, and key is
		// the public key given to the helper.
		prudectID = _prudectId.toLowerCase();
		randomStr = _randomStr;

	
	    getGooglePlayService(key);

		
		
	}
	   // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // If mHelper is null the method returns at once, before it reads the result or the
            // inventory.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

         
            
            // A product that is already owned is consumed first instead of being bought again. Its
            // status is set to CONSUME_SECOND, so a later successful consume leaves it at 10
            // rather than 6.
            Purchase gasPurchase = inventory.getPurchase(prudectID);
            if(gasPurchase != null){
            	
            	Log.d(TAG, "We have gas. Consuming it.");
            	mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);

            	purchaseStatus = CONSUME_SECOND;
            	purh = gasPurchase;
            	
            }
            else{
            	
            	Log.d(TAG,"gasPurchase == null" );
            	// Otherwise the purchase flow starts. Its result comes back through
            	// onActivityResult, which passes it to handleActivityResult and then to
            	// mPurchaseFinishedListener.
            	mHelper.launchPurchaseFlow(act, prudectID, RC_REQUEST,mPurchaseFinishedListener, randomStr);
            }
 
        }
    };
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "OnIabPurchaseFinishedListener");

            // On failure the status becomes 2 and nothing is consumed. On success the status
            // becomes 1 and then, once the consume finishes, 6 or 5.
            if (result.isFailure()) {
                Log.d(TAG, "PURCHASE_IS_NO");
                purchaseStatus = PURCHASE_IS_NO;
                return;
            }
            
            Log.d(TAG, "PURCHASE_IS_OK");
            purchaseStatus = PURCHASE_IS_OK;
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
            	purh = purchase;
            	Log.d(TAG, "CONSUME_SUCCESS");
            	// Keeping CONSUME_SECOND lets the caller tell an owned item that was recovered
            	// (10) from a new purchase (6).
            	if(purchaseStatus != CONSUME_SECOND)
            		purchaseStatus = CONSUME_SUCCESS;
            	
            	Log.d(TAG, "purchaseStatus   " + purchaseStatus);

            }
            else {
            	Log.d(TAG, "BUY_BUT_NO_CONSUME");
            	// The purchase went through but was not consumed, so the status becomes 5.
            	purchaseStatus = BUY_BUT_NO_CONSUME;
			}
           
        }
	};
	
	//获取googlePlay服务
	void getGooglePlayService(String key) {


			Log.d(TAG, "getGooglePlayService.");
			
			String base64EncodedPublicKey = key;
			
			// Each call builds a fresh helper with the given key and replaces the static mHelper.
			mHelper = new IabHelper(ct, base64EncodedPublicKey);
			
			mHelper.enableDebugLogging(false);
			purchaseStatus = 0;
			
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
				
				public void onIabSetupFinished(IabResult result){
					Log.d(TAG, "Setup finished.");
					// If setup fails, the status becomes 4 and no query runs. On success iap_is_ok
					// becomes true; nothing in this class sets it back to false.
					if (!result.isSuccess()) {
						purchaseStatus = CAN_NOT_CONNECT;
						return;
					}
 
					iap_is_ok = true;
 
					mHelper.queryInventoryAsync(mGotInventoryListener);
					
				}
 
			});
		 
		 
		 
			
		
	}
	
	/**
	 * Results are passed to the helper so that the purchase flow opened by launchPurchaseFlow can
	 * finish. handleActivityResult returns false for results it does not handle.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        super.onActivityResult(requestCode, resultCode, data);
        if (mHelper == null) return;
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
	
	static TDGAAccount mAccount = null;

	
	// 玩家数据创建
	public void setUserLogin(String UserId,String UserLevel,String UserGold)
	{
		Log.d(TAG, "5674");
		// The account is registered by id and given a level. UserLevel must parse as an int, or a
		// NumberFormatException is thrown. UserGold is not read.
		mAccount = TDGAAccount.setAccount(UserId);
		mAccount.setLevel(Integer.parseInt(UserLevel));
	}	
	
	// 设置玩家获得钻石
	public void setUserGold(String UserGold,String dec)
	{
		// UserGold must parse as an int. dec is passed along as the reward's description.
		TDGAVirtualCurrency.onReward(Integer.parseInt(UserGold),dec);		
	}
	
	public void setUserBuyGold(String orderID,String key,String Money,String MoneyType,String Gold, String paymentType)
	{
		// Money is parsed as a double and Gold as an int. The charge is tied by orderID to the
		// later setUserBuySuccess call.
		TDGAVirtualCurrency.onChargeRequest(orderID, key, Double.valueOf(Money), MoneyType, Integer.parseInt(Gold), paymentType);
	}
	
	public void setUserBuySuccess(String orderID)
	{
		TDGAVirtualCurrency.onChargeSuccess(orderID);
	}
	
	// 设置玩家购买道具
	public void setUserPurchase(String str)
	{
		// This records one item with a fixed name, and str is parsed as its price.
		TDGAItem.onPurchase("游戏",1, Double.valueOf(str));		
	}
	
    protected void onResume() {
        super.onResume();
        // The isHeld check keeps a resume that follows a failed or skipped release from acquiring
        // the lock a second time.
        if (!mWakeLock.isHeld()) mWakeLock.acquire();
    }

    protected void onPause() {
        super.onPause();
        mWakeLock.release();
    }
	public boolean handleMessage(Message msg) {
		// It returns false for every message, so none is marked as handled.
		return false;
	}
}
