/*
 * Carries out group operations (creating, quitting, dismissing, inviting and removing members,
 * approving join requests, editing group settings) and loads group lists and members for display.
 * Most public methods queue an underscore-suffixed twin on BackgroundExecutor: NETWORK for server
 * calls and IO for local reads. Callers therefore return at once, and results come back only
 * through view callbacks. A typical server path checks network availability, calls the
 * retry-wrapped netHandler and maps the reply code to a view code. On success it also updates
 * dbHandler, posts local messages and sends a refresh event or broadcast. The two view fields are
 * proxies over the single view object given to getInstance_, and init_ wires every collaborator
 * once.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;
import me.torrenor.mobilecg.database.entity.GroupContactType;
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
import me.torrenor.mobilecg.net.protocol.BaseResult;
import me.torrenor.mobilecg.net.protocol.ContactAddFailResult;
import me.torrenor.mobilecg.net.protocol.ContactResult;
import me.torrenor.mobilecg.net.protocol.GroupResult;
import me.torrenor.mobilecg.net.protocol.InviteContactResult;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.ContactUtils;
import me.torrenor.mobilecg.util.GroupCacheManager;
import me.torrenor.mobilecg.util.LocalMessageUtils;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.NotifyMessageUtils;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.SystemUtil;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IContactUtils;
import me.torrenor.mobilecg.util.interfaces.IGroupCacheManager;
import me.torrenor.mobilecg.util.interfaces.ILocalMessageUtils;
import me.torrenor.mobilecg.util.interfaces.INetwork;
import me.torrenor.mobilecg.util.interfaces.INotifyMessageUtils;
import me.torrenor.mobilecg.viewinterfaces.IGroupActionView;
import me.torrenor.mobilecg.viewinterfaces.IGroupsListView;

/**
 * Across the view callbacks, 444 is passed when the network check fails, and in some methods also
 * when a needed cached item is missing. 2000 is passed after a completed success path, and 100 for
 * a null reply or a server code a method does not handle itself. Some methods also forward
 * particular server codes unchanged.
 */
public class GroupActions implements IGroupActions {

    /**
     * Proxy over view_ that receives group-list and group-info replies; it is assigned in init_
     * after afterInject has run.
     */
    public IGroupsListView groupsListView;

    ILocalMessageUtils localMessageUtils;

    /**
     * init_ replaces this with the retry proxy, so every server call made by this class goes
     * through that wrapper.
     */
    INetHandler netHandler;

    /**
     * Proxy over the same view_ object; almost every operation result in this class is delivered
     * through it.
     */
    public IGroupActionView groupActionView;

    INetwork network;

    IMService imService;

    IDBHandler dbHandler;

    INotifyMessageUtils notifyMessageUtils;

    IContactUtils contactUtils;

    IUserHandler userHandler;

    /**
     * Source of DuduGroup lookups by id. Several methods report 444 when it returns null, just as
     * they do when there is no network.
     */
    IGroupCacheManager groupCacheManager;

    /**
     * Copied from context_ in init_; afterInject, string formatting and contact-name helpers read
     * this field, not context_.
     */
    Context context;

    IEventSender eventSender;

    /**
     * Set in afterInject rather than directly in init_. createContactIds and the contact-name
     * helpers read its uid.
     */
    IConfig config;

    /**
     * Used only by onGroupContactChange to broadcast member changes within the app process.
     */
    public LocalBroadcastManager localBroadcastManager;

    /**
     * Hold the constructor arguments until init_ turns them into the injected fields and view
     * proxies.
     */
    private Context context_;
    private Object view_;

    /**
     * Instances come only from getInstance_. All wiring finishes synchronously in init_ before the
     * constructor returns.
     */
    private GroupActions(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * Builds and wires a fresh instance on every call; nothing is cached between calls.
     */
    public static GroupActions getInstance_(Context context, Object view) {
        return new GroupActions(context, view);
    }

    /**
     * Order matters here: context is assigned first because afterInject reads it. netHandler is
     * assigned and then wrapped, so the field ends up holding only the proxy.
     */
    private void init_() {
        context = context_;
        eventSender = EventSender.getInstance_();
        localMessageUtils = LocalMessageUtils.getInstance_(context_);
        userHandler = UserHandler.getInstance_(context_);
        contactUtils = ContactUtils.getInstance_();
        imService = IMService.getInstance_(context_);
        dbHandler = DBHandler.getInstance_(context_);
        netHandler = NetHandler.getInstance_(context_);
        // wrap the net handler so its calls are retried
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        network = NetworkUtils.getInstance(context_);
        notifyMessageUtils = NotifyMessageUtils.getInstance_(context_);
        groupCacheManager = GroupCacheManager.getInstance_(context_);
        // Must run after context is set, since it builds config and the broadcast manager from it.
        afterInject();
        // view callbacks are forwarded to the given view object
        groupActionView = (IGroupActionView) ReflectInterfaceProxy.newInstance(IGroupActionView.class, view_);
        // Both view proxies wrap the same view_ object.
        groupsListView = (IGroupsListView) ReflectInterfaceProxy.newInstance(IGroupsListView.class, view_);
    }

    /**
     * Can be called again to rebuild config and localBroadcastManager from the current context.
     */
    public void afterInject() {
        config = ConfigHandler.getInstance_(context);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Returns at once. The work runs on the NETWORK thread, and the outcome arrives only through
     * groupActionView.createGroupResult.
     */
    @Override
    public void createOneNewGroup(String groupName, String desp, String avatarUrl, boolean needValidation, DuduContact[] contacts) {
        BackgroundExecutor.execute(() -> createOneNewGroup_(groupName, desp, avatarUrl, needValidation, contacts),
                BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Creates the group on the server, stores it with all members, posts reminder and invite
     * messages, reports failed adds, then tells the view 2000 with the server limit.
     */
    void createOneNewGroup_(String groupName, String desp, String avatarUrl, boolean needValidation, DuduContact[] contacts) {
        if (!network.isNetworkAvailable()) {
            groupActionView.createGroupResult(444, null, 0);
            return;
        }

        // Only the chosen contacts are sent (needCurrentUser is false); for example, uids a and b
        // become the string "a,b".
        GroupResult result = netHandler.postForGroupCreateResult(createContactIds(false, contacts), groupName, desp, avatarUrl, needValidation);

        // A null reply is reported as 100 with a null group and limit 0; nothing is stored.
        if (result == null) {
            groupActionView.createGroupResult(100, null, 0);
            return;
        }

        // Here a zero result code is the success case, unlike the 2000 checks used by the other
        // operations. 4042 is passed through with the server limit, and any other non-zero code
        // becomes 100.
        if (result.getResultCode() == 4042) {
            groupActionView.createGroupResult(4042, null, result.getLimit());
            return;
        } else if (result.getResultCode() != 0) {
            groupActionView.createGroupResult(100, null, result.getLimit());
            return;
        }

        DuduGroup duduGroup = result.toDuduGroup();
        ContactResult[] groupContacts = result.getMembers();
        // getMembers is used without a null check, so a successful reply must carry a member
        // array.
        DuduContact[] groupContactsArray = new DuduContact[groupContacts.length];
        int i = 0;
        for (ContactResult contactResult : groupContacts) {
            DuduContact contact = contactResult.toDuduContact();
            groupContactsArray[i++] = contact;
        }

        // Sized for all members but one, because the loop keeps only members whose uid differs
        // from the group creator. That fills the array exactly when the creator appears once among
        // the members; for example, creator u1 with members u1, u2, u3 gives [u2, u3].
        DuduContact[] inviteContacts = new DuduContact[groupContactsArray.length - 1];
        int m = 0;
        for (i = 0; i < groupContactsArray.length; i++) {
            if (!duduGroup.getGroupCreator().equals(groupContactsArray[i].getDuduUid()))
                inviteContacts[m++] = groupContactsArray[i];
        }
        // The group and every member, creator included, are stored before any local message refers
        // to the group.
        dbHandler.addDuduGroup(duduGroup, groupContactsArray);
        localMessageUtils.sendGroupReminderMessage(duduGroup);
        // When the creator is the only member, no invite message is posted.
        if (inviteContacts.length > 0)
            localMessageUtils.sendMyInviteContactMessage(SystemUtil.getContactsName(context, config.getUid(), inviteContacts), duduGroup);
        // Members the server could not add are turned into a name list and posted as a
        // notification.
        processAddFailResult(duduGroup, result.getFailResults(), true);
        // 2000 reaches the view only after storing and messaging have finished.
        groupActionView.createGroupResult(2000, duduGroup, result.getLimit());
    }

    @Override
    public void quitOneGroup(String groupId) {
        BackgroundExecutor.execute(() -> quitOneGroup_(groupId), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * The cached group is read before the server call and the local delete, so its name is still
     * available for the quit message.
     */
    void quitOneGroup_(String groupId) {
        if (!network.isNetworkAvailable()) {
            groupActionView.quitGroupResult(444, groupId);
            return;
        }

        DuduGroup duduGroup = groupCacheManager.getDuduGroup(groupId);
        BaseResult result = netHandler.postForGroupQuitResult(groupId);
        // Both 2000 and 4019 count as success here, and the local group is deleted in either case.
        if (result == null || !(result.getResultCode() == 2000 ||
                result.getResultCode() == 4019)) {
            groupActionView.quitGroupResult(100, groupId);
            return;
        }

        // The local delete happens before the view hears 2000 and before the refresh event goes
        // out.
        dbHandler.deleteOneGroup(groupId);
        if (duduGroup != null)
            localMessageUtils.contactQuitGroupMessage(duduGroup.getGroupName());

        groupActionView.quitGroupResult(2000, groupId);
        eventSender.sendGroupRefreshEvent(groupId);
    }

    @Override
    public void deleteOneGroup(String groupId) {
        BackgroundExecutor.execute(() -> deleteOnwGroup_(groupId), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Sends the same quit request as quitOneGroup_. Locally, it posts a dismissed-by-owner message
     * instead of a quit message, and it accepts the same 2000 and 4019 codes.
     */
    void deleteOnwGroup_(String groupId) {
        if (!network.isNetworkAvailable()) {
            groupActionView.deleteGroupResult(444, groupId);
            return;
        }

        BaseResult result = netHandler.postForGroupQuitResult(groupId);
        if (result == null || !(result.getResultCode() == 2000 ||
                result.getResultCode() == 4019)) {
            groupActionView.deleteGroupResult(100, groupId);
            return;
        }

        // Read after the server call but before the local delete below, so the group name can
        // still go into the dismiss message.
        DuduGroup duduGroup = groupCacheManager.getDuduGroup(groupId);
        if (duduGroup != null)
            localMessageUtils.groupDismissByOwnerMessage(duduGroup.getGroupName(), true);

        dbHandler.deleteOneGroup(groupId);
        groupActionView.deleteGroupResult(2000, groupId);
        eventSender.sendGroupRefreshEvent(groupId);
    }

    @Override
    public void addContactsIntoGroup(DuduContact[] contacts, String groupId) {
        BackgroundExecutor.execute(() -> addContactsIntoGroup_(contacts, groupId), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Resolves the group by id from the cache and then shares the invite handling with the other
     * add entry points.
     */
    void addContactsIntoGroup_(DuduContact[] contacts, String groupId) {
        if (!network.isNetworkAvailable()) {
            groupActionView.addGroupContactResult(444, 0);
            return;
        }

        // The group may be missing from the cache; that is reported with the same 444 code as
        // no network.
        DuduGroup duduGroup = groupCacheManager.getDuduGroup(groupId);
        if (duduGroup == null) {
            groupActionView.addGroupContactResult(444, 0);
            return;
        }
        // The server call and all result mapping, including the single view callback, happen in
        // processAddContactsIntoGroup.
        processAddContactsIntoGroup(contacts, duduGroup);
    }

    @Override
    public void addContactIntoGroups(DuduContact contact, DuduGroup group) {
        BackgroundExecutor.execute(() -> addContactIntoGroups_(contact, group), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Wraps the single contact in a one-element array and uses the given group object directly,
     * with no cache lookup.
     */
    void addContactIntoGroups_(DuduContact contact, DuduGroup group) {
        if (!network.isNetworkAvailable()) {
            groupActionView.addGroupContactResult(444, 0);
            return;
        }

        processAddContactsIntoGroup(new DuduContact[]{contact}, group);
    }

    @Override
    public void addContactsIntoGroup(DuduContact[] contacts, DuduGroup duduGroup) {
        BackgroundExecutor.execute(() -> addContactsIntoGroup_(contacts, duduGroup), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Unlike the id overload, this does no cache lookup, so duduGroup must be non-null or
     * getGroupId throws on this thread.
     */
    void addContactsIntoGroup_(DuduContact[] contacts, DuduGroup duduGroup) {
        if (!network.isNetworkAvailable()) {
            groupActionView.addGroupContactResult(444, 0);
            return;
        }
        processAddContactsIntoGroup(contacts, duduGroup);
    }

    /**
     * Maps the invite reply to exactly one addGroupContactResult call. It returns 100 for a null
     * reply and otherwise the server code it acted on.
     */
    private int processAddContactsIntoGroup(DuduContact[] contacts, DuduGroup duduGroup) {
        int resultCode;
        String ids = createContactIds(false, contacts);
        InviteContactResult result = netHandler.postForGroupInviteResult(duduGroup.getGroupId(), ids);
        // A null reply is reported as 100, and the group is flagged so its member list is reloaded
        // later.
        if (result == null) {
            groupActionView.addGroupContactResult(100, 0);
            forceLoadDuduGroupContacts(duduGroup);
            resultCode = 100;
        } else if (result.getResultCode() == 4042) {
            groupActionView.addGroupContactResult(4042, result.getLimit());
            resultCode = result.getResultCode();
        } else if (result.getResultCode() == 4041) {
            processInviteResult(duduGroup, result, contacts);
            groupActionView.addGroupContactResult(4041, result.getLimit());
            resultCode = result.getResultCode();
        } else if (result.getResultCode() == 4019) {
            groupActionView.addGroupContactResult(4019, result.getLimit());
            resultCode = result.getResultCode();
        } else if (result.getResultCode() == 4020) {
            groupActionView.addGroupContactResult(4020, result.getLimit());
            resultCode = result.getResultCode();
        } else if (result.getResultCode() == 4043) {
            groupActionView.addGroupContactResult(4043, result.getLimit());
            resultCode = result.getResultCode();
        } else if (result.getResultCode() != 2000) {
            groupActionView.addGroupContactResult(100, result.getLimit());
            forceLoadDuduGroupContacts(duduGroup);
            resultCode = result.getResultCode();
        } else {
            // On 2000 the view callback is sent from inside processAddResult, after the members
            // are stored.
            processAddResult(duduGroup, result);
            resultCode = result.getResultCode();
        }
        return resultCode;
    }

    @Override
    public void removeContactsFromGroup(DuduContact[] contacts, DuduGroup duduGroup) {
        BackgroundExecutor.execute(() -> removeContactsFromGroup_(contacts, duduGroup), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * duduGroup must be non-null even on the no-network path here only because the later call
     * needs it; the network check itself does not touch it.
     */
    void removeContactsFromGroup_(DuduContact[] contacts, DuduGroup duduGroup) {
        if (!network.isNetworkAvailable()) {
            groupActionView.removeGroupContactResult(444);
            return;
        }

        // The ids are joined the same way as for invites, for example "a,b", without the current
        // user.
        BaseResult result = netHandler.postForGroupMemberDeleteResult(duduGroup.getGroupId(), createContactIds(false, contacts));
        if (result != null) {
            // Only on 2000 is local membership changed, and the broadcast to member screens
            // follows the DB update.
            if (result.getResultCode() == 2000) {
                dbHandler.removeContactFromGroup(duduGroup.getGroupId(), contacts);
                groupActionView.removeGroupContactResult(2000);
                onGroupContactChange(duduGroup.getGroupId());
            } else if (result.getResultCode() == 4019) {
                forceLoadDuduGroupContacts(duduGroup);
                groupActionView.removeGroupContactResult(4019);
            } else if (result.getResultCode() == 4041) {
                forceLoadDuduGroupContacts(duduGroup);
                groupActionView.removeGroupContactResult(4041);
            } else {
                forceLoadDuduGroupContacts(duduGroup);
                groupActionView.removeGroupContactResult(100);
            }
        } else {
            // A null reply is reported as 100, and the group is still flagged for reload.
            groupActionView.removeGroupContactResult(100);
            forceLoadDuduGroupContacts(duduGroup);
        }
    }

    @Override
    public void loadAllGroups() {
        // Runs on the IO thread because it reads only the local DB, with no network check.
        BackgroundExecutor.execute(() -> loadAllGroups_(), BackgroundExecutor.ThreadType.IO);
    }

    void loadAllGroups_() {
        List<DuduGroup> duduGroups = dbHandler.getDuduGroups();
        Utils.debugFormat("updateDuduGroup loadAllGroups size %d", duduGroups.size());
        // An empty list gives a zero-length array, so the view never receives null from this path.
        DuduGroup[] duduGroupsArray = createDuduGroupArray(duduGroups);
        groupsListView.getDuduGroupsResp(duduGroupsArray);
    }

    @Override
    public List<DuduGroup> getAllGroups() {
        List<DuduGroup> ret = dbHandler.getDuduGroups();
        return ret;
    }

    @Override
    public void loadContactNotInGroupList(String contactId) {
        BackgroundExecutor.execute(() -> loadContactNotInGroupList_(contactId), BackgroundExecutor.ThreadType.IO);
    }

    /**
     * Sends every stored group to the list view. Groups that already contain contactId are marked
     * with selected status 2, and the others keep their current status.
     */
    void loadContactNotInGroupList_(String contactId) {
        List<DuduGroup> duduGroups = dbHandler.getDuduGroups();
        if (duduGroups != null) {
            List<String> alreadyInGroups = dbHandler.getContactDuduGroupIds(contactId);
            for (DuduGroup duduGroup : duduGroups) {
                if (alreadyInGroups.contains(duduGroup.getGroupId()))
                    duduGroup.setSelectedStatus(2);
            }
        }
        // A null group list still gives the view a zero-length array.
        DuduGroup[] duduGroupsArray = createDuduGroupArray(duduGroups);
        groupsListView.getDuduGroupsResp(duduGroupsArray);
    }

    @Override
    public void loadGroupContacts(final String groupId, final int size) {
        BackgroundExecutor.execute(() -> loadGroupContacts_(groupId, size), BackgroundExecutor.ThreadType.IO);
    }

    /**
     * size is passed straight to getContactByGroupId. When size is positive, the reported count
     * comes from getContactsCountByGroupId; otherwise it is the length of the returned array.
     */
    void loadGroupContacts_(String groupId, int size) {
        DuduGroupContact[] groupContactArray = null;
        List<DuduGroupContact> groupContactList = dbHandler.getContactByGroupId(groupId, size);
        if (groupContactList != null) {
            // A null list leaves the array null, and that null is passed on to the view with count
            // 0.
            groupContactArray = new DuduGroupContact[groupContactList.size()];
            groupContactList.toArray(groupContactArray);
        }
        int count = 0;
        if (size > 0) {
            count = dbHandler.getContactsCountByGroupId(groupId);
            groupActionView.getDuduGroupContactsResp(groupContactArray, count);
        } else {
            if (groupContactArray != null)
                count = groupContactArray.length;
            groupActionView.getDuduGroupContactsAllResp(groupContactArray, count);
        }
    }

    @Override
    public void loadGroupContactsWithGroup(String groupId, List<DuduContact> selectedContacts, List<DuduContact> undeletableContacts) {
        BackgroundExecutor.execute(() -> loadGroupContactsWithGroup_(groupId, selectedContacts, undeletableContacts),
                BackgroundExecutor.ThreadType.IO);
    }

    void loadGroupContactsWithGroup_(String groupId, List<DuduContact> selectedContacts, List<DuduContact> undeletableContacts) {
        // Passes size 0, the same value loadGroupContacts_ treats as its load-all case.
        List<DuduGroupContact> groupContactList = dbHandler.getContactByGroupId(groupId, 0);
        // An empty or null member list is reported to the view as a null array.
        if (groupContactList == null || groupContactList.size() == 0) {
            groupActionView.getDuduGroupContactsWithGroupResp(null);
            return;
        }
        if (groupContactList != null) {
            // Contacts are marked against the two lists and grouped by
            // processGroupContactWithGroup, then copied into a plain array for the view.
            List<Object> contactsList = processGroupContactWithGroup(groupContactList, selectedContacts, undeletableContacts);
            Object[] contactsArray = new Object[contactsList.size()];
            for (int i = 0; i < contactsList.size(); i++)
                contactsArray[i] = contactsList.get(i);
            groupActionView.getDuduGroupContactsWithGroupResp(contactsArray);
        }
    }

    @Override
    public void getGroupInfo(String groupId) {
        BackgroundExecutor.execute(() -> getGroupInfo_(groupId), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Has no network check. userHandler supplies the group, and a null group is still passed to
     * the view.
     */
    void getGroupInfo_(String groupId) {
        DuduGroup duduGroup = userHandler.getGroupInfo(groupId);
        if (duduGroup != null) {
            // forceLoadDuduGroupContacts clears this flag. A group flagged after a failed add or
            // remove therefore triggers userHandler.addContactsIntoGroup the next time info is
            // requested here.
            if (!duduGroup.isLoadContacts()) {
                userHandler.addContactsIntoGroup(duduGroup, groupId, false);
            }
        }
        groupsListView.getDuduGroupInfoResp(duduGroup);
    }

    @Override
    public void getGroupInfoFromServer(String groupId) {
        BackgroundExecutor.execute(() -> getGroupInfoFromServer_(groupId), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Queries the server directly and returns the converted group to the list view without storing
     * it locally.
     */
    void getGroupInfoFromServer_(String groupId) {
        if (!network.isNetworkAvailable()) {
            groupsListView.getGroupInfoFromServerResult(444, null);
            return;
        }

        GroupResult groupResult = netHandler.getForGroupQueryResult(groupId, "");
        if (groupResult == null) {
            groupsListView.getGroupInfoFromServerResult(100, null);
            return;
        }

        // Only 4019 is checked here. Any other code is converted, and it is reported as 2000
        // whenever the conversion yields a non-null group.
        if (groupResult.getResultCode() == 4019) {
            groupsListView.getGroupInfoFromServerResult(4019, null);
            return;
        }

        DuduGroup group = groupResult.toDuduGroup();
        if (group != null) {
            groupsListView.getGroupInfoFromServerResult(2000, group);
        } else {
            groupsListView.getGroupInfoFromServerResult(100, null);
        }
    }

    @Override
    public void setGroupNeedValidation(DuduGroup duduGroup, boolean needValidation) {
        BackgroundExecutor.execute(() -> setGroupNeedValidation_(duduGroup, needValidation),
                BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * duduGroup must be non-null on every path, including the no-network one, since its id is read
     * for each callback.
     */
    void setGroupNeedValidation_(DuduGroup duduGroup, boolean needValidation) {
        if (!network.isNetworkAvailable()) {
            groupActionView.setNeedValidationResp(duduGroup.getGroupId(), 444, needValidation);
            return;
        }

        // Starts at 100 so that a null reply is reported as 100.
        int status = 100;
        BaseResult result = netHandler.postForGroupNeedValidationResult(duduGroup.getGroupId(), needValidation);
        if (result != null) {
            // On 2000 the in-memory group is updated and set visible before it is persisted. Any
            // other code is forwarded unchanged, and the object is left as it was.
            switch (result.getResultCode()) {
                case 2000:
                    status = 2000;
                    duduGroup.setNeedValidation(needValidation);
                    duduGroup.setVisible(1);
                    dbHandler.updateDuduGroup(duduGroup);
                    break;
                default:
                    status = result.getResultCode();
                    break;
            }
        }
        // The refresh event is sent whatever the outcome, including failure codes.
        eventSender.sendGroupRefreshEvent(duduGroup.getGroupId());

        groupActionView.setNeedValidationResp(duduGroup.getGroupId(), status, needValidation);
    }

    @Override
    public void approveGroupContact(String groupId, GroupContactRecord groupContactRecord) {
        BackgroundExecutor.execute(() -> approveGroupContact_(groupId, groupContactRecord),
                BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Approves a pending member through the server and, on success, stores the returned member and
     * posts an approval message.
     */
    void approveGroupContact_(String groupId, GroupContactRecord groupContactRecord) {
        if (!network.isNetworkAvailable()) {
            groupActionView.approveGroupContactResult(groupContactRecord, groupId, 444, 0);
            return;
        }
        DuduGroup duduGroup = groupCacheManager.getDuduGroup(groupId);
        GroupResult result;
        DuduContact contact = groupContactRecord.getContact();
        // A missing cached group or a record without a contact is reported with 444, the same code
        // as no network.
        if (duduGroup == null || contact == null) {
            groupActionView.approveGroupContactResult(groupContactRecord, groupId, 444, 0);
            return;
        }

        result = netHandler.postForGroupContactsApproveResult(groupId, contact.getDuduUid(), groupContactRecord.getInviter());
        if (result == null) {
            groupActionView.approveGroupContactResult(groupContactRecord, groupId, 100, 0);
            forceLoadDuduGroupContacts(duduGroup);
        } else if (result.getResultCode() == 4042) {
            groupActionView.approveGroupContactResult(groupContactRecord, groupId, 4042, result.getLimit());
        } else if (result.getResultCode() == 4043) {
            groupActionView.approveGroupContactResult(groupContactRecord, groupId, 4043, result.getLimit());
            groupContactRecord.setContactType(GroupContactType.REQUEST_APPROVE);
            dbHandler.approvedApplyRecord(groupContactRecord);
        } else if (result.getResultCode() != 2000) {
            groupActionView.approveGroupContactResult(groupContactRecord, groupId, 100, result.getLimit());
            forceLoadDuduGroupContacts(duduGroup);
        } else {
            ContactResult[] contactResults = result.getMembers();
            DuduContact groupContactInfo;
            // A success reply with no members is reported as 100, and nothing is stored.
            if (contactResults == null || contactResults.length == 0) {
                groupActionView.approveGroupContactResult(groupContactRecord, groupId, 100, result.getLimit());
                return;
            }

            // Only the first returned member is used, and that server copy is what gets stored,
            // not the record's contact.
            groupContactInfo = contactResults[0].toDuduContact();
            if (duduGroup == null) {
                groupActionView.approveGroupContactResult(groupContactRecord, groupId, 4019, result.getLimit());
            } else {
                DuduGroupContact groupContact = new DuduGroupContact(duduGroup, groupContactInfo);
                if (contactResults != null && contactResults.length > 0) {
                    groupContact.setInnerId(contactResults[0].getSeq());
                }
                dbHandler.addContactIntoGroup(duduGroup, new DuduContact[]{groupContactInfo});
                // The approval message is posted before the view hears 2000.
                localMessageUtils.sendApproveSuccessMessage(groupContactRecord);
                groupActionView.approveGroupContactResult(groupContactRecord, groupId, 2000, result.getLimit());
            }
        }
    }

    /**
     * Never returns null: a null or empty list gives a zero-length array, and otherwise the list
     * is copied in order.
     */
    private DuduGroup[] createDuduGroupArray(List<DuduGroup> duduGroups) {
        DuduGroup[] groupsArray = new DuduGroup[]{};
        if (duduGroups != null && duduGroups.size() > 0) {
            groupsArray = new DuduGroup[duduGroups.size()];
            duduGroups.toArray(groupsArray);
        }
        return groupsArray;
    }

    /**
     * Joins uids with commas and no spaces, putting the config uid first when needCurrentUser is
     * true. For example, true with uid me and contacts a and b gives "me,a,b"; false with null
     * contacts gives "". Every caller in this class passes false.
     */
    private String createContactIds(boolean needCurrentUser, DuduContact[] contacts) {
        StringBuilder sb = new StringBuilder();
        if (needCurrentUser)
            sb.append(config.getUid());
        if (contacts != null) {
            for (DuduContact contact : contacts) {
                // The separator is added only once the builder already holds text, so the result
                // has no leading comma.
                if (sb.toString().length() > 0)
                    sb.append(",");
                sb.append(contact.getDuduUid());
            }
        }
        return sb.toString();
    }

    /**
     * Sends an in-process broadcast carrying the group id, so member screens can refresh after a
     * successful add or remove.
     */
    private void onGroupContactChange(String groupId) {
        Intent intent = new Intent("me.torrenor.open_group_contact_refresh");
        intent.putExtra("group_id", groupId);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the members the server returned, broadcasts the change, posts an invite or an
     * already-in-group message, reports failures, and then sends 2000 with limit 0.
     */
    private void processAddResult(DuduGroup duduGroup, InviteContactResult result) {
        List<DuduContact> contactList = new ArrayList<>();
        ContactResult[] contacts = result.getMembers();
        ContactAddFailResult[] failResults = result.getFailResults();

        if (contacts != null) {
            for (ContactResult contactResult : contacts) {
                contactList.add(contactResult.toDuduContact());
            }
        }

        if (contactList.size() > 0) {
            // Only the first added contact is looked up to choose between the "invited" and
            // "already in group" messages. This runs before the insert below, so that lookup sees
            // the state before adding.
            DuduGroupContact localGroupContact = dbHandler.getGroupContact(duduGroup.getGroupId(), contactList.get(0).getDuduUid());
            // All returned members are inserted together, after the lookup above, and the
            // broadcast follows the insert.
            dbHandler.addContactIntoGroup(duduGroup, contactList.toArray(new DuduContact[0]));
            onGroupContactChange(duduGroup.getGroupId());
            if (localGroupContact == null) {
                localMessageUtils.sendMyInviteContactMessage(SystemUtil.getContactsName(context, config.getUid(), contactList.toArray(new DuduContact[0])), duduGroup);
            } else {
                String msgContent = String.format(context.getString(R.string.solrofen_group_contact_already_in_group), SystemUtil.getContactsName(context, config.getUid(), contactList.toArray(new DuduContact[0])));
                localMessageUtils.sendGroupSystemMessage(duduGroup, msgContent, System.currentTimeMillis());
            }
        }
        // Failures are reported even when no member was added, and the view still receives 2000
        // afterwards.
        processAddFailResult(duduGroup, failResults, false);
        groupActionView.addGroupContactResult(2000, 0);
    }

    /**
     * Looks up each failed id with userHandler.getUserInfo and joins the show names with the
     * ideographic comma "、". For example, failures for x and y with names X and Y post "X、Y" with
     * the flag false. Nothing is posted for a null or empty array.
     */
    private void processAddFailResult(DuduGroup duduGroup, ContactAddFailResult[] failResults, boolean isCreate) {
        if (failResults != null) {
            StringBuffer sb = new StringBuffer();
            for (ContactAddFailResult result : failResults) {
                DuduContact contact = userHandler.getUserInfo(result.getId());
                if (sb.toString().length() > 0)
                    sb.append("、");
                sb.append(contact.getShowName());
            }

            if (sb.toString().length() > 0) {
                notifyMessageUtils.mockInviteResultMessage(sb.toString(), duduGroup, false);
            }
        }
    }

    /**
     * Builds the invited list from the reply's members when present. Otherwise it uses the
     * requested contacts minus any whose uid matches a fail entry; for example, requested a, b, c
     * with fail b gives a, c. It then posts those names with flag true and the failures with flag
     * false.
     */
    private void processInviteResult(DuduGroup duduGroup, InviteContactResult result, DuduContact[] inviteContacts) {
        ContactResult[] contactResults = result.getMembers();
        ContactAddFailResult[] failResults = result.getFailResults();
        List<DuduContact> contactList = new ArrayList<>();
        if (contactResults != null) {
            for (ContactResult contactResult : contactResults) {
                contactList.add(contactResult.toDuduContact());
            }
        } else {
            if (inviteContacts != null) {
                for (DuduContact contact : inviteContacts) {
                    boolean addToList = true;
                    if (failResults != null) {
                        for (ContactAddFailResult failResult : failResults) {
                            //如果失败
                            if (TextUtils.equals(failResult.getId(), contact.getDuduUid())) {
                                addToList = false;
                                break;
                            }
                        }
                    }
                    if (addToList) {
                        contactList.add(contact);
                    }
                }
            }
        }

        if (contactList.size() > 0) {
            // These names are joined with ", ", unlike the "、" used for failed names.
            StringBuffer sb = new StringBuffer();
            for (DuduContact contact : contactList) {
                if (sb.toString().length() > 0)
                    sb.append(", ");
                sb.append(contact.getShowName());
            }

            if (sb.toString().length() > 0) {
                notifyMessageUtils.mockInviteResultMessage(sb.toString(), duduGroup, true);
            }
        }

        processAddFailResult(duduGroup, failResults, false);
    }

    @Override
    public void modifyGroupAvatar(DuduGroup duduGroup, String avatarUrl) {
        BackgroundExecutor.execute(() -> modifyGroupAvatar_(duduGroup, avatarUrl), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Same flow as the validation setter: on 2000 it stores the new avatar URL and sets the group
     * visible. The refresh event and view callback follow for every outcome past the network
     * check.
     */
    public void modifyGroupAvatar_(DuduGroup duduGroup, String avatarUrl) {

        if (!network.isNetworkAvailable()) {
            groupActionView.modifyGroupAvatarResp(duduGroup.getGroupId(), 444);
            return;
        }

        int status = 100;
        BaseResult result = netHandler.postForGroupAvatarResult(duduGroup.getGroupId(), avatarUrl);
        if (result != null) {
            switch (result.getResultCode()) {
                case 2000:
                    status = 2000;
                    duduGroup.setAvatarUrl(avatarUrl);
                    duduGroup.setVisible(1);
                    dbHandler.updateDuduGroup(duduGroup);
                    break;
                default:
                    status = result.getResultCode();
                    break;
            }
        }
        eventSender.sendGroupRefreshEvent(duduGroup.getGroupId());
        groupActionView.modifyGroupAvatarResp(duduGroup.getGroupId(), status);
    }

    @Override
    public void modifyGroupNameAndDescription(DuduGroup duduGroup, String name, String description) {
        BackgroundExecutor.execute(() -> modifyGroupNameAndDescription_(duduGroup, name, description),
                BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * On 2000 it updates the name and description and persists them. Unlike the avatar and
     * validation setters, it does not change the group's visibility.
     */
    void modifyGroupNameAndDescription_(DuduGroup duduGroup, String name, String description) {

        if (!network.isNetworkAvailable()) {
            groupActionView.modifyGroupNameAndDescriptionResp(duduGroup.getGroupId(), 444);
            return;
        }

        int status = 100;
        BaseResult result = netHandler.postForGroupNameAndDescriptionResult(duduGroup.getGroupId(), name, description);
        if (result != null) {
            switch (result.getResultCode()) {
                case 2000:
                    status = 2000;
                    duduGroup.setGroupName(name);
                    duduGroup.setGroupDesp(description);
                    dbHandler.updateDuduGroup(duduGroup);
                    break;
                default:
                    status = result.getResultCode();
                    break;
            }
        }
        // Sent for every outcome past the network check, as in the other setters.
        eventSender.sendGroupRefreshEvent(duduGroup.getGroupId());
        groupActionView.modifyGroupNameAndDescriptionResp(duduGroup.getGroupId(), status);
    }

    @Override
    public void applyJoinGroup(DuduGroup duduGroup, String applyMessage){
        BackgroundExecutor.execute(() -> applyJoinGroup_(duduGroup, applyMessage), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Forwards any server code unchanged, or 100 for a null reply, and stores nothing locally.
     */
    void applyJoinGroup_(DuduGroup duduGroup, String applyMessage){

        if(!network.isNetworkAvailable()){
            groupActionView.applyJoinGroupResult(444);
            return;
        }

        BaseResult baseResult = netHandler.applyJoinGroup(duduGroup.getGroupId(), applyMessage);
        if (baseResult != null)
            groupActionView.applyJoinGroupResult(baseResult.getResultCode());
        else
            groupActionView.applyJoinGroupResult(100);
    }

    /**
     * Marks each member's contact with select status 1 if it is in selectedContacts and 2 if it is
     * in undeletableContacts. The undeletable check runs second, so a contact in both lists ends
     * at 2. The marked contacts are then passed to contactUtils.addIndicator, which fills the
     * returned list.
     */
    private List<Object> processGroupContactWithGroup(List<DuduGroupContact> groupContactList,
                                                      List<DuduContact> selectedContacts,
                                                      List<DuduContact> undeletableContacts) {
        List<Object> groupContactsWithGroup = new ArrayList<>();
        List<DuduContact> contactsWithoutGroup = new ArrayList<>();
        if (groupContactList == null || groupContactList.size() == 0)
            return groupContactsWithGroup;

        for (DuduGroupContact contact : groupContactList) {
            DuduContact tempDuduContact = contact.getContact();

            if (selectedContacts != null && selectedContacts.size() > 0) {//被选中的Contact
                for (DuduContact selectedContact : selectedContacts) {
                    if (TextUtils.equals(tempDuduContact.getDuduUid(), selectedContact.getDuduUid())) {
                        tempDuduContact.setSelectStatus(1);
                        break;
                    }
                }
            }

            // Unlike the selected check, this compare calls equals on the member's uid, so member
            // uids must be non-null here.
            if (undeletableContacts != null && undeletableContacts.size() > 0) {
                for (DuduContact groupContact : undeletableContacts) {
                    if (tempDuduContact.getDuduUid().equals(groupContact.getDuduUid())) {
                        tempDuduContact.setSelectStatus(2);
                        break;
                    }
                }
            }

            // Contacts that match neither list keep whatever select status they already had.
            contactsWithoutGroup.add(tempDuduContact);
        }

        contactUtils.addIndicator(groupContactsWithGroup, contactsWithoutGroup.toArray(new ShowName[0]));
        return groupContactsWithGroup;
    }

    /**
     * Clears the loaded-contacts flag and persists it, which makes getGroupInfo_ ask userHandler
     * to add the members again. A null group is ignored.
     */
    private void forceLoadDuduGroupContacts(DuduGroup duduGroup) {
        if (duduGroup != null) {
            Utils.debugFormat("forceLoadDuduGroupContacts groupName: %s", duduGroup.getGroupName());
            duduGroup.setIsLoadContacts(false);
            dbHandler.updateDuduGroup(duduGroup);
        }
    }
}
