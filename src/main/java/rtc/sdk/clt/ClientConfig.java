package rtc.sdk.clt;

/**
 * Option ids that the client hands to JniLib.OptVal before the engine starts.
 */
public class ClientConfig {
	/**
	 * Ids run 10 to 16 and must stay distinct from one another.
	 */
	public static final int Rtc_OPT_WORKPATH = 10;
	public static final int Rtc_OPT_SERVERIP = 11;
	public static final int Rtc_OPT_TCP_PORT = 12;
	public static final int Rtc_OPT_HTTP_PORT = 13;
	public static final int Rtc_OPT_HTTP_PREFIX = 14;
	public static final int Rtc_OPT_PROXYTCP_PORT = 15;
	public static final int Rtc_OPT_NET_DETECTION = 16;
}
