/*
 * Hands each client a Messenger binder and routes every incoming Message by its what code to an
 * IMessageIpcHandler. A handler is built on first use from the class map that CGSDKClientImpl
 * supplies, initialised with this service, and cached, so later messages of the same type reuse
 * one instance. Messages whose type has no registered class are dropped without any reply.
 */
package me.torrenor.mobilecg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.IMessageIpcHandler;
import me.torrenor.mobilecg.util.SimpleMessenger;

/**
 * <pre>
 * Service hosting IPC message handlers.
 * Each message is dispatched to a handler created lazily from the SDK's handler map by message type.
 * </pre>
 */

public class MemoryWorkerService extends Service {
    /**
     * Every message a bound client sends arrives through this Messenger's callback, which passes
     * it to handleClientMesssage.
     */
    private final Messenger messenger = new SimpleMessenger(msg -> handleClientMesssage(msg)).getMessenger();
    /**
     * Live handlers keyed by message type; only getHandler adds to it.
     */
    private SparseArrayCompat<IMessageIpcHandler> handlerMap = new SparseArrayCompat<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    final void handleClientMesssage(Message msg) {
        IMessageIpcHandler handler = getHandler(msg.what);
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }

    /**
     * Returns the cached handler, or else creates one by reflection. If instantiation fails, null
     * is returned and nothing is cached, so the next message of that type tries again.
     */
    private IMessageIpcHandler getHandler(int type) {
        IMessageIpcHandler handler = handlerMap.get(type);
        if (handler == null) {
            SparseArrayCompat<Class<? extends IMessageIpcHandler>> handlerClassMap =
                    CGSDKClientImpl.getInternalInstance().getMessageIPCHandlerMap();
            Class<? extends IMessageIpcHandler> handlerClass = handlerClassMap.get(type);
            if (handlerClass != null) {
                try {
                    handler = handlerClass.newInstance();
                    // Runs before the handler is cached, so a cached handler has always been
                    // initialised.
                    handler.doInitial(this);
                    handlerMap.put(type, handler);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }

        }
        return handler;
    }
}
