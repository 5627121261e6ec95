// Stands in for the NetEase NIM SDK (local in-memory engine in com.netease.nimlib.local).
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.local.LocalClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** A file carried by a message: local path, and the url it was uploaded to. */
public class FileAttachment implements MsgAttachment {
    private String path;
    private long size;
    private String md5;
    private String url;
    private String displayName;
    private String extension;

    public FileAttachment(File file, String displayName) {
        path = file.getPath();
        size = file.length();
        md5 = LocalClient.md5(file);
        this.displayName = displayName;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        extension = dot < 0 ? "" : name.substring(dot + 1);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return displayName;
    }

    public String getExtension() {
        return extension;
    }

    /** Where a download of this attachment is kept: {@code <sdkStorageRootPath>/<kind>/<md5>.<ext>}. */
    public String getPathForSave() {
        return LocalClient.storage(storeFolder()) + "/" + md5 + (extension.isEmpty() ? "" : "." + extension);
    }

    String storeFolder() {
        return "file";
    }

    protected void save(JSONObject json) throws JSONException {
    }

    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        try {
            if (!send) {
                json.put("path", path);
            }
            json.put("md5", md5).put("name", displayName).put("url", url).put("size", size).put("ext", extension);
            save(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
