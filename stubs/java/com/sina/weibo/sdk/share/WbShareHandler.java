// Stand-in for the Weibo SDK's WbShareHandler (com.sina.weibo.sdk.share), which the served Weibo SDK (11.11.1) lacks.
// As in the SDK, a share's result comes back to the sharing activity as a new intent, which doResultIntent turns into
// a WbShareCallback call. Without the Weibo app nothing can be shared, so shareMessage sends back a failure.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static final String EXTRA_FAILED = "com.sina.weibo.sdk.share.FAILED";

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Registers with the Weibo app; false, as there is none. */
    public boolean registerApp() {
        return false;
    }

    /** The colour of the share page's progress bar; no share page is shown here. */
    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent result = new Intent(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        result.putExtra(EXTRA_FAILED, true);
        activity.startActivity(result);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent != null && intent.hasExtra(EXTRA_FAILED)) {
            callback.onWbShareFail();
        }
    }
}
