package net.meltavio.aroundcitywizard.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

/**
 * One-line search box. The keyboard shows a search key, which reaches the
 * OnEditorActionListener as EditorInfo.IME_ACTION_SEARCH, unless the layout names another action.
 */
public class SearchView extends AppCompatEditText {

    public SearchView(Context context) {
        super(context);
        init();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A multi-line box would turn the enter key into a new line instead of the search action.
        setSingleLine(true);
        if ((getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_UNSPECIFIED) {
            setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_SEARCH);
        }
    }
}
