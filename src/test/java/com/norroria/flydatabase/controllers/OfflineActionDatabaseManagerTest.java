/*
 * Checks the offline action queue. Actions queued while offline come back from getOfflineActions
 * in the order they were queued. A repeated mute or group-info change for the same target rewrites
 * its queued row instead of adding one, and an unmute cancels a queued mute. Setup opens the
 * database through DatabaseModule and deletes every DAO's rows, and types turns a list of actions
 * into their type strings in order.
 */
package com.norroria.flydatabase.controllers;

import static com.norroria.flydatabase.FlyDatabaseManager.OFFLINE_ACTION;
import static com.norroria.flydatabase.FlyDatabaseManager.ROSTER;
import static org.junit.Assert.assertEquals;

import com.norroria.di.modules.DatabaseModule;
import com.norroria.flycommons.FlyCommons;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.model.OfflineAction;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class OfflineActionDatabaseManagerTest {

    private static final String MUTE = "com.contus.mute.chat.update";
    private static final String RECALL = "com.contus.sendrecall";
    private static final String PROFILE = "com.contus.profile.update";
    private static final String GROUP_INFO = "com.contus.group.info.update";

    @Before
    public void openDatabaseAsTheSdkDoes() {
        AndroidKeyStoreStandIn.install();
        FlyCommons.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        new DatabaseModule().initialize();
        for (AbstractDao<?, ?> dao : FlyDatabase.getDaoSession().getAllDaos()) dao.deleteAll();
    }

    @Test
    public void actionsReplayInTheOrderQueuedWithRepeatedTogglesFolded() throws Exception {
        // A roster row exists for the contact that the mute actions below refer to.
        ROSTER.insertRoster("bob@chat.example", "chat", "live_contact", "both", 1);
        OFFLINE_ACTION.insertOfflineRecallMessages("m1", "bob@chat.example", "chat", RECALL);
        OFFLINE_ACTION.insertMuteChatStatus("bob@chat.example", true, MUTE);
        OFFLINE_ACTION.insertOfflineUpdateGroupInfo("team@mix.chat.example", "Team", "http://img/1", true, GROUP_INFO);
        OFFLINE_ACTION.insertOfflineProfileUpdate(PROFILE, "Alice", "Al", "Hi", "", "", "");
        // Muting again and changing the group picture again rewrite the queued rows in place.
        OFFLINE_ACTION.insertMuteChatStatus("bob@chat.example", true, MUTE);
        OFFLINE_ACTION.insertOfflineUpdateGroupInfo("team@mix.chat.example", "Team 2", "http://img/2", true, GROUP_INFO);
        // Still four rows: the rewritten mute and group-info rows keep their first places, second
        // and third.
        assertEquals(Arrays.asList(RECALL, MUTE, GROUP_INFO, PROFILE), types(OFFLINE_ACTION.getOfflineActions()));
        OfflineAction groupInfo = OFFLINE_ACTION.getOfflineActions().get(2);
        // The group-info row at index 2 now holds the name from the second change.
        assertEquals("Team 2", groupInfo.getJSONObjectData("group_name", String.class));

        // Unmuting before going online undoes the queued mute, as Bob's chat was never muted.
        OFFLINE_ACTION.insertMuteChatStatus("bob@chat.example", false, MUTE);
        // The cache is cleared so the list is read from the database after the cancelling unmute.
        FlyDatabase.getDaoSession().clear();
        assertEquals(Arrays.asList(RECALL, GROUP_INFO, PROFILE), types(OFFLINE_ACTION.getOfflineActions()));
        // The recall row keeps its message id in its JSON data after the other rows change.
        assertEquals("m1", OFFLINE_ACTION.getOfflineActions().get(0).getJSONObjectData("messageId", String.class));
    }

    private static List<String> types(List<OfflineAction> actions) {
        List<String> types = new ArrayList<>();
        for (OfflineAction action : actions) types.add(action.getActionType());
        return types;
    }
}
