/*
 * Checked exception for the jni.http layer that can carry a numeric error code such as E_HTTP;
 * only the (msg, code) constructor sets it, and every other constructor leaves getCode() at -1.
 */
package jni.http;

public class RTCException extends Exception {
	public static final int E_PARAMETER = 9002; 
	public static final int E_HTTP = 9003; 
	public static final int E_JSON = 9004; 
	public static final int E_SQL = 9005; 
	private int code = -1; 
	
	public int getCode() {
		return code;
	}

	private static final long serialVersionUID = -766925913950371724L;
	
	public RTCException(){
		super();
	}
	public RTCException(Throwable e){
		super(e);
	}
	public RTCException(String msg){
		super(msg);
	}
	public RTCException(String msg, int code){
		super(msg);
		this.code = code; 
	}
	public RTCException(String msg, Throwable e){
		super(msg,e);
	}

}
