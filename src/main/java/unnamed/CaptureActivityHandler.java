/*
 * Runs a scan loop across two threads. This handler, on the main looper, asks the camera for one
 * preview frame at a time and routes it to the decode thread's looper. That thread crops the frame
 * to the framing rect, decodes it, and posts decode_succeeded or decode_failed back here. A
 * failure at once requests the next frame, so frames are decoded one by one and never queued. The
 * volatile decoding flag, shared by both threads, decides whether a found code is delivered.
 * quitSynchronously clears it, stops the preview, quits the decode looper and drops pending
 * results so nothing reaches the activity after shutdown.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elvadex.plugin.scanning.activity.CaptureActivity;
import com.galralix.jkly.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.cordova.LOG;

/**
 * Drives the scanner: asks the camera for frames, has a decode thread read them with zxing, and
 * hands the first result to CaptureActivity.handleDecode.
 */
public final class CaptureActivityHandler extends Handler {
    private static final String TAG = CaptureActivityHandler.class.getSimpleName();
    /** Decode mode bits: 0x100 one-dimensional barcodes, 0x200 two-dimensional codes (768 = both). */
    private static final int BARCODE_MODE = 0x100;
    private static final int QRCODE_MODE = 0x200;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    /**
     * Volatile because it is written on the main thread and read on the decode thread in decode().
     * A code found after quitSynchronously cleared it is sent as decode_failed instead of
     * decode_succeeded.
     */
    private volatile boolean decoding;

    /**
     * decodeMode is the bit mask described on BARCODE_MODE; with neither bit set the reader's
     * format set stays empty.
     */
    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // The thread is started before restartPreviewAndDecode runs, because getHandler blocks
        // until run() has created the thread's handler.
        decodeThread = new DecodeThread(decodeMode);
        decodeThread.start();
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        // Both messages lead to exactly one new frame request, which keeps the loop going until a
        // code is found.
        if (message.what == R.id.restart_preview || message.what == R.id.decode_failed) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // Cleared and no new frame requested, so scanning stays stopped until a
            // restart_preview message arrives.
            decoding = false;
            activity.handleDecode((Result) message.obj, message.getData());
        }
    }

    private void restartPreviewAndDecode() {
        decoding = true;
        // The frame must come back as R.id.decode with the bytes in obj and the width and height
        // in arg1 and arg2, since the decode thread's handler reads them that way.
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }

    public void quitSynchronously() {
        // Cleared first so a decode still running on the other thread reports failure rather than
        // success.
        decoding = false;
        cameraManager.stopPreview();
        // quit ends Looper.loop in run(), letting the thread finish; join waits at most 500 ms, so
        // a decode in progress may still be running when this method returns.
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            LOG.e(TAG, "", e);
        }
        // Drops results the decode thread already posted, so handleMessage neither calls
        // handleDecode nor requests a new frame after shutdown.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /** Thread with its own looper that decodes one frame per R.id.decode message. */
    private final class DecodeThread extends Thread {
        /**
         * Counted down once run() has assigned handler; getHandler waits on it so callers never
         * get the null handler from before the looper exists.
         */
        private final CountDownLatch ready = new CountDownLatch(1);
        /**
         * One reader is reused for every frame and reset after each decode.
         */
        private final MultiFormatReader reader = new MultiFormatReader();
        private Handler handler;

        DecodeThread(int decodeMode) {
            super("decode");
            // Example: decodeMode 0x300 sets both bits and yields all thirteen formats, while
            // 0x100 alone gives only the nine one-dimensional ones.
            EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            if ((decodeMode & BARCODE_MODE) != 0) {
                formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                        BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                        BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
            }
            if ((decodeMode & QRCODE_MODE) != 0) {
                formats.addAll(EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                        BarcodeFormat.AZTEC, BarcodeFormat.PDF_417));
            }
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            // Hints are set in the constructor, before start(), and apply to every later
            // decodeWithState call.
            reader.setHints(hints);
        }

        Handler getHandler() {
            try {
                // If the wait is interrupted it ends early, and the returned handler may still be
                // null.
                ready.await();
            } catch (InterruptedException e) {
                LOG.e(TAG, "", e);
            }
            return handler;
        }

        @Override
        public void run() {
            // prepare must come before the Handler is created, because the no-argument Handler
            // binds to this thread's looper.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == R.id.decode) {
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == R.id.quit) {
                        Looper.myLooper().quit();
                    }
                }
            };
            // Released only after handler is assigned, so getHandler on another thread sees a
            // ready handler.
            ready.countDown();
            Looper.loop();
        }

        private void decode(byte[] data, int width, int height) {
            Rect rect = cropRect(width, height);
            Result result = null;
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                        rect.left, rect.top, rect.width(), rect.height(), false);
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no code in this frame: the next one is asked for
            } finally {
                // Reset in finally so state from this frame does not carry into the next, whether
                // or not decoding threw.
                reader.reset();
            }
            // A code is reported only while decoding is still true; otherwise even a found code is
            // sent as decode_failed.
            if (result != null && decoding) {
                Message.obtain(CaptureActivityHandler.this, R.id.decode_succeeded, result).sendToTarget();
            } else {
                Message.obtain(CaptureActivityHandler.this, R.id.decode_failed).sendToTarget();
            }
        }

        /**
         * The activity's framing rect in frame pixels. It is measured on a frame as wide as the
         * screen is high (the preview is turned by 90 degrees), so it is scaled to the preview size.
         */
        private Rect cropRect(int width, int height) {
            Rect frame = new Rect(0, 0, width, height);
            Rect framing = activity.getFramingRect();
            Point screen = cameraManager.getScreenResolution();
            if (framing == null || screen == null) {
                return frame;
            }
            // The frame's width runs along the screen's height, so x scales by width / screen.y
            // and y by height / screen.x. Example: a 1280x720 frame on a screen of x 1080, y 1920
            // turns framing left 140 into 140*1280/1920 = 93 and top 480 into 480*720/1080 = 320.
            Rect rect = new Rect(framing.left * width / screen.y, framing.top * height / screen.x,
                    framing.right * width / screen.y, framing.bottom * height / screen.x);
            // intersect clips rect to the frame in place; if the two do not overlap, the whole
            // frame is decoded instead.
            return rect.intersect(frame) ? rect : frame;
        }
    }
}
