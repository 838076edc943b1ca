/*
 * Binds the parts every chat message row shares: the time label, an optional sender name, and the
 * sender's avatar with its click and long-click handlers. The constructor looks up the views and
 * then fetches the config, contact cache, group video, user and row utility singletons that bind
 * and its subclasses use. bind reads the showAvatar and setShowNickname flags each time it runs,
 * so callers set them before binding. Subclasses call super.bind first and then draw their own
 * message body. The attach and detach hooks do nothing here, so subclasses may override them.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.interfaces.ViewHolderAttachStateListener;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.GroupVideoHandler;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoHandler;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.ChatViewHolderHandler;
import me.torrenor.mobilecg.util.CommViewHolderUtils;
import me.torrenor.mobilecg.util.ContactCacheManager;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IContactCacheManager;
import me.torrenor.mobilecg.views.CGImageView;

public class AvatarViewHolder extends RecyclerView.ViewHolder implements ViewHolderAttachStateListener, ChatViewHolderHandler.ChatViewHolder {
    /**
     * Defaults to shown. When false, bind hides the avatar and removes its click listener.
     */
    private boolean isShowAvatar = true;
    /**
     * Defaults to off. When false, bind leaves txtName untouched, neither hiding nor clearing it.
     */
    private boolean showNickname = false;

    protected CGImageView avatarView;
    protected TextView txtName;
    protected TextView txt_time;
    protected Context context;

    protected CommViewHolderUtils chatListAdapterUtils;
    protected IConfig config;
    protected IContactCacheManager contactCacheManager;
    protected IGroupVideoHandler groupVideoHandler;
    protected IUserHandler userHandler;

    MainApp app;

    public AvatarViewHolder(View itemView) {
        super(itemView);
        // Each of these three lookups may find no view in a given row layout, and bind checks
        // txt_time, txtName and avatarView for null before using them.
        avatarView = (CGImageView) itemView.findViewById(R.id.iv_avatar);
        txtName = (TextView) itemView.findViewById(R.id.txt_name);
        txt_time = (TextView) itemView.findViewById(R.id.txt_time);
        // Kept for the at_contact broadcast and for the avatar-click notification to the SDK
        // client.
        context = itemView.getContext();

        initialize(itemView.getContext());
    }

    /**
     * Fills the shared helper fields from getInstance_ accessors. Subclass constructor bodies run
     * after this, so the fields are already set when they read them.
     */
    private void initialize(Context context) {
        app = MainApp.getInstance();
        config = ConfigHandler.getInstance_(context);
        contactCacheManager = ContactCacheManager.getInstance_(context);
        groupVideoHandler = GroupVideoHandler.getInstance_();
        userHandler = UserHandler.getInstance_(context);
        chatListAdapterUtils = CommViewHolderUtils.getInstance_(context);
    }

    @Override
    public void bind(final DuduMessage data) {
        if (txt_time != null) {
            chatListAdapterUtils.setTimeText(txt_time, data);
        }

        // The shown name comes from the contact cache's display name for the sender. If the sender
        // is not cached, the nickname carried on the message is used instead.
        if (showNickname && txtName != null) {
            txtName.setVisibility(View.VISIBLE);

            DuduContact contact = contactCacheManager.getDuduContact(data.getSender());
            if (contact != null)
                chatListAdapterUtils.setTextViewText(txtName, contact.getShowName(), true, false);
            else
                chatListAdapterUtils.setTextViewText(txtName, data.getNickname(), true, false);
        }

        if (avatarView != null) {
            if (isShowAvatar) {
                avatarView.setVisibility(View.VISIBLE);
                avatarView.load(data.getAvatarUrl());

                // A click is dropped if it follows another too quickly or while a group video is
                // active. Otherwise the keyboard is closed when the view's context is an Activity.
                // The SDK client is then told the sender uid, the conversation id and whether the
                // chat is a group.
                avatarView.setOnClickListener(v -> {
                    if (Utils.isFastDoubleClick("view_group_user_click"))
                        return;
                    if (groupVideoHandler.isInGroupVideo())
                        return;
                    if (avatarView.getContext() instanceof Activity) {
                        Activity activity = (Activity) avatarView.getContext();
                        Utils.autoCloseKeyboard(activity, avatarView);
                    }
                    viewContact(data.getSender(), data.getConversationId(), (data.getConversationType() == ConversationType.GROUP));
                });

                // Long-pressing another member's avatar in a group sends an at_contact local
                // broadcast. It carries a contact built from the message's avatar, sender uid and
                // nickname. The returned flag tells the framework whether the press was consumed,
                // so presses on own messages and in one-to-one chats are not.
                avatarView.setOnLongClickListener(v -> {
                    boolean isLongClickable = false;
                    if (isLongClickable(data)) {
                        isLongClickable = true;
                        DuduContact contact = new DuduContact();
                        contact.setAvatarUrl(data.getAvatarUrl());
                        contact.setDuduUid(data.getSender());
                        contact.setDuduNickname(data.getNickname());
                        Intent intent = new Intent("at_contact");
                        intent.putExtra("dudu_contact", contact);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }

                    return isLongClickable;
                });
            } else {
                avatarView.setVisibility(View.GONE);
                // Holders are reused, so the click listener set by an earlier bind is removed
                // here.
                avatarView.setOnClickListener(null);
            }
        }
    }

    /**
     * True only for group messages whose sender differs from the current user's uid in the config.
     */
    private boolean isLongClickable(DuduMessage message) {
        return message.getConversationType() == ConversationType.GROUP
                && !TextUtils.equals(message.getSender(), config.getUid());
    }

    /**
     * The uid is the sender, the topic is the conversation id, and both are passed on with the
     * row's context.
     */
    void viewContact(String uid, String topic, boolean isGroup) {
        CGSDKClientImpl.getInternalInstance().notifyChatViewAvatarClick(isGroup, uid, topic, context);
    }

    public void showAvatar(boolean isShowAvatar) {
        this.isShowAvatar = isShowAvatar;
    }

    public boolean isShowNickname() {
        return showNickname;
    }

    public void setShowNickname(boolean showNickname) {
        this.showNickname = showNickname;
    }

    @Override
    public void onAttachedToWindow() {
        // NOOP
    }

    @Override
    public void onDetachedFromWindow() {
        // NOOP
    }
}
