// Stand-in for LoonAndroid's ImageCache: only the parameters of a cache, which nothing loads through.
package com.android.pc.ioc.image;

import android.content.Context;

public class ImageCache {

    public static class ImageCacheParams {
        final Context context;
        final String uniqueName;
        float memCacheSizePercent;

        public ImageCacheParams(Context context, String uniqueName) {
            this.context = context;
            this.uniqueName = uniqueName;
        }

        public void setMemCacheSizePercent(float percent) {
            this.memCacheSizePercent = percent;
        }
    }
}
