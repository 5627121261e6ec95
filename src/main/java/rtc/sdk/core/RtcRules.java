/*
 * Converts app user ids of the form user@domain to and from the identifiers used on the SIP side.
 * The forward mapping swaps '@' for RtcConst.char_key and appends the app id, while the reverse
 * one strips the SIP URI wrapper, server domain and app suffix, then restores '@'. The _new
 * variants add a UEAPPID_Current prefix and an extra trailing field. Remote URIs are wrapped with
 * the transport chosen by TransType.
 */
package rtc.sdk.core;

import android.util.Log;

import jni.http.RtcHttpClient;
import jni.util.Utils;

import rtc.sdk.common.RtcConst;

public class RtcRules { // 实现用户到服务器之间的一对一映射转换
	public static String userApp2Rtc(String user, String appID) // 映射ctc标准号码成rtc使用号码
	{
		Utils.PrintLog(Log.WARN, "RtcRules userApp2Rtc", "user:" + user + "appID:"
				+ appID);
		// Example, writing char_key as K: "alice@corp" with appID "app1" gives "aliceKcorpKapp1".
		String str = user.replace("@", RtcConst.char_key);
		str = str + RtcConst.char_key + appID;
		Utils.PrintLog(Log.WARN, "RtcRules userApp2Rtc", "str:" + str);
		return str;
	}

	// 根据rtc@appid,映射成ctc标准格式userid@appid
	public static String userRtc2App(String rtc, String appID) {
		String end = rtc;
		Utils.PrintLog(Log.WARN, "RtcRules userRtc2App", "before  rtc:" + rtc
				+ "appID:" + appID);
		if (end.startsWith("<sip:"))
			end = end.substring(5, rtc.length());
		if (end.endsWith(">"))
			end = end.substring(0, end.length() - 1);
		if (end.endsWith("@rtc-service.example"))
			end = end.substring(0, end.length() - "@rtc-service.example"
					.length());
		String right = RtcConst.char_key + appID;
		// Example: "<sip:aliceKcorpKapp1@rtc-service.example>" becomes "aliceKcorpKapp1", then
		// "aliceKcorp", then "alice@corp". If the suffix does not match appID, it stays and its
		// separator also becomes '@'.
		if (end.endsWith(right)) {
			end = end.substring(0, end.length() - right.length());
		}
		end = end.replace(RtcConst.char_key, "@");
		Utils.PrintLog(Log.WARN, "RtcRules userRtc2App", "end  rtc:" + end);
		return end;
	}

	public static String UserToRemoteUri(String user, String appID) // 映射成为remoteuri
	{
		Utils.PrintLog(Log.WARN, "RtcRules UserToRemoteUri", "user:" + user + "appID:"
				+ appID);
		String str = user.replace("@", RtcConst.char_key);
		str = str + RtcConst.char_key + appID;// 映射后的名称,此地方应该做一些校验和转换
		str = str + "@" + RtcConst.SvrAddr;
		// A TransType outside 0 to 2 returns the bare "user@SvrAddr" form without the sip wrapper.
		if (RtcConst.TransType == 0) {
			str = "<sip:" + str + ";transport=UDP>";
		} else if (RtcConst.TransType == 1) {
			str = "<sip:" + str + ";transport=TCP>";
		} else if (RtcConst.TransType == 2) {
			str = "<sip:" + str + ";transport=TLS>";
		}
		Utils.PrintLog(Log.WARN, "RtcRules UserToRemoteUri", "str:" + str);
		return str;
	}
	public static String userApp2Rtc_new(String user,String appID,String call_tag){
		 Utils.PrintLog(Log.WARN, "RtcRules userApp2Rtc", "user:"+user+"  appID:"+appID);
		 String str=user.replace("@", RtcConst.char_key);
		 // Layout is prefix, '-', mapped user, K, appID, K, call_tag, with call_tag last.
		 str=RtcConst.UEAPPID_Current+"-"+str+RtcConst.char_key+appID+RtcConst.char_key+call_tag;//映射后的名称,此地方应该做一些校验和转换
		 Utils.PrintLog(Log.WARN, "RtcRules userApp2Rtc", "user:"+str);
		 return str;
	 }
	public static String userRtc2App_new( String rtc,String appID ){
		 String end=rtc;
		 if(end.startsWith("<sip:")) end=end.substring(5, rtc.length()) ;
		if(end.endsWith(">")) end=end.substring(0 , end.length()-1) ;
		if(end.endsWith("@rtc-service.example")) end=end.substring(0,end.length()-"@rtc-service.example".length());
		 // Drops everything from the last separator onward, such as a trailing call_tag. When no
		 // separator is found, or it is the first character, the string is kept whole.
		 int pos=end.lastIndexOf(RtcConst.char_key);
		//提取出最后一个分隔符之前的内容 
		if(pos>0) end=end.substring(0,pos);
   	 	String right=RtcConst.char_key+appID ;
   	 	if(end.endsWith(right)){
   	 		end=end.substring(0, end.length()-right.length()) ;
   	 	}
   	 	end=end.replace(RtcConst.char_key, "@");
		 return end;
	 }
	public static String UserToRemoteUri_new(String user,String appID){
       	 String str=user.replace("@", RtcConst.char_key);
    	 // Field order here is prefix, user, APPLICATIONID, then appID last, which differs from
    	 // userApp2Rtc_new.
    	 str=RtcConst.UEAPPID_Current+"-"+str+RtcConst.char_key+RtcHttpClient.APPLICATIONID+RtcConst.char_key+appID;//映射后的名称,此地方应该做一些校验和转换
    	 str=str+"@"+RtcConst.SvrAddr;
    	 if(RtcConst.TransType==0){
    		 str="<sip:"+str+";transport=UDP>";
    	 }else if(RtcConst.TransType==1){
    		 str="<sip:"+str+";transport=TCP>";
    	 }else if(RtcConst.TransType==2){
    		 str="<sip:"+str+";transport=TLS>";
    	 }
    	
    	 return str;
	}
}
