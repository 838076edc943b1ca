/*
 * Keeps, per group id, the in-memory member lists of a group video call, with actors as MemberInfo
 * objects and watchers as the group contacts themselves, and tells registered listeners of each
 * change. Server results enter through refreshParticipants and refreshWatchers. These check the
 * room id against the current call, look each user id up in the database for the calling group,
 * and feed the found contacts to the add methods. The add methods skip entries already present and
 * notify only on real insertions, while removals always notify. The instance must come from
 * newInstance_, so init_ fills in the config, status, database and call service references the
 * other methods use.
 */
package me.torrenor.mobilecg.handler;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.listener.GroupVideoMemberChangeListener;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.util.Utils;

public class GroupVideoContactsHandler implements IGroupVideoContactsHandler {
    private static GroupVideoContactsHandler instance_;
    MainApp app;
    ICallService callService;
    IConfig configHandler;
    ISystemStatus systemStatus;
    private IDBHandler dbHandler;
    private List<GroupVideoMemberChangeListener> listeners;
    /**
     * Actor lists per group id; a new MemberInfo is built on each add or remove, so matching
     * depends on MemberInfo's equals.
     */
    private HashMap<String, List<MemberInfo>> groupVideoActorLists = new HashMap<String, List<MemberInfo>>();
    /**
     * Watcher lists per group id, holding the same contact objects that were passed in.
     */
    private HashMap<String, List<DuduGroupContact>> groupVideoWatcherLists = new HashMap<String, List<DuduGroupContact>>();

    private GroupVideoContactsHandler() {
        listeners = new ArrayList<GroupVideoMemberChangeListener>();

    }

    /**
     * Returns the cached instance without locking and falls back to the synchronized creator when
     * none exists yet.
     */
    public static GroupVideoContactsHandler getInstance_() {
        if (instance_ != null) {
            return instance_;
        }
        return instance_ = newInstance_();
    }

    /**
     * Creates the instance and runs init_ once under the class lock; a later call returns the
     * existing object unchanged.
     */
    public static synchronized GroupVideoContactsHandler newInstance_() {
        if (instance_ == null) {
            instance_ = new GroupVideoContactsHandler();
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        app = MainApp.getInstance();
        init();
    }

    /**
     * Looks up the other singletons this handler reads; init_ sets app first because the config
     * and database handlers are built from it.
     */
    void init() {
        configHandler = ConfigHandler.getInstance_(app);
        systemStatus = SystemStatus.getInstance_();
        dbHandler = DBHandler.getInstance_(app);
        callService = CallService.getInstance();
    }

    @Override
    public List<MemberInfo> getAllActors(String groupId) {
        List<MemberInfo> memberInfos = groupVideoActorLists.get(groupId);
        // An empty list is reported as null, like a missing one, and a non-empty one is copied so
        // callers cannot change the stored list.
        if (memberInfos == null || memberInfos.size() == 0) {
            return null;
        } else {
            return new ArrayList<MemberInfo>(memberInfos);
        }
    }

    @Override
    public List<DuduGroupContact> getAllWatchers(String groupId) {
        // Returns the stored list itself, or null for an unknown group, so changes made by the
        // caller alter this handler's state.
        return groupVideoWatcherLists.get(groupId);
    }

    @Override
    public void addOneActor(DuduGroupContact duduGroupContact) {
        if (duduGroupContact == null) {
            return;
        }
        List<MemberInfo> contactList = groupVideoActorLists.get(duduGroupContact.getGroupId());
        // A new list is only stored in the map once something is added to it, so a duplicate add
        // leaves the map untouched.
        if (contactList == null) {
            contactList = new ArrayList<MemberInfo>();
        }
        MemberInfo memberInfo = createMemberInfo(duduGroupContact);
        // Listeners hear of the actor only when it was not already in the list.
        if (!contactList.contains(memberInfo)) {
            contactList.add(memberInfo);
            groupVideoActorLists.put(duduGroupContact.getGroupId(), contactList);
            notifyActorContactChange(true, memberInfo);
        }

    }

    @Override
    public void addOneActor(int position, DuduGroupContact duduGroupContact) {
        if (duduGroupContact == null) {
            return;
        }
        List<MemberInfo> contactList = groupVideoActorLists.get(duduGroupContact.getGroupId());
        if (contactList == null) {
            contactList = new ArrayList<MemberInfo>();
        }
        MemberInfo memberInfo = createMemberInfo(duduGroupContact);
        if (!contactList.contains(memberInfo)) {
            // The position must lie between 0 and the list size, else ArrayList throws; 0 always
            // works, even for a new empty list.
            contactList.add(position, memberInfo);
            groupVideoActorLists.put(duduGroupContact.getGroupId(), contactList);
            notifyActorContactChange(true, memberInfo);
        }
    }

    @Override
    public void addOneWatcher(DuduGroupContact duduGroupContact) {
        if (duduGroupContact == null) {
            return;
        }
        Utils.debugFormat("GroupVideoContactsHandler addOneWatcher groupId %s, chatting group %s", duduGroupContact.getGroupId(), systemStatus.getChattingGroup());
        List<DuduGroupContact> contactList = groupVideoWatcherLists.get(duduGroupContact.getGroupId());
        if (contactList == null) {
            contactList = new ArrayList<DuduGroupContact>();
        }
        if (!contactList.contains(duduGroupContact)) {
            contactList.add(duduGroupContact);
            groupVideoWatcherLists.put(duduGroupContact.getGroupId(), contactList);
            notifyWatcherContactChange(true, duduGroupContact);
        }
    }

    @Override
    public void addOneWatcher(int position, DuduGroupContact duduGroupContact) {
        if (duduGroupContact == null) {
            return;
        }
        Utils.debugFormat("GroupVideoContactsHandler addOneWatcher groupId %s, chatting group %s", duduGroupContact.getGroupId(), systemStatus.getChattingGroup());
        List<DuduGroupContact> contactList = groupVideoWatcherLists.get(duduGroupContact.getGroupId());
        if (contactList == null) {
            contactList = new ArrayList<DuduGroupContact>();
        }
        if (!contactList.contains(duduGroupContact)) {
            contactList.add(position, duduGroupContact);
            groupVideoWatcherLists.put(duduGroupContact.getGroupId(), contactList);
            notifyWatcherContactChange(true, duduGroupContact);
        }
    }

    @Override
    public void removeOneActor(DuduGroupContact duduGroupContact) {
        if (duduGroupContact == null) {
            return;
        }
        List<MemberInfo> contactList = groupVideoActorLists.get(duduGroupContact.getGroupId());
        MemberInfo memberInfo = createMemberInfo(duduGroupContact);
        // A missing list is not created here, and the removal is still passed to listeners even if
        // the member was never present.
        if (contactList != null) {
            contactList.remove(memberInfo);
        }
        notifyActorContactChange(false, memberInfo);
    }

    @Override
    public void removeOneWatcher(DuduGroupContact duduGroupContact) {
        if (duduGroupContact == null) {
            return;
        }
        Utils.debugFormat("GroupVideoContactsHandler removeOneWatcher groupId %s, chatting group %s", duduGroupContact.getGroupId(), systemStatus.getChattingGroup());
        List<DuduGroupContact> contactList = groupVideoWatcherLists.get(duduGroupContact.getGroupId());
        if (contactList != null) {
            contactList.remove(duduGroupContact);
        }
        notifyWatcherContactChange(false, duduGroupContact);
    }

    @Override
    public void clearAllMembers(String groupId) {
        // Drops both lists for the group without notifying listeners.
        groupVideoActorLists.remove(groupId);
        groupVideoWatcherLists.remove(groupId);
    }

    @Override
    public void addListener(GroupVideoMemberChangeListener listener) {
        // Registration is deduplicated and guarded by the list's own monitor, the same lock the
        // notify methods hold.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void removeListener(GroupVideoMemberChangeListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    private void notifyActorContactChange(boolean isAdd, MemberInfo memberInfo) {
        synchronized (listeners) {
            // Listeners are called in registration order while the lock on the list is held, so
            // adding or removing a listener from another thread waits until notification ends.
            for (GroupVideoMemberChangeListener listener : listeners) {
                if (isAdd) {
                    listener.addOneActor(memberInfo);
                } else {
                    listener.removeOneActor(memberInfo);
                }
            }
        }
    }

    private void notifyWatcherContactChange(boolean isAdd, DuduGroupContact duduGroupContact) {
        synchronized (listeners) {
            for (GroupVideoMemberChangeListener listener : listeners) {
                if (isAdd) {
                    listener.addOneWatcher(duduGroupContact);
                } else {
                    listener.removeOneWatcher(duduGroupContact);
                }
            }
        }
    }

    private MemberInfo createMemberInfo(DuduGroupContact groupContact) {
        // A member counts as self when its contact id equals the logged-in user id from the config
        // handler; getUid must not return null, since equals is called on it.
        boolean isSelf = configHandler.getUid().equals(groupContact.getContactId());
        MemberInfo member = new MemberInfo(groupContact.getInnerId(), isSelf, groupContact.getContactId());
        return member;
    }

    @Override
    public void refreshParticipants(GroupVideoResult groupVideoResult) {
        // Nothing happens unless there is both a result and a current group video.
        if (groupVideoResult == null || callService.getGroupVideoInfo() == null) {
            return;
        }

        //不存在参与者或者roomid不一致
        String[] participants = groupVideoResult.getParticipant();
        if (participants == null || participants.length == 0 || !TextUtils.equals(groupVideoResult.getRoomId(), callService.getGroupVideoInfo().getRoomId())) {
            return;
        }

        List<MemberInfo> memberList = new ArrayList<MemberInfo>();
        List<MemberInfo> memberListTemp = new ArrayList<MemberInfo>();
        Utils.debug("GroupVideo handleParticipant actor count: " + participants.length);
        for (int i = 0; i < participants.length; i++) {
            // Each participant id is looked up under the calling group from the call service, not
            // from the result, and ids with no stored contact are skipped; participants a and b
            // with only a stored add just a.
            DuduGroupContact groupContact = dbHandler.getGroupContact(callService.getCallingGroupId(), participants[i]);

            if (groupContact == null) {
                continue;
            }
            // Every participant found becomes both an actor and a watcher, and each add notifies
            // listeners separately.
            addOneActor(groupContact);
            addOneWatcher(groupContact);

        }

        memberList.addAll(memberListTemp);
    }

    @Override
    public void refreshWatchers(GroupVideoResult groupVideoResult) {
        if (groupVideoResult == null || callService.getGroupVideoInfo() == null) {
            return;
        }

        //不存在参与者或者roomid不一致
        String[] watchers = groupVideoResult.getHears();
        if (watchers == null || watchers.length == 0 || !TextUtils.equals(groupVideoResult.getRoomId(), callService.getGroupVideoInfo().getRoomId())) {
            return;
        }
        Utils.debug("GroupVideo refreshGroupVideo watcher count: " + watchers.length);
        List<DuduGroupContact> contactList = new ArrayList<DuduGroupContact>();
        for (int i = 0; i < watchers.length; i++) {
            DuduGroupContact groupContact = dbHandler.getGroupContact(callService.getCallingGroupId(), watchers[i]);
            if (groupContact == null) {
                continue;
            }
            contactList.add(groupContact);
            // The local user is appended at the end while every other watcher goes to index 0, so
            // watchers x, self, y arriving into an empty list end as y, x, self.
            if (groupContact.getContactId().equals(configHandler.getUid())) {
                addOneWatcher(groupContact);
            } else {
                addOneWatcher(0, groupContact);
            }

        }
    }
}
