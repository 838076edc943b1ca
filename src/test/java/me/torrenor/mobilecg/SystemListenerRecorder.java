/*
 * Collects SystemListener callbacks as strings in the order they arrive, so a test can compare the
 * whole sequence. For example, a login failure with code 5 is stored as "loginFailed 5".
 */
package me.torrenor.mobilecg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.torrenor.mobilecg.sdk.CGSDKClient;

/** Records what the SDK tells a SystemListener, in order. */
public class SystemListenerRecorder implements CGSDKClient.SystemListener {

    /**
     * A copy-on-write list, so callbacks arriving on SDK threads can add to it while the test
     * reads it.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void onKickOff(boolean operateByServer) {
        events.add("kickOff");
    }

    @Override
    public void onMessageServiceLoginFailed(int errorCode) {
        events.add("loginFailed " + errorCode);
    }

    @Override
    public void onMessageServiceLoginSuccess() {
        events.add("loginSuccess");
    }

    @Override
    public void onMessageServiceNetDisconnected() {
        events.add("netDisconnected");
    }

    @Override
    public void onMessageServiceNetConnected() {
        events.add("netConnected");
    }
}
