/*
 * Handles callbacks from the Xiaomi push SDK. A command result whose command is "register" has its
 * first argument taken as the device token, which is passed to the push handler under provider
 * code "7". Any received push message only starts MessageService, and its payload is not read.
 */
package me.torrenor.mobilecg.pushreceiver;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import me.torrenor.mobilecg.MessageService;
import me.torrenor.mobilecg.handler.PushHandler;
import me.torrenor.mobilecg.handler.interfaces.IPushHandler;
import me.torrenor.mobilecg.util.Utils;

public class XiaomiPushReceiver extends PushMessageReceiver {

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        IPushHandler ipushHandler = PushHandler.getInstance_(context);
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The argument list may be null or shorter than expected, and each missing position
        // becomes null. A "register" result with no arguments therefore passes a null token on to
        // updateToken.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            Utils.debug("XiaomiPush token " + cmdArg1);
            // Command results other than "register" are ignored.
            ipushHandler.updateToken("7", cmdArg1);
        }
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        Utils.debug("Push receive xiaomi push");
        Intent intent = new Intent(context, MessageService.class);
        context.startService(intent);
    }
}
