/*
 * Draws the picture itself instead of calling ImageView's onDraw. The drawable becomes a bitmap,
 * and a scaled, centred BitmapShader fills a circle shrunk by one border thickness for each ring.
 * The rings are then stroked around it from the outside in. Border width and colours come from the
 * roundedimageview attributes, where a colour of 0 means no ring.
 */
package com.quavozo.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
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

import com.quavozo.app.R;

/**
 * ImageView that shows its picture cut to a circle (centre-cropped), with an optional outer and
 * inner ring of border_thickness in border_outside_color and border_inside_color.
 */
public class RoundImageView extends ImageView {

    private int mBorderThickness = 0;
    private int mBorderInsideColor = 0;
    private int mBorderOutsideColor = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
        mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
        mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
        mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Nothing is drawn without a picture or before the view has a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // Each nonzero colour counts as one ring and takes one thickness off the picture's radius.
        int rings = (mBorderInsideColor != 0 ? 1 : 0) + (mBorderOutsideColor != 0 ? 1 : 0);
        float imageRadius = radius - rings * mBorderThickness;

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger scale makes the image cover the whole circle and crops the other axis.
        // Example: a 100x100 view with thickness 4 and both colours gives imageRadius 42. A
        // 200x100 bitmap then scales by max(0.42, 0.84) = 0.84 to 168x84 and is shifted by (-34,
        // 8) to centre it.
        float scale = Math.max(2 * imageRadius / bitmap.getWidth(), 2 * imageRadius / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, imageRadius, mPaint);
        // Cleared so the rings are drawn in plain colour.
        mPaint.setShader(null);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderThickness);
        // A stroke straddles its radius, so the outer ring sits half a thickness in. In the
        // example the ring at 48 covers 46 to 50, and the inner ring at 44 covers 42 to 46,
        // meeting the picture's edge at 42.
        float ring = radius - mBorderThickness / 2f;
        if (mBorderOutsideColor != 0 && mBorderThickness > 0) {
            mPaint.setColor(mBorderOutsideColor);
            canvas.drawCircle(cx, cy, ring, mPaint);
            ring -= mBorderThickness;
        }
        if (mBorderInsideColor != 0 && mBorderThickness > 0) {
            mPaint.setColor(mBorderInsideColor);
            canvas.drawCircle(cx, cy, ring, mPaint);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are rendered into a new bitmap on each draw, at least 1x1 when they have
        // no intrinsic size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
