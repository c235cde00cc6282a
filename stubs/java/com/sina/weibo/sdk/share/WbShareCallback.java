// Stand-in for the Weibo SDK's WbShareCallback (com.sina.weibo.sdk.share): the served one (11.11.1) has
// onComplete/onError/onCancel; the app implements these.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
