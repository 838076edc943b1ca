/*
 * Looks up contacts and groups in local caches or the database and, when they are missing, queries
 * the server through the net handler and stores what comes back. Synchronous methods do the server
 * query on the calling thread. Asynchronous ones return a placeholder or the current record at
 * once, finish on BackgroundExecutor's network thread and then announce the change through
 * eventSender. Whether a group's member list is complete is tracked by its isLoadContacts flag,
 * which decides whether members are fetched again. A single instance holding the application
 * context is shared, and init_ must assign every collaborator before any lookup runs.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.torrenor.mobilecg.database.entity.ContactType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.net.protocol.ContactResult;
import me.torrenor.mobilecg.net.protocol.GroupResult;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.ContactCacheManager;
import me.torrenor.mobilecg.util.GroupCacheManager;
import me.torrenor.mobilecg.util.LocalMessageUtils;
import me.torrenor.mobilecg.util.NotifyMessageUtils;
import me.torrenor.mobilecg.util.SystemUtil;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IContactCacheManager;
import me.torrenor.mobilecg.util.interfaces.IGroupCacheManager;
import me.torrenor.mobilecg.util.interfaces.ILocalMessageUtils;
import me.torrenor.mobilecg.util.interfaces.INotifyMessageUtils;

public class UserHandler implements IUserHandler {

    private Context context_;

    IConfig config;
    IEventSender eventSender;
    IContactCacheManager contactCacheManager;
    IGroupCacheManager groupCacheManager;
    ILocalMessageUtils localMessageUtils;
    INotifyMessageUtils notifyMessageUtils;
    IDBHandler dbHandler;
    INetHandler mNetHandler;

    /**
     * The one shared handler, created lazily by newInstance_.
     */
    private static UserHandler instance_;

    private UserHandler(Context context) {
        context_ = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls cannot each construct a handler; the instance is
     * wired by init_ before being returned.
     */
    static public  synchronized UserHandler newInstance_(Context context) {
        if(instance_ == null) {
            instance_ = new UserHandler(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_(){
        notifyMessageUtils = NotifyMessageUtils.getInstance_(context_);
        mNetHandler = NetHandler.getInstance_(context_);

        // From here on, every net call goes through the object returned by
        // NetHandlerRetryInvocationHandler.newInstance instead of the plain NetHandler.
        mNetHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(mNetHandler);

        init();

    }

    /**
     * Skips the lock once the instance exists and falls back to the synchronized newInstance_ only
     * while it is still null.
     */
    public static UserHandler getInstance_(Context context){
        if(instance_ == null)return newInstance_(context);
        return instance_;
    }

    void init(){
        config = ConfigHandler.getInstance_(context_);
        eventSender = EventSender.getInstance_();
        contactCacheManager = ContactCacheManager.getInstance_(context_);
        groupCacheManager = GroupCacheManager.getInstance_(context_);
        localMessageUtils = LocalMessageUtils.getInstance_(context_);
        dbHandler = DBHandler.getInstance_(context_);
    }

    @Override
    public DuduContact getUserInfo(String uid, boolean needReadRemote, ContactType newType) {
        DuduContact data;
        if(Utils.isNull(uid))return null;

        data = contactCacheManager.getDuduContact(uid);
        if(data == null && needReadRemote){
            if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
                data = readUserFromNet(uid);
                if(data != null){
                    data.setPersonType(newType);
                    dbHandler.addDuduContact(data);
                }
            }
        }
        return data;
    }

    @Override
    public DuduContact getUserInfoAsyncQueryServer(String uid, final ContactType newType) {

        DuduContact data;
        if(Utils.isNull(uid))return null;

        data = contactCacheManager.getDuduContact(uid);
        if(data == null){

            BackgroundExecutor.execute(() -> {
                DuduContact data1 = readUserFromNet(uid);
                if(data1 != null) {
                    data1.setPersonType(newType);
                    dbHandler.addDuduContact(data1);
                    eventSender.sendContactRefreshOneEvent(uid);
                }
            }, BackgroundExecutor.ThreadType.NETWORK);

            data = new DuduContact();
            data.setDuduUid(uid);
            data.setDuduNickname("");
            data.setPersonType(newType);
        }
        return data;
    }

    @Override
    public DuduContact getUserInfo(String uid) {
        return getUserInfo(uid, true, ContactType.STRANGER);
    }

    @Override
    public DuduContact readUserFromNet(String uid) {
        DuduContact data, contact = null;
        ContactResult result = mNetHandler.getForUserQueryResult(uid);
        if (null == result) {
            Utils.debug("debug:getUserInfo null == result");
        }
        else {
            Utils.debug("debug:contact:" + result);

            data = result.toDuduContact();
            if(data == null){
                Utils.debug("debug:getUserInfo null == contact");
            }else{
                data.buildPinYinInfo();
                data.setPersonType(ContactType.STRANGER);
                if(dbHandler.addDuduContact(data) == -1){
                    Utils.debug("debug:getUserInfo insert fail...");
                }
                contact = data;
            }

        }

        return contact;
    }

    @Override
    public DuduGroup getGroupInfo(String groupId) {
        DuduGroup data;
        data = groupCacheManager.getDuduGroup(groupId);
        if(data == null){
            data = createNewGroup(groupId,false);
        }else{
			if(!data.isLoadContacts()){
                addContactsIntoGroup(data, groupId, false);
            }
        }
        return data;
    }

    @Override
    public DuduGroup getGroupFullInfo(String groupId) {

        DuduGroup data;
       data = groupCacheManager.getDuduGroup(groupId);
        if(data == null){
            data = createNewGroup(groupId,false);
        }else{
            if(!data.isLoadContacts()){
                processAddContactsIntoGroup(data, groupId, false);
            }
        }
        return data;
    }

    @Override
    public DuduGroup getGroupAsyncQueryServer(String groupId) {
        DuduGroup data;

        data = groupCacheManager.getDuduGroup(groupId);
        if(data == null){
            data = new DuduGroup();
            data.setGroupId(groupId);
            data.setGroupName("");
            BackgroundExecutor.execute(() -> {
                DuduGroup data1 = createNewGroup(groupId, false);
                if(data1 != null) {
                    eventSender.sendGroupRefreshEvent(groupId);
                }
            }, BackgroundExecutor.ThreadType.NETWORK);
        }
        return data;
    }

    @Override
    public DuduGroup getGroupInfoWithAsyncCreation(String groupId, ObjectGetter<DuduGroup> callback) {
        DuduGroup data;

        data = dbHandler.getDuduGroup(groupId);
        if(data == null){

            // Cancels earlier queued creation tasks with the same tag, so repeated misses do not
            // pile up server queries and only the latest request is left to run.
            BackgroundExecutor.cancelAll("asyncCreateNewGroup", true);

            asyncCreateNewGroup(groupId, false, callback);
        }else{
            if(!data.isLoadContacts()){
                addContactsIntoGroup(data, groupId, false);
            }
        }

        return data;
    }

    void asyncCreateNewGroup(String groupId, boolean needShowCreateMessage, ObjectGetter<DuduGroup> callback){
        BackgroundExecutor.execute(() -> asyncCreateNewGroup_(groupId, needShowCreateMessage, callback), "asyncCreateNewGroup", 0, "asyncCreateNewGroup", BackgroundExecutor.ThreadType.NETWORK);
    }

    void asyncCreateNewGroup_(String groupId, boolean needShowCreateMessage, ObjectGetter<DuduGroup> callback){

        DuduGroup data = createNewGroup(groupId, needShowCreateMessage);
        if(data != null) {
            if(callback != null) {
                callback.getter(data);
            }
        }
    }

    @Override
    public DuduGroup createGroup(String groupId, boolean needShowCreateMessage) {
        DuduGroup data;

        data = dbHandler.getDuduGroup(groupId);
        if(data == null){
            data = createNewGroup(groupId, needShowCreateMessage);
        }else{
            if(!data.isLoadContacts()){
                addContactsIntoGroup(data,groupId, needShowCreateMessage);
            }
        }

        return data;
    }

    @Override
    public void updateGroup(DuduGroup group){
        DuduGroup oldData = dbHandler.getDuduGroup(group.getGroupId());
        if(oldData != null){
            oldData.setAvatarUrl(group.getAvatarUrl());
            oldData.setGroupName(group.getGroupName());
            oldData.setGroupDesp(group.getGroupDesp());
            oldData.setNeedValidation(group.isNeedValidation());
            dbHandler.updateDuduGroup(oldData);
        }
    }

    private DuduGroup createNewGroup(String groupId, boolean needShowCreateMessage){
        GroupResult result = mNetHandler.getForGroupQueryResult(groupId, "");
        return createGroupFromGroupResult(result, needShowCreateMessage);
    }

    @Override
    public DuduGroup createGroupFromGroupResult(GroupResult groupResult, boolean needShowCreateMessage){
        DuduGroup data = null;

        // 4019: the group does not exist on the server
        if (null == groupResult || 4019 == groupResult.getResultCode()) {
            return null;
        }
        else {
            List<DuduContact> duduContacts;
            data = groupResult.toDuduGroup();
            if(data == null){
                return null;
            }else{

                DuduContact[] groupContactsArray = null;
                if (groupResult.getMembers() != null) {
                    duduContacts = new ArrayList<>();

                    groupContactsArray = new DuduContact[groupResult.getMembers().length];
                    DuduContact tempContact;
                    int i = 0;
                    boolean existMyself = false;
                    for(ContactResult contactResult : groupResult.getMembers()){
                        tempContact = contactResult.toDuduContact();
                        // Members are typed GROUP so they are stored as group members rather than
                        // as ordinary contacts.
                        tempContact.setPersonType(ContactType.GROUP);
                        groupContactsArray[i] = tempContact;
                        duduContacts.add(tempContact);
                        if(tempContact.getDuduUid().equals(config.getUid())){
                            existMyself = true;
                        }
                        i++;
                    }
                    if(!existMyself){
                        return null;
                    }


                    if(groupResult.getMembers().length > 0){
                        data.setIsLoadContacts(true);
                    }else{
                        data.setIsLoadContacts(false);
                    }

                }else{
                    data.setIsLoadContacts(false);
                }
                data.buildPinYinInfo();

                // The group is stored before the reminder and add-member messages, which only go
                // out when needShowCreateMessage is set.
                dbHandler.addDuduGroup(data, groupContactsArray);
                if(needShowCreateMessage) {
                    localMessageUtils.sendGroupReminderMessage(data);
                    sendAddContactSuccessMessage(data, groupContactsArray);
                }
            }
        }
        return data;
    }

    @Override
    public void addContactsIntoGroup(DuduGroup oriGroup, String groupId,boolean needShowCreateMessage) {

        BackgroundExecutor.execute(() -> addContactsIntoGroup_(oriGroup,groupId, needShowCreateMessage), "", 0, "addContactsIntoGroup", BackgroundExecutor.ThreadType.NETWORK);
    }

    public void addContactsIntoGroup_(DuduGroup oriGroup, String groupId,boolean needShowCreateMessage){
        processAddContactsIntoGroup(oriGroup,groupId, needShowCreateMessage);
    }

    private void processAddContactsIntoGroup(DuduGroup oriGroup, String groupId, boolean needShowCreateMessage){

        //Check isLoadContacts, make sure only load once
        DuduGroup temp = dbHandler.getDuduGroup(oriGroup.getGroupId());
        if(temp != null){
            if(temp.isLoadContacts()){
                //has loaded group contents
                Utils.debugFormat("GroupDebug loaded contacts,return");
                return;
            }
        }

        // Any null server result, group or member array ends the load without touching the
        // database or sending an event.
        GroupResult result = mNetHandler.getForGroupQueryResult(groupId, "");
        if(result != null){
            DuduGroup group = result.toDuduGroup();
            if(group != null){
                // The id is forced to the requested one before the group is used to store its
                // members.
                group.setGroupId(groupId);
                ContactResult[] contacts = result.getMembers();
                if(contacts != null){
                    DuduContact[] groupContactsArray = new DuduContact[contacts.length];
                    DuduContact tempContact;
                    int i = 0;
                    for(ContactResult contactResult : contacts){
                        tempContact = contactResult.toDuduContact();
                        tempContact.setPersonType(ContactType.GROUP);
                        groupContactsArray[i] = tempContact;
                        i++;
                    }

                    // Existing members are marked deleted only when the server returned at least
                    // one member, so an empty reply leaves the stored list as it was.
                    if(groupContactsArray.length > 0){
                        dbHandler.markGroupMembersAsDelete(groupId);
                        dbHandler.addContactIntoGroup(group, groupContactsArray);
                    }

                    Utils.debugFormat("GroupDebug load contacts from server %d, contact number %d", result.getCount(), contacts.length);
                    // The list counts as complete only when the server's total equals the members
                    // returned. For example, a total of 120 with 100 returned stores false, so the
                    // next lookup fetches again, while 100 of 100 stores true.
                    if(result.getCount() == contacts.length){
                        oriGroup.setIsLoadContacts(true);
                    }else{
                        oriGroup.setIsLoadContacts(false);
                    }
                    // The flag is saved on the caller's group object, and the member update event
                    // is sent whether or not the list was complete.
                    dbHandler.updateDuduGroup(oriGroup);
                    eventSender.sendGroupMemberUpdateEvent(oriGroup.getGroupId());
                    if(needShowCreateMessage) {
                        localMessageUtils.sendGroupReminderMessage(oriGroup);
                        sendAddContactSuccessMessage(oriGroup, groupContactsArray);
                    }
                }
            }
        }
    }

    private void sendAddContactSuccessMessage(DuduGroup group, DuduContact[] groupContactsArray){
        // A group with no members produces no add-member message.
        if(groupContactsArray == null || groupContactsArray.length == 0){
            return;
        }
        // Sized for all members, then trimmed to the entries that are not the creator.
        DuduContact[] groupContactsArrayNoOwner = new DuduContact[groupContactsArray.length];
        int m = 0;
        // Skips the creator by uid. For example, members A (creator), B and C leave B and C, so m
        // is 2 and the copy below has length 2.
        for (int i = 0; i < groupContactsArray.length; i++) {
            if (!group.getGroupCreator().equals(groupContactsArray[i].getDuduUid())) {
                groupContactsArrayNoOwner[m] = groupContactsArray[i];
                m++;
            }
        }
        groupContactsArrayNoOwner = Arrays.copyOf(groupContactsArrayNoOwner, m);
        localMessageUtils.sendAddContactIntoGroupSuccessMessage(group, SystemUtil.getContactsName(context_, config.getUid(), groupContactsArrayNoOwner));
    }

    @Override
    public DuduContact getContact(String countryCode, String mobile) {
        return dbHandler.getDuduContactByMobile(countryCode, mobile);
    }
}
