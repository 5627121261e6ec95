/*
 * Downloads the payment plugin package on a background thread, first trying up to four sources in
 * a fixed order. It moves on whenever the reported content length is zero or negative. If no
 * source reports a positive length, it posts code 5 to owner.handler, which shows a toast, and
 * returns before touching storage. Otherwise the last connection opened is streamed into
 * saveDir/upmp.apk. Progress, completion and cancellation go through the owner's progress and
 * cancelled fields and its handler.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.cordova.LOG;

class UpmpApkDownloadTask implements Runnable {
  UpmpPayment owner;

	UpmpApkDownloadTask(UpmpPayment owner){
		this.owner = owner;
	}

  public void run() {
    try {
      URL url = new URL("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin");
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.connect();
      int length = conn.getContentLength();
      // getContentLength returns -1 when the server sends no length, so a missing length header
      // also moves on to the next source.
      if (length <= 0) {
        url = new URL("https://mpay.unionpay.com/res/client/UPPayPluginExPro.apk");
        conn = (HttpURLConnection) url.openConnection();
        conn.connect();
        length = conn.getContentLength();
      }
      if (length <= 0) {
        url = new URL("http://mpay.unionpay.com/res/client/UPPayPluginExPro.apk");
        conn = (HttpURLConnection) url.openConnection();
        conn.connect();
        length = conn.getContentLength();
      }
      if (length <= 0) {
        url = new URL("http://mpay.unionpay.com/res/client/UPPayPluginExPro3.0.apk");
        conn = (HttpURLConnection) url.openConnection();
        conn.connect();
        length = conn.getContentLength();
      }
      if (length <= 0) {
        // no source delivered the plugin
        owner.handler.sendEmptyMessage(5);
        return;
      }

      // conn now refers to the source that reported a positive length, which the percentage below
      // divides by.
      InputStream is = conn.getInputStream();

      // saveDir is stored on the owner so that installApk can rebuild the same file path.
      if (owner.isSdCardMounted())
        owner.saveDir = "/sdcard/sampleapp/";
      else
        owner.saveDir = owner.plugin.cordova.getActivity().getCacheDir().getParentFile() + File.separator;

      File file = new File(owner.saveDir);
      if (!file.exists())
        file.mkdir();

      String apkFile = owner.saveDir + "upmp.apk";
      File ApkFile = new File(apkFile);
      FileOutputStream fos = new FileOutputStream(ApkFile);

      int count = 0;
      byte buf[] = new byte[1024];

      do {
        int numread = is.read(buf);
        count += numread;
        // Integer percentage: for example, 3000 of 6000 bytes gives 50.
        owner.progress = (int) (((float) count / length) * 100);
        // 更新进度
        owner.handler.sendEmptyMessage(UpmpPayment.MSG_PROGRESS);
        if (numread <= 0) {
          // 下载完成通知安装
          owner.handler.sendEmptyMessage(UpmpPayment.MSG_DONE);
          break;
        }
        fos.write(buf, 0, numread);
      } while (!owner.cancelled);

      fos.close();
      is.close();

    } catch (MalformedURLException e) {
      LOG.e(UpmpPayment.TAG, "银联支付插件下载失败", e);
    } catch (IOException e) {
      LOG.e(UpmpPayment.TAG, "银联支付插件下载失败", e);
    }
  }
}
