// Stand-in for the QQ open SDK's Tencent (com.tencent.tauth), which is not served. Without the QQ app a
// share cannot be handed on, so shareToQQ and shareToQzone answer the listener with an
// error, as the SDK does when QQ is missing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /** The request code of a share's result. */
    private static final int REQUEST_QQ_SHARE = 10103;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Share to QQ. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError("没有安装QQ"));
    }

    /** Share to Qzone. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError("没有安装QQ"));
    }

    /** Hands a share's activity result to the listener: OK completes, anything else is a cancel. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else {
            listener.onCancel();
        }
        return true;
    }

    /** Nothing is held, so nothing to release. */
    public void releaseResource() {
    }
}
