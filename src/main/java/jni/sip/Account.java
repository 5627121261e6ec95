/*
 * Wraps one native SIP account registration. registerFull hands a JSON config to JniLib and keeps
 * the returned id in mObjID, and register builds that config from a few arguments plus fixed
 * defaults. release, refresh and sendIm act on the stored id only while it is valid. Subclasses
 * receive the abstract on... callbacks. Register passes the Java object itself to JniLib, while
 * the other calls pass only the id.
 */
package jni.sip;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Account extends JniObj{
	static{
		JniLib.LoadNatives(Account.class, 1001);
	}
	public Account(){};
	
	public boolean registerFull(String ajConf){
		boolean ret = false;	
		// An account that already holds an id is not registered again and returns false, so
		// release must run before registering anew.
		if( !isValid() ){
			this.mObjID = Register(ajConf);
			if ( this.mObjID >=0 ){
				ret = true;
			}
		}	
		return ret;
	}
	
	public boolean register(String aUri, String aPwd, String aSvr, String aRealm){
		boolean ret = false;	
		try {
			JSONObject Args = new JSONObject();
			Args.put("acc.uri", aUri);
			Args.put("acc.pwd", aPwd);
			Args.put("acc.svr", aSvr);
			// The realm key is only sent when a realm is given.
			if( aRealm != null){
				Args.put("acc.realm", aRealm);
			}
			Args.put("reg.expires", 3600);
			Args.put("reg.retry", 300);
			Args.put("reg.do", 1);

			Args.put("ka.sec", 20);
			Args.put("ka.text", "\r\n\r\n");
			
			Args.put("se.type", 3);
			Args.put("se.min", 90);
			Args.put("se.cur", 300);
			
			Args.put("rtp.port", 40000);
			
			// Callers needing other values than these fixed defaults must build the JSON
			// themselves and call registerFull.
			ret = registerFull(Args.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public boolean release(){
		boolean ret = false;
		if ( isValid() ){
			// The id is cleared before Release runs, so the object reads as invalid afterwards
			// whatever the native result.
			Release( this.detach() );
			ret = true;
		}
		return ret;
	}
	
	public boolean refresh(){
		boolean ret = false;
		if ( isValid() ){
			Refresh(mObjID);
			ret = true;
		}
		return ret;
	}
	
	public int sendIm(String aUri, String aCT, String aCB){
		int ret = -1;
		if ( isValid() ){
			ret = SendIm(mObjID, aUri, aCT, aCB);
		}
		return ret;
	}
	
	public abstract int onRegister(int aCode, String aReason, int aExpires);  // 注册消息
	public abstract int onNewCall(int aID, String aUri, String aCI, int aType); // 通知一路新呼叫到来
	public abstract int onNewCallEx(int aID, String aCI, int aType); // 通知一路新呼叫到来
	public abstract int onDelCall(int aID); // 通知通路将要被删除
	public abstract int onNotifyMsg(int aCode,String aResp);   // 消息通知
	public abstract int OnReceiveIm(String aUri, String aCT, String aCB);
	public abstract int OnSendIm(int aResult);

	private int Register(String aConf){ return JniLib.Register(this, aConf); }
	private int Release(int aID){ return JniLib.Release(aID); }
	private int Refresh(int aID){ return JniLib.Refresh(aID); }
	private int SendIm(int aID, String aUri, String aCT, String aCB){ return JniLib.SendIm(aID, aUri, aCT, aCB); }
}
