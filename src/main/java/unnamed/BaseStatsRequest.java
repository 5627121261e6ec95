/*
 * Base for stats requests: the constructor passes its arguments to BaseRequest and adds a test
 * parameter, and buildUrl joins the base URL with the collected parameters.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public abstract class BaseStatsRequest extends BaseRequest {
    protected String path = "sdkstats";
    protected static String statsTypeKey = "stats_type";

    public BaseStatsRequest(Context context, String baseUrl,
            Class<? extends StatsResponse> responseClass, int protocol, HttpMethod httpMethod) {
        super(context, baseUrl, responseClass, protocol, httpMethod);

        // "1" when Config.debug is set, otherwise "0", read once per request.
        addParam("test", Config.debug ? "1" : "0");
    }

    @Override
    public String buildUrl() {
        Map<String, Object> params = collectParams();
        return UrlBuilder.build(getBaseUrl(), params);
    }

}
