/*
 * Runnable that clears the given ImageFetcher's memory and soft caches.
 */
package unnamed;

class ClearCacheTask implements Runnable {
	final ImageFetcher imageFetcher;
	
	ClearCacheTask(ImageFetcher imageFetcher){
		this.imageFetcher = imageFetcher;
	}

	@Override
	public void run() {
		imageFetcher.clearCache();
	}
}
