/*
 * Downloads an image over HTTP into a Bitmap, saves a Bitmap as a JPEG file, and loads a Bitmap
 * back from a file path.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.LOG;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    public static Bitmap downloadBitmap(String imageUrl) {
        Bitmap bmp = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect step is bounded, at 6000 ms. No read timeout is set here.
            conn.setConnectTimeout(6000);//设置超时

            conn.setDoInput(true);
            conn.setUseCaches(false);//缓存
            is = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(is);
            //important, release stream
            is.close();

            // bmp is null when the stream cannot be decoded as an image, and also when any
            // exception is caught below.
            return bmp;
        } catch (Exception e) {
            LOG.e(TAG, "get img failed, imageurl:" + imageUrl, e);
        }
        return bmp;
    }

    public static boolean saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
        boolean saved = false;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // mkdir creates only the last directory level, so the parent of dirPath must already
            // exist.
            dir.mkdir();
        }
        // dirPath and fileName are joined without a separator, so dirPath needs a trailing one.
        // For example, "/x/" plus "a.jpg" gives "/x/a.jpg".
        File imgFile = new File(dirPath + fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);
            // Quality 100 is the highest JPEG setting, but JPEG compression is still lossy.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            saved = true;
        } catch (Exception e) {
            LOG.e(TAG, "save img failed, imgFile:" + imgFile, e);
        }
        return saved;
    }

    /**
     * 加载本地bitmap，不存在返回null
     *
     * @param filePath
     * @return 本地bitmap，文件不存在时为null
     */
    public static Bitmap loadBitmap(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // Returns null both when the file is missing and when BitmapFactory cannot decode it.
            return BitmapFactory.decodeFile(filePath);
        } else {
            return null;
        }
    }


}
