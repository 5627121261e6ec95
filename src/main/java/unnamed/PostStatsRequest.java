/*
 * POST stats request sent as JSON and built with a null Context; the test flag is also appended to
 * its path, giving "sdkstats?test=1" in debug and "sdkstats?test=0" otherwise.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class PostStatsRequest extends BaseStatsRequest {
    public PostStatsRequest(Class<? extends StatsResponse> responseClass) {
        super(null, "", responseClass, 0, HttpMethod.POST);

        path = path + "?test=";
        path += Config.debug ? "1" : "0";

        this.dataFormat = DataFormat.JSON;
    }

    @Override
    public String buildUrl() {
        Map<String, Object> params = collectParams();
        return UrlBuilder.build(getBaseUrl(), params);
    }

    @Override
    protected String getPath() {
        return path;
    }

    @Override
    public void onBegin() {
    }

    /**
     * Returns a new HashMap filled from params, so a caller that adds or removes keys does not
     * change the request's own map.
     */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.putAll(params);
        return map;
    }
}
