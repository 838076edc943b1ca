/*
 * Routes a DuduMessage to the first registered type handler whose fitMessage accepts it and
 * returns that handler's notification text. When no type handler matches, it falls back to the
 * unknown-type handler. The dispatcher is a lazily built singleton: afterInject fills the handler
 * list right after construction, and each getNotifyMessage call walks the list in insertion order.
 */
package me.torrenor.mobilecg.handler.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.interfaces.IMessage;
import me.torrenor.mobilecg.handler.message.types.AudioMessageHandler;
import me.torrenor.mobilecg.handler.message.types.CallMessageHandler;
import me.torrenor.mobilecg.handler.message.types.CustomMessageHandler;
import me.torrenor.mobilecg.handler.message.types.GifMessageHandler;
import me.torrenor.mobilecg.handler.message.types.ImageMessageHandler;
import me.torrenor.mobilecg.handler.message.types.MessageDescHandler;
import me.torrenor.mobilecg.handler.message.types.ShortVideoMessageHandler;
import me.torrenor.mobilecg.handler.message.types.TextMessageHandler;
import me.torrenor.mobilecg.handler.message.types.UnknowMessageHandler;

public class MessageHandler implements IMessage {
    private static MessageHandler instance_;
    List<IMessage> listMessageHandlers;
    IMessage unknownMessageHandler;
    Context context;

    private MessageHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Check without locking. Creation happens under the lock in newInstance_, which re-checks
     * instance_.
     */
    public static MessageHandler getInstance_(Context context) {
        if (instance_ == null) {
            return newInstance_(context);
        }
        return instance_;
    }

    public static synchronized MessageHandler newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new MessageHandler(context.getApplicationContext());
            instance_.afterInject();
        }
        return instance_;
    }

    /**
     * List order is match priority: getMessageHandler returns the first handler that fits. A
     * message that both AudioMessageHandler and TextMessageHandler accept would go to the audio
     * handler, because it is added earlier.
     */
    void afterInject() {
        this.unknownMessageHandler = UnknowMessageHandler.getInstance_();
        this.listMessageHandlers = new ArrayList<>();
        this.listMessageHandlers.add(AudioMessageHandler.getInstance_(this.context));
        this.listMessageHandlers.add(CallMessageHandler.getInstance_(this.context));
        this.listMessageHandlers.add(ImageMessageHandler.getInstance_(this.context));
        this.listMessageHandlers.add(MessageDescHandler.getInstance_(this.context));
        this.listMessageHandlers.add(ShortVideoMessageHandler.getInstance_(this.context));
        this.listMessageHandlers.add(TextMessageHandler.getInstance_(this.context));
        this.listMessageHandlers.add(CustomMessageHandler.getInstance_(this.context));
        this.listMessageHandlers.add(GifMessageHandler.getInstance(this.context));
    }

    @Override
    public boolean fitMessage(DuduMessage message) {
        return false;
    }

    /**
     * Linear scan on every call. It returns unknownMessageHandler whenever no handler fits,
     * including when the list is empty.
     */
    private IMessage getMessageHandler(DuduMessage message) {
        for (IMessage handler : this.listMessageHandlers) {
            if (handler.fitMessage(message)) {
                return handler;
            }
        }
        return this.unknownMessageHandler;
    }

    @Override
    public String getNotifyMessage(DuduMessage message) {
        return getMessageHandler(message).getNotifyMessage(message);
    }
}
