/*
 * Wraps a Handler in a Messenger so messages sent to getMessenger() reach a Callback; they are
 * logged and dropped while the callback is null.
 */
package me.torrenor.mobilecg.util;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public final class SimpleMessenger {

    public interface Callback {
        void handleMessage(Message message);
    }

    private final Messenger messenger;
    private Callback callback;

    public SimpleMessenger(Callback callback) {
        // The no-argument Handler binds to the constructing thread's Looper, so this must be built
        // on a thread that has one, and handleMessage runs there.
        Handler handler = new MessageHandler();
        this.messenger = new Messenger(handler);
        this.callback = callback;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Utils.debugFormat("SHARE handleMessage in SimpleMessenger:%s",msg.what);
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }

}
