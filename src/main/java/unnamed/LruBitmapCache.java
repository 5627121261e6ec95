package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("serial")
class LruBitmapCache extends LinkedHashMap<Integer, Bitmap> {

    final ImageFetcher imageFetcher;
    
    LruBitmapCache(ImageFetcher imageFetcher,int initialCapacity, float loadFactor, boolean accessOrder) {
    	
        super(initialCapacity, loadFactor, accessOrder);
        this.imageFetcher = imageFetcher;
    }

    /**
     * Method is called when a new entry is being added via put() or putAll(). If it returns true, the eldest element is removed;
     * it is kept in the soft cache of ImageFetcher.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<Integer, Bitmap> eldest) {
        // This limit is fixed here and does not follow MAX_MEMORY_ENTRIES. Exactly one eldest
        // entry leaves for each put past 100.
        if (size() > 100) {
        	ImageFetcher.softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
            return true;
        }
        return false;
    }
}
