package jni.http;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;

/**
 * HttpClient for the https REST addresses.
 */
public class DefaultHttpsClient {

	/**
	 * https on the given port (443 when the url names none), with the system's trusted
	 * certificates; every caller passes a null factory, which is not used.
	 */
	public static HttpClient create(int port, SSLSocketFactory factory) {
		SchemeRegistry registry = SchemeRegistryFactory.createDefault();
		// A port of 0 or less, e.g. -1 from a url with no port, becomes 443. Registering under
		// "https" replaces the default https scheme.
		registry.register(new Scheme("https", port > 0 ? port : 443, SSLSocketFactory.getSocketFactory()));
		// The pooling manager lets one client serve several requests at once.
		return new DefaultHttpClient(new PoolingClientConnectionManager(registry));
	}
}
