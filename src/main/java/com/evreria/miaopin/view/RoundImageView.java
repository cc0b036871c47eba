/*
 * Draws the image as a circle with the diameter of the view's shorter side, centred in the view.
 * The bitmap is scaled to cover the whole view and is centred through a BitmapShader matrix.
 * Padding and scaleType are not applied, and anything other than a non-empty BitmapDrawable is
 * drawn the ordinary way.
 */
package com.evreria.miaopin.view;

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
 * ImageView that draws its bitmap clipped to a circle filling the view.
 */
public class RoundImageView extends ImageView {

    /**
     * The paint and matrix are reused across draws; only the shader is created anew for each
     * frame.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth();
        int h = getHeight();
        // Non-bitmap drawables and views not yet laid out fall back to the plain ImageView
        // drawing.
        if (!(drawable instanceof BitmapDrawable) || w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // A zero-sized bitmap would make the scale divide by zero.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio makes the bitmap cover both sides. For example, in a 100×100 view a
        // 200×100 bitmap gets max(0.5, 1) = 1 and keeps 200×100 px.
        float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // Centres the scaled bitmap; in the example above x = (100 − 200) / 2 = −50, so the middle
        // of the bitmap shows. CLAMP edges are never seen, because the bitmap covers the view.
        mMatrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        // The radius is half the shorter side, so a non-square view shows a circle with empty
        // corners.
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
    }
}
