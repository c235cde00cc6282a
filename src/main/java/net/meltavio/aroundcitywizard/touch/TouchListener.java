/*
 * Contract for receiving a touch MotionEvent and answering with a boolean.
 */
package net.meltavio.aroundcitywizard.touch;

import android.view.MotionEvent;

public interface TouchListener {
    boolean onTouchEvent(MotionEvent ev);
}
