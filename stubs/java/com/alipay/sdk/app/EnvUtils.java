// Stand-in for Alipay's EnvUtils (com.alipay.sdk.app), a payment SDK that needs the Alipay app or its servers: keeps
// the environment the app chooses.
package com.alipay.sdk.app;

public class EnvUtils {
    private static EnvEnum env;

    public static void setEnv(EnvEnum value) {
        env = value;
    }

    public enum EnvEnum {
        SANDBOX
    }
}
