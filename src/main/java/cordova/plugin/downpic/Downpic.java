package cordova.plugin.downpic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin exposing one action, "save", which copies a bundled asset image into external
 * storage and the system gallery.
 */
public class Downpic extends CordovaPlugin {
    private CordovaInterface _cordova;
    private String sourcePath;
    private CallbackContext saveCallbackContext;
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
                saveAssetImage(pic, callbackContext);
            } catch (IOException e) {
                // A missing asset is reported to the caller.
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
            result = true;
        }
        return result;
    }

    private void saveAssetImage(String assetPath, CallbackContext callbackContext) throws IOException {
        if (assetPath != null && assetPath.length() > 0) {
            // 获取asset下的资源
            Bitmap image = BitmapFactory.decodeStream(cordova.getActivity().getResources().getAssets().open(assetPath));
            // Without the storage permission the save waits for the request's answer, which
            // onRequestPermissionResult handles with the kept path and callback.
            if (!PermissionHelper.hasPermission(this, PERMISSIONS_STORAGE[1])) {
                sourcePath = assetPath;
                saveCallbackContext = callbackContext;
                requestPermission();//动态申请存储权限
            } else if (saveImageToGallery(cordova.getActivity(),image)) {
                callbackContext.success(assetPath);
            } else {
                callbackContext.error("save failed");
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }
    /**
     * 动态申请存储权限
     */
    private void requestPermission() {
        // Request code 111 is the only request of this plugin, so its answer comes back to
        // onRequestPermissionResult.
        PermissionHelper.requestPermissions(this, 111, PERMISSIONS_STORAGE);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                saveCallbackContext.error("permission denied");
                return;
            }
        }
        try {
            saveAssetImage(sourcePath, saveCallbackContext);
        } catch (IOException e) {
            e.printStackTrace();
            saveCallbackContext.error(e.getMessage());
        }
    }

    /**
     * Writes the bitmap as PNG into "savedpics" on external storage, then registers it with
     * MediaStore and asks the media scanner to index it. Returns false when the file could not be
     * written.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "savedpics");
        if (!appDir.exists()) {
            // mkdir creates only the last path level and its result is ignored; if it fails, the
            // FileOutputStream below throws and false is returned.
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
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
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
        return true;
    }

}
