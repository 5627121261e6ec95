package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.apache.cordova.LOG;

/**
 * Loads MediaStore thumbnails off the UI thread, with an LRU hard cache that spills into a
 * soft-reference cache.
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";

	private static final int MAX_MEMORY_ENTRIES = 100;

	private final static int CLEANUP_DELAY_MS = 10000;

	private final Handler handler;
	private final Runnable clearTask;

	private ExecutorService executor;

	// Hard cache with a fixed maximum capacity
	@SuppressWarnings("serial")
	private final HashMap<Integer, Bitmap> memoryCache = new LruBitmapCache(this, MAX_MEMORY_ENTRIES / 2, 0.75f, true);

	// Soft cache for bitmap kicked out of hard cache
	static final ConcurrentHashMap<Integer, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<Integer, SoftReference<Bitmap>>(MAX_MEMORY_ENTRIES / 2);

	private int imageHeight;
	private long imageId;

	public ImageFetcher() {
		// The Handler binds to the calling thread's looper, so the fetcher must be built on a
		// thread that has one, usually the UI thread.
		handler = new Handler();
		clearTask = new ClearCacheTask(this);
		executor = Executors.newCachedThreadPool();
	}

	/**
	 * display the image per id
	 * 
	 * @param imageID
	 * @param view
	 * @param imageSize
	 * @param rotation
	 */
	public void display(Integer imageID, ImageView view, int imageSize, int rotation) {
		prepare();
		imageHeight = imageSize;
		// The id is kept in a field and later stamped on the placeholder drawable. Concurrent
		// display calls overwrite it, which is why the drawable carries its own copy.
		imageId = imageID.intValue();
		// check in memory cache
		Bitmap bitmap = getBitmapFromCache(imageID);
		if (bitmap == null) {
			forceDownload(imageID, view, rotation);
		} else {
			// Even on a cache hit, any load still running for another image is cancelled, so it
			// cannot overwrite this bitmap later.
			cancelPotentialWork(imageID, view);
			view.setImageBitmap(bitmap);
		}
	}

	/**
	 * load image per id to imageview
	 * 
	 * @param imageID
	 * @param view
	 * @param rotation
	 */
	private void forceDownload(Integer imageID, ImageView view, int rotation) {
		if (imageID == null) {
			view.setImageDrawable(null);
			return;
		}

		if (cancelPotentialWork(imageID, view)) {
			final ThumbnailTask task = new ThumbnailTask(view.getContext(), view, rotation);
			// The placeholder drawable links the view to its task, which is how later calls detect
			// and cancel stale work.
			final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(view.getContext(), task, imageId);
			view.setImageDrawable(downloadedDrawable);
			view.setMinimumHeight(imageHeight);
			// use mulltithread executor
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// On API 11 and above the cached pool runs loads in parallel. Older releases use
				// AsyncTask's own executor, which can reject work when full.
				task.executeOnExecutor(executor, imageID);
			} else {
				try {
					task.execute(imageID);
				} catch (RejectedExecutionException e) {
					LOG.e(TAG, "forceDownload:", e);
				}
			}
		}
	}

	/**
	 * Cancels the thumbnail work running on the view unless it already loads the same image.
	 * 
	 * @param imageID
	 * @param imageView
	 * @return true if a new load has to be started
	 */
	private static boolean cancelPotentialWork(Integer imageID, ImageView imageView) {
		// This returns true when no task is attached to the view.
		boolean downloadTask = true;

		final ThumbnailTask lastTask = getTaskFromView(imageView);
		long oldImageId = getImageIdFromView(imageView);
		if (lastTask != null) {
			final Integer lastImageId = lastTask.imageId;
			if (lastImageId == null || !lastImageId.equals(imageID)) {
				// 12345 must match the group id used in getThumbnail, or the cancel will not reach
				// that request.
				MediaStore.Images.Thumbnails.cancelThumbnailRequest(imageView.getContext().getContentResolver(), oldImageId, 12345);
				lastTask.cancel(true);
			} else {
				// The same image is already being loaded.
				downloadTask = false;
			}
		}
		return downloadTask;
	}

	/**
	 * Hook called before displaying an image; does nothing.
	 */
	private void prepare() {

	}

	private static ThumbnailTask getTaskFromView(ImageView view) {
		if (view != null) {
			final Drawable drawable = view.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				final DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getTask();
			}
		}
		return null;
	}

	private static long getImageIdFromView(ImageView view) {
		// -1 means no placeholder is attached to the view.
		long imageId = -1;
		if (view != null) {
			final Drawable drawable = view.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				final DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				imageId = downloadedDrawable.getImageId();
			}
		}
		return imageId;
	}

	/**
	 * add the bitmap to the hard cache.
	 * 
	 * @param imageId
	 * @param bitmap
	 */
	private void addBitmapToCache(Integer imageId, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (memoryCache) {
				// Add to memory cache.
				memoryCache.put(imageId, bitmap);
			}
		}
	}

	/**
	 * get cache bitmap per image id
	 * 
	 * @param id
	 * @return the cached bitmap, or null
	 */
	private Bitmap getBitmapFromCache(Integer id) {
		// check hard cache firstly
		synchronized (memoryCache) {
			final Bitmap bitmap = memoryCache.get(id);
			if (bitmap != null) {
				// Bitmap found in hard cache
				return bitmap;
			}
		}

		// check soft reference
		SoftReference<Bitmap> bitmapReference = softCache.get(id);

		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();

			if (bitmap != null) {
				return bitmap;
			} else {
				softCache.remove(id);
			}
		}
		return null;
	}

	/**
	 * Clears the image cache used internally to improve performance. The cache is also cleared when loading a thumbnail runs out of memory.
	 */
	public void clearCache() {
		memoryCache.clear();
		softCache.clear();
	}

	/**
	 * A subclass of ColorDrawable used to reference back to the worker task
	 * 
	 */
	static class DownloadedDrawable extends ColorDrawable {

		private final WeakReference<ThumbnailTask> taskReference;
		private long imageId;

		public DownloadedDrawable(Context ctx, ThumbnailTask imagepickerTask, long imageId) {
			super(Color.TRANSPARENT);
			// A weak reference, so a drawable left on a view does not keep a finished task alive.
			taskReference = new WeakReference<ThumbnailTask>(imagepickerTask);
			this.imageId = imageId;
		}

		public long getImageId() {
			return imageId;
		}

		public ThumbnailTask getTask() {
			return taskReference.get();
		}
	}

	/**
	 * task used to get the thumbnails of images, can pull the thumbnails from System.
	 * 
	 */
	class ThumbnailTask extends AsyncTask<Integer, Integer, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private final Context context;
		private final int rotation;
		private Integer imageId;

		public ThumbnailTask(Context context, ImageView imageView, int rotation) {
			this.imageViewReference = new WeakReference<ImageView>(imageView);
			this.context = context;
			this.rotation = rotation;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			return loadThumbnail(params);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showBitmap(bitmap);
		}

		/**
		 * get thumbnails
		 * 
		 * @param params
		 * @return the thumbnail, or null
		 */
		protected Bitmap loadThumbnail(Integer... params) {
			Bitmap bitmap = null;
			try {
				// get internal thumbnail firstly
				imageId = params[0];
				if (isCancelled()) {
					return null;
				}
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId.intValue(), 12345, MediaStore.Images.Thumbnails.MINI_KIND, null);
				if (isCancelled()) {
					return null;
				}
				if (bitmap == null) {
					return null;
				}

				// rotate bitmap
				if (isCancelled()) {
					return null;
				}
				if (rotation != 0) {
					Matrix matrix = new Matrix();
					matrix.setRotate(rotation);
					// Creates a new rotated bitmap. The unrotated one is left for the GC.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}

			} catch (OutOfMemoryError e) {
				LOG.e(TAG, "doInBackground:", e);
				// On out of memory, both caches are dropped to free bitmaps, and this load yields
				// null.
				ImageFetcher.this.clearCache();
				bitmap = null;
			}
			return bitmap;
		}

		/**
		 * mark imageview hidden
		 */
		private void markViewHidden() {
			if (imageViewReference != null) {
				final ImageView imageView = imageViewReference.get();
				if (this == getTaskFromView(imageView)) {
					imageView.setVisibility(View.GONE);
					imageView.setClickable(false);
					imageView.setEnabled(false);
				}
			}
		}

		/**
		 * Once the image is processed, associates it to the imageView
		 */
		protected void showBitmap(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}
			// A null bitmap, including one from a cancelled task, is ignored by addBitmapToCache.
			addBitmapToCache(imageId, bitmap);
			if (imageViewReference != null) {
				final ImageView imageView = imageViewReference.get();
				// The bitmap is set only if the view still points at this task. A recycled view
				// now showing another image is left alone.
				if (this == getTaskFromView(imageView)) {
					imageView.setImageBitmap(bitmap);
					Animation anim = AnimationUtils.loadAnimation(imageView.getContext(), android.R.anim.fade_in);
					imageView.setAnimation(anim);
					anim.start();
				}
			} else {
				markViewHidden();
			}
		}

	}

}
