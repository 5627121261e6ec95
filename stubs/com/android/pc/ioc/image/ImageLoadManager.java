// Stand-in for LoonAndroid's ImageLoadManager: keeps the image-cache parameters it is given.
package com.android.pc.ioc.image;

import java.util.ArrayList;
import java.util.List;

public class ImageLoadManager {
    private static final ImageLoadManager INSTANCE = new ImageLoadManager();
    private final List<ImageCache.ImageCacheParams> caches = new ArrayList<>();

    public static ImageLoadManager instance() {
        return INSTANCE;
    }

    public void addImageCache(ImageCache.ImageCacheParams params) {
        caches.add(params);
    }
}
