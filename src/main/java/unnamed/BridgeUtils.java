/*
 * Static helpers for the Cordova bridge. They push data into the page's JavaScript by loading
 * javascript: URLs on KYMH.mWebView, and convert between JSON, maps and lists. They also copy,
 * create and delete files and read image bounds. File and JSON failures are logged and also
 * reported to the page through sendError, which itself goes out through callJsObject, so those
 * helpers depend on the web view being set. The only shared state is the MD5 digest, which is
 * created on first use.
 */
package unnamed;

import android.graphics.BitmapFactory;

import com.galralix.jkly.KYMH;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cordove与原生交互桥方法
 */
public class BridgeUtils {
    private static String TAG = "IMKitUtils";
    /**
     * Created by the first md5 call and then shared by every later call; digest() resets it, so
     * each call hashes only its own input.
     */
    private static MessageDigest md5Digest = null;

    /**
     * Returns the MD5 of the string's default-charset bytes as 32 uppercase hex characters. If the
     * algorithm cannot be obtained it returns an empty string, and the next call tries again
     * because the field is still null.
     */
    public static String md5(String content) {
        if (md5Digest == null) {
            try {
                md5Digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                LOG.e(TAG, "md5:" + content, e);
            }
        }
        String md5Str = "";
        if (md5Digest != null) {
            md5Digest.update(content.getBytes());
            md5Str = toHex(md5Digest.digest());
        }
        return md5Str;
    }

    // 按文件大小估算时长，最大为60
    public static int estimateDuration(String filePath) {
        int duration = 60;
        File file = new File(filePath);
        if (!file.exists()) {
            duration = 0;
        } else {
            // Each full 650 bytes counts as one unit. A 13,000-byte file gives 20, while 39,650
            // bytes or more gives 61 or above and so keeps the cap of 60.
            int estimated = (int) Math.floor(file.length() / 650L);
            if (estimated <= 60) {
                duration = estimated;
            }
        }
        return duration;
    }

    // 字节数组转为16进制字符串
    public static String toHex(byte[] buffer) {
        String s = "";
        String hex = "";
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff"; single digits are padded, so 10 becomes "0a".
            hex = Integer.toHexString(buffer[i] & 0xFF);
            s = s + (hex.length() == 1 ? "0" + hex : hex);
            if (i < buffer.length - 1) {
                s = new StringBuffer(s).toString();
            }
        }
        return s.toUpperCase();
    }

    public static void callJs(String input, String method) {
        // The input is put into the script unquoted, so it must already be a JavaScript
        // expression; callJs("3", "onConnectStateListener") loads
        // javascript:jsInterface.onConnectStateListener(3).
        KYMH.mWebView.loadUrl("javascript:jsInterface." + method + "(" + input + ")");
    }

    public static void callJsObject(JSONObject input, String method) {
        KYMH.mWebView.loadUrl("javascript:jsInterface." + method + "(" + input.toString() + ")");
    }

    public static void callJsArray(JSONArray input, String method) {
        KYMH.mWebView.loadUrl("javascript:jsInterface." + method + "(" + input.toString() + ")");
    }

    public static String getFileExtension(String filePath) {
        if (filePath == null || filePath.length() <= 0) {
            return "";
        }
        int index = filePath.lastIndexOf('.');
        // A dot must exist and must not be the last character: "voice/a.aac" gives "aac", while
        // "a." or a path with no dot gives an empty string.
        if (index > -1 && index < filePath.length() - 1) {
            return filePath.substring(index + 1);
        }
        return "";
    }

    public static final BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only the size and type fields and returns
        // no bitmap, so the image is measured without loading its pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        return opt;
    }

    public static void deleteFile(String filePath, CallbackContext cb) {
        File file = new File(filePath);
        // 判断目录或文件是否存在
        if (file.exists()) {
            deleteRecursively(file);
        }
    }

    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            // Children go first, because File.delete removes a directory only when it is empty.
            for (File f : file.listFiles()) {
                deleteRecursively(f);
            }
        }
        file.delete();
    }

    // 复制单个文件
    public static boolean copyFile(String oldPath, String newPath, String fileName) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldFile = new File(oldPath);
            // The target is newPath + "/" + fileName; createFile joins the two the same way.
            File newFile = new File(newPath + "/" + fileName);
            // An existing target is overwritten; otherwise it is created first, along with any
            // missing parent directories.
            boolean isCreated = newFile.exists();
            if (!isCreated) {
                isCreated = createFile(newPath, fileName);
            }
            if (isCreated) {
                // When the source is missing, nothing is copied, but the method still returns true
                // and leaves a newly created target empty.
                if (oldFile.exists()) { // 文件存在时
                    InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                    FileOutputStream fs = new FileOutputStream(newFile);
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; // 字节数文件大小
                        LOG.d(TAG, String.valueOf(bytesum));
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                    fs.close();
                }
                return true;
            }
        } catch (Exception e) {
            // Stream errors are logged and sent to the page with the source path, and the method
            // returns false. It also returns false when createFile could not make the target.
            LOG.e(TAG, "复制单个文件操作出错, oldPath:" + oldPath, e);
            BridgeUtils.sendError("IMKitUtils.copyFile", e.getMessage(), oldPath);
        }
        return false;
    }

    // 创建文件
    public static boolean createFile(String destDirName, String name) {
        boolean success = false;
        // The directory and name are joined with a separator, with or without a trailing one.
        String filePath = new File(destDirName, name).getPath();
        File dir = new File(destDirName);
        //判断文件夹是否存在，不存在则新建相关目录
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(filePath);
        // An existing file counts as success. If the directory could not be made, createNewFile
        // throws an IOException, which is logged, reported to the page and gives false.
        if (!file.exists()) {
            try {
                success = file.createNewFile();
            } catch (IOException e) {
                LOG.e(TAG, "创建文件出错:" + filePath, e);
                BridgeUtils.sendError("IMKitUtils.createFile", e.getMessage(), filePath);
            }
        } else {
            success = true;
        }
        return success;
    }

    // 发现错误将错误信息发送给js
    public static void sendError(String loc, String message, String extra) {
        JSONObject obj = new JSONObject();
        try {
            // Null or empty arguments are left out, so a call with a null extra produces an object
            // with no msgId key.
            if (loc != null && !loc.isEmpty()) {
                obj.put("location", loc);
            }
            if (message != null && !message.isEmpty()) {
                obj.put("error", message);
            }
            if (extra != null && !extra.isEmpty()) {
                obj.put("msgId", extra);
            }
            String datetime = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
            obj.put("datetime", datetime);
        } catch (JSONException e) {
            LOG.e(TAG, "sendErrorToJs:" + message, e);
        }
        // onError is called even if building the object failed part way; in that case it gets only
        // the keys put before the failure.
        BridgeUtils.callJsObject(obj, "onError");
    }

    // 将JSON字符串转换成Map形式
    public static Map<String, Object> getMapFromString(String remoteEx) {
        Map<String, Object> map = null;
        try {
            // A null or empty string gives null rather than an empty map, and invalid JSON also
            // gives null after the error is reported.
            if (remoteEx != null && !remoteEx.isEmpty()) {
                map = new HashMap<>();
                JSONObject object = new JSONObject(remoteEx);
                Iterator<String> keys = object.keys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    // opt keeps the org.json types, so nested objects and arrays stay JSONObject
                    // and JSONArray instead of becoming maps and lists.
                    map.put(key, object.opt(key));
                }
            }
        } catch (JSONException e) {
            LOG.e(TAG, "get Map From:" + remoteEx, e);
            BridgeUtils.sendError("IMKitUtils.getMapFromString", e.getMessage(), remoteEx);
            map = null;
        }
        return map;
    }

    public static JSONObject getJsonFromMap(Map maps) {
        JSONObject json = new JSONObject();
        try {
            if (maps != null && maps.size() != 0) {
                for (Object entry : maps.entrySet()) {
                    // Every key must be a String. Values are put as they are, and a null or empty
                    // map gives an empty object.
                    json.put((String) ((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
                }
            }
        } catch (JSONException e) {
            LOG.e(TAG, "getJsonFromMap:" + maps.toString(), e);
            sendError("IMKitUtils.getJsonFromMap", e.getMessage(), maps.toString());
        }
        return json;
    }

    public static JSONArray getJsonArray(List<?> list) {
        JSONArray array = new JSONArray();
        // A null or empty list gives an empty array, never null.
        if (list != null && !list.isEmpty()) {
            for (Object o : list) {
                array.put(o);
            }
        }
        return array;
    }

}
