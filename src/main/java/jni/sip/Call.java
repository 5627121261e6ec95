/*
 * Represents one native call: outgoing, created through Invite from an account id, or incoming,
 * bound through Bind to an id the native side already holds. Every control method forwards mObjID
 * to a JniLib call and returns its result, or returns -1 without calling when the id is -1.
 * hangup, onClose and onFail all detach the id, and after that every control method only returns
 * -1. The on... methods return fixed values and can be overridden.
 */
package jni.sip;

import org.json.JSONException;
import org.json.JSONObject;

public class Call extends JniObj{
	static{
		JniLib.LoadNatives(Call.class, 1002);
	}
	
	public final static int CT_Null    = 0;
	public final static int CT_Audio   = 1;
	public final static int CT_Video   = 2;
	public final static int CT_AudioVideo   = 3;
	
	public String mCallInfo;
	public int mCallType = CT_Null;
	public String mRemoteUri;
	int mDir=0; // 1: 呼出， 2 呼入
	
	/**
	 * Incoming side: mDir becomes 2 only if the id is not -1. Uri, call info and type are left
	 * unset here unless a caller fills the public fields.
	 */
	public Call(int aCallId){
		this.mObjID = aCallId;
		if ( isValid() ){
			Bind(this.mObjID);
			mDir = 2;
		}
	}

	/**
	 * Outgoing side: the fields are filled even when Invite fails, and an Invite result of -1
	 * leaves the object invalid.
	 */
	public Call(int aRegId, String aUri, String aCI, int aType){
		mDir = 1;
		mCallType = aType;
		mRemoteUri = aUri;
		mCallInfo = aCI;
		this.mObjID = Invite(aRegId,aUri,aCI,aType);
		isValid();
	}
	
	public JSONObject info(){
		JSONObject ret = null;
		try {
			ret = new JSONObject();
			// After a hangup or detach the id entry reads -1.
			ret.put("id", this.getObjID());
			ret.put("uri", mRemoteUri);
			ret.put("ci", mCallInfo);
			ret.put("t", mCallType);
			ret.put("dir", mDir);
		} catch (JSONException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}
	
	public int accept(int aOpt){
		int ret = -1;
		if( isValid()){
			ret = Accept(mObjID,aOpt);
		}
		return ret;
	}
	
	public int hangup(){
		int ret = -1;
		if( isValid()){
			// detach clears the id before Hangup runs, so a second hangup returns -1 instead of
			// reaching the native side twice.
			ret = Hangup(this.detach());
		}
		return ret;
	}
	
	@Override
	public int detach(){
		return super.detach();
	}
	
	public int buildVideo(Object aWnd ){
		int ret = -1;
		if( isValid()){
			ret = BuildVideo(mObjID, aWnd);
		}
		return ret;
	}
	
	public int sendDtmf(int aDtmf ){
		int ret = -1;
		if( isValid()){
			ret = SendDtmf(mObjID, aDtmf);
		}
		return ret;
	}
	
	public int muteMic(int aMute){
		int ret = -1;
		if( isValid()){
			ret = MuteMic(mObjID, aMute);
		}
		return ret;
	}
	
	public int selectCamera(int aCamera){
		int ret = -1;
		if( isValid()){
			ret = SelectCamera(mObjID, aCamera);
		}
		return ret;
	}
	
	public int ctbriVideoProcessing( int aCmd, int aCodeRate, int aFps){
		int ret = -1;
		if( isValid()){
			ret = CtbriVideoProcessing(mObjID,aCmd, aCodeRate, aFps);
		}
		return ret;
	}
	
	public int takeRemotePicture(String aPicFileName){
		int ret = -1;
		if( isValid()){
			ret = TakeRemotePicture(mObjID, aPicFileName);
		}
		return ret;
	}
	
	public int fillSend(int aFlag){
		int ret = -1;
		if( isValid()){
			ret = FillSend(mObjID, aFlag);
		}
		return ret;
	}
	
	public int setCameraAngle(int aAngle){
		int ret = -1;
		if( isValid()){
			ret = CameraAngle(mObjID,aAngle);
		}
		return ret;
	}
	
	public int callRecordStart(String aPath){
		int ret = -1;
		if( isValid() ){
			ret = CallRecord(mObjID, aPath);
		}
		return ret;
	}
	
	public int callRecordStop(){
		int ret = -1;
		if( isValid() ){
			// Stopping uses the same native entry as starting, with a null path.
			ret = CallRecord(mObjID, null);
		}
		return ret;
	}
	
	public int onRing(){
		return 0;
	}
	
	public int onAccept(){
		return 0;
	}
	
	public int onClose(){
		// Only the Java side drops the id here. No native hangup is issued, so later control calls
		// return -1.
		detach();
		return 1;
	}
	
	public int onVideo(){
		return 1;
	}
	
	public int onFail(int aCode, String aDesc){
		detach();
		return 1;
	}

	public int onNetStatus(int aType, String aStatus){
		return 1;
	}
	
	private int Invite(int aAccId, String aUri, String aCI, int aType){ return JniLib.Invite(this, aAccId, aUri, aCI, aType); }
	private int Bind(int aCallId){ return JniLib.Bind(this, aCallId); }
	private int Accept(int aCallId, int aOpt){ return JniLib.Accept(aCallId, aOpt); }
	private int Hangup(int aCallId){ return JniLib.Hangup(aCallId); }
	private int BuildVideo(int aID, Object aWnd){ return JniLib.BuildVideo(aID, aWnd); }
	private int SendDtmf(int aID, int aDtmf){ return JniLib.SendDtmf(aID, aDtmf); }
	private int MuteMic(int aID, int aMute){ return JniLib.MuteMic(aID, aMute); }
	private int SelectCamera(int aID,int aCamera){ return JniLib.SelectCamera(aID, aCamera); }
	private int CtbriVideoProcessing(int aID, int aCmd,int aCodeRate, int aFps){ return JniLib.CtbriVideoProcessing(aID, aCmd, aCodeRate, aFps); }
	private int TakeRemotePicture(int aID, String aPicFileName){ return JniLib.TakeRemotePicture(aID, aPicFileName); }
	private int FillSend(int aID, int aFlag){ return JniLib.FillSend(aID, aFlag); }
	private int CameraAngle(int aID, int aAngle){ return JniLib.CameraAngle(aID, aAngle); }
	private int CallRecord(int aID,String aPath){ return JniLib.CallRecord(aID, aPath); }
}
