/*
 * GET stats request with an empty base URL and protocol 0; getPath returns the inherited path, and
 * setInfoType adds the stats type parameter as the enum's string, such as getinfostart.
 */
package unnamed;

import android.content.Context;

public class GetStatsRequest extends BaseStatsRequest {

    public GetStatsRequest(Context context,
            Class<? extends StatsResponse> responseClass) {
        super(context, "", responseClass, 0, HttpMethod.GET);
    }

    @Override
    protected String getPath() {
        return path;
    }

    protected void setInfoType(InfoType type) {
        addParam(statsTypeKey, type.toString());
    }

    public enum InfoType {
        START("getinfostart"), END("getinfoend");

        private String value;
        InfoType(String type) {
            this.value = type;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
