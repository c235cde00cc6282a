/*
 * Receives MiPush callbacks, and only command results do any work. For each recognised command
 * that finished with result code 0, it stores the command's first argument, and for "accept-time"
 * also the second, in instance fields. A successful "register" also requests an alias at once.
 * Failed commands leave the stored values unchanged, and the message callbacks do nothing.
 */
package net.meltavio.aroundcitywizard.receiver;

import android.annotation.SuppressLint;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class YoPushMessageReceiver extends PushMessageReceiver {

	private String mRegId;
	private String mAlias;
	private String mTopic;
	private String mEndTime;
	private String mAccount;
	private String mStartTime;

	@SuppressLint("SimpleDateFormat")
	private static String getSimpleDate() {
		// "hh" is a 12-hour field with no AM/PM marker, so 01:00 and 13:00 both print as "01",
		// giving output such as "03-07 01:15:09".
		SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
		return format.format(new Date());
	}

	/**
	 * Every element is followed by a space and the result starts with one, so {"a","b"} yields " a
	 * b " and an empty array yields " ".
	 */
	public String arrayToString(String[] strings) {
		String joined = " ";
		int len = strings.length;
		for (int i = 0; i < len; i++) {
			joined += strings[i] + " ";
		}
		return joined;
	}

	// 接受透传信息
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	// 接受推送通知信息
	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	// 用户点击通知触发
	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();

		// 针对每个命令返回值请各位开发者自己检查result code is ok or not
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		// Both arguments fall back to null when the list is null or too short; for example, ["x"]
		// gives cmdArg1 "x" and cmdArg2 null.
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				// The alias is requested only after registration succeeds, and its outcome comes
				// back later as a separate command result.
				MiPushClient.setAlias(context, "13000000000", null);
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				// Set and unset write the same field, so mAlias holds the argument of whichever
				// succeeded last; the account and topic pairs work the same way.
				mAlias = cmdArg1;
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				// The first argument is stored as the start time and the second as the end time.
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}

	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {	
	}
	
	@Override
	public void onRequirePermissions(Context context, String[] permissions) {
		super.onRequirePermissions(context, permissions);
	}
}
