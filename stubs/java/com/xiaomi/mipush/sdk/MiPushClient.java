// Stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk), which is not served. There is no push
// server here: the alias is taken as set, and the result goes to the app's PushMessageReceiver as the
// "set-alias" command result the receiver reads.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class MiPushClient {
    public static void setAlias(Context context, String alias, String category) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND,
                new MiPushCommandMessage("set-alias", Collections.singletonList(alias), 0L));
        context.sendBroadcast(intent);
    }
}
