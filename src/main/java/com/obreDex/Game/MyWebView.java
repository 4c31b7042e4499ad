/*
 * Shows one transparent WebView in a full-screen LinearLayout laid over a host activity. init must
 * run first: it stores the host in a static field and adds the layout. displayWebView then builds
 * the WebView at the given margins and size, updateURL loads a page into it, and removeWebView
 * removes and destroys it. All view work is posted to the host's UI thread, so calls made in order
 * from one thread also run in that order.
 */
package com.obreDex.Game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class MyWebView extends Activity
{
	public WebView m_webView = null;
	/**
	 * Holds this MyWebView instance (set in init), and getJavaActivity returns it.
	 */
	static public Activity myAct = null;
	static public Activity act = null;
	private static final int TAE = 0;
	private LinearLayout m_webLayout;
	private static final String TAG = "time";
	
	static public Object getJavaActivity(){
		return myAct;
	}
	
	public void init(Activity act)
	{
			MyWebView.act = act;
		    MyWebView.myAct = this;
		    // The layout fills the host window, and addContentView puts it on top of the content
		    // the host already shows.
		    m_webLayout = new LinearLayout(act);
		    act.addContentView(m_webLayout, new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT, 
		    																LinearLayout.LayoutParams.MATCH_PARENT));

	}
	
	public void displayWebView(final int x, final int y, final int width, final int height)
	{
		Log.d(TAG,"x="+x);
		Log.d(TAG,"y="+y);
		Log.d(TAG,"width="+width);
		Log.d(TAG,"height="+height);
		
		// act must be set by init first, or this line throws. Each call builds a new WebView, and
		// m_webView keeps only the latest one.
		act.runOnUiThread(new Runnable() {
			public void run() {

				m_webView = new WebView(act);
			    WebSettings setting= m_webView .getSettings();
		        setting.setUseWideViewPort(true);
		        setting.setLoadWithOverviewMode(true);
										    
			    m_webLayout.addView(m_webView);
			    
			    // The cast holds because addView on a LinearLayout gives the child LinearLayout
			    // params.
			    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams(); //取控件m_webView当前的布局参数
			    
			    // The margins are offsets from the layout's top-left corner, so x=100 and y=50
			    // place the view 100 px right and 50 px down.
			    linearParams.leftMargin = x;
			    linearParams.topMargin = y;
			    linearParams.width = width;
			    linearParams.height = height;
    			
			    m_webView.setLayoutParams(linearParams);	//使设置好的布局参数应用到控件m_webView	
			    
			    m_webView.setBackgroundColor(Color.TRANSPARENT);
			    
			    setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
			    setting.setAppCacheEnabled(false);
			    
			    //如果不设置WebViewClient，
			    //请求会跳转系统浏览器
			    m_webView.setWebViewClient(new WebViewClient(){
			    	@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return false;
					}
			   });
			}
		});
	}
	
	public void updateURL(final String url)
	{	
		act.runOnUiThread(new Runnable() {
			public void run() {
				// This needs displayWebView's runnable to have run already. Since both are posted
				// to the same UI thread, calling displayWebView first keeps that order.
				m_webView.loadUrl(url);
			}
		});
	}
	
	public void removeWebView()
	{
		act.runOnUiThread(new Runnable() {
			public void run() {
				// Because of this check, a repeated call, or a call before displayWebView, does
				// nothing.
				if(m_webView != null)
				{
					m_webLayout.removeView(m_webView);
					m_webView.destroy();
					// Clearing the field lets code that checks m_webView for null, such as
					// onKeyDown in the game activity, see that the view is gone.
					m_webView = null;
				}
			}
		});
	
	}
	
}
