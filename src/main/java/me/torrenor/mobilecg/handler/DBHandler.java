package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import me.torrenor.mobilecg.actions.DuduMessageActions;
import me.torrenor.mobilecg.actions.HostAction;
import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.IHost;
import me.torrenor.mobilecg.constant.GroupSettingType;
import me.torrenor.mobilecg.constant.SettingType;
import me.torrenor.mobilecg.database.DatabaseHelper;
import me.torrenor.mobilecg.database.entity.CGAlarm;
import me.torrenor.mobilecg.database.entity.CGUser;
import me.torrenor.mobilecg.database.entity.ContactType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduConversation;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;
import me.torrenor.mobilecg.database.entity.GroupContactType;
import me.torrenor.mobilecg.database.entity.NoSqlData;
import me.torrenor.mobilecg.database.entity.TableInfo;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.util.ContactCacheManager;
import me.torrenor.mobilecg.util.GroupCacheManager;
import me.torrenor.mobilecg.util.JsonUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.UtilsImpl;
import me.torrenor.mobilecg.util.interfaces.IContactCacheManager;
import me.torrenor.mobilecg.util.interfaces.IGroupCacheManager;
import me.torrenor.mobilecg.util.interfaces.IJsonUtils;
import me.torrenor.mobilecg.util.interfaces.IUtils;

public class DBHandler implements IDBHandler {

    private Context context_;
    private DatabaseHelper databaseHelper_;
    IHost hostAction;
    IUtils utils;
    IConfig configHandler;
    IJsonUtils jsonUtils;
    IEventSender eventSender;
    IDuduMessageActions duduMessageAction;
    IUserHandler userHandler;
    IContactCacheManager contactCacheManager;
    IGroupCacheManager groupCacheManager;
    private Object mLock = new Object();

    private static DBHandler instance_;

    public static DBHandler getInstance_(Context context_) {
        if (instance_ == null) {
            return newInstance_(context_);
        }
        return instance_;
    }

    public static synchronized DBHandler newInstance_(Context context_) {
        if (instance_ == null) {
            instance_ = new DBHandler(context_.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private DBHandler(Context context) {
        Utils.debug("DBHandler init. "+context.getClass().getName());
        context_ = context.getApplicationContext();
    }

    private void init_() {
        databaseHelper_ = DatabaseHelper.getHelper(context_);
        try {
            alarmDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), CGAlarm.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO alarmDao", e);
        }
        try {
            userDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), CGUser.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO userDao", e);
        }
        try {
            groupDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), DuduGroup.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO groupDao", e);
        }
        try {
            messageDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), DuduMessage.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO messageDao", e);
        }
        try {
            nosqlDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), NoSqlData.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO nosqlDao", e);
        }
        try {
            conversationDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), DuduConversation.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO conversationDao", e);
        }
        try {
            contactDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), DuduContact.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO contactDao", e);
        }
        try {
            groupContactRecordDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), GroupContactRecord.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO groupContactRecordDao", e);
        }
        try {
            tableDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), TableInfo.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO tableDao", e);
        }
        try {
            groupContactDao = RuntimeExceptionDao.createDao(databaseHelper_.getConnectionSource(), DuduGroupContact.class);
        } catch (SQLException e) {
            Log.e("DBHandler_", "Could not create DAO groupContactDao", e);
        }
        userHandler = UserHandler.getInstance_(context_);
        afterInject();
    }

    void afterInject(){
        configHandler = ConfigHandler.getInstance_(context_);
        duduMessageAction = DuduMessageActions.getInstance_(context_,this);
        hostAction = HostAction.getInstance_(context_);
        jsonUtils = JsonUtils.getInstance_();
        eventSender = EventSender.getInstance_();
        utils = UtilsImpl.getInstance_(context_);
        contactCacheManager = ContactCacheManager.getInstance_(context_);
        groupCacheManager = GroupCacheManager.getInstance_(context_);
        missCallSum = new MissCallSum();
        chatMessageSum = new ChatMessageSum();
        atMeSum = new AtMeSum();
    }
    @Override
    public int addCGUser(final CGUser duduUser) {
        if (duduUser == null) {
            return -1;
        }
        CGUser localDuduUser = getCGUser(duduUser.getUid(),
                duduUser.getAppkey());
        if (localDuduUser == null) {
            localDuduUser = getCGUser(duduUser.getUid(), null);
            if (localDuduUser == null) {
                return userDao.create(duduUser);
            }
        }
        duduUser.setPid(localDuduUser.getPid());
        return updateCGUser(duduUser);
    }

    @Override
    public int addDuduContact(final DuduContact duduContact) {
        if (duduContact != null
                && !duduContact.getDuduUid().equals(configHandler.getUid())) {

            duduContact.setUser(configHandler.getUid());
            duduContact.setModifyTime(System.currentTimeMillis());
            synchronized (contactDao) {
                DuduContact dbDuduUser = getDuduContact(duduContact.getDuduUid());
                if (dbDuduUser != null) {
                    return updateDuduContact(duduContact);
                } else {
                    duduContact.setAddTime(System.currentTimeMillis());
                    contactCacheManager.put(duduContact.getDuduUid(), duduContact);
                    return contactDao.create(duduContact);
                }
            }
        }
        return -1;
    }

    private int addGroupDuduContact(DuduContact duduContact) {
        if (duduContact != null) {
            DuduContact dbDuduUser = getDuduContact(duduContact
                    .getDuduUid());
            if (dbDuduUser == null) {
                duduContact.setUser(configHandler.getUid());
                duduContact.setModifyTime(System.currentTimeMillis());
                duduContact.setAddTime(System.currentTimeMillis());
                duduContact.setPersonType(ContactType.GROUP);
                if (TextUtils.equals(duduContact.getDuduUid(),
                        configHandler.getUid())) {
                    duduContact.setAvatarUrl(configHandler.getAvatarUrl());
                }
                return contactDao.create(duduContact);
            }
        } else {
            return -1;
        }
        return 0;
    }

    private void saveLocalParams(DuduContact duduContact,
                                 DuduContact dbDuduUser) {

        if (dbDuduUser != null) {
            duduContact.setPid(dbDuduUser.getPid());
            if (TextUtils.isEmpty(duduContact.getExtra())
                    && !TextUtils.isEmpty(dbDuduUser.getExtra())) {
                duduContact.setExtra(dbDuduUser.getExtra());
            }
            if (duduContact.getPersonType() == ContactType.NORMAL) {
                if (dbDuduUser.getPersonType() == ContactType.REQUEST_APPROVE) {
                    duduContact.setPersonType(ContactType.REQUEST_APPROVE);
                    duduContact.setExtra(dbDuduUser.getExtra());
                }
            } else {
                if (dbDuduUser.isValidDuduFriend()
                        && duduContact.getPersonType() == ContactType.REQUEST_SENT) {
                    duduContact.setPersonType(ContactType.REQUEST_APPROVE);
                }
            }
            duduContact.setAddTime(dbDuduUser.getAddTime());
        }
    }

    @Override
    public int batchAddDuduContacts(final List<DuduContact> datas) {
        if (datas != null) {
            try {
                TransactionManager.callInTransaction(contactDao.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                for (DuduContact data : datas) {
                                    addDuduContact(data);
                                }
                                return null;
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int addDuduGroup(final DuduGroup duduGroup,final DuduContact[] duduContact) {
        if (duduGroup == null) {
            return -1;
        }
        try {
            TransactionManager.callInTransaction(messageDao.getConnectionSource(), () -> {
                final DuduGroup dbGroup = getDuduGroup(duduGroup.getGroupId());
                duduGroup.setVisible(1);
                duduGroup.setUser(configHandler.getUid());
                if (dbGroup != null) {
                    duduGroup.setPid(dbGroup.getPid());
                    updateDuduGroup(duduGroup);
                } else {
                    groupDao.create(duduGroup);
                }
                updateGroupRecordVisible(duduGroup.getGroupId());
                groupCacheManager.put(duduGroup.getGroupId(), duduGroup);
                if (duduContact == null){
                    return null;
                }
                for (final DuduContact contact_ : duduContact) {
                    addGroupContact(duduGroup, contact_, false, "");
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
         return 0;
    }

    private void updateGroupRecordVisible(String groupId) {
        UpdateBuilder<GroupContactRecord, Integer> updateBuilder = groupContactRecordDao
                .updateBuilder();
        Where<GroupContactRecord, Integer> where = updateBuilder.where();
        try {
            where.eq("group_id", groupId);
            where.eq("user", configHandler.getUid());
            where.eq("visible", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int addGroupContact(final DuduGroup duduGroup,
                                DuduContact duduContact, boolean isNewRequest, String remark) {
        addGroupDuduContact(duduContact);
        if (configHandler.getUid().equals(duduGroup.getGroupCreator())) {
            approvedOtherRequest(duduGroup, duduContact, configHandler.getUid());
        }

        if (duduContact != null) {
            DuduContact dbDuduUser = getDuduContact(duduContact
                    .getDuduUid());
            if (dbDuduUser != null) {
                duduContact.setPid(dbDuduUser.getPid());
            }
        }
        final DuduGroupContact groupContact = new DuduGroupContact(duduGroup,
                duduContact);
        groupContact.setUser(configHandler.getUid());
        if (duduContact.getSeq() != 0) {
            groupContact.setInnerId(duduContact.getSeq());
        }
        groupContact.setInviter(duduContact.getInviter());
        groupContact.setApplyMessage(remark);
        synchronized (groupContactDao) {
            int id = 0;
            DuduGroupContact localGroupContact = getGroupContact(duduGroup.getGroupId(),
                    duduContact);
            if (localGroupContact != null) {
                localGroupContact.setContact(duduContact);
                localGroupContact.setModifyTime(System.currentTimeMillis());
                if (!TextUtils.isEmpty(duduContact.getInviter())) {
                    localGroupContact.setInviter(duduContact.getInviter());
                }
                localGroupContact.setInnerId(duduContact.getSeq());
                if (localGroupContact.getPersonType() == GroupContactType.DELETE) {
                    if (isNewRequest) {
                        localGroupContact.setPersonType(GroupContactType.NEW_REQUEST);
                    } else {
                        localGroupContact.setPersonType(GroupContactType.NORMAL);
                    }
                }
                id = groupContactDao.update(localGroupContact);
            } else {
                if (isNewRequest) {
                    groupContact.setPersonType(GroupContactType.NEW_REQUEST);
                } else {
                    groupContact.setPersonType(GroupContactType.NORMAL);
                }
                groupContact.setContactId(duduContact.getDuduUid());
                if (duduContact.getDuduUid().equals(duduGroup.getGroupCreator())) {
                    groupContact.setAddTime(0);
                } else {
                    groupContact.setAddTime(System.currentTimeMillis());
                }
                groupContact.setModifyTime(System.currentTimeMillis());

                try {
                    id = groupContactDao.create(groupContact);
                } catch (Exception e) {
                    Utils.debug("e : " + e.getMessage());
                }
            }
            return id;
        }
    }

    private GroupContactRecord getGroupRecord(String groupId, DuduContact contact, String inviter) {

        if (inviter == null) {
            inviter = "";
        }

        Where<GroupContactRecord, Integer> where = groupContactRecordDao.queryBuilder()
                .where();
        GroupContactRecord dbGroupContactRecord;
        try {
            where.eq("user", configHandler.getUid());
            where.eq("group_id", groupId);
            where.eq("contact_id", contact.getDuduUid());
            where.eq("inviter", inviter);
            where.and(4);
            dbGroupContactRecord = where.queryForFirst();
        } catch (Exception e) {
            dbGroupContactRecord = null;
            Utils.debugFormat("getGroupRecord e: %s", e.getMessage());
        }
        return dbGroupContactRecord;
    }

    private DuduGroupContact getGroupContact(String groupId, DuduContact duduContact) {

        Where<DuduGroupContact, Integer> where = groupContactDao.queryBuilder()
                .where();
        DuduGroupContact dbGroupContact;
        try {
            where.eq("user", configHandler.getUid());
            where.eq("group_id", groupId);
            where.eq("contact_id", duduContact.getDuduUid());
            where.and(3);
            dbGroupContact = where.queryForFirst();
        } catch (Exception e) {
            dbGroupContact = null;
        }
        return dbGroupContact;
    }

    @Override
    public synchronized int addDuduMessage(final DuduMessage duduMessage,
                                           int duduContactSetting) {
        if (duduMessage == null) {
            return -1;
        }
        duduMessage.setUser(configHandler.getUid());
        DuduMessage dbDuduMessage = getDuduMessageByMsgidOrUUid(
                duduMessage.getMsgId(), duduMessage.getMsgUUID());
        if (dbDuduMessage != null) {
            return -1;
        } else {
            if (TextUtils.isEmpty(duduMessage.getMsgUUID())) {
                duduMessage.setMsgUUID(Utils.getUUID());
            }

            boolean containsCurrentUserMssage = configHandler.getUid()
                    .equals(duduMessage.getSender());
            if (containsCurrentUserMssage) {
                resetMessageUUIDSeq(duduMessage);
            }
            duduMessage.setOrderSeq(getTableSequence(DuduMessage.class) + 1);
            Utils.debug("saveMessageSeq dbhandler:" + duduMessage.getOrderSeq());
            messageDao.createOrUpdate(duduMessage);

            if (!duduMessage.getConversationId().equals(
                    configHandler.getUid())
                    && !duduMessage.getConversationId().equals(
                    "99999999999999999999999999999999")) {
                // not contains current user and system
                checkConversation(duduMessage.getConversationId(),
                        duduMessage, duduContactSetting);
            }
            // update conversation new message first
            return updateMessageConversation(duduMessage);
        }
    }

    public int updateMessageConversation(DuduMessage duduMessage) {

        boolean containsCurrentUserMssage = configHandler.getUid()
                .equals(duduMessage.getSender());

        UpdateBuilder<DuduConversation, Integer> updateBuilder = conversationDao
                .updateBuilder();
        Where<DuduConversation, Integer> where = updateBuilder.where();
        int result;
        try {
            updateBuilder.updateColumnValue("new_msg",
                    duduMessage.getPid());
            updateBuilder.updateColumnValue("send_time",
                    duduMessage.getSendTime());
            if (!containsCurrentUserMssage) {
                updateBuilder.updateColumnValue(
                        "conversation_name",
                        sqliteEscape(duduMessage.getNickname()));
                updateBuilder.updateColumnValue(
                        "conversation_avatar",
                        duduMessage.getAvatarUrl());
            }
            updateBuilder.updateColumnValue("top_time",
                    duduMessage.getSendTime());
            where.eq("conversation_id",
                    duduMessage.getConversationId());
            where.eq("user", configHandler.getUid());
            where.and(2);
            result = updateBuilder.update();
        } catch (Exception e) {
            Utils.debug("Add DuduMessage :" + e.toString());
            result = -1;
            e.printStackTrace();
        }
        return result;
    }

    public static String sqliteEscape(String keyWord) {
        if (keyWord == null) {
            return null;
        }
        keyWord = keyWord.replace("/", "//");
        keyWord = keyWord.replace("'", "''");
        keyWord = keyWord.replace("[", "/[");
        keyWord = keyWord.replace("]", "/]");
        keyWord = keyWord.replace("%", "/%");
        keyWord = keyWord.replace("&", "/&");
        keyWord = keyWord.replace("_", "/_");
        keyWord = keyWord.replace("(", "/(");
        keyWord = keyWord.replace(")", "/)");
        return keyWord;
    }

    public void resetMessageUUIDSeq(DuduMessage duduMessage) {
        if (duduMessage.isNeedUpdateSeq()) {
            int seq = (int) (getNextMessageSeq(duduMessage.getConversationId()) % 9999);
            String msgUUID = duduMessage.getMsgUUID().replace("-", "");
            NumberFormat formatter = new DecimalFormat("0000",
                    new DecimalFormatSymbols(Locale.US));
            String strSeq = formatter.format(seq);
            msgUUID = msgUUID + strSeq;
            duduMessage.setMsgUUID(msgUUID);
        }
    }

    @Override
    public synchronized int batchAddDuduMessages(final List<DuduMessage> datas,
                                                 final List<Integer> duduContactSettings, final boolean isReceiveMsg) {
        if (datas != null && duduContactSettings != null) {
            try {
                TransactionManager.callInTransaction(messageDao.getConnectionSource(), () -> {
                    for (int i = 0; i < datas.size()
                            && duduContactSettings.size() > i; i++) {
                        final DuduMessage data = datas.get(i);
                        if (addDuduMessage(data,
                                duduContactSettings.get(i)) != -1) {
                            if (isReceiveMsg) {
                                unReadSumPlus(
                                        data.getConversationId(), 1, data.getMsgType());
                            }
                            if (data.isAtMyself()) {
                                unReadSumPlus(data.getConversationId(), 1,
                                        "group_msg_text_at");
                            }
                        }
                    }
                    return null;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private int updateConversation(DuduContact duduContact) {
        String cid = duduContact.getDuduUid();
        int result = -1;
        if (getDuduConversation(cid) != null) {
            try {
                String conversationName = duduContact.getShowName();
                String conversationAvatar = duduContact.getAvatarUrl();
                boolean isTop = SettingType.isTop(duduContact.getSetting());
                UpdateBuilder<DuduConversation, Integer> updateBuilder = conversationDao
                        .updateBuilder();
                Where<DuduConversation, Integer> where = updateBuilder.where();
                updateBuilder.updateColumnValue("conversation_name",
                        conversationName);
                updateBuilder.updateColumnValue(
                        "conversation_avatar",
                        conversationAvatar);
                updateBuilder.updateColumnValue("set_top",
                        isTop);
                where.eq("conversation_id", cid);
                where.eq("user", configHandler.getUid());
                where.and(2);
                result = updateBuilder.update();
            } catch (Exception e) {
                Utils.debug("Update Conversation :" + e.toString());
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public CGUser getCGUser(String uid, String appkey) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        try {
            QueryBuilder<CGUser, Integer> qb = userDao.queryBuilder();
            Where<CGUser, Integer> where = qb.where();
            where.eq("uid", uid);
            if (!TextUtils.isEmpty(appkey)) {
                where.eq("appkey", appkey);
                where.and(2);
            }
            return qb.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<CGUser> getAllUsers() {
        try {
            QueryBuilder<CGUser, Integer> qb = userDao.queryBuilder();
            return qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DuduContact getDuduContact(String duduUid) {
        if (TextUtils.isEmpty(duduUid)) {
            return null;
        }
        Where<DuduContact, Integer> where = contactDao.queryBuilder()
                .where();
        try {
            where.eq("dudu_user_id", duduUid);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DuduContact getDuduContact(String code,String mobile) {
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            return null;
        }
        Where<DuduContact, Integer> where = contactDao.queryBuilder()
                .where();
        try {
            where.eq("country_code", code);
            where.eq("number", mobile);
            where.eq("user", configHandler.getUid());
            where.and(3);
            return where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DuduGroupContact getGroupContact(String groupId, String contactUid) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(contactUid)) {
            return null;
        }
        Where<DuduGroupContact, Integer> where = groupContactDao.queryBuilder()
                .where();
        try {
            where.eq("group_id", groupId);
            where.eq("contact_id", contactUid);
            where.eq("user", configHandler.getUid());
            where.and(3);
            return where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DuduGroupContact getGroupContactByInnerId(String groupId, int innerId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        Where<DuduGroupContact, Integer> where = groupContactDao.queryBuilder()
                .where();
        try {
            where.eq("group_id", groupId);
            where.eq("seq", innerId);
            where.eq("user", configHandler.getUid());
            where.and(3);
            return where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public GroupContactRecord getGroupContactRecord(String groupId,
                                                    String contactUid, String inviter) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(contactUid)) {
            return null;
        }
        Where<GroupContactRecord, Integer> where = groupContactRecordDao
                .queryBuilder().where();
        try {
            where.eq("group_id", groupId);
            where.eq("contact_id", contactUid);
            where.eq("inviter", TextUtils.isEmpty(inviter) ? "" : inviter);
            where.eq("user", configHandler.getUid());
            where.and(4);
            return where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DuduContact> getAllDuduContact() {
        QueryBuilder<DuduContact, Integer> builder = contactDao.queryBuilder()
                .orderBy("pinyin_initial", true).orderBy(DuduContact.PINYIN, true);
        Where<DuduContact, Integer> where = builder.where();
        try {
            where.eq("user", configHandler.getUid());
            return where.query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int addDuduConversation(final DuduConversation duduConversation) {
        if (duduConversation == null) {
            return -1;
        }
        return conversationDao.create(duduConversation);
    }

    @Override
    public DuduGroup getDuduGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        Where<DuduGroup, Integer> where = groupDao.queryBuilder().where();
        try {
            where.eq("v5_id", groupId);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isInGroup(DuduGroup group, String duduUserUid) {
        boolean retVal = false;
        if (!TextUtils.isEmpty(duduUserUid)) {
            Where<DuduGroupContact, Integer> where = groupContactDao
                    .queryBuilder().where();
            try {
                where.eq("contact_id", duduUserUid);
                where.eq("group_id", group.getGroupId());
                where.eq("user", configHandler.getUid());
                where.and(3);

                List<DuduGroupContact> contactList = where.query();
                if (contactList != null && contactList.size() > 0) {
                    retVal = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return retVal;
    }

    @Override
    public List<DuduGroup> getDuduGroups() {
        QueryBuilder<DuduGroup, Integer> qb = groupDao.queryBuilder();
        Where<DuduGroup, Integer> where = qb.where();
        try {
            where.eq("user", configHandler.getUid());
            where.eq("VISIBLE", 1);
            where.and(2);
            return qb.query();
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    @Override
    public List<String> getContactDuduGroupIds(String contactId) {
        List<String> groups = new ArrayList<>();
        try {
            QueryBuilder<DuduGroupContact, Integer> qb = groupContactDao.queryBuilder();
            Where<DuduGroupContact,Integer> where = qb.where();
            where.eq("user",configHandler.getUid());
            where.eq("contact_id" , contactId);
            where.and(2);
            List<DuduGroupContact> duduGroupContactList = qb.query();
            if (duduGroupContactList != null) {
                for (DuduGroupContact dgContact : duduGroupContactList) {
                    groups.add(dgContact.getGroupId());
                }
            }
        } catch (Exception e) {
            Utils.debugFormat("getDuduGroupsId e: %s", e.getMessage());
        }
        return groups;
    }

    @Override
    public List<DuduGroupContact> getContactByGroupId(String groupId,int max) {
        QueryBuilder<DuduGroupContact, Integer> qb = groupContactDao.queryBuilder();
        Where<DuduGroupContact, Integer> where = qb.where();
        try {
            GroupContactType[] types = new GroupContactType[] {
                    GroupContactType.NORMAL, GroupContactType.REQUEST_APPROVE };
            where.in("person_type", (Object[])types);
            where.eq("user", configHandler.getUid());
            where.eq("group_id", groupId);
            where.and(3);
            if (max>0) {
                qb.limit((long) max);
            }
            qb.orderBy("role", false);
            qb.orderBy("add_time", true);
            return where.query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getContactsCountByGroupId(String groupId) {
        int count = 0;
        QueryBuilder<DuduGroupContact, Integer> qb = groupContactDao.queryBuilder();
        Where<DuduGroupContact, Integer> where = qb.where();
        try {
            GroupContactType[] types = new GroupContactType[] {
                    GroupContactType.NORMAL, GroupContactType.REQUEST_APPROVE };
            where.in("person_type", (Object[])types);
            where.eq("user", configHandler.getUid());
            where.eq("group_id", groupId);
            where.and(3);
            qb.setCountOf(true);
            count = (int) groupContactDao.countOf( qb.prepare() );
        } catch (Exception e) {
            Utils.debug("e: " + e.getMessage());
        }
        return count;
    }


    @Override
    public int addApplyContactIntoGroup(final DuduGroup duduGroup,
                                        final DuduContact[] contacts) {
        try {
            TransactionManager.callInTransaction(groupContactDao.getConnectionSource(),
                    new Callable<Void>() {

                        public Void call() throws Exception {
                            for (DuduContact contact : contacts) {
                                addGroupContactRecord(duduGroup, contact,"");
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;

    }

    @Override
    public int addApplyContactRecord(DuduGroup duduGroup,
                                     DuduContact contact, String applyMessage) {
        return addGroupContactRecord(duduGroup, contact, applyMessage);
    }

    private int addGroupContactRecord(DuduGroup duduGroup, DuduContact duduContact, String applyMessage){

        addGroupDuduContact(duduContact);

        if (duduContact != null) {
            DuduContact dbDuduUser = getDuduContact(duduContact
                    .getDuduUid());
            if (dbDuduUser != null) {
                duduContact.setPid(dbDuduUser.getPid());
            }
        }
        GroupContactRecord groupContactRecord = new GroupContactRecord(duduGroup,
                duduContact, duduContact.getInviter(), applyMessage);
        groupContactRecord.setUser(configHandler.getUid());
        groupContactRecord.setInviter(TextUtils.isEmpty(duduContact
                .getInviter()) ? "" : duduContact.getInviter());
        groupContactRecord.setGroupId(duduGroup.getGroupId());
        groupContactRecord.setApplyMessage(applyMessage);
        groupContactRecord.setVisible(1);
        synchronized (groupContactDao) {
             int id = 0;
            GroupContactRecord localGroupContact = getGroupRecord(duduGroup.getGroupId(),
                   duduContact,
                    duduContact.getInviter());
            if (localGroupContact != null) {
                localGroupContact.setContact(duduContact);
                localGroupContact.setModifyTime(System.currentTimeMillis());
                localGroupContact.setApplyMessage(applyMessage);
                localGroupContact.setVisible(1);
                if (!TextUtils.isEmpty(duduContact.getInviter())) {
                    localGroupContact.setInviter(duduContact.getInviter());
                }else {
                    localGroupContact.setInviter("");
                }
                if (localGroupContact.getContactType() == GroupContactType.DELETE) {
                    localGroupContact.setContactType(GroupContactType.NEW_REQUEST);
                }
                id = groupContactRecordDao.update(localGroupContact);
            } else {
                groupContactRecord.setContactType(GroupContactType.NEW_REQUEST);
                groupContactRecord.setContactId(duduContact.getDuduUid());
                if (duduContact.getDuduUid().equals(duduGroup.getGroupCreator())) {
                    groupContactRecord.setAddTime(0);
                } else {
                    groupContactRecord.setAddTime(System.currentTimeMillis());
                }
                groupContactRecord.setModifyTime(System.currentTimeMillis());

                try {
                    id = groupContactRecordDao.create(groupContactRecord);
                } catch (Exception e) {
                    Utils.debug("e : " + e.getMessage());
                }
            }
            return id;
        }
    }

    @Override
    public int approvedApplyRecord(final DuduGroup duduGroup,
                                   final DuduContact[] contacts, final String owner, final String inviter) {
        try {
            TransactionManager.callInTransaction(
                    groupContactRecordDao.getConnectionSource(),
                    new Callable<Void>() {

                        public Void call() throws Exception {
                            for (DuduContact contact : contacts) {
                                approvedApplyRecord(duduGroup,
                                        contact, owner, inviter);
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
    @Override
    public int approvedApplyRecord(final DuduGroup duduGroup,
                                   final DuduContact duduContact, String owner, String inviter) {
        approvedOtherRequest(duduGroup, duduContact, owner);
        final UpdateBuilder<GroupContactRecord, Integer> updateBuilder = groupContactRecordDao
                .updateBuilder();
        Where<GroupContactRecord, Integer> where = updateBuilder.where();
        try {
            updateBuilder.updateColumnValue("approved", owner);
            updateBuilder.updateColumnValue("person_type", GroupContactType.REQUEST_APPROVE);
            where.eq("group_id", duduGroup.getGroupId());
            where.eq("contact_id", duduContact.getDuduUid());
            where.eq("inviter" ,TextUtils.isEmpty(inviter) ? "" :inviter);
            where.eq("user", configHandler.getUid());
            where.and(4);
            return updateBuilder.update();
        } catch (Exception e) {
            Utils.debug("e : " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int approvedApplyRecord(GroupContactRecord groupContactRecord) {
        try {
            groupContactRecord.setContactType(GroupContactType.REQUEST_APPROVE);
            return groupContactRecordDao.update(groupContactRecord);
        } catch (Exception e) {
            Utils.debug("e : " + e.getMessage());
            return 0;
        }
    }


    private int approvedOtherRequest(final DuduGroup duduGroup,
                                     final DuduContact duduContact, final String owner){
        final UpdateBuilder<GroupContactRecord, Integer> updateBuilder = groupContactRecordDao
                .updateBuilder();
        Where<GroupContactRecord, Integer> where = updateBuilder.where();
        try {
            updateBuilder.updateColumnValue("approved", owner);
            updateBuilder.updateColumnValue("person_type",
                    GroupContactType.REQUEST_APPROVE_BY_OTHER);
            where.eq("group_id", duduGroup.getGroupId());
            where.eq("contact_id", duduContact.getDuduUid());
            where.eq("user", configHandler.getUid());
            where.ne("person_type", GroupContactType.REQUEST_APPROVE);
            where.and(4);
            return updateBuilder.update();

        } catch (Exception e) {
            Utils.debug("e : " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int addContactIntoGroup(DuduGroup duduGroup, DuduContact[] duduContacts) {
        int len = duduContacts.length;
        int index = 0;
        while (index < len) {
            int tmpLen = 10;
            if (len - index > 10) {
                tmpLen = 10;
            } else {
                tmpLen = len - index;
            }
            batchAddContactsIntoGroup(duduGroup, duduContacts, index, tmpLen);
            index += tmpLen;
            Utils.sleep(100);
        }
        return 0;
    }

    private void batchAddContactsIntoGroup(final DuduGroup duduGroup,
                                           final DuduContact[] duduContacts, final int index, final int tmpLen) {
        try {
            TransactionManager.callInTransaction(groupContactDao.getConnectionSource(),
                    () -> {
                        for (int j = index; j < index + tmpLen; j++) {
                            final DuduContact contact = duduContacts[j];
                            addGroupContact(duduGroup,
                                    contact, false, "");
                        }
                        return null;
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int updateGroupContactInfo(String groupId, DuduGroupContact contact,
                                      GroupContactType groupContactType) {

        int result = 0;
        if (contact != null) {
            DuduGroupContact localContact;
            localContact = getGroupContact(groupId, contact.getContact());

            if (localContact != null) {
                localContact.setPersonType(groupContactType);
                localContact.setInnerId(contact.getInnerId());
                try {
                    result = groupContactDao.update(localContact);
                } catch (Exception e) {
                    Utils.debug("updateDuduContact exception : "
                            + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                DuduGroup duduGroup = getDuduGroup(groupId);
                addGroupContact(duduGroup, contact.getContact(), false, "");
            }
        }
        return result;
    }

    @Override
    public int removeContactFromGroup(final String groupId,
                                      final DuduContact[] contacts) {
        try {
            TransactionManager.callInTransaction(groupContactDao.getConnectionSource(),
                    new Callable<Void>() {

                        public Void call() throws Exception {
                            for (DuduContact contact : contacts) {
                                deleteOneContactFromGroup(groupId,
                                        contact.getDuduUid());
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int removeContactFromGroup(final String groupId, String Uid) {
        return deleteOneContactFromGroup(groupId, Uid);
    }

    private int deleteOneContactFromGroup(String groupId, String Uid) {
        int ret = 0;
        if (!TextUtils.isEmpty(groupId)) {
            deleteGroupContactRecord(groupId, Uid);
            DeleteBuilder<DuduGroupContact, Integer> deleteBuilder = groupContactDao
                    .deleteBuilder();
            Where<DuduGroupContact, Integer> where = deleteBuilder.where();
            try {
                where.eq("group_id", groupId);
                where.eq("contact_id", Uid);
                where.eq("user", configHandler.getUid());
                where.and(3);
                ret = deleteBuilder.delete();
            } catch (Exception e) {
                Utils.debug("deleteOneContact : " + e.toString());
                e.printStackTrace();
            }
        }
        return ret;
    }

    private int deleteGroupContactRecord(String groupId, String contactUid) {
        DeleteBuilder<GroupContactRecord, Integer> deleteBuilder = groupContactRecordDao
                .deleteBuilder();
        Where<GroupContactRecord, Integer> where = deleteBuilder.where();
        try {
            where.eq("group_id", groupId);
            where.eq("contact_id", contactUid);
            where.eq("user", configHandler.getUid());
            where.and(3);
            return deleteBuilder.delete();
        } catch (Exception e) {
            Utils.debug("deleteGroupContactRecord : " + e.toString());
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public DuduMessage getDuduMessageByMsgUUID(String msgId) {
        Where<DuduMessage, Integer> where = messageDao.queryBuilder()
                .where();
        try {
            where.eq("msg_uuid", msgId);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DuduMessage getDuduMessageByMsgId(long msgId) {
        Where<DuduMessage, Integer> where = messageDao.queryBuilder()
                .where();
        try {
            where.eq("msg_id", msgId);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DuduMessage getDuduMessageByMsgidOrUUid(long msgId, String UUid) {
        Where<DuduMessage, Integer> where = messageDao.queryBuilder()
                .where();
        try {
            where.and(where.eq("user", configHandler.getUid()),
                    where.or(where.eq("msg_id", msgId),
                            where.eq("msg_uuid", UUid)));
            return where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DuduMessage> getUnsendDuduMessages() {
        try {
            Where<DuduMessage, Integer> where = messageDao.queryBuilder()
                    .where();
            where.eq("msg_status", -1);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return where.query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DuduMessage getDuduMessageLatest(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return null;
        }
        QueryBuilder<DuduMessage, Integer> qb = messageDao.queryBuilder();
        try {
            Where<DuduMessage, Integer> where = qb.where();
            where.eq("conversation_id", cid);
            where.eq("user", configHandler.getUid());
            where.and(2);
            qb.orderBy("order_seq", false);
            return qb.queryForFirst();
        } catch (Exception e) {
            Utils.debug("getDuduMessageLatest : " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DuduConversation getDuduConversation(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return null;
        }
        Where<DuduConversation, Integer> where = conversationDao
                .queryBuilder().where();
        try {
            where.eq("conversation_id", cid);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return where.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DuduContact> getDuduContacts(String keywords) {
        List<DuduContact> result = null;
        if (TextUtils.isEmpty(keywords)) {
            QueryBuilder<DuduContact, Integer> qb = contactDao
                    .queryBuilder();
            Where<DuduContact, Integer> where = qb.where();
            try {
                where.ne("person_type", ContactType.STRANGER);
                where.ne("person_type", ContactType.DELETE);
                where.eq("user", configHandler.getUid());
                where.and(3);
                qb.orderBy("pinyin", true);
                return where.query();

            } catch (Exception e) {
                Utils.debug("getDuduContacts 1 : " + e.toString());
            }
        }
        // Reached with keywords, or when the unfiltered query failed
        QueryBuilder<DuduContact, Integer> qb = contactDao
                .queryBuilder();
        Where<DuduContact, Integer> where = qb.where();
        try {
            where.like("number", "%" +
                    keywords+ "%");
            where.like("dudu_nickname",
                    "%" + keywords.toLowerCase(Locale.ENGLISH) + "%");
            where.like("dudu_nickname",
                    "%" + keywords.toUpperCase(Locale.ENGLISH) + "%");
            where.like("pinyin",
                    "%" + keywords.toLowerCase(Locale.ENGLISH) + "%");
            where.like("pinyin",
                    "%" + keywords.toUpperCase(Locale.ENGLISH) + "%");
            where.like("remark",
                    "%" + keywords.toLowerCase(Locale.ENGLISH) + "%");
            where.like("remark",
                    "%" + keywords.toUpperCase(Locale.ENGLISH) + "%");
            where.like("remark_nickname",
                    "%" + keywords.toLowerCase(Locale.ENGLISH) + "%");
            where.like("remark_nickname",
                    "%" + keywords.toUpperCase(Locale.ENGLISH) + "%");
            where.or(9);
            where.eq("person_type",
                    ContactType.NORMAL);
            where.eq("person_type",
                    ContactType.REQUEST_APPROVE);
            where.eq("person_type", ContactType.SYSTEM);
            where.eq("user", configHandler.getUid());
            where.and(4);
            qb.orderBy("pinyin", true);
            result = where.query();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.debug("getDuduContacts 2 : " + e.toString());
        }
        return result;
    }

    @Override
    public List<DuduContact> getDuduContacts() {
        try {
            QueryBuilder<DuduContact, Integer> qb = contactDao
                    .queryBuilder();
            Where<DuduContact, Integer> where = qb.where();
            where.eq("user", configHandler.getUid());
            where.ne("person_type", ContactType.DELETE);
            where.ne("person_type", ContactType.GROUP);
            where.and(3);
            return where.query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DuduMessage> getDuduMessages(String cid, long pid,
                                             long limit) {

        QueryBuilder<DuduMessage, Integer> qb = messageDao.queryBuilder();
        Where<DuduMessage, Integer> where = qb.where();
        try {
            where.eq("conversation_id", cid);
            where.eq("user", configHandler.getUid());
            where.lt("pid", pid);
            where.and(3);
            qb.limit(limit);
            qb.orderBy("order_seq", false);
            return qb.query();
        } catch (Exception e) {
            Utils.debug("getDuduMessages : " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DuduMessage> getDuduMessagesOnlyImage(final String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        QueryBuilder<DuduMessage, Integer> qb = messageDao.queryBuilder();
        Where<DuduMessage, Integer> where = qb.where();
        try {
            where.eq("conversation_id", conversationId);
            where.eq("msg_type", "picurl");
            where.eq("user", configHandler.getUid());
            where.and(3);
            qb.orderBy("send_time", true);
            return where.query();
        } catch (Exception e) {
            Utils.debug("getDududMessagesOnlyImage : " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<DuduConversation> getDuduConversations() {
        try {
            QueryBuilder<DuduConversation, Integer> qb = conversationDao
                    .queryBuilder();
            Where<DuduConversation, Integer> where = qb.where();
            where.eq("user", configHandler.getUid());
            where.and();
            where.ne("setting",
                    1 << 0);
            qb.orderBy("send_time", false);
            return qb.query();
        } catch (Exception e) {
            Utils.debug("getDuduConversations : " + e.toString());
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public int deleteConversation(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return 0;
        }
        DeleteBuilder<DuduConversation, Integer> deleteBuilder = conversationDao
                .deleteBuilder();
        Where<DuduConversation, Integer> where = deleteBuilder.where();
        try {
            where.eq("conversation_id", cid);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return deleteBuilder.delete();
        } catch (Exception e) {
            Utils.debug("deleteConversation : " + e.toString());
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int deleteOneContact(String duduUid) {
        int ret = 0;
        if (!TextUtils.isEmpty(duduUid)) {
            userHandler.getUserInfo(duduUid);
            UpdateBuilder<DuduContact, Integer> updateBuilder = contactDao
                    .updateBuilder();
            Where<DuduContact, Integer> where = updateBuilder.where();
            try {
                updateBuilder.updateColumnValue("person_type",
                        ContactType.DELETE);
                updateBuilder.updateColumnValue("remark_nickname",
                        "");
                where.eq("dudu_user_id", duduUid);
                where.eq("user", configHandler.getUid());
                where.and(2);
                ret = updateBuilder.update();
                if (ret > 0) {
                    clearConversationById(duduUid);
                    contactCacheManager.remove(duduUid);
                }
            } catch (Exception e) {
                Utils.debug("deleteOneContact : " + e.toString());
                e.printStackTrace();
            }

        }
        return ret;
    }

    @Override
    public int removeOneContact(DuduContact duduContact) {
        int ret = 0;
        if (duduContact != null) {
            DeleteBuilder<DuduContact, Integer> deleteBuilder = contactDao
                    .deleteBuilder();
            Where<DuduContact, Integer> where = deleteBuilder.where();
            try {
                where.eq("dudu_user_id",
                        duduContact.getDuduUid());
                where.eq("user", configHandler.getUid());
                where.and(2);
                ret = deleteBuilder.delete();
                if (ret > 0) {
                    clearConversationById(duduContact.getDuduUid());
                    contactCacheManager.remove(duduContact.getDuduUid());
                }
            } catch (Exception e) {
                Utils.debug("deleteOneContact : " + e.toString());
                e.printStackTrace();
            }

        }
        return ret;
    }

    @Override
    public int deleteOneGroup(final String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return -1;
        }
        Utils.debugFormat("DBHandler deleteOneGroup groupId %s", groupId);
        try {
            TransactionManager.callInTransaction(messageDao.getConnectionSource(),
                    new Callable<Void>() {

                        public Void call() throws Exception {
                            clearConversationById(groupId);
                            removeGroupContacts(groupId);
                            removeGroupContactRecords(groupId);
                            deleteGroupById(groupId);
                            return null;
                        }
                    });
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        return 0;
    }

    private int removeGroupContacts(String groupId) {
        DeleteBuilder<DuduGroupContact, Integer> deleteBuilder = groupContactDao
                .deleteBuilder();
        Where<DuduGroupContact, Integer> where = deleteBuilder.where();
        try {
            where.eq("group_id", groupId);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return deleteBuilder.delete();
        } catch (Exception e) {
            Utils.debug("deleteOneGroup : " + e.toString());
            e.printStackTrace();
            return 0;
        }
    }

    private int removeGroupContactRecords(String groupId) {
        DeleteBuilder<GroupContactRecord, Integer> db = groupContactRecordDao
                .deleteBuilder();
        Where<GroupContactRecord, Integer> where = db.where();
        try {
            where.eq("group_id", groupId);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return db.delete();
        } catch (Exception e) {
            Utils.debugFormat("removeGroupContactRecord  : %s", e.getMessage());
            return 0;
        }
    }

    private int deleteGroupById(String groupId) {
        groupCacheManager.remove(groupId);
        DeleteBuilder<DuduGroup, Integer> deleteBuilder = groupDao
                .deleteBuilder();
        Where<DuduGroup, Integer> where = deleteBuilder.where();
        try {
            where.eq("v5_id", groupId);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return deleteBuilder.delete();
        } catch (Exception e) {
            Utils.debug("deleteOneGroup : " + e.toString());
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int deleteConversationMessages(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return -1;
        }
        return clearConversationById(cid);
    }

    private int clearConversationById(String cid) {
        DeleteBuilder<DuduMessage, Integer> deleteBuilder = messageDao
                .deleteBuilder();
        DeleteBuilder<DuduConversation, Integer> deleteBuilder2 = conversationDao
                .deleteBuilder();
        Where<DuduMessage, Integer> where = deleteBuilder.where();
        Where<DuduConversation, Integer> where2 = deleteBuilder2.where();
        int rst = -1;
        try {
            where.eq("conversation_id", cid);
            where.eq("user", configHandler.getUid());
            where.and(2);
            where2.eq("conversation_id", cid);
            where2.eq("user", configHandler.getUid());
            where2.and(2);
            deleteBuilder.delete();
            rst = deleteBuilder2.delete();
        } catch (Exception e) {
            Utils.debug("deleteConversationMessages : " + e.toString());
            e.printStackTrace();
        }

        return rst;
    }

    @Override
    public DuduContact getDuduContactByMobile(String code, String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return null;
        }
        QueryBuilder<DuduContact, Integer> qb = contactDao
                .queryBuilder();
        Where<DuduContact, Integer> where = qb.where();
        try {
            where.eq("number", mobile);
            where.eq("country_code", code);
            where.eq("user", configHandler.getUid());
            where.and(3);
            return where.queryForFirst();
        } catch (Exception e) {
            Utils.debug("getDuduContactByMobile : " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getNewRequestNumber() {
        return getContactNewRequestNumber() + getGroupNewRequestNumber();
    }

    private int getContactNewRequestNumber() {
        QueryBuilder<DuduContact, Integer> qb = contactDao
                .queryBuilder();
        try {
            Where<DuduContact, Integer> where = qb.where();
            where.eq("person_type", ContactType.NEW_REQUEST);
            where.eq("user", configHandler.getUid());
            where.and(2);
            List<DuduContact> resultList = qb.query();
            if (resultList != null) {
                return resultList.size();
            }

        } catch (Exception e) {
            Utils.debug("getNewRequestNumber error : " + e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

    private int getGroupNewRequestNumber() {
        QueryBuilder<GroupContactRecord, Integer> qb = groupContactRecordDao
                .queryBuilder();
        try {
            Where<GroupContactRecord, Integer> where = qb.where();
            where.eq("person_type", GroupContactType.NEW_REQUEST);
            where.eq("user", configHandler.getUid());
            where.and(2);
            List<GroupContactRecord> resultList = qb.query();
            if (resultList != null) {
                return resultList.size();
            }

        } catch (Exception e) {
            Utils.debug("getNewRequestNumber error : " + e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int updateDuduMessage(DuduMessage duduMessage) {
        if (duduMessage == null) {
            return -1;
        }
        return messageDao.update(duduMessage);
    }

    @Override
    public int updateDuduConversation(String cid, DuduMessage duduMessage) {
        int newMessage = -1;
        if (duduMessage != null) {
            newMessage = duduMessage.getPid();
        }
        long sendTime = 0;
        if (duduMessage == null) {
            sendTime = System.currentTimeMillis();
        } else {
            sendTime = duduMessage.getSendTime();
        }
        UpdateBuilder<DuduConversation, Integer> updateBuilder = conversationDao
                .updateBuilder();
        Where<DuduConversation, Integer> where = updateBuilder.where();
        try {
            updateBuilder.updateColumnValue("new_msg",
                    newMessage);
            updateBuilder.updateColumnValue("send_time",
                    sendTime);
            updateBuilder.updateColumnValue("top_time",
                    sendTime);
            where.eq("conversation_id", cid);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return updateBuilder.update();
        } catch (Exception e) {
            Utils.debug("updateDuduConversation error : " + e.getMessage());
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int updateMessageIdAndStatus(String tempId, long msgId, long sendTime,
                                        int msgStatus) {
        UpdateBuilder<DuduMessage, Integer> updateBuilder = messageDao
                .updateBuilder();
        Where<DuduMessage, Integer> where = updateBuilder.where();
        try {
            updateBuilder.updateColumnValue("msg_id",
                    msgId);
            updateBuilder.updateColumnValue("msg_status",
                    msgStatus);
            where.eq("msg_uuid", tempId);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return updateBuilder.update();
        } catch (Exception e) {
            Utils.debug("updateMessageId : " + e.toString());
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int updateMessageStatus(long msgId, int msgStatus, long sendTime) {
        UpdateBuilder<DuduMessage, Integer> updateBuilder = messageDao
                .updateBuilder();
        Where<DuduMessage, Integer> where = updateBuilder.where();
        try {
            updateBuilder.updateColumnValue("msg_status",
                    msgStatus);
            where.eq("msg_id", msgId);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return updateBuilder.update();
        } catch (Exception e) {
            Utils.debug("updateMessageStatus : " + e.toString());
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int unReadSumPlus(String cid, int sum, String type) {
        if (TextUtils.isEmpty(cid)) {
            return -1;
        } else {
            final MessageSumUpdater updater = getMessageSumUpdater(type);
            final int oldNumber = updater.getUnread(cid);
            final int newNumber = oldNumber + sum;
            return unReadSumChange(cid, newNumber, type);
        }
    }

    public interface MessageSumUpdater {
        int getUnread(String conversationId);
        int updateUnread(String conversationId, int number);
    }

    public class ChatMessageSum implements MessageSumUpdater {
        @Override
        public int getUnread(String cId) {
            final DuduConversation conversation = getDuduConversation(cId);
            if (conversation != null) {
                return conversation.getUnreadCount();
            } else {
                return 0;
            }
        }

        @Override
        public int updateUnread(String cid, int number) {
            UpdateBuilder<DuduConversation, Integer> updateBuilder = conversationDao
                    .updateBuilder();
            Where<DuduConversation, Integer> where = updateBuilder.where();
            try {
                updateBuilder.updateColumnValue(
                        "unread_count", number);
                where.eq("conversation_id", cid);
                where.eq("user", configHandler.getUid());
                where.and(2);
                return updateBuilder.update();

            } catch (Exception e) {
                Utils.debug("updateUnread ChatMessageSum : " + e.toString());
                e.printStackTrace();
                return -1;
            }
        }
    }

    public class MissCallSum implements MessageSumUpdater {
        @Override
        public int getUnread(String cId) {
            DuduConversation conversation;
            if (Utils.isNotNull(cId)) {
                conversation = getDuduConversation(cId);
                if (conversation != null) {
                    return conversation.getMissCallCount();
                }
            } else {
                QueryBuilder<DuduConversation, Integer> qb = conversationDao.queryBuilder();
                try {
                    Where<DuduConversation, Integer> where = qb.where();
                    where.eq("user", configHandler.getUid());
                    List<DuduConversation> resultList = qb.query();
                    int number = 0;
                    for (DuduConversation single : resultList) {
                        number += single.getMissCallCount();
                    }
                    return number;
                } catch (Exception e) {}
            }
            return 0;
        }

        @Override
        public int updateUnread(String cid, int number) {
            UpdateBuilder<DuduConversation, Integer> updateBuilder = conversationDao
                    .updateBuilder();
            Where<DuduConversation, Integer> where = updateBuilder.where();
            try {
                updateBuilder.updateColumnValue(
                        "miss_call_count", number);
                where.eq("conversation_id", cid);
                where.eq("user", configHandler.getUid());
                where.and(2);
                return updateBuilder.update();

            } catch (Exception e) {
                Utils.debug("updateUnread MissCallSum : " + e.toString());
                e.printStackTrace();
                return -1;
            }
        }
    }

    public class AtMeSum implements MessageSumUpdater {
        @Override
        public int getUnread(String cId) {
            final DuduConversation conversation = getDuduConversation(cId);
            if (conversation != null) {
                return conversation.getAtMeCount();
            } else {
                return 0;
            }
        }

        @Override
        public int updateUnread(String cid, int number) {
            UpdateBuilder<DuduConversation, Integer> updateBuilder = conversationDao
                    .updateBuilder();
            Where<DuduConversation, Integer> where = updateBuilder.where();
            try {
                updateBuilder.updateColumnValue(
                        "at_me_count", number);
                where.eq("conversation_id", cid);
                where.eq("user", configHandler.getUid());
                where.and(2);
                return updateBuilder.update();

            } catch (Exception e) {
                Utils.debug("updateUnread AtMeSum : " + e.toString());
                e.printStackTrace();
                return -1;
            }
        }

    }

    private MessageSumUpdater chatMessageSum;
    private MessageSumUpdater missCallSum;
    private MessageSumUpdater atMeSum;

    private MessageSumUpdater getMessageSumUpdater(String type) {
        final MessageSumUpdater updater;
        if (type.equals("video_call")) {
            updater = missCallSum;
        } else if (type.equals("group_msg_text_at")) {
            updater = atMeSum;
        } else {
            updater = chatMessageSum;
        }
        return updater;
    }

    private int unReadSumChange(String cid, int sum, String type) {
        if (TextUtils.isEmpty(cid)) {
            return -1;
        } else {
            final MessageSumUpdater updater = getMessageSumUpdater(type);
            return updater.updateUnread(cid, sum);
        }
    }

    @Override
    public int getUnReadSum(String cid, String type) {
        final MessageSumUpdater updater = getMessageSumUpdater(type);
        return updater.getUnread(cid);
    }

    @Override
    public int cleanUnread(String cid) {
        int ret = 0;
        if (!Utils.isNull(cid)) {
            UpdateBuilder<DuduConversation, Integer> updateBuilder = conversationDao
                    .updateBuilder();
            Where<DuduConversation, Integer> where = updateBuilder.where();
            try {
                updateBuilder.updateColumnValue(
                        "unread_count", 0);
                updateBuilder.updateColumnValue(
                        "miss_call_count", 0);
                updateBuilder.updateColumnValue(
                        "at_me_count", 0);
                where.eq("conversation_id", cid);
                where.eq("user", configHandler.getUid());
                where.and(2);
                ret = updateBuilder.update();
            } catch (Exception e) {
                Utils.debugFormat("cleanUnread : %s", e.getMessage());
                e.printStackTrace();
            }

        }
        return ret;
    }

    @Override
    public int cleanDestroyedMsg() {
        int ret = -1;
        DeleteBuilder<DuduMessage, Integer> db = messageDao.deleteBuilder();
        Where<DuduMessage, Integer> where = db.where();
        try {
            where.eq("msg_status",
                    -2);
            ret = db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int getUnReadSumAll(String cid) {
        QueryBuilder<DuduConversation, Integer> qb = conversationDao
                .queryBuilder();
        int sum = 0;
        Where<DuduConversation, Integer> where = qb.where();
        try {
            where.eq("user", configHandler.getUid());
            where.eq("conversation_id", cid);
            where.and(2);
            List<DuduConversation> resultList = qb.query();
            for (DuduConversation duduConversation : resultList) {
                sum += duduConversation.getUnreadCount();
                sum += duduConversation.getMissCallCount();
            }
        } catch (Exception e) {
            Utils.debug("getUnReadSumAll error : " + e.getMessage());
            e.printStackTrace();
            sum = 0;
        }
        return sum;
    }

    @Override
    public int getUnReadSumAll() {
        int sum = 0;
        try {
            String tableName = DatabaseTableConfig
                    .extractTableName(databaseHelper_.getConnectionSource().getDatabaseType(), DuduConversation.class);
            StringBuffer sb = new StringBuffer();
            sb.append("select sum(");
            sb.append("unread_count");
            sb.append(")+sum(");
            sb.append("miss_call_count");
            sb.append(")+sum(");
            sb.append("game_invite_count");
            sb.append(") from ");
            sb.append(tableName);
            sb.append(" where ");
            sb.append("no_disturb");
            sb.append("=0 and user=?");
            GenericRawResults<Object[]> qb = conversationDao.queryRaw(
                    sb.toString(), new DataType[]{DataType.INTEGER}, configHandler.getUid());
            Object[] result = qb.getFirstResult();
            sum = (Integer) result[0];
        } catch (Exception e) {
            Utils.debug("getUnReadSumAll error : " + e.getMessage());
            e.printStackTrace();
        }
        return sum;
    }

    @Override
    public String getUnSavedMessage(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return "";
        }
        Where<DuduConversation, Integer> where = conversationDao
                .queryBuilder().where();
        try {
            where.eq("conversation_id", cid);
            where.eq("user", configHandler.getUid());
            where.and(2);
            DuduConversation ret = where.queryForFirst();
            if (ret == null) {
                return "";
            } else {
                return ret.getUnsendMessage();
            }
        } catch (Exception e) {
            Utils.debug("getUnSavedMessage error : " + e.getMessage());
            e.printStackTrace();
            return "";
        }

    }

    @Override
    public int addUnSavedMessage(String cid, String message) {
        if (TextUtils.isEmpty(cid)) {
            return -1;
        }
        UpdateBuilder<DuduConversation, Integer> updateBuilder = conversationDao
                .updateBuilder();
        Where<DuduConversation, Integer> where = updateBuilder.where();
        try {
            updateBuilder.updateColumnValue(
                    "unsend_msg", message);
            where.eq("conversation_id", cid);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return updateBuilder.update();
        } catch (Exception e) {
            Utils.debug("addUnSavedMessage : " + e.toString());
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int deleteOneMessage(long msgId, long sendTime) {
        DeleteBuilder<DuduMessage, Integer> deleteBuilder = messageDao
                .deleteBuilder();
        Where<DuduMessage, Integer> where = deleteBuilder.where();
        try {
            where.eq("msg_id", msgId);
            where.eq("send_time", sendTime);
            where.eq("user", configHandler.getUid());
            where.and(3);
            return deleteBuilder.delete();
        } catch (Exception e) {
            Utils.debug("deleteOneMessage : " + e.toString());
            e.printStackTrace();
            return -1;
        }
    }

    private int checkConversation(String cid, DuduMessage duduMessage,
                                  int duduContactSetting) {

        if (TextUtils.isEmpty(cid) || duduMessage == null) {
            return -1;
        }
        synchronized (mLock) {
            Utils.debug("checkConversation ");
            DuduConversation dbDuduConversation = getDuduConversation(cid);
            if (dbDuduConversation == null) {
                DuduConversation temp = new DuduConversation()
                        .setConversationId(cid)
                        .setUser(configHandler.getUid())
                        .setConversationName(
                                isGroup(cid) ? getNicknameInGroup(cid)
                                        : getNicknameInContact(cid))
                        .setConversationAvatar(
                                isGroup(cid) ? getAvatarInGroup(cid)
                                        : getAvatarInContact(cid))
                        .setUnreadCount(0)
                        .setNewMessage(duduMessage)
                        .setUnsendMessage("")
                        .setTop(SettingType.isTop(duduContactSetting))
                        .setNoDisturb(
                                isGroup(cid) ? GroupSettingType
                                        .isNotDisturb(duduContactSetting)
                                        : false)
                        .setConversationType(
                                duduMessage.getConversationType())
                        .setSendTime(System.currentTimeMillis())
                        .setExtra(getAddExtraString(duduMessage))
                        .setSetting(0);
                return addDuduConversation(temp);
            }
        }
        return -1;
    }

    private String getAddExtraString(DuduMessage message) {
        return null;
    }

    @Override
    public int updateCGUser(CGUser user) {
        if (user != null) {
            try {
                return userDao.update(user);
            } catch (Exception e) {
                Utils.debug("updateCGUser exception : " + e.getMessage());
                e.printStackTrace();
            }
        }

        return -1;
    }

    @Override
    public int updateDuduContact(DuduContact duduContact) {
        if (duduContact == null) {
            return -1;
        }

        duduContact.setUser(configHandler.getUid());
        DuduContact dbDuduUser = getDuduContact(duduContact.getDuduUid());
        if (dbDuduUser != null) {
            saveLocalParams(duduContact, dbDuduUser);
            if (TextUtils.isEmpty(duduContact.getRemark())) {
                duduContact.setRemark(dbDuduUser.getRemark());
            }
        }
        updateConversation(duduContact);
        duduContact.setModifyTime(System.currentTimeMillis());
        contactCacheManager.put(duduContact.getDuduUid(), duduContact);
        try {
            int result = contactDao.update(duduContact);
            return result;
        } catch (Exception e) {
            Utils.debug("updateDuduContact exception : " + e.getMessage());
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int batchUpdateDuduContacts(final List<DuduContact> datas) {
        if (datas != null) {
            try {
                TransactionManager.callInTransaction(contactDao.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                for (DuduContact data : datas) {
                                    updateDuduContact(data);
                                }
                                return null;
                            }
                        });
            } catch (Exception e) {
                Utils.debug("batchUpdateDuduContacts error : " + e.getMessage());
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int updateDuduGroup(DuduGroup duduGroup) {
        if (duduGroup == null) {
            return -1;
        }
        groupCacheManager.put(duduGroup.getGroupId(),duduGroup);
        Utils.debugFormat("updateDuduGroup visible %d" ,duduGroup.getVisible());
        return groupDao.update(duduGroup);
    }

    @Override
    public int updateDuduGroupContactStatus(String groupId,
                                            boolean needSyncWithServer) {
        if (!TextUtils.isEmpty(groupId)) {
            UpdateBuilder<DuduGroup, Integer> updateBuilder = groupDao
                    .updateBuilder();
            Where<DuduGroup, Integer> where = updateBuilder.where();
            try {
                where.eq("user", configHandler.getUid());
                where.eq("v5_id", groupId);
                where.and(2);
                updateBuilder.updateColumnValue("is_loadcontacts",
                        needSyncWithServer);
                return updateBuilder.update();
            } catch (Exception e) {
                Utils.debug("updateDuduGroupContactStatus error : "
                        + e.getMessage());
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public boolean isGroup(String cid) {
        return !TextUtils.isEmpty(cid) && getDuduGroup(cid) != null;
    }

    @Override
    public boolean isMyFriend(DuduContact contact) {
        if (contact != null
                && !SettingType.isBlack(contact.getSetting())
                && (contact.getPersonType() == ContactType.NORMAL
                || contact.getPersonType() == ContactType.REQUEST_APPROVE || contact
                .getPersonType() == ContactType.SYSTEM)) {
            return true;
        }
        return false;
    }

    @Override
    public String getNicknameInContact(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return "";
        }
        DuduContact dbDuduUser = userHandler.getUserInfo(cid);
        return dbDuduUser == null ? "" : dbDuduUser.getShowName();
    }

    @Override
    public String getNicknameInGroup(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return "";
        }
        DuduGroup group = getDuduGroup(cid);
        return group == null ? "" : group.getGroupName();
    }

    @Override
    public String getAvatarInContact(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return hostAction.getHostUrl()
                    + "/api/avatar/default";
        }
        DuduContact dbDuduUser = userHandler.getUserInfo(cid);

        return dbDuduUser == null ? hostAction.getHostUrl()
                + "/api/avatar/default" : dbDuduUser.getAvatarUrl();
    }

    @Override
    public String getAvatarInGroup(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return hostAction.getHostUrl()
                    + "/api/avatar/default";
        }
        DuduGroup dbDuduUserGroup = getDuduGroup(cid);

        return dbDuduUserGroup == null ? hostAction.getHostUrl()
                + "/api/avatar/default" : dbDuduUserGroup.getAvatarUrl();
    }

    @Override
    public int markDuduGroupsAsDelete() {
        UpdateBuilder<DuduGroup, Integer> ub = groupDao.updateBuilder();
        Where<DuduGroup, Integer> where = ub.where();
        try {
            ub.updateColumnValue("VISIBLE", 0);
            where.eq("user", configHandler.getUid());
            return ub.update();
        } catch (Exception e) {
            e.printStackTrace();
            markDuduGroupRecordAsDelete();
        }
        return 0;
    }

    private void markDuduGroupRecordAsDelete() {
        UpdateBuilder<GroupContactRecord, Integer> ub = groupContactRecordDao
                .updateBuilder();
        Where<GroupContactRecord, Integer> where = ub.where();
        try {
            ub.updateColumnValue("VISIBLE",
                    0);
            where.eq("user", configHandler.getUid());
            ub.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int markDuduContactsAsDelete() {
        UpdateBuilder<DuduContact, Integer> ub = contactDao.updateBuilder();
        Where<DuduContact, Integer> where = ub.where();
        try {
            ub.updateColumnValue("person_type",
                    ContactType.DELETE);
            where.eq("user", configHandler.getUid());
            where.eq("is_local", false);
            where.and(2);
            return ub.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int markGroupMembersAsDelete(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return -1;
        }
        UpdateBuilder<DuduGroupContact, Integer> ub = groupContactDao
                .updateBuilder();
        Where<DuduGroupContact, Integer> where = ub.where();
        try {
            ub.updateColumnValue("person_type",
                    GroupContactType.DELETE);
            where.eq("user", configHandler.getUid());
            where.eq("group_id", groupId);
            where.and(2);
            return ub.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int clearDuduContacts() {
        try {
            return contactDao.executeRawNoArgs("delete from DuduContact");

        } catch (Exception e) {
            Utils.debug("clearDuduContacts exception : " + e.getMessage());
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int clearDuduGroups() {
        try {
            groupDao.executeRawNoArgs("delete from DuduGroup");
            groupContactDao.executeRawNoArgs("delete from DuduGroupContact");
        } catch (Exception e) {
            Utils.debug("clearDuduGroups exception : " + e.getMessage());
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int clearDuduConversations() {

        try {
            return conversationDao.executeRawNoArgs("delete from DuduConversation");
        } catch (Exception e) {
            Utils.debug("clearDuduConversations exception : " + e.getMessage());
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int clearDuduMessages() {

        try {
            return messageDao.executeRawNoArgs("delete from DuduMessage");

        } catch (Exception e) {
            Utils.debug("clearDuduMessages exception : " + e.getMessage());
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int clearCGUser() {

        try {
            return userDao.executeRawNoArgs("delete from CGUser");

        } catch (Exception e) {
            Utils.debug("clearCGUser exception : " + e.getMessage());
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int clearAllData() {
        clearDuduContacts();
        clearDuduGroups();
        clearDuduConversations();
        clearDuduMessages();
        clearCGUser();
        return 0;
    }

    @Override
    public int getTableSequence(Class<?> tableClass) {
        List<TableInfo> lists = tableDao.queryForEq(
                "name", tableClass.getSimpleName());
        if (lists != null && lists.size() > 0) {
            return lists.get(0).getSequence();

        }
        return 0;
    }

    @Override
    public DuduMessage getDuduMessageByRoomId(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return null;
        }
        Where<DuduMessage, Integer> where = messageDao.queryBuilder()
                .where();
        try {
            where.eq("room_id", roomId);
            where.eq("user", configHandler.getUid());
            where.and(2);
            return where.queryForFirst();
        } catch (Exception e) {
            Utils.debug("getDuduMessageByRoomId error : " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getNextMessageSeq(String cid) {
        DuduContact contact = getDuduContact(cid);
        if (contact == null) {
            return 0;
        } else {
            long seq = contact.getMessageSeq();
            contact.setMessageSeq(contact.getMessageSeq() + 1);
            contactDao.update(contact);
            return seq;
        }
    }

    RuntimeExceptionDao<CGAlarm, Integer> alarmDao;
    RuntimeExceptionDao<CGUser, Integer> userDao;
    RuntimeExceptionDao<DuduContact, Integer> contactDao;
    RuntimeExceptionDao<DuduGroup, Integer> groupDao;
    RuntimeExceptionDao<DuduGroupContact, Integer> groupContactDao;
    RuntimeExceptionDao<GroupContactRecord, Integer> groupContactRecordDao;
    public RuntimeExceptionDao<DuduMessage, Integer> messageDao;
    RuntimeExceptionDao<NoSqlData, String> nosqlDao;
    RuntimeExceptionDao<DuduConversation, Integer> conversationDao;
    RuntimeExceptionDao<TableInfo, Integer> tableDao;

    @Override
    public int addOneAlarm(CGAlarm alarm) {
        if (alarm != null) {
            try {
                return alarmDao.create(alarm);
            } catch (Exception e) {
                Utils.debug("addOneAlarm error : " + e.getMessage());
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public List<CGAlarm> getAllAlarms() {
        try {
            return alarmDao.queryForAll();
        } catch (Exception e) {
            Utils.debug("getAllAlarms error : " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public int clearAlarms() {
        try {
            return contactDao.executeRawNoArgs("delete from CGAlarm");

        } catch (Exception e) {
            Utils.debug("clearAlarms exception : " + e.getMessage());
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public String getNosqlValue(String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                final NoSqlData data = nosqlDao.queryForId(key);
                if (data != null) {
                    if (utils.getCurrentTime() < data.getExpire()) {
                        return data.getValue();
                    } else {
                        nosqlDao.delete(data);
                    }
                }
            } catch (Exception e) {
                Utils.debug("getNosqlValue error : " + e.getMessage());
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void writeNosqlValue(String key, String value, long expire) {
        if (!TextUtils.isEmpty(key)) {
            try {
                nosqlDao.createOrUpdate(new NoSqlData(key, value,
                        utils.getCurrentTime() + expire));
            } catch (Exception e) {
                Utils.debug("writeNosqlValue error : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
