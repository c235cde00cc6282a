/*
 * Builds the drawn image from two matrices. baseMatrix fits the picture into the padded view using
 * the chosen ScaleToFit, and zoomMatrix holds the pinch, drag and double-tap changes on top of it.
 * Every change goes through apply, which combines the two into drawMatrix, shifts zoomMatrix so
 * the picture stays in bounds, and hands the result to ImageView. reset rebuilds the base and
 * clears the zoom whenever the scale type, the drawable or the size changes.
 */
package net.meltavio.aroundcitywizard.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that can be zoomed: pinch to zoom (1x to 4x), drag to move a zoomed picture, double
 * tap to zoom in at the tapped point or back out. The scale type given only places the picture at
 * 1x; the view itself always draws through its matrix.
 */
public class PhotoView extends AppCompatImageView {
    /**
     * The limits apply to zoomMatrix alone, so 4 means four times the fitted size, not four times
     * the picture's own pixels.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Read by reset. It is kept here because ImageView's own scale type stays MATRIX.
     */
    private Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling super skips this class's setScaleType, so fit keeps its CENTER default.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets GestureDetector go on to report scrolls and
                // double taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the last position minus the current one, hence the negation.
                // apply then pulls the picture back if the drag would uncover an edge.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A scale just over 1 counts as zoomed in, which leaves room for float rounding. A
                // double tap then returns to the fitted view.
                if (getScale() > 1.01f) {
                    zoomMatrix.reset();
                    apply();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /**
     * FIT_XY, FIT_START, FIT_END and FIT_CENTER place the picture as ImageView would; any other
     * type places it as FIT_CENTER.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == ScaleType.FIT_XY) {
            fit = Matrix.ScaleToFit.FILL;
        } else if (scaleType == ScaleType.FIT_START) {
            fit = Matrix.ScaleToFit.START;
        } else if (scaleType == ScaleType.FIT_END) {
            fit = Matrix.ScaleToFit.END;
        } else {
            fit = Matrix.ScaleToFit.CENTER;
        }
        // Called by the ImageView constructor before the matrices exist.
        if (zoomMatrix != null) {
            reset();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix != null) {
            reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit, so the zoom is dropped as well.
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Without a picture, touches are not consumed and go on to the parent.
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        return true;
    }

    private void reset() {
        baseMatrix.reset();
        zoomMatrix.reset();
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Until the view is measured and the picture has a positive size, the base stays the
        // identity matrix and the picture is drawn unscaled.
        if (drawable != null && width > 0 && height > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), fit);
        }
        apply();
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Only the x scale is read. zoomMatrix only ever gets equal x and y scales and
        // translations, so this equals the y scale.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The factor is limited through the target. For example, at scale 3 a factor of 2 gives a
        // target of 4, so the matrix is scaled by 4/3 around the focus.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        apply();
    }

    /**
     * Keeps the picture on screen: a side smaller than the view is centred, a larger side may not
     * leave a gap at its edge.
     */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = shift(rect.left, rect.right, width);
            float dy = shift(rect.top, rect.bottom, height);
            // The same correction goes into zoomMatrix, so it carries over to later gestures
            // instead of being recomputed from an out-of-bounds zoom.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // A side that fits is centred. For example, start 20 and end 120 in a size of 300 give
            // (300 - 100) / 2 - 20 = 80, which moves the side to 100..200.
            return (size - (end - start)) / 2 - start;
        }
        // A side larger than the view may not show a gap. Start 30 shifts it back by 30; end 250
        // in a size of 300 shifts it forward by 50.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
