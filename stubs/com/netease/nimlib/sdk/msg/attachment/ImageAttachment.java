// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class ImageAttachment extends FileAttachment {
    private final int width;
    private final int height;

    public ImageAttachment(File file, String displayName) {
        super(file, displayName);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opt);
        width = Math.max(opt.outWidth, 0);
        height = Math.max(opt.outHeight, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** No separate thumbnail is made: the image itself serves as one. */
    public String getThumbPath() {
        return getPath();
    }

    @Override
    String storeFolder() {
        return "image";
    }

    @Override
    protected void save(JSONObject json) throws JSONException {
        json.put("w", width).put("h", height);
    }
}
