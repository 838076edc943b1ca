/*
 * Keeps two parallel lists, the contacts and their names in the adapter, so a row's position
 * indexes the contact it opens. The list is rebuilt from the local database on every resume and
 * every time the fragment is shown again, because the main screen switches tabs by hiding and
 * showing fragments, which does not call onResume. Incoming messages only raise a local broadcast;
 * the listener keeps no message state of its own.
 */
package cn.v5.peiwan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.v5.peiwan.base.MainApplication;
import cn.v5.peiwan.base.VCloudHelper;
import cn.v5.peiwan.model.ServicesContact;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;

import org.json.JSONObject;

/**
 * The chat tab: the customer-service contacts of the signed-in user; a tap opens the chat with
 * one. As the IM SDK's message listener it tells the main screen of each message that arrives
 * (VCloudHelper.NEW_MSG_BROADCASE).
 */
public class ChatPager extends Fragment implements CGSDKClient.MessageListener {

    /**
     * Same order as the adapter's names; the click handler looks a contact up here by row
     * position.
     */
    private final List<ServicesContact> contacts = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        // Starts empty and loadContacts fills it; onResume runs after this view exists, so adapter
        // is set before the first load.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                CGSDKClientImpl.getInstance().enterSingleChat(contacts.get(position).getUid()));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContacts();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadContacts();
        }
    }

    /**
     * Rebuilds both lists from scratch so entries never pile up; without a DAO the tab shows
     * empty. Only contacts whose owner_id equals the signed-in user's ID are queried.
     */
    private void loadContacts() {
        contacts.clear();
        if (VCloudHelper.getInstance().getServicesContactsDao() != null) {
            contacts.addAll(VCloudHelper.getInstance().getServicesContactsDao()
                    .queryForEq("owner_id", VCloudHelper.getInstance().getLoginUserID()));
        }
        adapter.clear();
        for (ServicesContact contact : contacts) {
            adapter.add(contact.getName());
        }
    }

    /**
     * Sent on the application's local broadcast manager, the same instance the main screen
     * registers its receiver on, whatever context this fragment has.
     */
    private void notifyNewMessage() {
        LocalBroadcastManager.getInstance(MainApplication.getApp())
                .sendBroadcast(new Intent(VCloudHelper.NEW_MSG_BROADCASE));
    }

    @Override
    public void onReceiveOfflineMsgs(DuduMessage[] msgs) {
        // A null or empty offline batch raises no broadcast.
        if (msgs != null && msgs.length > 0) {
            notifyNewMessage();
        }
    }

    @Override
    public void onReceiveMsg(DuduMessage msg) {
        notifyNewMessage();
    }

    @Override
    public void onLiveCustomMessage(JSONObject dataObj) {
    }

    @Override
    public void onCallMessage(DuduMessage message) {
    }

    @Override
    public void onMessageDeleted(DuduMessage msg, boolean isResendRequest, DuduMessage newLastMsg) {
    }

    @Override
    public void forwardMsg(DuduMessage msg) {
    }
}
