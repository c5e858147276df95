/*
 * Stores and reads Vcard profile rows by jid through the greenDAO session from FlyDatabase. There
 * are two write paths. One builds a Vcard from VcardDetails and passes nickname, email and mobile
 * number through FlyUtils.decryptProfileString with the jid. The other copies a Contact field by
 * field. Both reuse the stored row for that jid when one exists and save it with insertOrReplace.
 * getVcard is the lookup that the name, availability and deleted-user methods rely on, and joins
 * link Vcard to GroupUser rows for group members and to Roster rows for contact search.
 */
package com.norroria.flydatabase.controllers;

import kotlin.jvm.internal.Intrinsics;

import androidx.annotation.Keep;

import com.norroria.FlyExtensions;
import com.norroria.flycommons.FlyUtils;
import com.norroria.flycommons.models.Contact;
import com.norroria.flycommons.models.VcardDetails;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.FlyDatabaseManager;
import com.norroria.flydatabase.dao.GroupUserDao;
import com.norroria.flydatabase.dao.RosterDao;
import com.norroria.flydatabase.dao.VcardDao;
import com.norroria.flydatabase.model.GroupUser;
import com.norroria.flydatabase.model.Roster;
import com.norroria.flydatabase.model.Vcard;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Keep
public final class VcardDatabaseManager {
    public final void deleteAllVcard() {
        FlyDatabase.getDaoSession().getVcardDao().deleteAll();
    }

    /**
     * Deletes every row with this jid in SQL. Entities already loaded stay attached to the
     * session, so a cached Vcard object can outlive its row.
     */
    public final void deleteVcard(String jid) {
        DeleteQuery<Vcard> deleteQuery = FlyDatabase.getDaoSession()
                .getVcardDao()
                .queryBuilder()
                .where(VcardDao.Properties.Jid.eq(jid))
                .buildDelete();

        if (deleteQuery != null) {
            deleteQuery.executeDeleteWithoutDetachingEntities();
        }
    }

    public final String getGroupOrUserName(String jid) {
        Vcard vcard = getVcard(jid);
        // With no row, the jid itself is returned as the display name; with a row, its nickname is
        // returned as stored, even if null.
        return vcard != null ? vcard.getNickName() : jid;
    }

    /**
     * Inner-joins each Vcard to GroupUser rows on the user jid and keeps those whose group jid is
     * groupid, ordered by nickname ascending.
     */
    public final List<Vcard> getGroupUsersVcard(String groupid) {
        QueryBuilder<Vcard> qb = FlyDatabase.getDaoSession()
                .getVcardDao()
                .queryBuilder()
                .orderAsc(VcardDao.Properties.NickName);

        qb.join(VcardDao.Properties.Jid, GroupUser.class, GroupUserDao.Properties.UserJid)
                .where(GroupUserDao.Properties.Jid.eq(groupid));

        List<Vcard> vCardList = qb.list();
        Set<String> addedSet = new HashSet<>();
        List<Vcard> finalList = new ArrayList<>();

        // If a jid appears in several joined rows, addedSet keeps only the first. A member is kept
        // only if ROSTER has an entry for its jid. Example: rows A, A and B, with no roster entry
        // for B, give [A].
        for (Vcard card : vCardList) {
            Intrinsics.checkNotNullExpressionValue(card, "card");

            if (!addedSet.contains(card.getJid())) {
                if (FlyDatabaseManager.ROSTER.getRoster(card.getJid()) != null) {
                    finalList.add(card);
                    String jid = card.getJid();
                    Intrinsics.checkNotNullExpressionValue(jid, "card.jid");
                    addedSet.add(jid);
                }
            }
        }

        return finalList;
    }

    public final Vcard getVcard(String jid) {
        // A null jid skips the query and returns null. Otherwise the result is the first row with
        // that jid, or null when there is none.
        if (jid != null) {
            List<Vcard> vCardList = FlyDatabase.getDaoSession().getVcardDao().queryBuilder()
                    .where(VcardDao.Properties.Jid.eq(jid))
                    .list();

            Intrinsics.checkNotNullExpressionValue(vCardList, "vcard");
            if (!vCardList.isEmpty()) {
                return vCardList.get(0);
            }
        }
        return null;
    }

    public final void insertUserInVCard(VcardDetails user, String jid) {
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(jid, "jid");

        List<Vcard> vCardList = FlyDatabase.getDaoSession()
                .queryBuilder(Vcard.class)
                .where(VcardDao.Properties.Jid.eq(jid))
                .list();

        Vcard vCard;
        // An existing row is updated in place and keeps its group type, privacy flags and creation
        // time. A new row gets those fields from FlyExtensions.emptyStringFE().
        if (FlyUtils.isListExist(vCardList)) {
            vCard = vCardList.get(0);
            Intrinsics.checkNotNullExpressionValue(vCard, "vCardList[0]");
        } else {
            vCard = new Vcard();
            vCard.setJid(jid);
            vCard.setGroupType(FlyExtensions.emptyStringFE());
            vCard.setImagePrivacyFlag(FlyExtensions.emptyStringFE());
            vCard.setStatusPrivacyFlag(FlyExtensions.emptyStringFE());
            vCard.setLastSeenPrivacyFlag(FlyExtensions.emptyStringFE());
            vCard.setMobileNumberPrivacyFlag(FlyExtensions.emptyStringFE());
            vCard.setCreatedAt(FlyExtensions.emptyStringFE());
        }

        vCard.setImage(FlyUtils.returnEmptyStringIfNull(user.getImage()));
        vCard.setThumbImage(FlyUtils.returnEmptyStringIfNull(user.getThumbImage()));
        // The decrypted nickname is written to both NickName and ServerUserName, so this path
        // overwrites any server name that insertVCard set earlier.
        vCard.setNickName(FlyUtils.decryptProfileString(user.getNickName(), jid));
        vCard.setServerUserName(FlyUtils.decryptProfileString(user.getNickName(), jid));
        vCard.setEmail(FlyUtils.decryptProfileString(user.getEmail(), jid));
        vCard.setStatus(FlyUtils.returnEmptyStringIfNull(user.getStatus()));
        vCard.setMobileNo(FlyUtils.decryptProfileString(user.getMobileNumber(), jid));

        insertVcardContact(vCard);
    }

    public final void insertVCard(Contact contact) {
        Intrinsics.checkNotNullParameter(contact, "contact");
        String jid = contact.getJid();

        Vcard vCard;
        List<Vcard> vCardList = FlyDatabase.getDaoSession()
                .queryBuilder(Vcard.class)
                .where(VcardDao.Properties.Jid.eq(jid))
                .list();

        // Unlike insertUserInVCard, this path sets the nickname only when it creates the row. It
        // uses the Contact nickname first and the Contact name if the nickname is empty; an
        // existing row keeps its nickname.
        if (FlyUtils.isListExist(vCardList)) {
            vCard = vCardList.get(0);
            Intrinsics.checkNotNullExpressionValue(vCard, "vCardList[0]");
        } else {
            vCard = new Vcard();
            vCard.setJid(jid);

            String nickName = FlyUtils.returnEmptyStringIfNull(contact.getNickName());
            if (nickName.length() == 0) {
                nickName = FlyUtils.returnEmptyStringIfNull(contact.getName());
            }
            vCard.setNickName(nickName);
        }

        vCard.setImage(FlyUtils.returnEmptyStringIfNull(contact.getImage()));
        vCard.setThumbImage(FlyUtils.returnEmptyStringIfNull(contact.getThumbImage()));

        // ServerUserName prefers the Contact name, then its nickname, and stays unchanged when
        // both come back empty from returnEmptyStringIfNull. Example: name null and nickname "Bo"
        // give "Bo".
        if (FlyUtils.returnEmptyStringIfNull(contact.getName()).length() > 0) {
            vCard.setServerUserName(contact.getName());
        } else if (FlyUtils.returnEmptyStringIfNull(contact.getNickName()).length() > 0) {
            vCard.setServerUserName(FlyUtils.returnEmptyStringIfNull(contact.getNickName()));
        }

        vCard.setEmail(FlyUtils.returnEmptyStringIfNull(contact.getEmail()));
        vCard.setGroupType(FlyUtils.returnEmptyStringIfNull(contact.getGroupType()));
        vCard.setImagePrivacyFlag(FlyUtils.returnEmptyStringIfNull(contact.getImagePrivacyFlag()));
        vCard.setStatusPrivacyFlag(FlyUtils.returnEmptyStringIfNull(contact.getStatusPrivacyFlag()));
        vCard.setLastSeenPrivacyFlag(FlyUtils.returnEmptyStringIfNull(contact.getLastSeenPrivacyFlag()));
        vCard.setMobileNumberPrivacyFlag(FlyUtils.returnEmptyStringIfNull(contact.getMobileNumberPrivacyFlag()));
        vCard.setCreatedAt(FlyUtils.returnEmptyStringIfNull(contact.getCreated_at()));
        vCard.setStatus(FlyUtils.returnEmptyStringIfNull(contact.getStatus()));
        vCard.setMobileNo(FlyUtils.returnEmptyStringIfNull(contact.getMobileNumber()));

        FlyDatabase.getDaoSession().getVcardDao().insertOrReplace(vCard);
    }

    public final void insertVcardContact(Vcard vCard) {
        Intrinsics.checkNotNullParameter(vCard, "vCard");
        FlyDatabase.getDaoSession().getVcardDao().insertOrReplace(vCard);
    }

    @SuppressWarnings("unchecked")
    public final void insertVcardList(List<? extends Vcard> vcardList) {
        Intrinsics.checkNotNullParameter(vcardList, "vcardList");
        // Writes all rows in one transaction. The unchecked cast only adapts List<? extends Vcard>
        // to the Iterable<Vcard> the DAO method takes.
        FlyDatabase.getDaoSession().getVcardDao().insertOrReplaceInTx((Iterable<Vcard>) vcardList);
    }

    public final boolean isVcardAvailable(String jid) {
        Vcard vCard = getVcard(jid);

        // Available means a row exists with a non-null nickname. A null status still counts, and
        // only an exact match with the failure text excludes the row.
        if (vCard != null && vCard.getNickName() != null) {
            String status = vCard.getStatus();

            // A vcard whose creation failed is not treated as available
            if (status == null || !Intrinsics.areEqual(vCard.getStatus(), "Couldn't create. Tap to retry.")) {
                return true;
            }
        }

        return false;
    }

    public final List<Roster> searchContact(String userKey) {
        Intrinsics.checkNotNullParameter(userKey, "userKey");

        // Searches only roster rows with roster type chat and active type live_contact; the join
        // below then keeps those whose Vcard nickname contains the key.
        QueryBuilder<Roster> rosterQueryBuilder = FlyDatabase.getDaoSession()
                .getRosterDao()
                .queryBuilder()
                .where(RosterDao.Properties.RosterType.eq("chat"))
                .where(RosterDao.Properties.IsActiveType.eq("live_contact"));

        // userKey is lowercased and wrapped in % wildcards, so "Ann" becomes "%ann%" and matches
        // anywhere in NickName. SQLite LIKE ignores ASCII case, so stored capitals still match.
        rosterQueryBuilder
                .join(RosterDao.Properties.Jid, Vcard.class, VcardDao.Properties.Jid)
                .where(VcardDao.Properties.NickName.like("%" + userKey.toLowerCase() + "%"));

        List<Roster> rosterList = rosterQueryBuilder.list();
        Intrinsics.checkNotNullExpressionValue(rosterList, "queryBuilder.list()");
        return rosterList;
    }

    public final void updateDeletedVCard(String userJid) {
        Vcard vCard = getVcard(userJid);

        // Nickname, group type and privacy flags are kept; only the server name, contact details,
        // images and status are replaced before saving. If no row exists, nothing happens.
        if (vCard != null) {
            vCard.setServerUserName("Deleted User");
            vCard.setMobileNo("");
            vCard.setEmail("");
            vCard.setImage("");
            vCard.setStatus("");
            vCard.setThumbImage("");
            insertVcardContact(vCard);
        }
    }
}
