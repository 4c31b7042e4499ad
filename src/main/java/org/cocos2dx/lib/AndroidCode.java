/*
 * Provides helpers that query the device and the file system: a device description string,
 * creating a directory, checking that a file exists, and a network check delegated to
 * Cocos2dxActivity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.Locale;

public class AndroidCode extends Activity{

	private static final String TAG = "LogDemo";
	private static final int TIMEOUT = 0;
	public static int NET_CNNT_BAIDU_OK = 1; // 网络OK
	public static int NET_CNNT_BAIDU_TIMEOUT = 2; // 网络连接超时
	public static int NET_NOT_PREPARE = 3; // 网络未连接
	public static int NET_ERROR = 4; // 网络异常
		
	/**
	 * Builds comma-terminated key=value pairs, such as "appId=com.obreDex.Game,model=...,", and
	 * ends with Country. The device id comes from the TelephonyManager that Cocos2dxActivity
	 * provides.
	 */
	public String getAndroidDeviceId() 
	{			
		TelephonyManager tm = Cocos2dxActivity.getTel();
		String android_msg="";
		android_msg += "appId="+"com.obreDex.Game"+",";
		android_msg += "model="+Build.MODEL+",";
		android_msg += "systemVersion="+Build.VERSION.RELEASE+",";
		android_msg += "deviceId="+tm.getDeviceId()+",";
		android_msg += "appVersion="+"4.5"+",";
		Locale locale = Locale.getDefault();
		android_msg += "Country="+locale.getCountry()+",";
		
		return android_msg;
	}
	

	public static void createDirIfNotExist(String dirPath)
	{
		File dDir = new File(dirPath);
		if(!dDir.exists())
		{
			// mkdirs also creates any missing parent directories. Its result is ignored, so a
			// failure is not reported.
			dDir.mkdirs();
		}
	}
	
	
	public static boolean checkNetWorkAvailable() 
	{
		return Cocos2dxActivity.getisConnected(); 
	}
	public void openUrl(){
		
	}
	
	//判断文件是否存在  
	public static boolean isExistFile(String strPath)
	{
		File file = new File(strPath);
		// Logs the path and whether the file exists before returning that same check.
		Log.e("file", file.getPath()+ "file.exists()   " +file.exists());  
		return file.exists(); 
	}
	
}
