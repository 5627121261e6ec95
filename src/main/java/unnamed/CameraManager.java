/*
 * Runs the scanner's camera. openDriver opens the back camera, attaches it to the preview surface
 * and picks a preview size close to the screen. startPreview and stopPreview toggle the preview,
 * tracked in the previewing flag. requestPreviewFrame sends the next single frame to a Handler.
 * closeDriver stops the preview and releases the camera. All camera methods are synchronized on
 * the manager, so the scanner's threads do not interleave on the shared camera.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the scanner, shows its preview on the scanner's surface and hands
 * single preview frames (NV21) to the decoder.
 */
public final class CameraManager {
    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Point screenResolution;
    /**
     * Cached in openDriver so frame messages can carry the width and height.
     */
    private Point previewSize;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        // False again after closeDriver, which clears camera.
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // A camera that is already open is reused; only the surface and parameters are applied
        // again.
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // The screen size must be known before choosePreviewSize, which compares against it.
        screenResolution = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenResolution);
        // The scanner is portrait; the camera's landscape frame is turned by 90 degrees on screen.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is set only when the camera lists it; otherwise the focus mode
        // stays as it is.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        previewSize = new Point(size.width, size.height);
    }

    /** The supported size whose pixel count is nearest to the screen's. */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        // The current preview size is the fallback when the camera lists no supported sizes.
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            // Products are taken in long before subtracting.
            long screenPixels = (long) screenResolution.x * screenResolution.y;
            long bestDiff = Long.MAX_VALUE;
            for (Camera.Size size : sizes) {
                long diff = Math.abs((long) size.width * size.height - screenPixels);
                // A strict comparison keeps the first of equally close sizes. For example, on a
                // 1080x1920 screen (2,073,600 pixels), 1920x1080 differs by 0 and wins over
                // 1280x720, which differs by 1,152,000.
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return best;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // The preview is stopped before release, which also clears any pending frame callback.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        // The flag keeps repeated calls from restarting a preview that is already running.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // A pending one-shot callback is cleared, so no frame arrives after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what, with arg1/arg2 = width/height. */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        // Requests made while the camera is closed or not previewing are dropped without a reply.
        if (camera != null && previewing) {
            final Point size = previewSize;
            // The callback fires once, so the decoder must call again for each further frame.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    // The raw frame is sent as the message object, with the preview width in arg1
                    // and the height in arg2.
                    handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Null until openDriver has run.
     */
    public Point getScreenResolution() {
        return screenResolution;
    }
}
