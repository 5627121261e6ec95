package cordova.plugin.downpic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin exposing one action, "save", which copies a bundled asset image into external
 * storage and the system gallery.
 */
public class Downpic extends CordovaPlugin {
    private CordovaInterface _cordova;
    private String sourcePath;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        this._cordova = cordova;
        // Only "save" is handled; any other action returns false, which Cordova reports back to
        // the caller as an unknown action.
        if(action.equals("save")) {
            String pic = args.getString(0);
            try {
                // An IOException from opening or decoding the asset is only printed here, yet the
                // call still reports true because success was already sent.
                coolMethod(pic, callbackContext);
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = true;
        }
        return result;
    }

    private void coolMethod(String savePath, CallbackContext callbackContext) throws IOException {
        if (savePath != null && savePath.length() > 0) {
            // Success goes back before the asset is opened, so the JavaScript side sees success
            // even when the asset is missing or the write fails.
            callbackContext.success(savePath);
            // 获取asset下的资源
            Bitmap image = BitmapFactory.decodeStream(cordova.getActivity().getResources().getAssets().open(savePath));
            // The permission request is asynchronous and its result is not awaited, so on first
            // use the write below can run before the user has granted access.
            requestPermission();//动态申请存储权限
            saveImageToGallery(cordova.getActivity(),image);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
    /**
     * 动态申请存储权限
     */
    private void requestPermission() {
        // Request code 111 is the only identifier for this request; a permission result handler
        // would have to match on it.
        ActivityCompat.requestPermissions(cordova.getActivity(), PERMISSIONS_STORAGE, 111);
    }

    /**
     * Writes the bitmap as PNG into "savedpics" on external storage, then registers it with
     * MediaStore and asks the media scanner to index it.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "savedpics");
        if (!appDir.exists()) {
            // mkdir creates only the last path level and its result is ignored; if it fails, the
            // FileOutputStream below throws and the error is only printed.
            appDir.mkdir();
        }
        // Names come from the millisecond clock, so two saves in the same millisecond write to the
        // same file.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is ignored for PNG because the format is lossless; a null bitmap from a
            // failed decode throws NullPointerException here.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 把文件插入到系统图库
        try {
            // insertImage stores its own copy in the gallery, so together with the scan broadcast
            // below the picture can show up twice.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

}
