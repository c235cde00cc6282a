package net.meltavio.aroundcitywizard.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.meltavio.aroundcitywizard.R;

/**
 * Modal progress dialog: a spinner with an optional message. Built by LoadingDialogBuilder.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class LoadingDialogBuilder {
        private final Context context;
        private String message = "";
        private boolean cancelable = false;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Whether the back key closes the dialog. A touch outside never closes it unless the
         * caller turns that on with setCanceledOnTouchOutside.
         */
        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context, R.style.LoadingDialogStyle);
            dialog.setContentView(R.layout.dialog_loading);
            TextView messageView = (TextView) dialog.findViewById(R.id.loading_message);
            // An empty message leaves only the spinner.
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        public LoadingDialog build() {
            return create();
        }
    }
}
