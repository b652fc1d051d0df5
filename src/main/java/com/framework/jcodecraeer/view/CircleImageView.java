/*
 * Replaces ImageView's drawing with a filled circle inscribed in the padded content area. On first
 * use of each drawable, onDraw converts it to a bitmap and sets it as a clamping BitmapShader on
 * the paint. Every frame it then scales and translates that shader so the bitmap covers the circle
 * center-crop style. Because super.onDraw is never called, scale type and image matrix have no
 * effect.
 */
package com.framework.jcodecraeer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形 ImageView：图片按中心裁剪后画在内切圆里。
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * Remembers which drawable the current bitmap and shader were built from.
     */
    private Drawable shaderDrawable;
    private Bitmap bitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn without a drawable or when padding leaves no positive content size.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // This is an identity check, so the bitmap is rebuilt only when a different Drawable
        // object is set. A drawable whose content changes in place keeps the old bitmap.
        if (drawable != shaderDrawable) {
            shaderDrawable = drawable;
            bitmap = toBitmap(drawable, (int) width, (int) height);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // The circle uses the shorter content side; for 100x60 content the radius is 30, centred
        // in the content box.
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // Taking the larger ratio makes the bitmap's shorter side fill the diameter. For example,
        // radius 50 and a 200x100 bitmap give max(0.5, 1.0) = 1.0, so the long side overflows and
        // is cut off by the circle.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Puts the scaled bitmap's centre on the circle centre; in the example with cx = cy = 50
        // the shift is (50 - 100, 50 - 50) = (-50, 0).
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        paint.getShader().setLocalMatrix(matrix);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        // A BitmapDrawable hands back its own bitmap, so nothing is rasterized for it.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are rasterized at their intrinsic size. When they report none, as a
        // ColorDrawable does with -1, the view's content size is used instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
