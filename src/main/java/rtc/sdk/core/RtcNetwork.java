/*
 * Tracks which network the device is using and tells registered observers when it changes.
 * initCurrentNetwork records the active network, registers a connectivity broadcast receiver and
 * takes a wifi lock. The receiver then updates the global status fields in RtcConst and keeps
 * mType/mInfo as the identity of the current network. On a real change it signals native code and
 * notifies observers. A reconnect to the same network is treated as a brief drop and reported with
 * type -2 instead. The static listener methods act on the first initialised instance, and release
 * undoes the setup.
 */
package rtc.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

import jni.sip.JniLib;
import jni.util.Utils;

import rtc.sdk.common.RtcConst;

/**
 * 是否有网络和网络变化监听
 * */
public class RtcNetwork extends Observable
{	
	/**
	 * When no instance has been initialised yet, the listener is only logged and not kept, so it
	 * must be added after initCurrentNetwork.
	 */
	public static void AddListener(Observer listener)
	{
		Utils.PrintLog(Log.WARN, "RtcNetwork", "AddListener,instance="+s_instance+"listener="+listener);
		if(s_instance != null) s_instance.addObserver(listener);
	}
	
	public static void DelListener(Observer listener)
	{
		Utils.PrintLog(Log.WARN, "RtcNetwork", "DelListener,instance="+s_instance+"listener="+listener);
		if(s_instance != null) s_instance.deleteObserver(listener);
	}
	
	/**
	 * mType is -1 when there is no network; -2 is seen only by observers during NotifyPoorNet.
	 * mInfo holds the mobile subtype name, wifi BSSID or ethernet type name, used to spot
	 * reconnects to the same network.
	 */
	int mType = -1;
	String mInfo = "";
	String mSubInfo = "";
	Context mCtx = null;
	/**
	 * Set once acquireResources has run, so the lock setup happens only once until release clears
	 * it.
	 */
	private boolean holdResources = false;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	
	BroadcastReceiver mNetwork = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			NetworkInfo info = (NetworkInfo)intent.getExtras().get("networkInfo");
			Utils.PrintLog(Log.WARN, "RtcNetwork", "onReceive,info="+info);
			if(info == null) return;
			// These auxiliary types return before any global status is touched.
			if(info.getType() == ConnectivityManager.TYPE_MOBILE_MMS ||
				info.getType() == ConnectivityManager.TYPE_MOBILE_SUPL ||
				info.getType() == ConnectivityManager.TYPE_MOBILE_DUN ||
				info.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI ||
				info.getType() == ConnectivityManager.TYPE_WIMAX ||
				info.getType() == ConnectivityManager.TYPE_BLUETOOTH ||
				info.getType() == ConnectivityManager.TYPE_DUMMY)
			{
				return;
			}
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			//更新网络状态
			RtcConst.networkType=info.getType();
			// States other than DISCONNECTED and CONNECTED, such as CONNECTING, leave
			// networkStatus as it was, although networkType is already updated.
			if(info.getState()==NetworkInfo.State.DISCONNECTED)
			{
				RtcConst.networkStatus=0;
				Utils.PrintLog(Log.WARN, "RtcNetwork", "networkStatus="+RtcConst.networkStatus);
			}else if(info.getState() == NetworkInfo.State.CONNECTED)
			{
				RtcConst.networkStatus=1;
				Utils.PrintLog(Log.WARN, "RtcNetwork", "networkStatus="+RtcConst.networkStatus);
			}
			switch(info.getType())
			{
			case ConnectivityManager.TYPE_MOBILE:
			{
				NetworkInfo cur = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// While wifi is connected, mobile events are ignored, so wifi takes precedence.
				if(cur != null && NetworkInfo.State.CONNECTED == cur.getState()) return;
				if(info.getState() == NetworkInfo.State.CONNECTED)
				{
					// Example: mType is MOBILE with mInfo "LTE"; a new CONNECTED event with
					// subtype "LTE" only sends the poor-network notice and skips the change
					// notification.
					if(mType == ConnectivityManager.TYPE_MOBILE &&
						mInfo.equals(info.getSubtypeName())) {
						Utils.PrintLog(Log.WARN, "RtcNetwork", "mobile 网络闪断不重连");
						NotifyPoorNet();
						return;
					}
					setInfo(ConnectivityManager.TYPE_MOBILE, info.getSubtypeName());
				}
				else {
					clearInfo();
				}
			}
			break;
			case ConnectivityManager.TYPE_WIFI:
			{
				WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiinfo = wifi.getConnectionInfo();
				if(info.getState() == NetworkInfo.State.CONNECTED)
				{
					// Same check as for mobile, but keyed on the access point BSSID.
					if(mType == ConnectivityManager.TYPE_WIFI && mInfo != null &&
							mInfo.equals(wifiinfo.getBSSID()))
					{
						Utils.PrintLog(Log.WARN, "RtcNetwork", "wifi闪断不重连,"+wifiinfo.getSSID()+" "+wifiinfo.getBSSID());
						NotifyPoorNet();
						return;
					}
					setInfo(ConnectivityManager.TYPE_WIFI, wifiinfo.getBSSID());
				}
				else {
					//如果WIFI断掉了,需要知道GPRS的状况
					NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					// When wifi drops while mobile is up, the identity falls back to mobile and
					// the event is still reported as a change.
					if(mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
						setInfo(ConnectivityManager.TYPE_MOBILE, mobile.getSubtypeName());
					} else {
						clearInfo();
					}
				}
			}
			break;
			case ConnectivityManager.TYPE_ETHERNET:
				if(info.getState() == NetworkInfo.State.CONNECTED)
					setInfo(ConnectivityManager.TYPE_ETHERNET, info.getTypeName());
				else {
					// Losing ethernet while wifi is connected is ignored.
					NetworkInfo cur = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if(cur != null && NetworkInfo.State.CONNECTED == cur.getState()) return;
					clearInfo();
				}
				break;
			// Any other type returns without notifying native code or observers.
			default:
				return;
			}
			Utils.PrintLog(Log.WARN, "RtcNetwork", "网络已变更,notify");
    		// Native code is told first. Observers then receive this instance and can read
    		// getType.
    		JniLib.OptVal(101, null);
    		setChanged();
    		notifyObservers(RtcNetwork.this);
		}
	};
	static RtcNetwork s_instance = null;
	/** Check weather the device is compatible with given build
    *
    * @param sdkVersion the build version to check
    * @return true if device is compatible with build or else, false.
    */
	private boolean isCompatible(int sdkVersion) {
	   return Build.VERSION.SDK_INT >= sdkVersion;
	}
	
	/** To hold a lock on wifi while it is connected */
	private synchronized void acquireResources(Context ctxt)
	{
	   if (!holdResources)
	   {
		   WifiManager wman = (WifiManager)ctxt.getSystemService(Context.WIFI_SERVICE);
		   if (wifiLock == null)
		   {
			   // Uses the high-performance mode on Gingerbread and later and full mode otherwise.
			   // The lock is not reference counted, so one release frees it however often it was
			   // acquired.
			   wifiLock = wman.createWifiLock(
				 (isCompatible(Build.VERSION_CODES.GINGERBREAD))?WifiManager.WIFI_MODE_FULL_HIGH_PERF:WifiManager.WIFI_MODE_FULL,
				 "com.sip.rtcclient.lock");
			   wifiLock.setReferenceCounted(false);
		   }
		   if(wifiLock == null) 
    	  	{
    	  		Utils.PrintLog(Log.WARN, "RtcNetwork","gslv debug: create wake lock for wifi failed ");
    	  	}
		   if(wifiLock.isHeld() == false)
		   {
	    	  WifiInfo winfo = wman.getConnectionInfo();
	    	  if(winfo != null)
	    	  {
	    		  NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(winfo.getSupplicantState());
	    		  // The lock is taken only while an address is being obtained or wifi is
	    		  // connected. holdResources is set either way, so no later attempt is made before
	    		  // release.
	    		  if(state == NetworkInfo.DetailedState.OBTAINING_IPADDR || state == NetworkInfo.DetailedState.CONNECTED)
	    		  {
	    			  if(wifiLock.isHeld() == false) {
	    				  Utils.PrintLog(Log.WARN, "RtcNetwork","gslv debug: acquire wake lock for wifi");
	    		  		  wifiLock.acquire();
	    			  }
	    		  }
	    	  }
		   }
		   holdResources = true;
	   }
	}
			
	public void initCurrentNetwork(Context ctx) {
		// The mCtx guard makes repeated calls skip registration. At startup only mobile and wifi
		// are recorded; ethernet leaves mType at -1.
		if(mCtx == null) {
			mCtx = ctx;
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			ctx.registerReceiver(mNetwork, filter);
			acquireResources(ctx);
			ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if(info != null && info.isConnected()) {
				switch(info.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					setInfo(info.getType(), info.getSubtypeName());
					break;
				case ConnectivityManager.TYPE_WIFI:
					WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiinfo = wifi.getConnectionInfo();
					setInfo(info.getType(), wifiinfo.getBSSID());
					break;
				}
			}
		}
		// The first initialised instance becomes the target of AddListener and DelListener, and
		// later instances do not replace it.
		if(s_instance == null) {
			s_instance = this;
		}
	}
	
	public void release() {
		// The lock is freed even if setup never ran. Observers, state and the receiver are cleared
		// only when a context was registered.
		if(wifiLock != null && wifiLock.isHeld()) wifiLock.release();
		holdResources = false;
		if(mCtx != null) {
			deleteObservers();
			clearInfo();
			mCtx.unregisterReceiver(mNetwork);
			mCtx = null;
		}
		if(s_instance == this) {
			s_instance = null;
		}
	}
	
	void setInfo(int type, String info) {
		mType = type;
		mInfo = info;
	}
	
	void clearInfo() {
		setInfo(-1, "");
	}
	
	public int getType() {
		return mType;
	}
	
	void NotifyPoorNet() {
		Utils.PrintLog(Log.WARN, "RtcNetwork", "NotifyPoorNet,notify");
		int t = mType;
		// mType is -2 only while observers run, so getType called from an observer reads -2. The
		// previous value is then restored and mInfo stays unchanged.
		mType = -2;
		setChanged();
		notifyObservers(this);
		mType = t;
	}
	
	
}
