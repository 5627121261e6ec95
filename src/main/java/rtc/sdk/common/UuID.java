/*
 * Returns one identifier string per app install, kept in a static field for the process and in a
 * private shared-preferences file across restarts, so later calls return the same value. On first
 * use it builds a name-based UUID from ANDROID_ID, falls back to one built from the telephony
 * device ID, and then to a random UUID, and stores whichever result it gets.
 */
package rtc.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import jni.util.Utils;

public class UuID {

	protected static final String PREFS_FILE = "gank_device_id.xml";  
	protected static final String PREFS_DEVICE_ID = "gank_device_id"; 
	protected static String uuid;
	public static UuID instance = null; 
	private String LOGTAG = "UuID"; 
	public static UuID getInstance(){
		if (instance == null){
			  instance = new UuID();
		}
		return instance;
	}
	
	public String getUDID(Context context) {    
    	
    	if (uuid == null) {   
    		synchronized (this) {   
    			if (uuid == null) {   
    	            // Mode 0 is Context.MODE_PRIVATE; a stored value always wins over a fresh
    	            // derivation, so the id does not change once written.
    	            final SharedPreferences prefs = context.getSharedPreferences( PREFS_FILE, 0);   
    	            final String id = prefs.getString(PREFS_DEVICE_ID, null );    
    	            if (id != null) {   
    	                // Use the ids previously computed and stored in the prefs file   
    	                uuid = id;  
    	            } else {    
    	            	// 缓存中没有，直接从设备中获取
	                   final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  
	                   	// 使用ANDROID_ID获取UUID
                       try {   
                           // A null ANDROID_ID, or the single excluded constant value, falls
                           // through to the telephony device ID.
                           if (androidId != null && !"9774d56d682e549c".equals(androidId)) {   
                               uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();  
                           } else {   
                               final String deviceId = ((TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE )).getDeviceId();  
                               // A random UUID stays stable only because it is committed to prefs
                               // below.
                               uuid = deviceId!=null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString() : UUID.randomUUID().toString();   
                           }   
                       } catch (UnsupportedEncodingException e) { throw new RuntimeException(e);   
                       }   
                   
                    // Write the value out to the prefs file（将值写入到prefs文件中）  
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();   
    	            }   
    			}   
            }  
    	}
    	Utils.PrintLog(Log.WARN, LOGTAG, "getUuid:"+uuid);
    	return uuid;
	}
}
