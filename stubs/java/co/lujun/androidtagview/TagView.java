// Stand-in for AndroidTagView's TagView (co.lujun.androidtagview), which is not served: one tag, shown as a text
// in a rounded frame; a click calls the listener's onTagClick(), a long click its onTagLongClick().
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

public class TagView extends TextView {

    /**
     * Colours, corner radius and text size are fixed here, unlike AndroidTagView's settable ones;
     * no cross is drawn, so onTagCrossClick is never called.
     */
    public TagView(Context context, final int position, final String text, final OnTagClickListener listener) {
        super(context);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(12 * dp);
        frame.setStroke(Math.round(dp), Color.parseColor("#49C120"));
        frame.setColor(Color.parseColor("#EEF9EA"));
        setBackground(frame);
        setTextColor(Color.parseColor("#2E7D14"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setPadding(Math.round(8 * dp), Math.round(3 * dp), Math.round(8 * dp), Math.round(3 * dp));
        setSingleLine(true);
        setText(text);
        if (listener != null) {
            setOnClickListener(v -> listener.onTagClick(position, text));
            setOnLongClickListener(v -> {
                listener.onTagLongClick(position, text);
                return true;
            });
        }
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagCrossClick(int position);

        void onTagLongClick(int position, String text);
    }
}
