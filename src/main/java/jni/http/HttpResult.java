/*
 * Holds the outcome of one REST call: a status code, an error message and a result object. A new
 * instance already reads as a success.
 */
package jni.http;

/**
 * Result of a REST call: status 0 is success, otherwise errorMsg says why.
 */
public class HttpResult {
	/**
	 * The payload type is whatever the caller stored; readers must cast it themselves.
	 */
	private Object object;
	/**
	 * Starts at 0, so a result nobody marked as failed counts as a success.
	 */
	private int status = 0;
	/**
	 * Starts empty rather than null, so a success prints an empty message.
	 */
	private String errorMsg = "";

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public String toString() {
		return "HttpResult{status=" + status + ", errorMsg=" + errorMsg + ", object=" + object + "}";
	}
}
