package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvadex.plugin.scanning.activity.CaptureActivity;
import com.galralix.jkly.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanProtoTest {
  @Test public void t() throws Exception {
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
    SurfaceView preview = a.findViewById(R.id.capture_preview);
    for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
    System.out.println("RECT " + a.getFramingRect() + " screen " + a.getCameraManager().getScreenResolution() + " preview " + a.getCameraManager().getPreviewSize());
    int w = a.getCameraManager().getPreviewSize().x, h = a.getCameraManager().getPreviewSize().y;
    byte[] frame = new byte[w * h * 3 / 2];
    Arrays.fill(frame, (byte) 128);
    Arrays.fill(frame, 0, w * h, (byte) 255);
    BitMatrix qr = new QRCodeWriter().encode("https://example.com/qr", BarcodeFormat.QR_CODE, 90, 90);
    for (int y = 0; y < 90; y++) for (int x = 0; x < 90; x++) if (qr.get(x, y)) frame[(h / 2 - 45 + y) * w + w / 2 - 45 + x] = 0;
    ShadowCamera cam = Shadow.extract(getCamera(a));
    for (int i = 0; i < 100 && !a.isFinishing(); i++) { cam.invokePreviewCallback(frame); Thread.sleep(20); ShadowLooper.idleMainLooper(); }
    System.out.println("RESULT " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent());
    assertEquals("https://example.com/qr", shadowOf(a).getResultIntent().getStringExtra(CaptureActivity.QR_VALUE_EXTRA));
  }
  static Camera getCamera(CaptureActivity a) throws Exception {
    java.lang.reflect.Field f = CameraManager.class.getDeclaredField("camera"); f.setAccessible(true); return (Camera) f.get(a.getCameraManager());
  }
}
