package com.norroria.flydatabase.controllers;

import static com.norroria.flydatabase.FlyDatabaseManager.ROSTER;
import static com.norroria.flydatabase.FlyDatabaseManager.VCARD;
import static org.junit.Assert.assertEquals;

import com.norroria.di.modules.DatabaseModule;
import com.norroria.flycommons.FlyCommons;
import com.norroria.flycommons.FlyUtils;
import com.norroria.flycommons.Prefs;
import com.norroria.flycommons.models.Contact;
import com.norroria.flycommons.models.VcardDetails;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.model.Roster;
import com.norroria.flydatabase.model.Vcard;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class RosterDatabaseManagerTest {

    @Before
    public void openDatabaseAsTheSdkDoes() {
        // This runs before FlyCommons and the database module start, so any lookup of the
        // AndroidKeyStore provider during their setup finds it.
        AndroidKeyStoreStandIn.install();
        FlyCommons.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        new DatabaseModule().initialize();
        // Emptying each DAO's table means the counts in a test see only the rows that test wrote.
        for (AbstractDao<?, ?> dao : FlyDatabase.getDaoSession().getAllDaos()) dao.deleteAll();
        Prefs.save("xmppDomain", "chat.example");
        Prefs.save("profile_i_vector", "fedcba0987654321");
    }

    @Test
    public void contactSyncKeepsOneRosterAndVcardPerJid() {
        // The nickname is empty here, and the asserts show the vcard takes its nickname "Bob" from
        // the contact's name.
        ROSTER.insertOrUpdateRoster(contact("bob@chat.example", "Bob", "", "live_contact"), "chat", false);
        Vcard bob = VCARD.getVcard("bob@chat.example");
        assertEquals("Bob", bob.getNickName());
        assertEquals("live_contact", ROSTER.getRoster("bob@chat.example").getIsActiveType());

        // The server renames Bob: a live contact keeps the name the user knows him by.
        Contact renamed = contact("bob@chat.example", "Robert", "Rob", "live_contact");
        // The email must reach the vcard even though the nickname update is refused.
        renamed.setEmail("bob@example.org");
        ROSTER.insertOrUpdateRoster(renamed, "chat", false);
        // A stranger is shown by the user part of the jid once the contact is updated.
        ROSTER.insertOrUpdateRoster(contact("carol@chat.example", "Carol", "Caz", "unknown_contact"), "chat", false);
        // This identical second call takes the update path, and the counts of 2 below show it
        // replaces Carol's rows instead of adding new ones.
        ROSTER.insertOrUpdateRoster(contact("carol@chat.example", "Carol", "Caz", "unknown_contact"), "chat", false);
        // Clearing empties greenDAO's identity scope, so the reads below load rows from the
        // database rather than returning the entity objects cached by the writes.
        FlyDatabase.getDaoSession().clear();

        assertEquals(2, FlyDatabase.getDaoSession().getRosterDao().count());
        assertEquals(2, FlyDatabase.getDaoSession().getVcardDao().count());
        // Reading the vcard through the roster's relation also checks that the roster row points
        // at the updated vcard.
        bob = ROSTER.getRoster("bob@chat.example").getVcard();
        assertEquals("Bob", bob.getNickName());
        assertEquals("Robert", bob.getServerUserName());
        assertEquals("bob@example.org", bob.getEmail());
        assertEquals("carol", VCARD.getVcard("carol@chat.example").getNickName());
        assertEquals("unknown_contact", ROSTER.getRoster("carol@chat.example").getIsActiveType());
    }

    @Test
    public void pushedProfileIsStoredDecryptedUnderTheSendersJid() {
        ROSTER.insertOrUpdateRoster(pushed("Dave Lee", "dave@example.org"));
        // The second push carries a different nickname, so the single vcard counted below proves
        // the row was updated in place.
        ROSTER.insertOrUpdateRoster(pushed("Dave L.", "dave@example.org"));
        FlyDatabase.getDaoSession().clear();

        Roster dave = ROSTER.getRoster("dave@chat.example");
        assertEquals("chat", dave.getRosterType());
        assertEquals("unknown_contact", dave.getIsActiveType());
        assertEquals(1, FlyDatabase.getDaoSession().getVcardDao().count());
        Vcard vcard = VCARD.getVcard("dave@chat.example");
        assertEquals("Dave L.", vcard.getNickName());
        assertEquals("dave@example.org", vcard.getEmail());
        // The status was never encrypted in pushed(), so it is stored exactly as given.
        assertEquals("Busy", vcard.getStatus());
    }

    /**
     * Nickname and email are encrypted with the user name as key argument, as a sender would send
     * them; the user name stays fixed, so every push lands on the same jid.
     */
    private static VcardDetails pushed(String nickName, String email) {
        VcardDetails details = new VcardDetails();
        details.setUserName("dave");
        details.setNickName(FlyUtils.encryptProfileString(nickName, "dave"));
        details.setEmail(FlyUtils.encryptProfileString(email, "dave"));
        details.setStatus("Busy");
        return details;
    }

    private static Contact contact(String jid, String name, String nickName, String activeType) {
        Contact contact = new Contact();
        contact.setJid(jid);
        contact.setName(name);
        contact.setNickName(nickName);
        contact.setIsActiveType(activeType);
        return contact;
    }
}
