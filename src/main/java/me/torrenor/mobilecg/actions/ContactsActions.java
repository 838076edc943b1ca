/*
 * Runs contact lookups off the calling thread and hands each result to a view object through
 * interface proxies, or through a local broadcast for the friend-request count. The constructor
 * gets the handler and utility instances, wraps the net handler, and builds both view proxies, so
 * every action can be called as soon as getInstance_ returns. Server lookups come back through
 * getContactInfoFromServer and are merged with locally stored fields before being saved. The
 * selection list marks contacts as selected or unselectable, then groups them through the contact
 * utilities.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.actions.interfaces.IContactsActions;
import me.torrenor.mobilecg.actions.interfaces.IContactsListView;
import me.torrenor.mobilecg.database.entity.ContactType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.interfaces.ShowName;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.net.protocol.ContactResult;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.ContactSelectHandler;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.ContactCacheManager;
import me.torrenor.mobilecg.util.ContactUtils;
import me.torrenor.mobilecg.util.JsonUtils;
import me.torrenor.mobilecg.util.LocalMessageUtils;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.NotifyMessageUtils;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.interfaces.IContactCacheManager;
import me.torrenor.mobilecg.util.interfaces.IContactUtils;
import me.torrenor.mobilecg.util.interfaces.IJsonUtils;
import me.torrenor.mobilecg.util.interfaces.ILocalMessageUtils;
import me.torrenor.mobilecg.util.interfaces.INetwork;
import me.torrenor.mobilecg.util.interfaces.INotifyMessageUtils;
import me.torrenor.mobilecg.viewinterfaces.IContactInfoView;

public class ContactsActions implements IContactsActions {

    public IContactInfoView contactInfoView;
    IContactsListView contactsListView;

    private Context context_;
    /**
     * Plain view object that backs both view proxies built in init_; each callback on
     * contactInfoView or contactsListView is passed to it.
     */
    private Object view_;
    public IConfig config;
    IContactCacheManager contactCacheManager;
    IContactUtils contactUtils;
    IEventSender eventSender;
    ILocalMessageUtils localMessageUtils;
    public INetwork network;
    public IJsonUtils jsonUtils;
    public IDBHandler dbHandler;
    public IUserHandler userHandler;

    public INetHandler netHandler;
    public INotifyMessageUtils notifyMessageUtils;

    public LocalBroadcastManager localBroadcastManager;

    private ContactsActions(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * Builds a new instance on every call rather than returning a shared one, so each caller gets
     * its own view proxies.
     */
    public static ContactsActions getInstance_(Context context, Object view) {
        return new ContactsActions(context, view);
    }

    private void init_() {
        eventSender = EventSender.getInstance_();
        contactCacheManager = ContactCacheManager.getInstance_(context_);
        contactUtils = ContactUtils.getInstance_();
        localMessageUtils = LocalMessageUtils.getInstance_(context_);
        network = NetworkUtils.getInstance(context_);
        jsonUtils = JsonUtils.getInstance_();
        dbHandler = DBHandler.getInstance_(context_);
        userHandler = UserHandler.getInstance_(context_);
        netHandler = NetHandler.getInstance_(context_);
        // wrap the network handler so failed requests are retried
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        notifyMessageUtils = NotifyMessageUtils.getInstance_(context_);
        // Runs before the proxies are built and sets localBroadcastManager, which
        // getNewRequestNumberChange needs; without it that broadcast would hit a null field.
        afterInject();
        contactInfoView = (IContactInfoView) ReflectInterfaceProxy.newInstance(IContactInfoView.class, view_);
        contactsListView = (IContactsListView) ReflectInterfaceProxy.newInstance(IContactsListView.class, view_);
    }

    public void afterInject(){
        config = ConfigHandler.getInstance_(context_);
        localBroadcastManager=LocalBroadcastManager.getInstance(context_);
    }

    @Override
    public void getNewRequestNumber() {
        // The count is read from the database and broadcast on an IO background thread, not on the
        // caller's thread.
        BackgroundExecutor.execute(()-> getNewRequestNumber_(), BackgroundExecutor.ThreadType.IO);
    }

    void getNewRequestNumber_() {
        int number = dbHandler.getNewRequestNumber();
        getNewRequestNumberChange(number);
    }

    @Override
    public void getUserInfo(String duduUid) {
        BackgroundExecutor.execute(() ->getUserInfo_(duduUid), BackgroundExecutor.ThreadType.NETWORK);
    }

    void getUserInfo_(String duduUid) {
        DuduContact duduContact = userHandler.getUserInfo(duduUid, true, ContactType.STRANGER);
        contactInfoView.getUserInfoResultResp(duduUid, duduContact);
    }

    @Override
    public void getRemoteUserInfo(String duduUid) {
        BackgroundExecutor.execute(() ->getRemoteUserInfo_(duduUid), BackgroundExecutor.ThreadType.NETWORK);
    }

    void getRemoteUserInfo_(String duduUid) {
        // A null here means the server gave no result, and the view is told with a null contact.
        DuduContact duduContact = getContactInfoFromServer(duduUid);
        if (duduContact == null) {
            contactInfoView.getUserInfoResultResp(duduUid, null);
            return;
        }

        // Nothing is saved when the contact is not found locally; the view still receives the
        // server result through getUserInfoResultResp in that case.
        DuduContact old = userHandler.getUserInfo(duduContact.getDuduUid(), true, ContactType.STRANGER);
        if (old == null) {
            contactInfoView.getUserInfoResultResp(duduUid, duduContact);
            return;
        }

        // Server data replaces the profile, but pid, setting and person type stay as stored
        // locally.
        duduContact.setPid(old.getPid());
        duduContact.setSetting(old.getSetting());
        duduContact.setPersonType(old.getPersonType());
        // A local remark is kept only when it is set and differs from the stored nickname; for
        // example, remark "Bob" with nickname "Bobby" is kept, while remark "Bobby" with nickname
        // "Bobby" leaves the server value in place.
        if (old.getRemarkNickName() != null && !old.getRemarkNickName().equals(old.getDuduNickname()))
            duduContact.setRemarkNickName(old.getRemarkNickName());
        duduContact.setNeedUpdate(false);

        // Database first, then cache, then the refresh event, so anything reacting to the event
        // finds both stores already updated.
        dbHandler.updateDuduContact(duduContact);
        contactCacheManager.put(duduContact.getDuduUid(), duduContact);
        eventSender.sendContactRefreshOneEvent(duduUid);

        contactInfoView.getUserInfoResultResp(duduUid, duduContact);
    }

    //发送通讯录中的好友请求数量有改变
    private void getNewRequestNumberChange(int number) {
        // The action string and the "new_contact_number" extra key must match what the receivers
        // listen for.
        Intent intent = new Intent("me.torrenor.open_new_contact_number_change");
        intent.putExtra("new_contact_number", number);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 从服务端更新好友的个人资料， 并更新本地数据库.
     * @param duduUid
     */
    @Override
    public void updateContactInfoFromServer(String duduUid) {
        BackgroundExecutor.execute(() -> updateContactInfoFromServer_(duduUid), BackgroundExecutor.ThreadType.NETWORK);
    }


    /**
     * Unlike getRemoteUserInfo_, this looks up the contact by uid in the database, also carries
     * over extra but not the remark nickname, and neither touches the cache nor sends a refresh
     * event.
     */
    public void updateContactInfoFromServer_(String duduUid) {
       DuduContact duduContact = getContactInfoFromServer(duduUid);
        if (duduContact == null) {
            contactInfoView.updateContactInfoResp(duduUid, null);
            return;
        }
        DuduContact oldDuduContact = dbHandler.getDuduContact(duduUid);
        // A contact with no database row is not saved, but the view still receives the server data
        // below.
        if (oldDuduContact !=null) {
            duduContact.setPid(oldDuduContact.getPid());
            duduContact.setPersonType(oldDuduContact.getPersonType());
            duduContact.setSetting(oldDuduContact.getSetting());
            duduContact.setExtra(oldDuduContact.getExtra());
            dbHandler.updateDuduContact(duduContact);
        }


        contactInfoView.updateContactInfoResp(duduUid, duduContact);

    }

    @Override
    public DuduContact getContactInfoFromServer(String duduUid) {
        // Goes through the retry-wrapped netHandler; a null ContactResult becomes a null contact
        // instead of a conversion call.
        ContactResult result = netHandler.getForUserQueryResult(duduUid);
        return result == null ? null : result.toDuduContact();
    }

    @Override
    public void loadDuduContactsWithGroup(List<DuduContact> selectedContacts, List<DuduContact> unSelectableContacts, boolean isExcludeSecretary) {
        BackgroundExecutor.execute(() -> loadDuduContactsWithGroup_(selectedContacts, unSelectableContacts, isExcludeSecretary), BackgroundExecutor.ThreadType.IO);
    }

    public void loadDuduContactsWithGroup_(List<DuduContact> selectedContacts, List<DuduContact> unSelectableContacts, boolean isExcludeSecretary) {
        // The list of contacts to choose from comes from the SDK's select handler, not from the
        // database.
        ContactSelectHandler contactSelectHandler = CGSDKClientImpl.getInternalInstance().getContactSelectHandler();
        if (contactSelectHandler == null) {
            // With no handler, or when the handler returns a null list, the view gets null; an
            // empty list instead gives an empty array.
            contactsListView.getDuduContactWithGroupResp(null);
        } else {
            List<DuduContact> duduContacts = contactSelectHandler.getContactsForSelection();
            if (duduContacts != null) {
                List<Object> groups = processDuduContactWithGroup(duduContacts, selectedContacts, unSelectableContacts, isExcludeSecretary);
                // The grouped list is copied into an array of exactly its size for the view
                // callback.
                Object[] outputs = new Object[groups.size()];
                groups.toArray(outputs);
                contactsListView.getDuduContactWithGroupResp(outputs);
            } else {
                contactsListView.getDuduContactWithGroupResp(null);
            }
        }
    }


    /**
     * Changes the select status of the given contact objects in place, so callers that share those
     * objects see the new status.
     */
    private List<Object> processDuduContactWithGroup(List<DuduContact> duduContacts, List<DuduContact> selectedContacts, List<DuduContact> unSelectableContacts, boolean isExcludeSecretary) {
        List<Object> result = new ArrayList<>();
        List<DuduContact> duduContactList = new ArrayList<>();

        if (duduContacts == null || duduContacts.size() == 0)
            return result;

        for (DuduContact contacts : duduContacts) {
            // Status 1 marks a contact whose uid appears in selectedContacts; TextUtils.equals
            // lets null uids be compared.
            if (selectedContacts != null && selectedContacts.size() > 0) {
                for (DuduContact duduContact : selectedContacts) {
                    if (TextUtils.equals(contacts.getDuduUid(), duduContact.getDuduUid())) {
                        contacts.setSelectStatus(1);
                        break;
                    }
                }
            }

            // This check runs after the selected check, so a contact in both lists ends with
            // status 2.
            if (unSelectableContacts != null && unSelectableContacts.size() > 0) {
                for (DuduContact duduContact : unSelectableContacts) {
                    if (contacts.getDuduUid().equals(duduContact.getDuduUid())) {
                        contacts.setSelectStatus(2);
                        break;
                    }
                }
            }
            // Every contact is kept in the output whatever its status; the status only marks it.
            duduContactList.add(contacts);
        }

        // addIndicator writes the grouped entries into result; the contacts go in as a ShowName
        // array, so DuduContact must implement ShowName, or toArray fails at run time.
        contactUtils.addIndicator(result, duduContactList.toArray(new ShowName[0]));

        return result;
    }
}
