/*
 * Draws a two-state switch itself and keeps its state in one field. A click goes through
 * setChecked, so a tap and a call from code take the same path: a repeated value is ignored,
 * otherwise the view redraws and then the listener is told. The view asks for 52 by 30 dp plus
 * padding, and onDraw fills the area inside the padding with the track and the thumb.
 */
package net.meltavio.aroundcitywizard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import net.meltavio.aroundcitywizard.R;

/**
 * On/off toggle drawn as a rounded track with a round thumb: a tap flips it, and the listener
 * hears every change, whether from a tap or from setChecked.
 */
public class SwitchButton extends View implements View.OnClickListener {
    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(this);
    }

    public void setChecked(boolean checked) {
        // Setting the state the switch already has does nothing. The listener hears only real
        // changes, so a listener that calls setChecked with the same value does not loop.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps this wanted size unless the parent's spec is exact or smaller. For
        // example, at density 2 the switch asks for 104 px wide plus padding.
        int width = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Half the height turns the track's ends into full semicircles and is the thumb's radius
        // before the inset. For example, a track 60 px tall gives radius 30, inset 4.5 and a thumb
        // radius of 25.5.
        float radius = track.height() / 2;
        paint.setColor(ContextCompat.getColor(getContext(), checked ? R.color.switch_track_on : R.color.switch_track_off));
        canvas.drawRoundRect(track, radius, radius, paint);
        // The thumb sits at the right end when on and at the left end when off.
        float inset = radius * 0.15f;
        float cx = checked ? track.right - radius : track.left + radius;
        paint.setColor(ContextCompat.getColor(getContext(), R.color.switch_thumb));
        canvas.drawCircle(cx, track.centerY(), radius - inset, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
