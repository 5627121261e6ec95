/*
 * Builds query parameters for two image-processing requests and sends each one through the shared
 * instance from getInstance(context) to the given image URL, with the caller's callback. Both
 * requests set "e", "token" and an "op" selector. The view request also adds the mode and any
 * size, quality and format options that are not empty.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public class ImageRequests extends ImageRequestBase {
    public static void requestImageInfo(Context context, String token, long e, String imageUrl, ImageInfoCallback callback) {
        RequestParams2 params = new RequestParams2();
        // The long becomes decimal text, so 3600 is sent as "3600".
        params.put("e", e + "");
        params.put("token", token);
        params.put("op", "imageInfo");
        ImageRequests.getInstance(context).sendRequest(imageUrl, params, callback);
    }

    public static void requestImageView(Context context, String token, long e, String imageUrl, ImageViewOptions options, ImageViewCallback callback) {
        RequestParams2 params = new RequestParams2();
        params.put("e", e + "");
        params.put("token", token);
        params.put("op", "imageView2");
        params.put("mode", options.getMode().getValue());
        // TextUtils.isEmpty is true for both null and "", so options that are unset or blank are
        // left out of the request rather than sent empty.
        if (!TextUtils.isEmpty(options.getHeight())) {
            params.put("height", options.getHeight());
        }
        if (!TextUtils.isEmpty(options.getWidth())) {
            params.put("width", options.getWidth());
        }
        if (!TextUtils.isEmpty(options.getQuality())) {
            params.put("quality", options.getQuality());
        }
        if (!TextUtils.isEmpty(options.getFormat())) {
            params.put("format", options.getFormat());
        }
        ImageRequests.getInstance(context).sendRequest(imageUrl, params, callback);
    }
}
