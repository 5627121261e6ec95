// Stand-in for LoonAndroid's ImageLoadManager: keeps the last image-cache parameters it is given.
package com.android.pc.ioc.image;

public class ImageLoadManager {
    private static final ImageLoadManager INSTANCE = new ImageLoadManager();
    private ImageCache.ImageCacheParams cache;

    public static ImageLoadManager instance() {
        return INSTANCE;
    }

    public void addImageCache(ImageCache.ImageCacheParams params) {
        cache = params;
    }
}
