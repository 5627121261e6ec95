/*
 * Blurs a bitmap with a two-pass stack blur. The horizontal pass writes averaged red, green and
 * blue values for each row into the r, g and b arrays. The vertical pass averages those arrays
 * down each column and writes the results into pix, which is then stored in the copy. Both passes
 * share one ring of div = 2*radius+1 window slots with triangle weights, and each step updates
 * running sums instead of re-summing the window.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class StackBlur {
    /**
     * Works on a mutable copy, so original is left unchanged. The copy is made before the radius
     * check, and a radius below 1 returns null.
     */
    public static Bitmap blur(Context context, Bitmap original, int radius) {
        int k;
        Bitmap bitmap = original.copy(original.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // div is the window length: radius 2 gives div 5, with two pixels on each side of the
        // center.
        int div = radius + radius + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        // divsum is radius+1, the center weight. The weights 1, 2, ..., radius+1, ..., 2, 1 add up
        // to divsum squared; for radius 2 that is 1+2+3+2+1 = 9.
        int divsum = (div + 1) >> 1;
        int i = 0;
        int divsum2 = divsum * divsum;
        // dv replaces division with a lookup that turns a weighted channel sum into its average.
        // Any sum is at most 255*divsum2, which is below 256*divsum2. For radius 2 the table has
        // 2304 entries and dv[18] = 18/9 = 2.
        int[] dv = new int[256 * divsum2];
        while (true) {
            if (i >= 256 * divsum2) {
                break;
            }
            dv[i] = i / divsum2;
            i++;
        }
        int[][] stack = (int[][]) Array.newInstance(int.class, div, 3);
        int r1 = radius + 1;
        int yi = 0;
        int yw = 0;
        for (int y = 0; y < h; y++) {
            int gsum = 0;
            int rsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            // Seeds the window around x = 0. Indexes are clamped to 0..wm, so pixels past the left
            // edge repeat the first pixel, and the weight rbs is radius+1-|i2|. The center and
            // left half go into the out sums and the right half into the in sums.
            for (int i2 = -radius; i2 <= radius; i2++) {
                int p = pix[Math.min(wm, Math.max(i2, 0)) + yi];
                int[] sir = stack[i2 + radius];
                // The masks take red, green and blue from the ARGB int; alpha is not carried here
                // and is restored from pix in the vertical pass.
                sir[0] = (16711680 & p) >> 16;
                sir[1] = (65280 & p) >> 8;
                sir[2] = p & 255;
                int rbs = r1 - Math.abs(i2);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i2 > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int stackpointer = radius;
            // Each step writes the current average and then slides the window one pixel right. The
            // sum loses outsum, and the oldest slot leaves outsum and is refilled with the
            // incoming pixel. That pixel is added to insum, insum is added to the sum, and the new
            // center slot moves from insum to outsum.
            for (int x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                int rsum2 = rsum - routsum;
                int gsum2 = gsum - goutsum;
                int bsum2 = bsum - boutsum;
                int[] sir2 = stack[((stackpointer - radius) + div) % div];
                int routsum2 = routsum - sir2[0];
                int goutsum2 = goutsum - sir2[1];
                int boutsum2 = boutsum - sir2[2];
                if (y == 0) {
                    // The incoming x index, x+radius+1 clamped to the last column, is the same for
                    // every row, so it is computed only on the first row.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                int p2 = pix[vmin[x] + yw];
                sir2[0] = (16711680 & p2) >> 16;
                sir2[1] = (65280 & p2) >> 8;
                sir2[2] = p2 & 255;
                int rinsum2 = rinsum + sir2[0];
                int ginsum2 = ginsum + sir2[1];
                int binsum2 = binsum + sir2[2];
                int rsum3 = rsum2 + rinsum2;
                int gsum3 = gsum2 + ginsum2;
                int bsum3 = bsum2 + binsum2;
                stackpointer++;
                int stackpointer2 = stackpointer % div;
                int[] sir3 = stack[stackpointer2 % div];
                int routsum3 = routsum2 + sir3[0];
                int goutsum3 = goutsum2 + sir3[1];
                int boutsum3 = boutsum2 + sir3[2];
                int rinsum3 = rinsum2 - sir3[0];
                int ginsum3 = ginsum2 - sir3[1];
                int binsum3 = binsum2 - sir3[2];
                yi++;
                routsum = routsum3;
                goutsum = goutsum3;
                boutsum = boutsum3;
                rinsum = rinsum3;
                ginsum = ginsum3;
                binsum = binsum3;
                rsum = rsum3;
                gsum = gsum3;
                bsum = bsum3;
            }
            yw += w;
        }
        for (int x2 = 0; x2 < w; x2++) {
            int rsum4 = 0;
            int gsum4 = 0;
            int bsum4 = 0;
            int routsum4 = 0;
            int goutsum4 = 0;
            int boutsum4 = 0;
            int rinsum4 = 0;
            int ginsum4 = 0;
            int binsum4 = 0;
            // yp starts radius rows above the top, and Math.max(0, yp) maps those rows to row 0,
            // repeating the top edge.
            int yp = (-radius) * w;
            for (int i4 = -radius; i4 <= radius; i4++) {
                int yi2 = Math.max(0, yp) + x2;
                int[] sir4 = stack[i4 + radius];
                sir4[0] = r[yi2];
                sir4[1] = g[yi2];
                sir4[2] = b[yi2];
                int rbs2 = r1 - Math.abs(i4);
                rsum4 += r[yi2] * rbs2;
                gsum4 += g[yi2] * rbs2;
                bsum4 += b[yi2] * rbs2;
                if (i4 > 0) {
                    rinsum4 += sir4[0];
                    ginsum4 += sir4[1];
                    binsum4 += sir4[2];
                } else {
                    routsum4 += sir4[0];
                    goutsum4 += sir4[1];
                    boutsum4 += sir4[2];
                }
                // yp stops advancing once i4 reaches hm, so window rows past the bottom reuse the
                // last row.
                if (i4 < hm) {
                    yp += w;
                }
            }
            int yi3 = x2;
            int stackpointer3 = radius;
            int y2 = 0;
            while (y2 < h) {
                // keep the original alpha, replace the color channels
                pix[yi3] = (-16777216 & pix[yi3]) | (dv[rsum4] << 16) | (dv[gsum4] << 8) | dv[bsum4];
                int rsum5 = rsum4 - routsum4;
                int gsum5 = gsum4 - goutsum4;
                int bsum5 = bsum4 - boutsum4;
                int[] sir5 = stack[((stackpointer3 - radius) + div) % div];
                int routsum5 = routsum4 - sir5[0];
                int goutsum5 = goutsum4 - sir5[1];
                int boutsum5 = boutsum4 - sir5[2];
                if (x2 == 0) {
                    // On the first column, vmin is refilled with the incoming row offset
                    // min(y+radius+1, hm)*w and reused by later columns. This overwrites the
                    // horizontal pass's values, so vmin needs max(w, h) entries.
                    k = Math.min(y2 + r1, hm) * w;
                    vmin[y2] = k;
                } else {
                    k = vmin[y2];
                }
                int yi4 = x2 + k;
                sir5[0] = r[yi4];
                sir5[1] = g[yi4];
                sir5[2] = b[yi4];
                int rinsum5 = rinsum4 + sir5[0];
                int ginsum5 = ginsum4 + sir5[1];
                int binsum5 = binsum4 + sir5[2];
                int rsum6 = rsum5 + rinsum5;
                int gsum6 = gsum5 + ginsum5;
                int bsum6 = bsum5 + binsum5;
                int stackpointer4 = (stackpointer3 + 1) % div;
                int[] sir6 = stack[stackpointer4];
                int routsum6 = routsum5 + sir6[0];
                int goutsum6 = goutsum5 + sir6[1];
                int boutsum6 = boutsum5 + sir6[2];
                int rinsum6 = rinsum5 - sir6[0];
                int ginsum6 = ginsum5 - sir6[1];
                int binsum6 = binsum5 - sir6[2];
                yi3 += w;
                y2++;
                routsum4 = routsum6;
                goutsum4 = goutsum6;
                boutsum4 = boutsum6;
                rinsum4 = rinsum6;
                ginsum4 = ginsum6;
                binsum4 = binsum6;
                rsum4 = rsum6;
                gsum4 = gsum6;
                bsum4 = bsum6;
                stackpointer3 = stackpointer4;
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
