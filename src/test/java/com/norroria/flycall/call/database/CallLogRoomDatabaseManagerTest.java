/*
 * Checks the call-log store through CallLogRoomDatabaseManager: rows are inserted, read back in
 * pages, by room and as missed-call counts, then changed by a connection update and a delete by
 * timestamp. Setup initialises preferences and the Room database and then empties the log, so each
 * test starts with no rows. Every database call goes through off, which runs it on the single
 * worker thread and blocks until it returns, so each assertion sees finished work.
 */
package com.norroria.flycall.call.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.norroria.flycall.call.database.model.CallLog;
import com.norroria.flycommons.FlyCommons;
import com.norroria.flycommons.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class CallLogRoomDatabaseManagerTest {

    // Room refuses the main thread; the SDK reaches the call log from its coroutines.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void openDatabaseAsCallManagerDoes() throws Exception {
        // AndroidKeyStoreStandIn is installed before FlyCommons opens preferences, and preferences
        // come before the database.
        AndroidKeyStoreStandIn.install();
        Context context = RuntimeEnvironment.getApplication();
        FlyCommons.INSTANCE.initialize(context);
        CallLogRoomDatabase.initDatabase(context);
        // Emptied on the worker so rows from an earlier test can't shift the page or count
        // assertions below.
        off(() -> {
            CallLogRoomDatabaseManager.clearCallLogs();
            return null;
        });
    }

    @After
    public void stopWorker() {
        // JUnit makes a new test instance per test method, so each test gets a fresh executor and
        // this one is ended here.
        worker.shutdownNow();
    }

    @Test
    public void pagesRunNewestFirstFromTheAnchorAndSkipHiddenOrDeletedCalls() throws Exception {
        // Rows by time: r1 100 state 0, r2 200 state 1, r3 300 state 0, r4 400 state 1 but hidden,
        // r5 500 state 0 then deleted.
        off(() -> {
            CallLogRoomDatabaseManager.insertCallLog(call("r1", 100, 0, true));
            CallLogRoomDatabaseManager.insertCallLog(call("r2", 200, 1, true));
            CallLogRoomDatabaseManager.insertCallLog(call("r3", 300, 0, true));
            CallLogRoomDatabaseManager.insertCallLog(call("r4", 400, 1, false));
            CallLogRoomDatabaseManager.insertCallLog(call("r5", 500, 0, true));
            CallLogRoomDatabaseManager.deleteCallLog("r5");
            return null;
        });
        // From anchor 500 the hidden r4 and the deleted r5 are skipped, and the limit of 2 stops
        // after r3 and r2.
        assertEquals(Arrays.asList("r3", "r2"), rooms(off(() -> CallLogRoomDatabaseManager.getCallLogsByPage(2, 500))));
        // The anchor is inclusive: r2, whose time is exactly 200, is the first row returned.
        assertEquals(Arrays.asList("r2", "r1"), rooms(off(() -> CallLogRoomDatabaseManager.getCallLogsByPage(20, 200))));
        assertEquals(Arrays.asList("bob@chat.example", "carol@chat.example"),
                off(() -> CallLogRoomDatabaseManager.getUserList("r2")));
        // A deleted room gives null, not an empty list.
        assertNull(off(() -> CallLogRoomDatabaseManager.getUserList("r5")));

        // Missed calls not yet seen: the stored count is what the user has already seen.
        Prefs.save("missed_call_count", 1);
        // State 0 counts as missed here: r1 and r3, with the deleted r5 not counted; the unread
        // count is 2 less the stored 1.
        assertEquals(2, (int) off(CallLogRoomDatabaseManager::getMissedCallCount));
        assertEquals(1, (int) off(CallLogRoomDatabaseManager::getUnreadMissedCallCount));

        off(() -> {
            CallLogRoomDatabaseManager.updateCallConnectedStatus("r3", 1, 310);
            CallLogRoomDatabaseManager.deleteCallLogByTimestamp(150);
            return null;
        });
        // The timestamp delete removed r1 at 100 but kept r2 at 200, so only calls older than 150
        // went.
        assertEquals(Arrays.asList("r3", "r2"), rooms(off(() -> CallLogRoomDatabaseManager.getCallLogsByPage(20, 1000))));
        // r1 is gone and r3 now has state 1, so no missed call is left.
        assertEquals(0, (int) off(CallLogRoomDatabaseManager::getMissedCallCount));
        // The start time is the one given to updateCallConnectedStatus.
        assertEquals(310L, (long) off(() -> CallLogRoomDatabaseManager.getCallLog("r3")).getStartTime());
    }

    /**
     * Future.get blocks the test thread; an exception thrown by the work comes back wrapped in an
     * ExecutionException.
     */
    private <T> T off(Callable<T> work) throws Exception {
        return worker.submit(work).get();
    }

    /**
     * Every row gets the same call type and two-user list, so only room, time, state and
     * visibility differ between rows.
     */
    private static CallLog call(String roomId, long time, int state, boolean shown) {
        CallLog log = new CallLog();
        log.setRoomId(roomId);
        log.setCallTime(time);
        log.setCallState(state);
        log.setDisplay(shown);
        log.setCallType("audio");
        log.setUserList(new ArrayList<>(Arrays.asList("bob@chat.example", "carol@chat.example")));
        return log;
    }

    /**
     * Keeps the returned order, so the list assertions check order as well as membership.
     */
    private static List<String> rooms(List<CallLog> logs) {
        List<String> rooms = new ArrayList<>();
        for (CallLog log : logs) rooms.add(log.getRoomId());
        return rooms;
    }
}
