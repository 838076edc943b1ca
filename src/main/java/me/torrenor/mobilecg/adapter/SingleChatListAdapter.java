/*
 * Adapter for the chat history of a one-to-one conversation: it maps each message view type to a
 * left or right layout and a matching holder, and hands every type it does not list to
 * BaseChatListAdapter. The constructor resolves the user handler at once, so setChatNow works on
 * any new instance. Before each bind, holders that implement IContactSetter receive the chat
 * entity, a DuduContact, and then the base class does its own binding.
 */
package me.torrenor.mobilecg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.viewholder.IContactSetter;
import me.torrenor.mobilecg.adapter.viewholder.SingleChatAudioViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.SingleChatCallViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.SingleChatGifViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.SingleChatImageViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.SingleChatTextViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.SingleChatVideoViewHolder;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;

/**
 * 单人聊天记录列表适配器
 */
public class SingleChatListAdapter extends BaseChatListAdapter<DuduContact> {

    /**
     * Obtained in initSingle during construction; setChatNow is its only use here.
     */
    IUserHandler userHandler;

    protected SingleChatListAdapter(Context context) {
        super(context);
        init_();
    }

    /**
     * The constructor is protected, so code outside this package and its subclasses creates
     * instances through this factory.
     */
    public static SingleChatListAdapter getInstance_(Context context) {
        return new SingleChatListAdapter(context);
    }

    private void init_() {
        initSingle();

    }

    void initSingle() {
        this.userHandler = UserHandler.getInstance_(context);
    }

    /**
     * Passes the id to the user handler; nothing it returns is used here.
     */
    public void setChatNow(String userId) {
        userHandler.getUserInfo(userId);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Types come in left/right pairs that share a holder class: 0/1 text, 2/3 image, 4/5 call,
        // 6/7 audio, 9/10 GIF, 14/15 video and 17/18 the back_video layouts. Types 11 and 13 reuse
        // the left text layout, while any other value, such as 8, 12 or 16, falls through to the
        // default branch.
        switch (viewType) {
            case 0:
            case 11:
            case 13:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_txt_l, null);
                holder = new SingleChatTextViewHolder(view);
                break;
            case 1:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_txt_r, null);
                holder = new SingleChatTextViewHolder(view);
                break;
            case 2:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_img_l, null);
                holder = new SingleChatImageViewHolder(view);
                break;
            case 3:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_img_r, null);
                holder = new SingleChatImageViewHolder(view);
                break;
            case 14:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_video_l, null);
                holder = new SingleChatVideoViewHolder(view);
                break;
            case 15:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_video_r, null);
                holder = new SingleChatVideoViewHolder(view);
                break;
            case 17:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_back_video_l, null);
                holder = new SingleChatVideoViewHolder(view);
                break;
            case 18:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_back_video_r, null);
                holder = new SingleChatVideoViewHolder(view);
                break;
            case 4:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_call_l, null);
                holder = new SingleChatCallViewHolder(view);
                break;
            case 5:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_call_r, null);
                holder = new SingleChatCallViewHolder(view);
                break;
            case 9:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_gif_l, null);
                holder = new SingleChatGifViewHolder(view);
                break;
            case 10:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_gif_r, null);
                holder = new SingleChatGifViewHolder(view);
                break;
            case 6:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_audio_l, null);
                holder = new SingleChatAudioViewHolder(view);
                break;
            case 7:
                view = layoutInflater.inflate(R.layout.solrofen_item_chat_audio_r, null);
                holder = new SingleChatAudioViewHolder(view);
                break;
            default:
                // Types not listed above are passed to the base class unchanged, together with the
                // parent.
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The contact is set before the base bind runs, so the holder already has it when the base
        // class binds the message.
        if (holder instanceof IContactSetter) {
            ((IContactSetter) holder).setContact(getChatEntity());
        }
        super.onBindViewHolder(holder, position);
    }
}
