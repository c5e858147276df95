/*
 * Turns rows from a device contacts cursor into chat contacts. Each phone number is normalized
 * with libphonenumber, reduced to E.164 digits and joined with the chat domain into a jid, then
 * paired with a Roster and Vcard that carry over state already stored for that jid.
 * processRetrievedContact resets the shared static lists and, for each row, calls
 * getContactMobileNumber, which calls addContacts and then checkAndAddRosterAndVcard. Rosters and
 * vcards are bulk-inserted once the cursor is exhausted, and the LocalContact list is returned.
 * removeSyncedContacts separately demotes stored chat rosters to unknown contacts.
 */
package com.norroria.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.norroria.api.ChatManager;
import com.norroria.api.FlyCore;
import com.norroria.flycommons.Constants;
import com.norroria.flycommons.LogMessage;
import com.norroria.flycommons.Prefs;
import com.norroria.flydatabase.FlyDatabaseManager;
import com.norroria.flydatabase.model.Roster;
import com.norroria.flydatabase.model.Vcard;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.norroria.models.LocalContact;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;

public final class DeviceContactOperation {

    private static final String TAG = "DeviceContactOperation";
    /**
     * The constructor is private, so this is the only instance. The static entry point reaches the
     * private helpers through it, and removeSyncedContacts can only be called on it.
     */
    public static final DeviceContactOperation INSTANCE = new DeviceContactOperation();
    /**
     * Reassigned at the start of each processRetrievedContact call and returned from it. It holds
     * at most one LocalContact per jid, in first-seen order, and never the user's own jid.
     */
    private static List<LocalContact> mobileNumberList;
    /**
     * Created once in the static block rather than per call. Names are added and replaced at the
     * same indices used for mobileNumberList.
     */
    private static final List<String> userNameList;

    static {
        userNameList = new ArrayList<>();
    }

    /**
     * rosterList, vcardList and mobileNumberList grow together. A new jid is appended to all three
     * during the same row, and a duplicate replaces the same index in all three, so index i in
     * each refers to the same jid.
     */
    private static List<Roster> rosterList;
    private static List<Vcard> vcardList;
    private static String userJid;

    private DeviceContactOperation() {
    }

    /**
     * Reads phone numbers from the contacts cursor, normalizes them to E.164 and
     * stores the matching rosters and vcards. Returns the collected local contacts.
     */
    public static List<LocalContact> processRetrievedContact(final Cursor cursor, final Context context, final boolean skipNickName) throws Exception {
        mobileNumberList = new ArrayList<>();
        rosterList = new ArrayList<>();
        vcardList = new ArrayList<>();
        userJid = Prefs.getString("sender_user_jid");
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Region used to parse numbers that carry no international prefix; an empty preference
        // falls back to "IN".
        final String countryCode = Prefs.getString("countryCode").length() > 0 ?
                Prefs.getString("countryCode") : "IN";
        int phoneNumberIndex = cursor.getColumnIndex(ContactsContract
                .CommonDataKinds.Phone.NUMBER);
        final int phoneDisplayNameIndex = cursor.getColumnIndex(ContactsContract
                .CommonDataKinds.Phone.DISPLAY_NAME);
        while (cursor.moveToNext()) {
            final String phoneNumber = cursor.getString(phoneNumberIndex);
            if (phoneNumber == null || phoneNumber.length() == 0) {
                continue;
            }
            if (phoneNumber.startsWith("*")) {
                LogMessage.d(TAG, "Invalid PhoneNumber: " + phoneNumber);
                continue;
            }
            final String displayName = cursor.getString(phoneDisplayNameIndex);
            try {
                // Leading "00" becomes "+", then any remaining leading zeros are dropped
                String validPhoneNumber = phoneNumber.replaceAll("^00+", "+");
                // For example, "0044 7911 123456" becomes "+44 7911 123456", while "07911 123456"
                // becomes "7911 123456" and is then read in the default region.
                validPhoneNumber = validPhoneNumber.replaceAll("^0+", "");
                final Phonenumber.PhoneNumber swissNumberProto = phoneUtil.parse(validPhoneNumber, countryCode);
                final String actualCountryCode = phoneUtil
                        .getRegionCodeForCountryCode(swissNumberProto.getCountryCode());
                // Re-parsing only the national number in the detected country's region validates
                // it against that country's rules. For example, with default "IN", "+44 7911
                // 123456" gives code 44 and region "GB", and "7911123456" is then parsed as a GB
                // number.
                final Phonenumber.PhoneNumber numberProtoPrevious = phoneUtil
                        .parse(String.valueOf(swissNumberProto.getNationalNumber()), actualCountryCode);
                INSTANCE.getContactMobileNumber(displayName, phoneUtil, numberProtoPrevious, skipNickName);
            } catch (Exception e) {
                // Any exception for this row, from parsing or from the helpers, is logged. Only
                // that row is skipped, and the loop continues.
                LogMessage.e("Contus Fly", e);
            }
        }
        cursor.close();
        // Rosters and vcards are written only under mobile-number login with email login disabled.
        // Otherwise, or when no roster was built, nothing is inserted, but the LocalContact list
        // is still returned.
        if (!rosterList.isEmpty() && ChatManager.isMobileNumberLoginEnabled() && !ChatManager.isEmailLoginEnabled()) {
            FlyDatabaseManager.ROSTER.insertRosterList(rosterList);
            FlyDatabaseManager.VCARD.insertVcardList(vcardList);
        } else {
            LogMessage.d(TAG, "No new contacts found");
        }

        return mobileNumberList;
    }

    private void getContactMobileNumber(final String displayName, final PhoneNumberUtil phoneUtil,
            final Phonenumber.PhoneNumber numberProtoPrevious, final boolean skipNickName) {
        // Invalid numbers and empty names are dropped. A null display name throws on length(), and
        // the caller's per-row catch handles it.
        if (phoneUtil.isValidNumber(numberProtoPrevious) && displayName.length() > 0) {
            String phoneNumber = phoneUtil
                    .format(numberProtoPrevious, PhoneNumberUtil.PhoneNumberFormat.E164);
            // For example, "+447911123456" becomes "447911123456", and the jid is that string plus
            // "@" and the domain.
            phoneNumber = phoneNumber.replace("+", "");
            // Commas are stripped only from the name kept in LocalContact and userNameList. The
            // vcard and the order checks receive the original displayName.
            String userName = displayName.replace(",", "");
            String jid = phoneNumber + "@" + Constants.getDomain();
            // addContacts must run before mobileNumberList changes, because
            // checkAndAddRosterAndVcard decides between append and replace by whether the jid is
            // already listed. In the other order, a first-seen jid would look like a duplicate and
            // no roster would be appended for it.
            addContacts(jid, displayName, phoneNumber, skipNickName);
            if (!userJid.equals(jid)) {
                LocalContact localContact = new LocalContact(userName, phoneNumber);
                localContact.setJid(jid);
                if (mobileNumberList.isEmpty()) {
                    mobileNumberList.add(localContact);
                    userNameList.add(userName);
                } else {
                    int index = 0;
                    boolean status = false;
                    for (LocalContact mobileContact : mobileNumberList) {
                        if (jid.equals(mobileContact.getJid())) {
                            index = mobileNumberList.indexOf(mobileContact);
                            status = true;
                            break;
                        }
                    }
                    if (status) {
                        // For a duplicate jid, the entry is replaced only when the stored name
                        // sorts after the new one, so the smallest name wins. For example, stored
                        // "Zoe" is replaced by "Adam" because "Zoe".compareTo("Adam") > 0, but a
                        // later "Zack" does not replace "Adam".
                        final boolean contactAscOrder = checkContactAscOrder(jid, displayName);
                        if (contactAscOrder) {
                            index = mobileNumberList
                                    .indexOf(mobileNumberList
                                            .stream()
                                            .filter((Object it) -> jid.equals(((LocalContact) it).getJid()))
                                            .findFirst().orElseThrow(
                                                    () -> new NoSuchElementException(
                                                            "Collection contains no element matching the predicate.")));
                            // checkAndAddRosterAndVcard already made the same comparison with this
                            // list unchanged, so the roster, vcard and contact at this index are
                            // replaced together.
                            mobileNumberList.set(index, localContact);
                            userNameList.set(index, userName);
                        }
                    } else {
                        mobileNumberList.add(localContact);
                        userNameList.add(userName);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the stored contact with the given jid sorts after the given name.
     */
    private boolean checkContactAscOrder(final String jid, final String displayName) {
        LocalContact contact = mobileNumberList
                .stream().filter((Object it) -> jid.equals(((LocalContact) it).getJid()))
                .findFirst().orElseThrow(
                        () -> new NoSuchElementException(
                                "Collection contains no element matching the predicate."
                        )
                );
        // The comparison is case-sensitive by UTF-16 code unit, so "adam" sorts after "Zoe".
        return (contact.getname()).compareTo(displayName) > 0;
    }

    private void addContacts(final String jid, final String displayName, final String phoneNumber, final boolean skipNickName) {
        if (!userJid.equals(jid)) {
            Roster existingRoster = FlyDatabaseManager.ROSTER.getRoster(jid);
            Vcard vcard = new Vcard(jid);
            Roster roster = new Roster();
            roster.setJid(jid);
            roster.setIsActiveType("unknown_contact");
            roster.setIsMute(FlyCore.INSTANCE.getChatMuteStatus$NorroRia_release(jid));
            roster.setIsBlock(false);
            roster.setIsBlockedMe(false);
            roster.setRosterType("chat");
            vcard.setNickName(displayName);
            // A stored roster keeps its block flags, active type, colour code, fetch state and
            // record total, and the vcard keeps status, images and email, so a re-sync does not
            // reset known details. The mobile number is set only in this branch.
            if (existingRoster != null) {
                roster.setIsBlock(existingRoster.getIsBlock());
                roster.setIsMute(FlyCore.INSTANCE.getChatMuteStatus$NorroRia_release(existingRoster.getJid()));
                roster.setIsBlockedMe(existingRoster.getBlockedMe());
                roster.setIsActiveType(existingRoster.getIsActiveType());
                if (existingRoster.getColourCode() != null) {
                    roster.setColourCode(existingRoster.getColourCode());
                }
                roster.setMessageFetchedFromServer(existingRoster.isMessageFetchedFromServer());
                if (existingRoster.getMessageTotalRecord() != null) {
                    roster.setMessageTotalRecord(existingRoster.getMessageTotalRecord());
                }
                vcard.setStatus(existingRoster.getVcard() != null ? existingRoster.getVcard().getStatus() : null);
                vcard.setImage(existingRoster.getVcard() != null ? existingRoster.getVcard().getImage() : null);
                vcard.setThumbImage(existingRoster.getVcard() != null ? existingRoster.getVcard().getThumbImage() : null);
                vcard.setEmail(existingRoster.getVcard() != null ? existingRoster.getVcard().getEmail() : null);
                vcard.setMobileNo(Utils.getFormattedPhoneNumber(phoneNumber));
                // With skipNickName false, the stored nickname, possibly null, replaces the device
                // name; with it true, the device name stays.
                if (!skipNickName) {
                    vcard.setNickName(existingRoster.getVcard() != null ? existingRoster.getVcard().getNickName() : null);
                }
            } else {
                LogMessage.d(TAG, "new user: " + jid);
            }
            checkAndAddRosterAndVcard(roster, vcard, jid, displayName);
        }
    }

    private void checkAndAddRosterAndVcard(Roster roster, Vcard vcard, String jid, String displayName) {
        // addContacts sets the roster type to "chat" before calling here, so this guard passes for
        // the rosters it builds.
        if (roster.getRosterType() != null && !StringsKt.isBlank(roster.getRosterType())) {
            if (mobileNumberList.stream().anyMatch((Object it) -> (jid.equals(((LocalContact) it).getJid())))) {
                final boolean contactAscOrder = checkContactAscOrder(jid, displayName);
                if (contactAscOrder) {
                    int index = mobileNumberList
                            .indexOf(mobileNumberList.stream().filter((Object it) -> jid.equals(((LocalContact) it).getJid()))
                                    .findFirst().orElseThrow(
                                            () -> new NoSuchElementException("Collection contains no element matching the predicate.")
                                    )
                            );
                    // The index comes from mobileNumberList, which works because the three lists
                    // are parallel; at this point that list still holds the previous contact for
                    // this jid.
                    rosterList.set(index, roster);
                    vcardList.set(index, vcard);
                }
            } else {
                rosterList.add(roster);
                vcardList.add(vcard);
            }
        }
    }

    public void removeSyncedContacts() {
        // Chat rosters marked live_contact or unknown_contact are saved back as unknown_contact
        // and keep their roster. Every other chat roster only loses its vcard. deleteLocalContact
        // then runs only if at least one chat roster existed.
        List<Roster> contacts = FlyDatabaseManager.ROSTER.getRostersByChatType("chat");
        for (Roster roster: contacts) {
            if (roster.getIsActiveType().equals("live_contact")
                || roster.getIsActiveType().equals("unknown_contact")) {
                roster.setIsActiveType("unknown_contact");
                FlyDatabaseManager.ROSTER.insertRoster(roster);
            } else {
                FlyDatabaseManager.VCARD.deleteVcard(roster.getJid());
            }
        }
        if (!contacts.isEmpty()) {
            FlyDatabaseManager.ROSTER.deleteLocalContact();
        } else {
            LogMessage.d(TAG, "No contacts found");
        }
    }
}
