// Stand-in for Umeng U-Share's share image (sign-in/share service): a drawable of the app or an image URL.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage {
    public enum ScaleType {
        SCALE
    }

    public ScaleType scaleType;
    private final Context context;
    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.context = context;
        this.resId = 0;
        this.url = url;
    }

    /** The image URL; null for a drawable. */
    public String toUrl() {
        return url;
    }

    /** The drawable as a bitmap; null for an image URL, which this stand-in does not fetch. */
    public Bitmap asBitmap() {
        return url == null ? BitmapFactory.decodeResource(context.getResources(), resId) : null;
    }
}
