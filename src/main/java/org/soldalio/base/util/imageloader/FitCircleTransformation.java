/*
 * A Glide transformation that scales an image to cover a square the size of the smaller target
 * side and draws it through a circle. getId gives Glide the class name as this transformation's
 * identity.
 */
package org.soldalio.base.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops the centre of an image to a circle fitting the target size.
 */
public class FitCircleTransformation extends BitmapTransformation {

    public FitCircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(outWidth, outHeight);
        // Reuses a bitmap of that size from Glide's pool when one is free, and otherwise allocates
        // a new one.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        // Scales the shorter side to the circle and centres the longer one.
        float scale = (float) size / Math.min(toTransform.getWidth(), toTransform.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // For example, a 200x100 image drawn into a 50-pixel circle gets scale 50/100 = 0.5,
        // making it 100x50. It is then shifted (50-100)/2 = -25 on x and 0 on y, so its centre
        // lands on the circle's centre.
        matrix.postTranslate((size - toTransform.getWidth() * scale) / 2, (size - toTransform.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }

    @Override
    public String getId() {
        return FitCircleTransformation.class.getName();
    }
}
