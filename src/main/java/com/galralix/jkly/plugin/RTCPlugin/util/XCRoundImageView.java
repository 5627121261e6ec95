/*
 * ImageView that redraws a bitmap drawable with rounded corners. toRoundBitmap paints a rounded
 * rectangle into a new ARGB_8888 bitmap and draws the source over it with SRC_IN, so only pixels
 * inside that shape remain. onDraw then scales the result onto a square as wide as the view. One
 * static Paint serves every instance and toRoundBitmap.
 */
package com.galralix.jkly.plugin.RTCPlugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XCRoundImageView extends ImageView {

    /**
     * Stays null until a view is constructed, so toRoundBitmap must not run before then; each
     * constructor replaces it.
     */
    public static Paint paint;

    public XCRoundImageView(Context context) {
        this(context, null);
    }

    public XCRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {

        Drawable drawable = this.getDrawable();
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Only a drawable with a bitmap is rounded; any other drawable (vector, shape, color,
            // or a bitmap drawable without its bitmap) is drawn as a plain ImageView draws it. The
            // corner radius is 3 pixels.
            Bitmap bitmap = toRoundBitmap(((BitmapDrawable) drawable).getBitmap(),3);
            Rect from = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
            Rect to = new Rect(0, 0, this.getWidth(), this.getWidth());
            // Clears the SRC_IN mode and antialiasing left by toRoundBitmap so the result draws
            // normally.
            paint.reset();
            canvas.drawBitmap(bitmap, from, to, paint);

        } else {
            super.onDraw(canvas);
        }

    }


    public static Bitmap toRoundBitmap(Bitmap bitmap, int lRound) {
        // Output is width by width, so a 100x150 bitmap gives a 100x100 result holding its top
        // part.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only this color's alpha matters, since SRC_IN keeps the bitmap's own colors where the
        // mask is opaque.
        int color = 0xff424242;

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, lRound, lRound, paint);
        // Set only after the mask is drawn, so SRC_IN applies to the bitmap draw alone.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
