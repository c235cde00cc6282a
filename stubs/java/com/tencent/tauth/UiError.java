// Stand-in for the QQ open SDK's UiError (com.tencent.tauth), which is not served: the message of a failed call.
package com.tencent.tauth;

public class UiError {
    public final String errorMessage;

    public UiError(String message) {
        this.errorMessage = message;
    }
}
