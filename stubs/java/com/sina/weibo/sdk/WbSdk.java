// Stand-in for the Weibo SDK's WbSdk (com.sina.weibo.sdk): the served Weibo SDK (11.11.1) has no WbSdk. install keeps
// the app's AuthInfo.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
