/*
 * Keeps message lists in order and caches per-sender sequence state, all through one shared
 * instance. reorderMessages sorts a list in place by seq, or by message id when any seq is not
 * positive. It then writes the pid values of the old order back as orderSeq, so the stored order
 * follows the sort. getMessageCache builds one MessageCache per sender on first request, seeded
 * from the contact's stored sequence, and clear drops all of them.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torrenor.mobilecg.actions.interfaces.IMessageUtils;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.model.MessageCache;
import me.torrenor.mobilecg.util.Utils;

public class MessageUtils implements IMessageUtils {
    private static MessageUtils instance_;

    IDBHandler dbHandler;

    /**
     * One cache per sender id, filled lazily by getMessageCache and emptied by clear.
     */
    private Map<String, MessageCache> recentMessages = new HashMap<>();

    private Context context;

    private MessageUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageUtils newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new MessageUtils(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        dbHandler = DBHandler.getInstance_(context);
    }

    public static MessageUtils getInstance_(Context context) {
        return instance_ == null ? newInstance_(context) : instance_;
    }

    @Override
    public void reorderMessages(List<DuduMessage> cachedMessage) {
        Utils.debug("reorderMessages:"+cachedMessage.size());
        if (cachedMessage.size() > 1) {
            // Copy of the incoming order, needed because the sort below rearranges the caller's
            // list in place.
            List<DuduMessage> oldMessages=new ArrayList<>();
            oldMessages.addAll(cachedMessage);
            // Orders by seq when every message has a positive seq, otherwise by message id.
            boolean seqOrder = true;
            for (DuduMessage msg : cachedMessage) {
                // An exception from getSeq also turns seq ordering off.
                try {
                    if (msg.getSeq() <= 0) {
                        seqOrder = false;
                    }
                } catch (Exception e) {
                    seqOrder = false;
                }
            }
            final boolean useSeq = seqOrder;
            Collections.sort(cachedMessage, new Comparator<DuduMessage>() {
                @Override
                public int compare(DuduMessage lhs, DuduMessage rhs) {
                    try {
                        int iSeq1 = lhs.getSeq();
                        int iSeq2 = rhs.getSeq();
                        if (useSeq) {
                            return Integer.compare(iSeq1, iSeq2);
                        }
                    } catch (Exception e) {
                        Utils.debug("reorderMessages error : " + e.getMessage());
                    }
                    // Reached when seq ordering is off or reading a seq threw.
                    return Long.compare(lhs.getMsgId(), rhs.getMsgId());
                }
            });
            // Each position keeps its old pid as orderSeq. With [A pid 10 seq 3, B pid 11 seq 1],
            // the sort gives [B, A], so B gets orderSeq 10 and A gets 11, and both are saved;
            // positions that did not change are not written.
            for (int i = 0; i < cachedMessage.size(); i++) {
                DuduMessage msg1 = oldMessages.get(i);
                DuduMessage msg2 = cachedMessage.get(i);
                if (!msg1.getMsgUUID().equals(msg2.getMsgUUID())) {
                    Utils.debug("saveMessageSeq reorder:" + msg2.getOrderSeq() + "->" + msg1.getPid());
                    msg2.setOrderSeq(msg1.getPid());
                    dbHandler.updateDuduMessage(msg2);
                }
            }
        }
    }

    @Override
    public MessageCache getMessageCache(String sender) {
        MessageCache messageCache = recentMessages.get(sender);
        if(messageCache == null) {
            messageCache = new MessageCache();
            DuduContact contact = dbHandler.getDuduContact(sender);
            // Without a stored contact the cache keeps its defaults, but it is still stored, so
            // each sender's contact is looked up only once until clear.
            if(contact != null) {
                messageCache.setLastSeq((int) contact.getMessageSeqRec());
                messageCache.setContactUid(sender);
            }
            recentMessages.put(sender,messageCache);
        }
        return messageCache;
    }

    @Override
    public void clear() {
        recentMessages.clear();
    }
}
