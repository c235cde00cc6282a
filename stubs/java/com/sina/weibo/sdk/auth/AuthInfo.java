// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth), whose served form (11.11.1) belongs to another
// share API: the app key, redirect URL and scope the app registers with; nothing registers here, so they are not kept.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
