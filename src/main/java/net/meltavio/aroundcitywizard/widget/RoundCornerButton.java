/*
 * Button whose background is a state list of three filled rounded rectangles for the normal,
 * pressed and disabled states. The shapes are built from styled corner radius, base color and
 * disabled color attributes. During construction the view has no size, so updateDrawables creates
 * zero-sized shapes and onLayout resizes them to the view's bounds. The Context-only constructor
 * reads no attributes and builds no shapes, which keeps the inherited background.
 */
package net.meltavio.aroundcitywizard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import net.meltavio.aroundcitywizard.R;

public class RoundCornerButton extends AppCompatButton {
    private float cornerRadius;
    private int baseColor;
    private int disabledColor;
    private RoundedDrawable normalDrawable = null;
    private RoundedDrawable pressedDrawable = null;
    private RoundedDrawable disabledDrawable = null;

    public RoundCornerButton(Context context) {
        super(context);
    }

    public RoundCornerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornerButton, defStyleAttr, 0);

        // Styleable index 2 is the radius, 0 the base color and 1 the disabled color. Radius
        // defaults to 0, giving square corners, and color defaults to 0, which is fully
        // transparent.
        cornerRadius = a.getDimension(2, 0.0f);
        baseColor = a.getColor(0, 0);
        // the disabled color falls back to the base color
        disabledColor = a.getColor(1, baseColor);

        // The width and height are still 0 here, so the new shapes stay empty until onLayout sizes
        // them.
        updateDrawables();

        a.recycle();
    }

    /**
     * Each call replaces all three shapes and the background, sizing the new shapes to the current
     * width and height.
     */
    public void updateDrawables() {
        normalDrawable = new RoundedDrawable(baseColor, cornerRadius);
        normalDrawable.setSize(getWidth(), getHeight());

        // Keeps the base RGB and forces alpha to 0x50 (80 of 255); for example, 0xFF2196F3 becomes
        // 0x502196F3.
        int pressedColor = (baseColor & 0x00FFFFFF) | 0x50000000;
        pressedDrawable = new RoundedDrawable(pressedColor, cornerRadius);
        pressedDrawable.setSize(getWidth(), getHeight());

        disabledDrawable = new RoundedDrawable(disabledColor, cornerRadius);
        disabledDrawable.setSize(getWidth(), getHeight());

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The three state sets cover every combination of enabled and pressed, and each
        // combination matches exactly one entry.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, normalDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);

        setBackgroundDrawable(stateListDrawable);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The null checks cover the Context-only constructor, where no shapes were built.
        if (normalDrawable != null) {
            normalDrawable.setSize(right - left, bottom - top);
        }
        if (pressedDrawable != null) {
            pressedDrawable.setSize(right - left, bottom - top);
        }
        if (disabledDrawable != null) {
            disabledDrawable.setSize(right - left, bottom - top);
        }
    }

    /**
     * Fills a rectangle set through setSize rather than through the drawable bounds, so the drawn
     * area follows setSize and starts empty.
     */
    private static class RoundedDrawable extends Drawable {
        final float radius;
        final Paint paint;
        private RectF rect;

        RoundedDrawable(int color, float radius) {
            this.radius = radius;
            this.paint = new Paint();
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setAntiAlias(true);
            this.paint.setColor(color);
            this.rect = new RectF();
        }

        public void setSize(int width, int height) {
            rect.left = 0;
            rect.top = 0;
            rect.right = width;
            rect.bottom = height;
        }

        @Override
        public void draw(Canvas canvas) {
            // A zero radius draws a plain rectangle, and any other radius rounds all four corners
            // equally.
            if (radius == 0) {
                canvas.drawRect(rect, paint);
            } else {
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Replaces the paint's alpha, overriding the alpha that came with the color.
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Always reports translucent, whatever the color's alpha.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
