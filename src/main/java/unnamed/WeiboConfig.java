/*
 * Holds the app id constant for Weibo sharing.
 */
package unnamed;

public class WeiboConfig {

	/** App id. */
	public static final String APP_ID = "YOUR_APP_ID";
}
