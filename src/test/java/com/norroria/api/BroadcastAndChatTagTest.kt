/*
 * Exercises broadcast lists, chat tags and chat export through the chat channel as the user erin,
 * closing erin's Device after each test. Results are checked in two places: the reply strings from
 * erin.call, and the rows the SDK wrote to FlyDatabaseManager's tables. Some changes land after
 * their reply, so the tests run the main looper with awaitMain or pause before reading the
 * database.
 */
package com.norroria.api

import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.utils.MediaUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BroadcastAndChatTagTest {
    /**
     * JUnit creates a new test instance per test method, so each test gets its own Device.
     */
    private val erin = Device("erin")
    private val list = "walkers@broadcast.chat.test"

    @After
    fun close() = erin.close()

    @Test
    fun broadcastListIsCreatedChangedListedAndDeleted() {
        // Each broadcast call runs on its own, so each is given time to reach the server first.
        for ((method, arguments) in listOf("createBroadcast" to mapOf("name" to list, "description" to "Walkers", "usersList" to listOf("frank@chat.test")),
                "addUsersToBroadCast" to mapOf("broadcastJid" to list, "usersList" to listOf("fay@chat.test")),
                "removeParticipantFromBroadcast" to mapOf("broadcastJid" to list, "usersList" to listOf("frank@chat.test")),
                "updateBroadcastName" to mapOf("broadcastJid" to list, "broadcastName" to "Night walkers"), "getBroadcasts" to mapOf())) {
            assertEquals("success null", erin.call(method, arguments))
            Thread.sleep(500)
        }
        // Waits up to 30 s for the broadcast row to reach the roster table.
        awaitMain { FlyDatabaseManager.ROSTER.getRostersWithBroadCastOnly()!!.isNotEmpty() }
        val saved = FlyDatabaseManager.ROSTER.getRostersWithBroadCastOnly()!!.single()
        // The vcard nickName holds the rename, not the original name.
        assertEquals(list to "Night walkers", saved.jid to saved.vcard!!.nickName)
        // After fay is added and frank removed, fay is the only member.
        assertEquals(listOf("fay@chat.test"), FlyDatabaseManager.GROUP_USER.getGroupUsers(list).map { it.userJid })
        erin.data("sendTextMessage", mapOf("toJid" to list, "textMessage" to "Hello walkers"))
        // Sending to the list leaves a message in fay's recent chat, and its message id leads to
        // the stored copy.
        val copy = FlyDatabaseManager.MESSAGE.getMessage(FlyDatabaseManager.RECENT_CHAT.getRecentChatOfUser("fay@chat.test")!!.mid)!!
        assertEquals("Hello walkers", copy.msgBody.message)
        assertEquals("success null", erin.call("deleteBroadcast", mapOf("broadcastJid" to list)))
    }

    @Test
    fun chatTagsAreRecommendedUntilSavedThenKeptInTheirNewOrder() {
        // No tags exist yet, so the list is empty.
        assertEquals("success []", erin.call("loadChatTags", mapOf("showAll" to false)))
        // "Work" is sent twice, yet the next load lists it once.
        for (tag in listOf("Work", "Family", "Work")) assertEquals("success null", erin.call("createOrUpdateChatTag", mapOf("tagname" to tag)))
        assertEquals("success [{\"tagname\":\"Work\"},{\"tagname\":\"Family\"}]", erin.call("loadChatTags", mapOf("showAll" to false)))
        // The new order is saved, and the next load follows it.
        assertEquals("success null", erin.call("reorderChatTags", mapOf("tagnames" to listOf("Family", "Work"))))
        // showAll puts "All" first, followed by the saved order.
        assertEquals("success [{\"tagname\":\"All\"},{\"tagname\":\"Family\"},{\"tagname\":\"Work\"}]", erin.call("loadChatTags", mapOf("showAll" to true)))
    }

    @Test
    fun exportedChatHoldsTheConversation() {
        // No conversation with frank exists yet, and exporting it replies with an error whose code
        // is 807.
        assertTrue(erin.call("prepareChatExport", mapOf("jid" to "frank@chat.test")).startsWith("error 807"))
        erin.call("createGroup", mapOf("groupId" to "swimmers", "groupName" to "Swimmers", "groupMembersJidList" to listOf("frank@chat.test", "fay@chat.test")))
        // Delivers onFetchingGroupMembersCompleted for the new group before anything is sent to
        // it.
        erin.event("onFetchingGroupMembersCompleted swimmers@")
        erin.data("sendTextMessage", mapOf("toJid" to "swimmers@mix.chat.test", "textMessage" to "See you at the lake"))
        val export = JSONObject(erin.data("prepareChatExport", mapOf("jid" to "swimmers@mix.chat.test")))
        assertTrue(export.getString("subject").endsWith("Swimmers"))
        assertTrue(export.getJSONArray("mediaAttachmentsUri").getString(0).startsWith("content://"))
        // The export folder holds exactly one file, and the user's own messages appear in it
        // prefixed with "You:".
        assertTrue(File(MediaUtils.getExportPath()).listFiles()!!.single().readText().contains("You: See you at the lake"))
    }
}
