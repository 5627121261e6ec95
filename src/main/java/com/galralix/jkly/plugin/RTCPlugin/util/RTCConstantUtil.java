/*
 * Shared values for the RTC code: call status strings, broadcast action names, two message codes,
 * and an app id, app key and token. Only APP_ID, APP_KEY and token are not final, so code can
 * reassign them at run time; all other fields are constants.
 */
package com.galralix.jkly.plugin.RTCPlugin.util;


public class RTCConstantUtil {

    /**
     * The value is "caller", not the field's name.
     */
    public static final String CALLED = "caller";
    public static final String CALL = "call";
    public static final String NOANSWER = "NOANSWER";
    public static final String REFUSED = "REFUSED";
    public static final String BEREFUSED = "BEREFUSED";
    public static final String OFFLINE = "OFFLINE";
    public static final String COMPLETE = "COMPLETED";
    public static final String CANCELED = "CANCELED";
    public static final String ERROR = "ERROR";

    public static final String RECIEVER_ACTION = "com.galralix.jkly.incall_reviever";

    public static final String BROADCAST_RELOGIN_SERVICE = "com.galralix.jkly.get_token";

    public static final int MSG_GETTOKEN_ERROR = 1003;
    public static final int MSG_GETTOKEN_SUCCESS = 1004;

    public static final String BROADCAST_CALLING_ACTION = "com.galralix.jkly.incall";

    public static final String RTC_TOKEN = "rtc_token";
    public static String APP_ID = "YOUR_APP_ID";
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String token = "8100";

}
