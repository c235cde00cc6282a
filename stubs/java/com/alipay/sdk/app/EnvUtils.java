// Stand-in for Alipay's EnvUtils (com.alipay.sdk.app), a payment SDK that needs the Alipay app or its servers: there
// is no Alipay environment here to point at, so setEnv changes nothing.
package com.alipay.sdk.app;

public class EnvUtils {
    public static void setEnv(EnvEnum value) {
    }

    public enum EnvEnum {
        SANDBOX
    }
}
