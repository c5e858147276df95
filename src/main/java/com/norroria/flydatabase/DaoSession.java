/*
 * Builds one greenDAO DAO for each entity table over a single Android SQLite database and exposes
 * them through getters. The constructor works through three steps in a fixed order. First it
 * copies each DAO's configuration from the supplied map and gives the copy an identity scope of
 * the requested type. Then it creates each DAO from its copy, bound to this session. Last it
 * registers each DAO against its entity class so the generic methods inherited from
 * AbstractDaoSession can route by entity class. The config fields are kept so clear() can reach
 * each DAO's identity scope.
 */
package com.norroria.flydatabase;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Keep;

import com.norroria.flydatabase.dao.AvailableFeaturesDao;
import com.norroria.flydatabase.dao.BackupDao;
import com.norroria.flydatabase.dao.BusyStatusDao;
import com.norroria.flydatabase.dao.CallLogsDao;
import com.norroria.flydatabase.dao.ChatTagDao;
import com.norroria.flydatabase.dao.ContactMessageDao;
import com.norroria.flydatabase.dao.EditMessageDao;
import com.norroria.flydatabase.dao.GroupUserDao;
import com.norroria.flydatabase.dao.LocationMessageDao;
import com.norroria.flydatabase.dao.MediaDetailDao;
import com.norroria.flydatabase.dao.MeetingMessageDao;
import com.norroria.flydatabase.dao.MessageDao;
import com.norroria.flydatabase.dao.MessageDetailDao;
import com.norroria.flydatabase.dao.MsgAttributesDao;
import com.norroria.flydatabase.dao.MsgStatusDao;
import com.norroria.flydatabase.dao.MuteStatusDao;
import com.norroria.flydatabase.dao.OfflineActionDao;
import com.norroria.flydatabase.dao.OfflineReceiptDao;
import com.norroria.flydatabase.dao.RecentDao;
import com.norroria.flydatabase.dao.ReplyParentMessageDao;
import com.norroria.flydatabase.dao.RosterDao;
import com.norroria.flydatabase.dao.StatusDao;
import com.norroria.flydatabase.dao.TempMessageDao;
import com.norroria.flydatabase.dao.VcardDao;
import com.norroria.flydatabase.dao.WebLoginDao;
import com.norroria.flydatabase.model.AvailableFeatures;
import com.norroria.flydatabase.model.Backup;
import com.norroria.flydatabase.model.BusyStatusModel;
import com.norroria.flydatabase.model.CallLogs;
import com.norroria.flydatabase.model.ContactMessage;
import com.norroria.flydatabase.model.EditMessage;
import com.norroria.flydatabase.model.GroupUser;
import com.norroria.flydatabase.model.LocationMessage;
import com.norroria.flydatabase.model.MediaDetail;
import com.norroria.flydatabase.model.MeetingMessage;
import com.norroria.flydatabase.model.Message;
import com.norroria.flydatabase.model.MessageAttributes;
import com.norroria.flydatabase.model.MessageDetail;
import com.norroria.flydatabase.model.MsgStatus;
import com.norroria.flydatabase.model.MuteStatusModel;
import com.norroria.flydatabase.model.OfflineAction;
import com.norroria.flydatabase.model.OfflineReceipt;
import com.norroria.flydatabase.model.Recent;
import com.norroria.flydatabase.model.ReplyParentMessage;
import com.norroria.flydatabase.model.Roster;
import com.norroria.flydatabase.model.Status;
import com.norroria.flydatabase.model.TagModel;
import com.norroria.flydatabase.model.TempMessage;
import com.norroria.flydatabase.model.Vcard;
import com.norroria.flydatabase.model.WebLogin;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Keep stops Android code shrinking from removing or renaming this class. The class is one
 * greenDAO session: each DAO it holds shares the same wrapped database and lives as long as the
 * session.
 */
@Keep
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copy of the chat tag DAO's configuration. It holds the identity scope that
     * ChatTagDao uses to cache loaded entities, and it stays a field so clear() can empty that
     * cache later.
     */
    private final DaoConfig chatTagDaoConfig;

    private final DaoConfig backupDaoConfig;

    /**
     * Every config field below has the same role as chatTagDaoConfig for its own DAO. Each is
     * assigned exactly once in the constructor and is never replaced.
     */
    private final DaoConfig vcardDaoConfig;
    private final DaoConfig rosterDaoConfig;
    private final DaoConfig groupUserDaoConfig;
    private final DaoConfig statusDaoConfig;
    /**
     * Two configs share this line. parentmessageDaoConfig belongs to ReplyParentMessageDao, not to
     * MessageDao.
     */
    private final DaoConfig messageDaoConfig, parentmessageDaoConfig;
    private final DaoConfig messageDetailDaoConfig;
    private final DaoConfig locationMessageDaoConfig;
    private final DaoConfig contactMessageDaoConfig;
    private final DaoConfig mediaDetailDaoConfig;
    private final DaoConfig msgStatusDaoConfig;
    private final DaoConfig msgAttributesDaoConfig;
    private final DaoConfig recentDaoConfig;
    private final DaoConfig tempMessageDaoConfig;
    private final DaoConfig offlineReceiptDaoConfig;
    private final DaoConfig webLoginDaoConfig;
    private final DaoConfig callLogsDaoConfig;
    private final DaoConfig offlineActionDaoConfig;
    private final DaoConfig availableFeatureDaoConfig;
    private final DaoConfig meetingMessageDaoConfig;
    private final DaoConfig busyStatusDaoConfig;
    private final DaoConfig editMessageDaoConfig;
    private final DaoConfig muteStatusDaoConfig;


    /**
     * DAO instances are created once in the constructor and handed out unchanged by the getters,
     * so every caller of one session shares the same DAO and its identity scope.
     */
    private final VcardDao vcardDao;
    private final RosterDao rosterDao;
    private final GroupUserDao groupUserDao;
    private final StatusDao statusDao;
    private final MessageDao messageDao;
    /**
     * Holds the ReplyParentMessageDao. Callers reach it through getReplyMessageDao, whose name
     * does not match this field.
     */
    private final ReplyParentMessageDao parentmessageDao;
    private final MessageDetailDao messageDetailDao;
    private final LocationMessageDao locationMessageDao;
    private final ContactMessageDao contactMessageDao;
    private final MediaDetailDao mediaDetailDao;
    private final MsgStatusDao msgStatusDao;
    private final MsgAttributesDao msgAttributesDao;
    private final RecentDao recentDao;
    private final TempMessageDao tempMessageDao;
    private final OfflineReceiptDao offlineReceiptDao;
    private final WebLoginDao webLoginDao;
    private final CallLogsDao callLogsDao;
    private final OfflineActionDao offlineActionDao;
    private final BackupDao backupDao;

    private final ChatTagDao chatTagDao;

    private final AvailableFeaturesDao availableFeaturesDao;

    private final MeetingMessageDao meetingMessageDao;
    private final BusyStatusDao busyStatusDao;
    private final EditMessageDao editMessageDao;
    private final MuteStatusDao muteStatusDao;

    /**
     * daoConfigMap must hold an entry for each DAO class looked up below. A missing entry makes
     * get return null, and the following clone call then throws NullPointerException. The
     * constructor ends only when all of the DAOs exist and are registered. type is applied to the
     * identity scope of every DAO in this session.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The raw SQLiteDatabase is wrapped in greenDAO's StandardDatabase. That Database
        // abstraction is what AbstractDaoSession and the DAOs run their statements against.
        super(new StandardDatabase(db));

        // The map's config is cloned before initIdentityScope runs. This way the scope is attached
        // to this session's copy rather than to the shared template, and another session built
        // from the same map gets its own cache. Every following pair of lines repeats this
        // clone-then-init step for one DAO class.
        chatTagDaoConfig = daoConfigMap.get(ChatTagDao.class).clone();
        // The identity scope type decides whether, and how, this DAO caches loaded entities by
        // primary key. With a session scope, loading the same key twice returns the same object.
        chatTagDaoConfig.initIdentityScope(type);

        backupDaoConfig = daoConfigMap.get(BackupDao.class).clone();
        backupDaoConfig.initIdentityScope(type);

        vcardDaoConfig = daoConfigMap.get(VcardDao.class).clone();
        vcardDaoConfig.initIdentityScope(type);

        rosterDaoConfig = daoConfigMap.get(RosterDao.class).clone();
        rosterDaoConfig.initIdentityScope(type);

        groupUserDaoConfig = daoConfigMap.get(GroupUserDao.class).clone();
        groupUserDaoConfig.initIdentityScope(type);

        statusDaoConfig = daoConfigMap.get(StatusDao.class).clone();
        statusDaoConfig.initIdentityScope(type);

        // The message and reply-parent configs are cloned separately. Even though both concern
        // messages, each DAO therefore keeps an independent cache.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        parentmessageDaoConfig = daoConfigMap.get(ReplyParentMessageDao.class).clone();
        parentmessageDaoConfig.initIdentityScope(type);

        messageDetailDaoConfig = daoConfigMap.get(MessageDetailDao.class).clone();
        messageDetailDaoConfig.initIdentityScope(type);

        locationMessageDaoConfig = daoConfigMap.get(LocationMessageDao.class).clone();
        locationMessageDaoConfig.initIdentityScope(type);

        contactMessageDaoConfig = daoConfigMap.get(ContactMessageDao.class).clone();
        contactMessageDaoConfig.initIdentityScope(type);

        mediaDetailDaoConfig = daoConfigMap.get(MediaDetailDao.class).clone();
        mediaDetailDaoConfig.initIdentityScope(type);

        msgStatusDaoConfig = daoConfigMap.get(MsgStatusDao.class).clone();
        msgStatusDaoConfig.initIdentityScope(type);

        msgAttributesDaoConfig = daoConfigMap.get(MsgAttributesDao.class).clone();
        msgAttributesDaoConfig.initIdentityScope(type);

        recentDaoConfig = daoConfigMap.get(RecentDao.class).clone();
        recentDaoConfig.initIdentityScope(type);

        tempMessageDaoConfig = daoConfigMap.get(TempMessageDao.class).clone();
        tempMessageDaoConfig.initIdentityScope(type);

        offlineReceiptDaoConfig = daoConfigMap.get(OfflineReceiptDao.class).clone();
        offlineReceiptDaoConfig.initIdentityScope(type);

        webLoginDaoConfig = daoConfigMap.get(WebLoginDao.class).clone();
        webLoginDaoConfig.initIdentityScope(type);

        callLogsDaoConfig = daoConfigMap.get(CallLogsDao.class).clone();
        callLogsDaoConfig.initIdentityScope(type);

        offlineActionDaoConfig = daoConfigMap.get(OfflineActionDao.class).clone();
        offlineActionDaoConfig.initIdentityScope(type);

        // The field name here is availableFeatureDaoConfig, singular, while the DAO class is
        // AvailableFeaturesDao. clear() and the DAO constructor use this same field.
        availableFeatureDaoConfig = daoConfigMap.get(AvailableFeaturesDao.class).clone();
        availableFeatureDaoConfig.initIdentityScope(type);

        meetingMessageDaoConfig = daoConfigMap.get(MeetingMessageDao.class).clone();
        meetingMessageDaoConfig.initIdentityScope(type);

        busyStatusDaoConfig = daoConfigMap.get(BusyStatusDao.class).clone();
        busyStatusDaoConfig.initIdentityScope(type);

        editMessageDaoConfig = daoConfigMap.get(EditMessageDao.class).clone();
        editMessageDaoConfig.initIdentityScope(type);

        muteStatusDaoConfig = daoConfigMap.get(MuteStatusDao.class).clone();
        muteStatusDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its identity scope, because each DAO takes
        // its config at construction. Passing this binds the DAO to this session.
        vcardDao = new VcardDao(vcardDaoConfig, this);
        rosterDao = new RosterDao(rosterDaoConfig, this);
        groupUserDao = new GroupUserDao(groupUserDaoConfig, this);
        statusDao = new StatusDao(statusDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        // The ReplyParentMessageDao is built from parentmessageDaoConfig and stored in
        // parentmessageDao, which getReplyMessageDao returns.
        parentmessageDao = new ReplyParentMessageDao(parentmessageDaoConfig, this);
        messageDetailDao = new MessageDetailDao(messageDetailDaoConfig, this);
        locationMessageDao = new LocationMessageDao(locationMessageDaoConfig, this);
        contactMessageDao = new ContactMessageDao(contactMessageDaoConfig, this);
        mediaDetailDao = new MediaDetailDao(mediaDetailDaoConfig, this);
        msgStatusDao = new MsgStatusDao(msgStatusDaoConfig, this);
        msgAttributesDao = new MsgAttributesDao(msgAttributesDaoConfig, this);
        recentDao = new RecentDao(recentDaoConfig, this);
        tempMessageDao = new TempMessageDao(tempMessageDaoConfig, this);
        offlineReceiptDao = new OfflineReceiptDao(offlineReceiptDaoConfig, this);
        webLoginDao = new WebLoginDao(webLoginDaoConfig, this);
        callLogsDao = new CallLogsDao(callLogsDaoConfig, this);
        offlineActionDao = new OfflineActionDao(offlineActionDaoConfig, this);
        backupDao = new BackupDao(backupDaoConfig, this);
        chatTagDao = new ChatTagDao(chatTagDaoConfig, this);
        // AvailableFeaturesDao receives the singularly named availableFeatureDaoConfig initialised
        // above.
        availableFeaturesDao = new AvailableFeaturesDao(availableFeatureDaoConfig, this);
        meetingMessageDao = new MeetingMessageDao(meetingMessageDaoConfig, this);
        busyStatusDao = new BusyStatusDao(busyStatusDaoConfig, this);
        editMessageDao = new EditMessageDao(editMessageDaoConfig, this);
        muteStatusDao = new MuteStatusDao(muteStatusDaoConfig, this);



        // registerDao maps an entity class to its DAO. Generic session calls that take only an
        // entity or a class, such as insert(entity) or load(Vcard.class, key), then find the right
        // DAO. An entity class left out of this list could only be handled through its DAO's own
        // methods.
        registerDao(Vcard.class, vcardDao);
        registerDao(Roster.class, rosterDao);
        registerDao(GroupUser.class, groupUserDao);
        registerDao(Status.class, statusDao);
        registerDao(Message.class, messageDao);
        // ReplyParentMessage rows go through parentmessageDao, which has its own table config
        // separate from Message.
        registerDao(ReplyParentMessage.class, parentmessageDao);
        registerDao(MessageDetail.class, messageDetailDao);
        registerDao(LocationMessage.class, locationMessageDao);
        registerDao(ContactMessage.class, contactMessageDao);
        registerDao(MediaDetail.class, mediaDetailDao);
        registerDao(MsgStatus.class, msgStatusDao);
        // The entity class is MessageAttributes, while its DAO is MsgAttributesDao.
        registerDao(MessageAttributes.class, msgAttributesDao);
        registerDao(Recent.class, recentDao);
        registerDao(TempMessage.class, tempMessageDao);
        registerDao(OfflineReceipt.class, offlineReceiptDao);
        registerDao(WebLogin.class, webLoginDao);
        registerDao(CallLogs.class, callLogsDao);
        registerDao(OfflineAction.class, offlineActionDao);
        registerDao(Backup.class, backupDao);
        // Chat tags are registered under the TagModel entity class. Generic session calls must
        // therefore pass TagModel, not a class named after ChatTagDao.
        registerDao(TagModel.class, chatTagDao);
        registerDao(AvailableFeatures.class, availableFeaturesDao);
        registerDao(MeetingMessage.class, meetingMessageDao);
        // BusyStatusModel and MuteStatusModel, below, are the entity classes for the busy and mute
        // status DAOs.
        registerDao(BusyStatusModel.class, busyStatusDao);
        registerDao(EditMessage.class, editMessageDao);
        registerDao(MuteStatusModel.class, muteStatusDao);
    }

    /**
     * Empties the identity-scope cache of each DAO in this session; no database rows are changed.
     * After this, loads build fresh entity objects from the table. Without it, rows changed
     * outside these DAOs could still be served from the cache as their old cached objects.
     */
    public void clear() {
        vcardDaoConfig.getIdentityScope().clear();
        rosterDaoConfig.getIdentityScope().clear();
        groupUserDaoConfig.getIdentityScope().clear();
        statusDaoConfig.getIdentityScope().clear();
        // The message cache and the reply-parent message cache are separate, so both must be
        // cleared.
        messageDaoConfig.getIdentityScope().clear();
        parentmessageDaoConfig.getIdentityScope().clear();
        messageDetailDaoConfig.getIdentityScope().clear();
        locationMessageDaoConfig.getIdentityScope().clear();
        contactMessageDaoConfig.getIdentityScope().clear();
        mediaDetailDaoConfig.getIdentityScope().clear();
        msgStatusDaoConfig.getIdentityScope().clear();
        msgAttributesDaoConfig.getIdentityScope().clear();
        recentDaoConfig.getIdentityScope().clear();
        tempMessageDaoConfig.getIdentityScope().clear();
        offlineReceiptDaoConfig.getIdentityScope().clear();
        webLoginDaoConfig.getIdentityScope().clear();
        callLogsDaoConfig.getIdentityScope().clear();
        offlineActionDaoConfig.getIdentityScope().clear();
        backupDaoConfig.getIdentityScope().clear();
        chatTagDaoConfig.getIdentityScope().clear();
        // Uses the singular availableFeatureDaoConfig, the same config given to
        // AvailableFeaturesDao.
        availableFeatureDaoConfig.getIdentityScope().clear();
        meetingMessageDaoConfig.getIdentityScope().clear();
        busyStatusDaoConfig.getIdentityScope().clear();
        editMessageDaoConfig.getIdentityScope().clear();
        // The mute status scope is cleared last. The order of these calls has no effect, since
        // each scope is independent.
        muteStatusDaoConfig.getIdentityScope().clear();
    }

    /**
     * This and the following getters return the instance created in the constructor. The result is
     * the same object for the whole life of the session.
     */
    public AvailableFeaturesDao getAvailableFeaturesDao() {
        return availableFeaturesDao;
    }

    public BackupDao getBackupDao() {
        return backupDao;
    }

    /**
     * The fully qualified return type is the same BusyStatusDao class that is imported above.
     */
    public com.norroria.flydatabase.dao.BusyStatusDao getBusyStatusDao() {
        return busyStatusDao;
    }

    public CallLogsDao getCallLogsDao() {
        return callLogsDao;
    }

    public ChatTagDao getChatTagDao() {
        return chatTagDao;
    }

    public ContactMessageDao getContactMessageDao() {
        return contactMessageDao;
    }

    public EditMessageDao getEditMessageDao() {
        return editMessageDao;
    }

    public GroupUserDao getGroupUserDao() {
        return groupUserDao;
    }

    public LocationMessageDao getLocationMessageDao() {
        return locationMessageDao;
    }

    public MediaDetailDao getMediaDetailDao() {
        return mediaDetailDao;
    }

    public MeetingMessageDao getMeetingMessageDao() {
        return meetingMessageDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public MessageDetailDao getMessageDetailDao() {
        return messageDetailDao;
    }

    public MsgAttributesDao getMsgAttributesDao() {
        return msgAttributesDao;
    }

    public MsgStatusDao getMsgStatusDao() {
        return msgStatusDao;
    }

    public MuteStatusDao getMuteStatusDao() {
        return muteStatusDao;
    }

    public OfflineActionDao getOfflineActionDao() {
        return offlineActionDao;
    }

    public OfflineReceiptDao getOfflineReceiptDao() {
        return offlineReceiptDao;
    }

    public RecentDao getRecentDao() {
        return recentDao;
    }

    /**
     * Returns parentmessageDao, the ReplyParentMessageDao built from parentmessageDaoConfig. The
     * getter's name differs from both the field and the class.
     */
    public ReplyParentMessageDao getReplyMessageDao() {
        return parentmessageDao;
    }

    public RosterDao getRosterDao() {
        return rosterDao;
    }

    public StatusDao getStatusDao() {
        return statusDao;
    }

    public TempMessageDao getTempMessageDao() {
        return tempMessageDao;
    }

    public VcardDao getVcardDao() {
        return vcardDao;
    }

    /**
     * Returns the WebLoginDao registered for WebLogin entities. Like the other getters, it never
     * creates a new instance.
     */
    public WebLoginDao getWebLoginDao() {
        return webLoginDao;
    }


}
