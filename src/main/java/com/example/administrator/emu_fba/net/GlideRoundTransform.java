/*
 * Redraws a bitmap for Glide with rounded corners whose radii are its width and height divided by
 * two integer divisors. The output keeps the source size and comes from the bitmap pool when one
 * fits. equals, hashCode and updateDiskCacheKey all depend on the class key and both divisors, so
 * Glide's memory and disk caches keep transforms with different divisors apart.
 */
package com.example.administrator.emu_fba.net;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {

    private static final String KEY = "cn.zhinei.mobilegames.mixed.common.net.GlideRoundTransform";
    /**
     * CHARSET comes from Glide's Key interface, so the key bytes use the same encoding as other
     * cache keys.
     */
    private static final byte[] KEY_BYTES = KEY.getBytes(CHARSET);

    /**
     * Defaults of 8 give corner radii of one eighth of each side. A divisor of 0 makes transform
     * throw an ArithmeticException.
     */
    private int radiusX = 8;
    private int radiusY = 8;

    public GlideRoundTransform() {}

    /**
     * 圆角bitmap
     * @param radiusX 宽度除以该值得到x圆角
     * @param radiusY 高度除以该值得到y圆角
     */
    public GlideRoundTransform(int radiusX, int radiusY) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    @Override
    protected Bitmap transform(
            @NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth,
            int outHeight) {
        if (bitmap == null) {
            return null;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent. outWidth and
        // outHeight are not used.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        // The radii use integer division: a 200 by 100 bitmap with divisors 8 and 8 gets radii 25
        // and 12.
        canvas.drawRoundRect(rectF, width/radiusX, height/radiusY, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and cache keys use both radii, so transforms differing only in radiusY keep
        // cache entries of their own.
        if (o instanceof GlideRoundTransform) {
            GlideRoundTransform other = (GlideRoundTransform) o;
            return radiusX == other.radiusX && radiusY == other.radiusY;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(KEY.hashCode(),
                Util.hashCode(radiusX, Util.hashCode(radiusY)));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(KEY_BYTES);
        // Four-byte big-endian radiusX and radiusY keep disk keys distinct per pair of radii.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radiusX).putInt(radiusY).array());
    }
}
