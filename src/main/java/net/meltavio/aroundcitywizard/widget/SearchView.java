package net.meltavio.aroundcitywizard.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * One-line search box; its layout sets the search key, which reaches the OnEditorActionListener
 * as EditorInfo.IME_ACTION_SEARCH.
 */
public class SearchView extends AppCompatEditText {

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
