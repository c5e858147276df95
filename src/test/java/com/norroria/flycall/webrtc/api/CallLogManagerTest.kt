/*
 * Runs CallLogManager's server-sync merge and its missed-call count against the real call-log
 * database. Setup starts the SDK through its init provider and then empties the call log on the
 * worker, so each test begins with no rows. All database work goes through off, which runs it on
 * the single worker thread and waits at most 30 seconds.
 */
package com.norroria.flycall.webrtc.api

import com.google.gson.JsonArray
import com.norroria.api.ChatSdkInitProvider
import com.norroria.flycall.call.database.CallLogRoomDatabaseManager
import com.norroria.flycall.call.database.CallLogUtils
import com.norroria.flycommons.models.CallLogDataItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.AndroidKeyStoreStandIn
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The call log's rules: the sync merge of the server's logs, and the missed-call count. */
@RunWith(RobolectricTestRunner::class)
class CallLogManagerTest {
    // Room refuses the main thread; the SDK reaches the call log from its coroutines and services.
    private val worker = Executors.newSingleThreadExecutor()

    @Before
    fun startSdk() {
        AndroidKeyStoreStandIn.install()
        // The provider is set up first because clearing the log needs the SDK started.
        Robolectric.setupContentProvider(ChatSdkInitProvider::class.java, "com.norroria.chatsdkinitprovider")
        off { CallLogRoomDatabaseManager.clearCallLogs() }
    }

    @After
    fun stopWorker() {
        worker.shutdownNow()
    }

    @Test
    fun syncKeepsOneLogPerRoomWithTheServersTimesAndAddsOnlyTheUsersOwnCalls() {
        // Every item is a one-to-one audio call to the same callee; only the room, caller and time
        // vary.
        fun item(room: String, from: String, callTime: Long) = CallLogDataItem().apply {
            roomId = room; fromUser = from; toUser = "judy@chat.test"; callType = "audio"; callMode = "onetoone"
            this.callTime = callTime; userList = "judy@chat.test"; inviteUserList = ""; callMetaDataFromApiResponse = JsonArray()
        }
        // First sync stores r1 at 100; the second brings r1 at 300 and r2, a call between two
        // other users, so the result shows both the update in place and the filter.
        val logs = off {
            CallLogManager.processCallLogs("ivan@chat.test", listOf(item("r1", "ivan@chat.test", 100)))
            CallLogManager.processCallLogs("ivan@chat.test", listOf(item("r1", "ivan@chat.test", 300), item("r2", "kim@chat.test", 200)))
            CallLogRoomDatabaseManager.getAllCallLogs().map { "${it.roomId} ${it.callTime}" }
        }
        // r1 keeps one row and takes the newer server time; r2 is left out because the syncing
        // user is neither its caller nor its callee.
        assertEquals(listOf("r1 300"), logs)
    }

    @Test
    fun missedCallsCountUntilMarkedRead() {
        val counts = off {
            // One missed call is inserted, so the unread count reads 1 before marking and 0 after.
            CallLogUtils.insertMissedCallLog("ivan@chat.test", "judy@chat.test", arrayListOf("ivan@chat.test"), "onetoone", "audio", "m1", "android")
            val before = CallLogManager.unreadMissedCallCount
            CallLogManager.markAllUnreadMissedCallsAsRead()
            listOf(before, CallLogManager.unreadMissedCallCount)
        }
        assertEquals(listOf(1, 0), counts)
    }

    /**
     * The timeout makes a hung task fail with a TimeoutException instead of blocking the test run.
     */
    private fun <T> off(task: () -> T): T = worker.submit<T> { task() }.get(30, TimeUnit.SECONDS)
}
