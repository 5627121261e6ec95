package rtc.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default settings of the call engine and of a registered account.
 */
public class SdkSettings {

	/**
	 * Registration, keep-alive, session timer and media port defaults of an account.
	 */
	public static JSONObject defaultDeviceSetting() throws JSONException {
		JSONObject conf = new JSONObject();
		conf.put("reg.expires", 3600);
		conf.put("reg.retry", 300);
		conf.put("reg.do", 1);
		conf.put("ka.sec", 20);
		// The keep-alive text is two CRLF pairs.
		conf.put("ka.text", "\r\n\r\n");
		conf.put("se.type", 3);
		// Session timer values in seconds: se.cur (300) is above se.min (90).
		conf.put("se.min", 90);
		conf.put("se.cur", 300);
		conf.put("rtp.port", 40000);
		return conf;
	}

	/**
	 * Engine settings: transport and the TURN server with its credentials.
	 */
	public static String getEnvSetting() {
		JSONObject env = new JSONObject();
		try {
			env.put("transport", RtcConst.TransType);
			env.put("turn", RtcConst.SvrAddr_turn);
			env.put("ice.user", RtcConst.SvrAddr_iceuser);
			env.put("ice.pwd", RtcConst.SvrAddr_icepwd);
		} catch (JSONException e) {
			// A failed put is only logged. The string still holds the keys set before it.
			e.printStackTrace();
		}
		return env.toString();
	}
}
