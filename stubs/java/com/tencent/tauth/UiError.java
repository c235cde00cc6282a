// Stand-in for the QQ open SDK's UiError (com.tencent.tauth), which is not served; b is the message the app shows.
package com.tencent.tauth;

public class UiError {
    public final String b;

    public UiError(String message) {
        this.b = message;
    }
}
