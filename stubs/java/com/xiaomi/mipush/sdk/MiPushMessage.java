// Stand-in for Xiaomi push's MiPushMessage (com.xiaomi.mipush.sdk), which is not served: a pushed message. Nothing
// pushes here, so it carries nothing.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
}
