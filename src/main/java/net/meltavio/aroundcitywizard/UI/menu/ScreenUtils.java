/*
 * Returns the display width in pixels from the context's current display metrics.
 */
package net.meltavio.aroundcitywizard.UI.menu;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
