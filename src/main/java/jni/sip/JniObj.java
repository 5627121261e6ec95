/*
 * Holds a native object id, where -1 means nothing is attached.
 */
package jni.sip;

public class JniObj {
	protected int mObjID = -1;
	
	public int getObjID(){
		return mObjID;
	}
	
	public int detach(){
		int ret = mObjID;
		mObjID = -1;
		return ret;
	}
	
	public boolean isValid(){
		return mObjID != -1;
	}
}
