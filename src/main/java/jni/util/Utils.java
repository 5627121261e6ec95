/*
 * Shows short toasts through one reused Toast, gives the engine's work path, and routes log lines
 * to JniLib after preparing a log file once. initlogFolder creates <external
 * storage>/<folder>/log/ and names a timestamped log file. It stores both paths in RtcConst and
 * hands the file path to JniLib.OptVal. PrintLog calls it before each log line, so the first log
 * line sets everything up.
 */
package jni.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jni.sip.JniLib;

import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;

@SuppressLint("SimpleDateFormat")
public class Utils {
	private static Toast toast;
	
	public static void DisplayToast(Context context,String str) {
		// The first context given creates the Toast, and later calls only change its text, so a
		// new message replaces the visible one instead of queuing.
		if (toast == null) {
			toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		} else {
			toast.setText(str);
		}
		toast.show();
	}

	public static void DisplayToast(Context context, int resId) {
		if (toast == null) {
			toast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
		} else {
			toast.setText(resId);
		}
		toast.show();
	}
	
	/**
	 * The engine's work folder on external storage.
	 */
	public static String GetWorkPath() {
		return new File(Environment.getExternalStorageDirectory(), RtcConst.logDeaultFolder).getAbsolutePath();
	}

	private static boolean binit=false;
	
	public static void PrintLog(int level,String tag, String msg){
		if(msg==null || msg.length()==0 || tag == null){
			return;
		}
		Utils.initlogFolder("");
		JniLib.Log(level,tag,msg);
		return;
	}
	
	private static String getTodayString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
		return format.format(new Date());
	}
	
	public static boolean initlogFolder(String aFolderPath) {
		boolean ret=false;
		if( !RtcConst.bEnabelDebug ){
			return ret;
		}
		// binit is set once storage is found mounted, so later calls return true at once and their
		// folder argument is ignored.
		if( binit ){
			return ret=true;
		}
		Log.e("Utils initlogFolder", "bInit:" + binit );		
		if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED) ) {
			binit=true;
			if (aFolderPath == null || aFolderPath.length() ==0) {
				aFolderPath =  RtcConst.logDeaultFolder;
			}
			File sdCardDir = Environment.getExternalStorageDirectory();
			File logDir = new File(sdCardDir, aFolderPath + "/log/");
			if (!logDir.exists()) {
				logDir.mkdirs();
			}
			String dateString = getTodayString();
			String logFilePath = logDir.getAbsolutePath() + '/' +  dateString + "_rtcsdk.log";
			RtcConst.sdkLogFolder = logFilePath;
			RtcConst.LogSaveFolder = logDir.getAbsolutePath();
			
			try {
				JSONObject arg = new JSONObject();
				arg.put("file", RtcConst.sdkLogFolder);
				arg.put("enable", 1);
				JniLib.OptVal(100,arg.toString());
				Log.e("Utils initlogFolder", "OptVal sdkpath:" + RtcConst.sdkLogFolder );	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RtcConst.delLog();
			ret = true;
		}else{
			// Without mounted storage, debug logging is switched off for the process, so later
			// calls return false at the first check.
			RtcConst.bEnabelDebug = false;
			Log.e("Utils initlogFolder", "no sdcard"  );	
		}
		return ret;
	}		
}
