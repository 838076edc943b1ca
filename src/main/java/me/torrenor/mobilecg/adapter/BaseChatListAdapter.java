/*
 * Backs a RecyclerView chat screen with a list of DuduMessage objects kept newest-first, so index
 * 0 is the latest message. New and updated messages are merged by message id or UUID. Each item's
 * showTime flag comes from the time gap to its older neighbour. getItemViewType maps message type,
 * sender and video metadata to a view-type code, and onCreateViewHolder turns that code into a
 * holder. View codes above 100 and user_defined messages are delegated to the SDK's
 * ChatViewHolderHandler. init(RecyclerView) must run before any list operation, because it creates
 * the list.
 */
package me.torrenor.mobilecg.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.palmwin.proxy.JsonProxy;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.interfaces.ViewHolderAttachStateListener;
import me.torrenor.mobilecg.adapter.viewholder.AudioViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.SystemViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.UnknownViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.VideoViewHolder;
import me.torrenor.mobilecg.database.entity.BaseContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IMessage;
import me.torrenor.mobilecg.handler.message.MessageHandler;
import me.torrenor.mobilecg.listener.ChatListEventListener;
import me.torrenor.mobilecg.model.DuduMessageExtra;
import me.torrenor.mobilecg.model.VideoMessageData;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.ChatViewHolderHandler;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseChatListAdapter<ChatEntity extends BaseContact> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The _L codes are returned when the sender differs from the configured uid, and the _R codes
     * when they match. VIEW_TYPE_CALL_L and VIEW_TYPE_CALL_R are the exceptions: they are chosen
     * by message type name, not by sender.
     */
    static final int VIEW_TYPE_TXT_L = 0;
    static final int VIEW_TYPE_TXT_R = 1;
    static final int VIEW_TYPE_IMG_L = 2;
    static final int VIEW_TYPE_IMG_R = 3;
    static final int VIEW_TYPE_CALL_L = 4;
    static final int VIEW_TYPE_CALL_R = 5;
    static final int VIEW_TYPE_SOU_L = 6;
    static final int VIEW_TYPE_SOU_R = 7;
    static final int VIEW_TYPE_SYSTEM = 8;
    static final int VIEW_TYPE_GIF_L = 9;
    static final int VIEW_TYPE_GIF_R = 10;
    static final int VIEW_TYPE_SEC_PUSH_L = 11;
    static final int VIEW_TYPE_UNKNOWN = 12;
    static final int VIEW_TYPE_SEC_SETTING_L = 13;
    static final int VIEW_TYPE_VIDEO_L = 14;
    static final int VIEW_TYPE_VIDEO_R = 15;
    static final int VIEW_TYPE_PRAISE = 16;
    static final int VIEW_TYPE_VIDEO_BACK_L = 17;
    static final int VIEW_TYPE_VIDEO_BACK_R = 18;

    IConfig config;
    IMessage messageHandler;
    IDBHandler dbHandler;

    protected LayoutInflater layoutInflater;
    /**
     * Newest message at index 0. The list is null until init() runs; getItemCount guards against
     * that, but other methods do not.
     */
    protected List<DuduMessage> datas;
    protected RecyclerView recyclerView;
    protected ChatListEventListener chatListEventListener;
    /**
     * While true, getNextUnreadMessage refuses to auto-advance to the next voice message.
     */
    protected boolean isPause = false;
    MainApp app;

    protected Context context;
    /**
     * Its base id serves as the conversation id when deleting messages; it may be null.
     */
    protected ChatEntity chatEntity; // 正在聊的会话或群或好友等

    /**
     * Fetches MainApp and the config, message and DB handlers at construction. The list and
     * inflater only exist after init().
     */
    protected BaseChatListAdapter(Context context) {
        super();
        this.context = context;
        init_();
    }

    /**
     * Returns a raw-typed adapter, so callers get no ChatEntity type checking.
     */
    public static BaseChatListAdapter getInstance_(Context context) {
        return new BaseChatListAdapter<>(context);
    }

    private void init_() {
        app = MainApp.getInstance();
        initAfter();
    }

    void initAfter() {
        config = ConfigHandler.getInstance_(context);
        messageHandler = MessageHandler.getInstance_(context);
        dbHandler = DBHandler.getInstance_(context);
    }

    /**
     * Replaces any previous list with an empty one, so calling it again discards all loaded
     * messages.
     */
    public void init(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        layoutInflater = LayoutInflater.from(context);
        datas = new ArrayList<>();
    }

    public synchronized DuduMessage getOneData(int p) {
        return datas.get(p);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // vh stays null for codes above 100 when the SDK has no ChatViewHolderHandler.
        RecyclerView.ViewHolder vh = null;
        if(viewType > 100) {
            ChatViewHolderHandler handler = CGSDKClientImpl.getInternalInstance().getChatViewHolderHandler();
            if(handler != null) {
                vh = handler.createViewHolder(parent, viewType);
            }
        } else {
            View itemView;
            switch (viewType) {
                case VIEW_TYPE_SYSTEM:
                    // Inflated with a null root, so the layout's own root layout params are not
                    // applied against the parent.
                    itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_system, null);
                    return new SystemViewHolder(itemView);
                case VIEW_TYPE_UNKNOWN:

                    itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_txt_l, null);
                    return new UnknownViewHolder(itemView);

                // Every code without its own case, including -1 from getItemViewType, gets the
                // system layout and SystemViewHolder.
                default:
                    itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_system, null);
                    vh = new SystemViewHolder(itemView);
                    break;
            }
        }


        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only audio, video and SDK ChatViewHolder holders are bound here; holders of any other
        // class receive no data from this method.
        DuduMessage data = getOneData(position);
        if(holder instanceof AudioViewHolder) {
            AudioViewHolder h = (AudioViewHolder) holder;
            h.bind(data, chatListEventListener);
        } else if(holder instanceof VideoViewHolder) {
            VideoViewHolder h = (VideoViewHolder) holder;
            h.bind(data, this, chatListEventListener);
        }  else if (holder instanceof ChatViewHolderHandler.ChatViewHolder) {
            ((ChatViewHolderHandler.ChatViewHolder) holder).bind(data);
        }
    }

    @Override
    public int getItemCount() {
        return datas == null?0:datas.size();
    }

    /**
     * Walks from the oldest item (last index) to the newest. Because lastMsgSendTime starts at 0,
     * the oldest message shows its time whenever its sendTime exceeds 60000.
     */
    private void resetShowTime() {
        long lastMsgSendTime = 0;
        for(int i = datas.size()-1; i >= 0; i--) {
            DuduMessage message = getOneData(i);
            message.setShowTime(calTimeInternal(lastMsgSendTime, message.getSendTime()));
            lastMsgSendTime = message.getSendTime();
        }
    }

    private boolean calTimeInternal(long lastTime, long sendTime) {
        // Shows a timestamp only when more than one minute (60 × 1000 ms) passed. For example, a
        // gap of 60000 gives false and 60001 gives true.
        return (sendTime - lastTime) > 60 * 1000;
    }

    public void removeAll() {
        datas.clear();
        notifyDataSetChanged();
    }
    public boolean addOne(DuduMessage data) {
        return addOne(data, true);
    }
    /**
     * Returns true only when the message was inserted as a new row; a replacement or an equal
     * existing item returns false.
     */
    public boolean addOne(DuduMessage data, boolean notify) {
        // 是否需要刷新
        if(!datas.contains(data)) {
            // A stored message with the same msgId or the same UUID is replaced in place. It keeps
            // the old showTime, so the timestamp layout does not jump.
            for(int i = 0; i < datas.size(); i++) {
                DuduMessage duduMessage = getOneData(i);
                if(duduMessage.getMsgId() == data.getMsgId()) {
                    // msg_id相同则替换
                    data.setShowTime(duduMessage.isShowTime());
                    datas.set(i, data);
                    if(notify)
                        notifyItemChanged(i);
                    return false;
                } else if(TextUtils.equals(duduMessage.getMsgUUID(), data.getMsgUUID())) {
                    // UUID相同则更新并刷新
                    data.setShowTime(duduMessage.isShowTime());
                    datas.set(i, data);
                    if(notify)
                        notifyItemChanged(i);
                    return false;
                }
            }
            Utils.debug("debug:addOne uuid = " + data.getMsgUUID());
            // The showTime flag must be computed before insertion, because setOneShowTime compares
            // against the current newest item at index 0.
            setOneShowTime(data);
            datas.add(0, data);
            if(notify)
                notifyItemInserted(0);
        } else {

            Utils.debug("debug:addOne duduMessage exist");
            return false;
        }
        return true;
    }

    private void setOneShowTime(DuduMessage message) {
        // The first message in an empty list always shows its time.
        if(datas.size() == 0) {
            message.setShowTime(true);
        } else {
            long lastTime = getOneData(0).getSendTime();
            message.setShowTime(calTimeInternal(lastTime, message.getSendTime()));
        }
    }

    /**
     * Removes a row, keeps timestamps consistent, and broadcasts an empty-chat intent when nothing
     * remains.
     */
    public void removeOne(int p) {
        // Measured before the removal, while the removed row's view is still laid out.
        boolean isListItemViewsInOnePage = isListItemViewsAllInOnePage();
        // Timestamps are recomputed only if the removed item carried one and was not the newest (p
        // > 0). In that case the next newer item, now at p - 1, may need to show time.
        if(datas.remove(p).isShowTime()) {
            if(p > 0) {
                resetShowTime();
                //从最新一条删除的话不刷新上一条
                if(!isListItemViewsInOnePage) {
                    notifyItemChanged(p - 1);
                }
            }
        }
        // When all rows fit on screen, a full refresh is used instead of an item-removed
        // animation.
        if(isListItemViewsInOnePage){
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(p);
        }
        if(datas.size() == 0) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.torrenor.open_show_empty_tip_in_chat"));
        }
    }

    /**
     * Sums the heights of the laid-out children. It returns true when the RecyclerView is taller
     * than that sum and every adapter item currently has a view.
     */
    private boolean isListItemViewsAllInOnePage() {
        int viewsHeight = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        for(int i = 0; i < layoutManager.getChildCount(); i++) {
            viewsHeight += layoutManager.getChildAt(i).getHeight();
        }
        return recyclerView.getHeight() > viewsHeight
                && layoutManager.getChildCount() == getItemCount();
    }

    /**
     * Replaces the stored message whose UUID matches with the given message, carrying over display
     * fields first. If no UUID matches and notify is set, the whole list is refreshed instead.
     */
    public void changeMessageStatus(String msg_uuid, long msg_id, DuduMessage message, boolean notify) {
        int p = getItemPositionByMsgUUID(msg_uuid);
        if(p >= 0) {
            if(message != null && datas != null){
                DuduMessage data = getOneData(p);
                if(data != null) {
                    updateFieldToNewMsg(data, message);
                    datas.set(p, message);
                    if(context != null) {
                        // A visible video holder that matches is rebound in place; otherwise only
                        // that row is notified.
                        if (notify && !changeItemDirectly(message)) {
                            changeItemView(p);
                        }
                    }
                }
            }
        } else {
            if(notify) {
                notifyDataSetChanged();
            }
        }
    }

    private void updateFieldToNewMsg(DuduMessage oldMsg, DuduMessage newMsg) {
        // Fields are copied only when both messages have the same type, since audio extras are
        // type specific.
        if(oldMsg != null && newMsg != null && TextUtils.equals(oldMsg.getMsgType(), newMsg.getMsgType())) {
            newMsg.setShowTime(oldMsg.isShowTime());
            // 设置回原头像和昵称
            newMsg.setAvatarUrl(oldMsg.getAvatarUrl());
            newMsg.setNickname(oldMsg.getNickname());
            // 这里把动画播放进度从旧的给新的
            if(TextUtils.equals(newMsg.getMsgType(), "audio_sm")) {
                DuduMessageExtra oldExtra = oldMsg.getExtra();
                DuduMessageExtra newExtra = newMsg.getExtra();
                if(oldExtra != null) {
                    if(newExtra == null) {
                        newMsg.setExtra(oldExtra);
                    } else {
                        newExtra.setAnimation(oldExtra.getAnimation());
                        newExtra.setSrcFile(oldExtra.getSrcFile());
                    }
                }
            }
        }
    }

    /**
     * Returns true after rebinding the first attached VideoViewHolder whose matchData accepts the
     * message. An exception while inspecting a child only skips that child.
     */
    private boolean changeItemDirectly(DuduMessage message) {
        // 视频消息直接通过holder重新绑定，无需刷新
        for(int i = 0; i < recyclerView.getChildCount(); i++){
            View child = recyclerView.getChildAt(i);
            try {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if(viewHolder != null && viewHolder instanceof VideoViewHolder) {
                    VideoViewHolder holder = (VideoViewHolder) viewHolder;
                    if(holder.matchData(message)) {
                        holder.bind(message, this, chatListEventListener);
                        return true;
                    }
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Exceptions from notifyItemChanged are printed and not rethrown.
     */
    private void changeItemView(int p) {
        try {
            notifyItemChanged(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies progress, raw payload and status onto the existing object through chained setters, so
     * the stored instance stays the same.
     */
    public void imageUploading(DuduMessage message, boolean notify){
        int p = getItemPositionByMsgUUID(message.getMsgUUID());
        if(p >=0) {
            getOneData(p)
                    .setProgress(message.getProgress())
                    .setMsgRaw(message.getMsgRaw())
                    .setMsgStatus(message.getMsgStatus());
            if(notify)
                changeItemView(p);
        }
    }

    /**
     * Linear scan returning the first index whose UUID equals uuid, or -1. The uuid argument must
     * be non-null, because equals is called on it.
     */
    public int getItemPositionByMsgUUID(String uuid) {
        int position = -1;
        if(datas!=null) {
            for (int i = 0; i < datas.size(); i++) {
                DuduMessage data = getOneData(i);
                if(data!=null) {
                    if (uuid.equals(data.getMsgUUID())) {
                        position = i;
                        break;
                    }
                }
            }

        }
        return position;
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it trigger no
     * notifications.
     */
    public List<DuduMessage> getDatas(){
        return datas;
    }

    /**
     * Appends at the end, which holds older messages, then recomputes every showTime and refreshes
     * the whole list.
     */
    public void addAll(List<DuduMessage> temps) {
        datas.addAll(temps);
        resetShowTime();
        notifyDataSetChanged();
    }

    public void setDataAndRefresh(DuduMessage data) {
        int position = getItemPositionByMsgUUID(data.getMsgUUID());

        // If the UUID is missing, position is -1 and the message is ignored.
        if(position < 0) {
            return;
        }
        // Since position came from a UUID match, the stored UUID normally equals data's, and the
        // else branch does the replacement.
        if(!data.getMsgUUID().equals(getOneData(position).getMsgUUID())) {
            for(int i = 0; i < datas.size();i++) {
                if (data.getMsgUUID().equals(getOneData(i).getMsgUUID())) {
                    datas.set(i, data);
                    notifyItemChangedUi(i);
                    return;
                }
            }
        } else {
            datas.set(position, data);
            notifyItemChangedUi(position);
        }
    }

    /**
     * 在UI线程刷新指定位置
     * @param pos 列表位置
     */
    public void notifyItemChangedUi(final int pos) {
        // Posts the refresh through UiThreadExecutor, so it can be requested from a background
        // thread. notifyItemChangedUi_ does the same refresh directly on the calling thread.
        UiThreadExecutor.runTask(() -> notifyItemChangedUi_(pos));
    }

    public void notifyItemChangedUi_(final int pos) {
        notifyItemChanged(pos);
    }

    /**
     * Resets progress to 0 on the stored object and refreshes its row on the UI thread.
     */
    public void stopPlayAudio(String msg_uuid) {
        int location = getItemPositionByMsgUUID(msg_uuid);
        if(location >= 0) {
            DuduMessage message = getOneData(location);
            message.setProgress(0);
            datas.set(location, message);
            this.notifyItemChangedUi(location);
        }
    }

    /**
     * Looks for the next unread incoming voice message after msg_uuid. That means walking toward
     * index 0, to newer messages. Returns its index or -1.
     */
    public int getNextUnreadMessage(String msg_uuid) {
        int location = getItemPositionByMsgUUID(msg_uuid);
        // The lookup above still runs, but a paused adapter never advances playback.
        if(isPause) {
            return -1;
        }
        // location 0 is already the newest message, so nothing newer exists to search.
        if(location > 0 && location < datas.size()){
            for(int i = location - 1; i >= 0; i--) {
                DuduMessage nextMessage = getOneData(i);
                // getSender() must be non-null here, since equals is called on it.
                boolean isMine = nextMessage.getSender().equals(config.getUid());
                if(!isMine && nextMessage.getMsgType().equals("audio_sm")) {
                    DuduMessageExtra extra = nextMessage.getExtra();
                    // A missing extra or a missing unread status counts as unread.
                    if(extra == null || extra.getUnreadStaus() == null || !extra.getUnreadStaus().equals("read")) {
                        if(chatListEventListener != null) {
                            // Playback is started unless the status is -1 or 4. Even then the
                            // index is returned, which stops the search.
                            if(nextMessage.getMsgStatus() != -1
                                    && nextMessage.getMsgStatus() != 4) {
                                chatListEventListener.onVoiceClick(nextMessage, false);
                            }
                            // With no listener set, matches are skipped and the method ends up
                            // returning -1.
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    public void setAudioAnimation(String uuid, boolean isStart, boolean needAnim) {
        int location = getItemPositionByMsgUUID(uuid);
        Utils.debug("debug:setAudioAnimation location = " + location + ",uuid = " + uuid);
        if(location >= 0 && location < datas.size()) {
            DuduMessage message = getOneData(location);
            Utils.debug("debug:message uuid = " + message.getMsgUUID());
            DuduMessageExtra extra = message.getExtra();
            if(extra == null) {
                extra = new DuduMessageExtra();
            }
            // Packs two flags into one value: 1 for started plus 2 for animation needed.
            // isStart=true with needAnim=true gives 3, false with true gives 2, and true with
            // false gives 1.
            extra.setAnimation((isStart?1:0) + (needAnim?2:0));
            message.setExtra(extra);
            datas.set(location, message);
            notifyItemChanged(location);
        }
    }

    public void setChatListEventListener(ChatListEventListener chatListEventListener) {
        this.chatListEventListener = chatListEventListener;
    }

    public void onPause() {
        isPause = true;
    }

    public void onResume() {
        isPause = false;
        notifyDataSetChanged();
    }

    public void deleteDataByUUID(String msgUUID) {
        int pos = getItemPositionByMsgUUID(msgUUID);
        if(pos >= 0) {
            deleteOneData(pos);
        }
    }

    /**
     * Deletes the message from the database first. The row is removed from the list only if the
     * database delete did not return -1; on -1 the user sees a failure toast.
     */
    private void deleteOneData(int p) {
        DuduMessage deletedMsg = getOneData(p);
        if(dbHandler.deleteOneMessage(deletedMsg.getMsgId(), deletedMsg.getSendTime()) == -1){
            app.toast(R.string.solrofen_tips_msg_delete_fail);
        }else {
            boolean isLatestMsg = false;
            String cid = getConversationId();
            // Fetched after the delete, so this is the conversation's new latest message, possibly
            // null.
            DuduMessage data = dbHandler.getDuduMessageLatest(cid);
            DuduMessage latestMsgAfterDeletion = data;
            // Only removing the newest row (index 0) changes the conversation's last message. If
            // it was the only row, the conversation itself is deleted.
            if(p == 0){
                isLatestMsg = true;
                // A null conversation id, from a missing chatEntity, skips the conversation
                // update.
                if(!TextUtils.isEmpty(cid)) {
                    dbHandler.updateDuduConversation(cid, data);
                }
                if(getItemCount() == 1){
                    dbHandler.deleteConversation(cid);
                }
            }

            // The SDK is told about the deletion before the row leaves the list.
            CGSDKClientImpl.getInternalInstance().notifyDeleteMessage(deletedMsg, isLatestMsg, latestMsgAfterDeletion);


            if(p<getItemCount()){
                removeOne(p);
            }
        }
    }

    /**
     * Reloads the message from the database by UUID and replaces the row. It keeps the old
     * showTime and avatar, but not the nickname. Nothing happens if the UUID is null-like, not
     * listed, or absent from the database.
     */
    public void refreshOneItemByUUID(String uuid, boolean notify) {
        if(!Utils.isNull(uuid)){
            int p = getItemPositionByMsgUUID(uuid);
            if (p >= 0 && p < getItemCount()) {
                DuduMessage data = dbHandler.getDuduMessageByMsgUUID(uuid);
                if(data != null) {
                    DuduMessage dataOld = getOneData(p);
                    if(dataOld != null) {
                        data.setShowTime(dataOld.isShowTime());
                        data.setAvatarUrl(dataOld.getAvatarUrl());
                    }
                    datas.set(p, data);
                    if(notify) {
                        changeItemView(p);
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null items map to -1, which onCreateViewHolder renders as a
        // system row.
        if(position >= datas.size()) {
            return -1;
        }
        DuduMessage data = getOneData(position);
        if(data == null) {
            return -1;
        }

        // msgType must be non-null, because equals is called on it below.
        String type = data.getMsgType();

        boolean isMine = TextUtils.equals(data.getSender(), config.getUid());

        if(type.equals("group_add") || type.equals("group_del")
                || type.equals("system_notify") || type.equals("group_mem_add")
                || type.equals("group_mem_exit")){
            return VIEW_TYPE_SYSTEM;
        }


        if(type.equals("text")){
            return isMine? VIEW_TYPE_TXT_R:VIEW_TYPE_TXT_L;
        }else if(type.equals("picurl")){
            return isMine? VIEW_TYPE_IMG_R:VIEW_TYPE_IMG_L;
        }else if (type.equals("video_call") || type.equals("audio_call")){
            return VIEW_TYPE_CALL_L;
        } else if (type.equals("video_call_out") || type.equals("audio_call_out")){
            return VIEW_TYPE_CALL_R;
        } else if(type.equals("audio_sm")){
            return isMine? VIEW_TYPE_SOU_R:VIEW_TYPE_SOU_L;
        } else if(type.equals("video_sm")) {
            // Video layout depends on metadata parsed from the raw JSON. Extra type 1 splits front
            // and back camera layouts per side; type 2 only picks a side. Any other type, or a
            // failed parse, falls through to VIEW_TYPE_UNKNOWN.
            VideoMessageData videoData = JsonProxy.fromJson(data.getMsgRaw(), VideoMessageData.class);
            if (videoData != null && videoData.getExtra() != null) {
                int videoType = videoData.getExtra().getType();
                boolean isFront = videoData.getExtra().isFront();
                if(videoType == 1) {
                    return isMine?(isFront?VIEW_TYPE_VIDEO_R:VIEW_TYPE_VIDEO_BACK_R):(isFront?VIEW_TYPE_VIDEO_L:VIEW_TYPE_VIDEO_BACK_L);
                } else if (videoType == 2) {
                    return isMine?VIEW_TYPE_VIDEO_R:VIEW_TYPE_VIDEO_L;
                }
            }
        }
        else if(type.equals("group_video_praise")){//直播点赞消息
            return VIEW_TYPE_PRAISE;
        }
        else if (type.equals("unknown")){
            return VIEW_TYPE_UNKNOWN;
        }else if(TextUtils.equals(type, "user_defined")){
            // User-defined messages take their view type from the SDK handler, using the integer
            // "msgType" field of the raw JSON. A JSON error, or a missing handler, falls through
            // to VIEW_TYPE_UNKNOWN.
            ChatViewHolderHandler handler = CGSDKClientImpl.getInternalInstance().getChatViewHolderHandler();
            if(handler != null) {
                String msgRaw = data.getMsgRaw();
                try {
                    return handler.getViewType(data, new JSONObject(msgRaw).getInt("msgType"), isMine);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(type, "gif")) {
            return isMine?VIEW_TYPE_GIF_R:VIEW_TYPE_GIF_L;
        }
        return VIEW_TYPE_UNKNOWN;
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // Null observers are ignored instead of being passed to the superclass.
        if(observer!=null) {
            super.unregisterAdapterDataObserver(observer);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Attach and detach events are forwarded to holders that implement
        // ViewHolderAttachStateListener.
        if(holder instanceof ViewHolderAttachStateListener) {
            ((ViewHolderAttachStateListener) holder).onDetachedFromWindow();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if(holder instanceof ViewHolderAttachStateListener) {
            ((ViewHolderAttachStateListener) holder).onAttachedToWindow();
        }
    }

    /**
     * Returns null when no chat entity has been set.
     */
    protected String getConversationId() {
        return chatEntity != null? chatEntity.getBaseId():null;
    }

    public void setChatEntity(ChatEntity chatEntity) {
        this.chatEntity = chatEntity;
    }

    public ChatEntity getChatEntity() {
        return chatEntity;
    }
}
