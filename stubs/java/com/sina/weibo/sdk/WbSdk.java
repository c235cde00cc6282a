// Stand-in for the Weibo SDK's WbSdk (com.sina.weibo.sdk): the served Weibo SDK (11.11.1) has no WbSdk. Without the
// Weibo app there is nothing to install into, so install does nothing.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    public static void install(Context context, AuthInfo info) {
    }
}
