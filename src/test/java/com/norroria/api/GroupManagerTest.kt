/*
 * Drives the SDK's group features through its plugin channel, as an app would. erin is the device
 * user, and frank or fay are other chat users connected straight to the same chat server. Every
 * call replies with a string, "success value" or "error code message", and events are kept as
 * "name payload". Stanzas the server hands to each user are checked by waiting on that user's
 * queue on the server. The Device companion keeps one REST server and one chat server for the
 * whole JVM, so each test creates groups under ids of its own.
 */
package com.norroria.api

import android.net.ConnectivityManager
import com.norroria.api.contacts.ContactManager
import com.norroria.flycommons.FlyUtils
import com.norroria.flydatabase.FlyDatabaseManager
import com.norroria.utils.Utils
import com.norroria.xmpp.FlyXMPP
import com.norroria.xmpp.chat.GroupChatContentExtension
import com.norroria.xmpp.chat.StatusExtension
import com.norroria.xmpp.chat.iqs.IQGroupComposing
import com.norroria.xmpp.chat.iqs.IQParticipants
import io.flutter.plugin.common.BinaryMessenger
import org.jivesoftware.smack.packet.StanzaBuilder
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.jxmpp.jid.impl.JidCreate
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.DeviceApplication
import standin.rest.RestStandIn
import standin.xmpp.XmppStandIn
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class GroupManagerTest {
    /**
     * Each test instance gets a new Device, which initialises the SDK and registers erin; close()
     * disconnects it after the test.
     */
    private val erin = Device("erin")
    private lateinit var group: String

    @After
    fun close() = erin.close()

    /** Erin creates a group with frank and fay, as its admin; each test has groups of its own, as the stand-ins serve the whole class. */
    private fun createGroup(id: String) = erin.call("createGroup", mapOf("groupId" to id, "groupName" to "Hikers",
        "groupMembersJidList" to listOf("frank@chat.test", "fay@chat.test"))).also { erin.event("onFetchingGroupMembersCompleted $id@") }
        .also { if (!::group.isInitialized) group = "$id@mix.chat.test" }

    @Test
    fun createdGroupReachesEveryMemberAndItsProfileMembersAndListAreFetched() {
        // The success payload is JSON that starts with the bare group id, without the mix domain.
        assertTrue(createGroup("hikers").startsWith("success {\"groupId\":\"hikers\""))
        assertEquals("onNewGroupCreated $group", erin.event("onNewGroupCreated $group"))
        assertEquals("onGroupProfileFetched $group", erin.event("onGroupProfileFetched $group"))
        // frank's notice of the new group lists him as a participant, with the group name in the
        // nick attribute.
        assertTrue(erin.awaitQueued("frank") { it.contains("from='$group'") && it.contains("<participant jid='frank@chat.test' nick='Hikers'") })

        assertEquals("Hikers", JSONObject(erin.data("getGroupProfile", mapOf("groupJid" to group, "fetchFromServer" to true))).getString("nickName"))
        val members = JSONArray(erin.data("getGroupMembersList", mapOf("groupJid" to group, "fetchFromServer" to true)))
        // The creator comes first and is the only admin; the other members follow in the order
        // they were passed to createGroup.
        assertEquals(listOf("erin@chat.test" to true, "frank@chat.test" to false, "fay@chat.test" to false),
            (0 until members.length()).map { members.getJSONObject(it).let { m -> m.getString("jid") to m.getBoolean("isGroupAdmin") } })
        val groups = JSONArray(erin.data("getAllGroups", mapOf("fetchFromServer" to true)))
        assertTrue((0 until groups.length()).any { groups.getJSONObject(it).getString("jid") == group })
        // The payload is a count. The regex accepts any positive integer without a leading zero,
        // because groups from other tests on the shared server add to it.
        assertTrue(erin.event("onFetchingGroupListCompleted")!!.matches(Regex("onFetchingGroupListCompleted [1-9][0-9]*")))
    }

    @Test
    fun groupMessageReachesTheMembersWhoseTypingReceiptsAndSummaryComeBack() {
        createGroup("walkers")
        // The checks below read frank's queue on the server, not frank's own connection.
        val frank = otherUser(erin.xmpp, "frank", "frank-secret")
        val mid = JSONObject(erin.data("sendTextMessage", mapOf("toJid" to group, "textMessage" to "Hello hikers"))).getString("messageId")
        // The MIX element names erin as the sender and carries the message id as submission-id,
        // which ties the delivered stanza to this send.
        assertTrue(erin.awaitQueued("frank") { it.contains("<mix xmlns='urn:xmpp:mix:core:0' jid='erin@chat.test' submission-id='$mid'/>") })
        val delivered = erin.xmpp.queuedFor("frank").first { it.contains(mid) }
        // The raw stanza is the assertion message, so a failed decrypt shows what arrived; the key
        // is the message id.
        assertTrue(delivered, FlyUtils.decryptString(delivered.substringAfter("<body>").substringBefore("</body>"), mid).contains("Hello"))

        frank.sendStanza(IQGroupComposing(group, "composing", ""))
        // The event reports frank's full JID with the resource "other" that otherUser connected
        // with.
        assertTrue(erin.event("onGroupTypingStatus").orEmpty().startsWith("onGroupTypingStatus {groupJid=$group, fromUserJid=frank@chat.test/other, status=composing"))

        // One loop covers both receipts. frank sends erin a chat message with a StatusExtension of
        // that kind, the message id and the bare group id, and the matching list must then name
        // him.
        for ((receipt, list) in listOf("delivered" to "getGroupMessageDeliveredToList", "seen" to "getGroupMessageReadByList")) {
            frank.sendStanza(StanzaBuilder.buildMessage().to(JidCreate.from("erin@chat.test"))
                .ofType(org.jivesoftware.smack.packet.Message.Type.chat).addExtension(StatusExtension(receipt, mid, "walkers")).build())
            // Receipts are processed asynchronously, so the list call itself is polled. The JSON
            // is then parsed, and the first entry must be frank.
            awaitMain { erin.call(list, mapOf("messageId" to mid)).contains("frank@chat.test") }
            assertEquals("frank@chat.test", JSONArray(erin.data(list, mapOf("messageId" to mid))).getJSONObject(0).getString("userJid"))
        }

        // The summary string names the group, a count of 1 message and 1 from erin for this group.
        assertEquals("success Hikers: 1 messages, 1 from erin@chat.test.", erin.call("getChatSummaryForGroupChat", mapOf("jids" to listOf(group))))
        frank.disconnect()
    }

    @Test
    fun markingTheGroupReadPastItsNoticesSendsTheSeenReceipt() {
        createGroup("readers")
        val frank = otherUser(erin.xmpp, "frank", "frank-secret")
        // A fresh random id keeps this message distinct from those of other tests on the shared
        // server.
        val mid = UUID.randomUUID().toString()
        // The detail is JSON with the text, its type and an empty mention list. It is UTF-encoded
        // with "+" turned into "%20" and then encrypted with the message id, the same steps
        // hankSays in the push tests uses.
        val detail = JSONObject(mapOf("message" to "Hi all", "message_type" to "text", "mentionedUsersIds" to listOf<String>())).toString()
        frank.sendStanza(StanzaBuilder.buildMessage(mid).to(JidCreate.entityBareFrom(group)).ofType(org.jivesoftware.smack.packet.Message.Type.normal)
            .setSubject("text").addExtension(GroupChatContentExtension("text", "", mid, "{}"))
            .setBody(FlyUtils.encryptString(Utils.convertUtfEncodedText(detail).replace("+", "%20"), mid)).build())
        // Waits until erin has recorded the incoming message, so markAsRead has it to acknowledge.
        erin.event("onMessageReceived {\"messageId\":\"$mid\"")
        // Erin's own notices of the members she added come first in the chat, with no member as their sender.
        assertEquals("success true", erin.call("markAsRead", mapOf("jid" to group)))
        // The seen receipt goes back to frank, the sender, and carries his message id.
        assertTrue(erin.awaitQueued("frank") { it.contains("<seen") && it.contains(mid) })
        frank.disconnect()
    }

    @Test
    fun adminChangesMembersNameImageAndMuteReachTheGroup() {
        createGroup("climbers")
        assertEquals("success true", erin.call("makeAdmin", mapOf("groupJid" to group, "userJid" to "frank@chat.test")))
        // In this event, toJid is the group, fromJid is the member promoted and ResponseJid is the
        // user who acted.
        assertEquals("onMemberMadeAsAdmin {toJid=$group, fromJid=frank@chat.test, ResponseJid=erin@chat.test}", erin.event("onMemberMadeAsAdmin"))
        // The local admin flag is updated asynchronously after the reply, so it is polled.
        awaitMain { GroupManager.isAdmin(group, "frank@chat.test") }
        assertEquals("success true", erin.call("revokeAdmin", mapOf("groupJid" to group, "revokeAdminJid" to "frank@chat.test")))
        assertTrue(erin.event("onMemberRemovedAsAdmin")!!.contains("removedMemberJid=frank@chat.test"))
        awaitMain { !GroupManager.isAdmin(group, "frank@chat.test") }
        // A member other than the acting admin receives a stanza that names the revoked admin.
        assertTrue(erin.awaitQueued("frank") { it.contains("remove_admin='frank@chat.test'") })

        assertEquals("success true", erin.call("updateGroupName", mapOf("groupJid" to group, "groupName" to "Hill hikers")))
        assertEquals("onGroupProfileUpdated $group", erin.event("onGroupProfileUpdated"))
        // The new name reaches members as a vCard nickName, and the local profile is updated after
        // it.
        assertTrue(erin.awaitQueued("frank") { it.contains("<nickName xmlns='vcard-temp'>Hill hikers</nickName>") })
        awaitMain { ContactManager.getProfileDetails(group)?.nickName == "Hill hikers" }
        assertEquals("Hill hikers", ContactManager.getProfileDetails(group)?.nickName)
        assertEquals("success true", erin.call("removeGroupProfileImage", mapOf("groupJid" to group)))

        assertEquals("success true", erin.call("removeMemberFromGroup", mapOf("groupJid" to group, "removingGroupMemberJid" to "fay@chat.test")))
        assertEquals("onMemberRemovedFromGroup {toJid=$group, fromJid=fay@chat.test, ResponseJid=erin@chat.test}", erin.event("onMemberRemovedFromGroup"))
        // Removal, then re-adding, are each polled on the local membership before the next step
        // depends on it.
        awaitMain { !GroupManager.isMemberOfGroup(group, "fay@chat.test") }
        assertEquals("success true", erin.call("addUsersToGroup", mapOf("groupJid" to group, "newGroupMembersJidList" to listOf("fay@chat.test"))))
        awaitMain { GroupManager.isMemberOfGroup(group, "fay@chat.test") }
        assertTrue(GroupManager.isMemberOfGroup(group, "fay@chat.test"))

        assertEquals("success true", erin.call("updateGroupMuteStatus", mapOf("jid" to group, "isMuted" to true)))
        // The mute flag is read without waiting, so it is already stored when the call replies.
        assertTrue(ContactManager.getProfileDetails(group)!!.isMuted)
    }

    @Test
    fun membersLeaveAndTheGroupIsDeletedAfterLeaving() {
        createGroup("rowers")
        val frank = otherUser(erin.xmpp, "frank", "frank-secret")
        // frank leaves with a user_exit_group IQ. nextResultOrThrow blocks until the server
        // answers and throws on an error reply.
        frank.createStanzaCollectorAndSend(IQParticipants(group, "frank@chat.test", "user_exit_group")).nextResultOrThrow<org.jivesoftware.smack.packet.IQ>()
        // The leaver's jid arrives in the event's errorMessage field.
        assertEquals("onLeftFromGroup {groupJid=$group, errorMessage=frank@chat.test}", erin.event("onLeftFromGroup"))
        awaitMain { !GroupManager.isMemberOfGroup(group, "frank@chat.test") }
        frank.disconnect()

        // Deleting is refused with 500 while erin is still in the group. After she leaves, delete
        // succeeds and the group drops out of getAllGroups.
        assertTrue(erin.call("deleteGroup", mapOf("groupJid" to group)).startsWith("error 500"))
        assertEquals("success true", erin.call("leaveFromGroup", mapOf("groupJid" to group)))
        assertEquals("success Group Deleted jid => $group", erin.call("deleteGroup", mapOf("groupJid" to group)))
        assertEquals("onDeleteGroup $group", erin.event("onDeleteGroup"))
        assertTrue(!erin.call("getAllGroups").contains(group))
    }

    @Test
    fun onlyAdminsManageMembersAndAdminsAndNobodyRemovesThemselves() {
        createGroup("skiers")
        // Removing oneself is refused before any request is made, with code 799 in both the
        // message and its suffix.
        assertEquals("error 500 You cannot remove yourself from the group ErrorCode => 799",
            erin.call("removeMemberFromGroup", mapOf("groupJid" to group, "removingGroupMemberJid" to "erin@chat.test")))
        // gail was never added, so promoting her fails the membership check; frank is a member but
        // not an admin, so revoking fails.
        assertTrue(erin.call("makeAdmin", mapOf("groupJid" to group, "userJid" to "gail@chat.test")).contains("Not a member of the group"))
        assertTrue(erin.call("revokeAdmin", mapOf("groupJid" to group, "revokeAdminJid" to "frank@chat.test")).contains("User is not an admin"))

        // In frank's group erin is a member only.
        val frank = otherUser(erin.xmpp, "frank", "frank-secret")
        // frank creates "divers" with erin and fay, so frank is its admin and erin only a member.
        frank.createStanzaCollectorAndSend(com.norroria.xmpp.chat.iqs.IQCreateGroupNew(com.norroria.xmpp.chat.models.CreateGroupModel().apply {
            groupId = "divers"; groupName = "Divers"; groupMembers = listOf("erin@chat.test", "fay@chat.test")
        })).nextResultOrThrow<org.jivesoftware.smack.packet.IQ>()
        // Waits until erin's device has fetched the divers members, which its admin check relies
        // on.
        erin.event("onFetchingGroupMembersCompleted divers@")
        for ((method, arguments) in listOf("addUsersToGroup" to mapOf("newGroupMembersJidList" to listOf("gail@chat.test")),
                "removeMemberFromGroup" to mapOf("removingGroupMemberJid" to "fay@chat.test"), "makeAdmin" to mapOf("userJid" to "fay@chat.test"))) {
            // Each method name is the assertion message. `arguments + (...)` adds the group jid to
            // each map.
            assertTrue(method, erin.call(method, arguments + ("groupJid" to "divers@mix.chat.test")).contains("Only an admin can perform this action"))
        }
        // fay is still a member, so the refused removal changed nothing locally.
        assertTrue(GroupManager.isMemberOfGroup("divers@mix.chat.test", "fay@chat.test"))
        // Past the device's own check, the server's refusal still reaches the caller.
        val refused = java.util.concurrent.LinkedBlockingQueue<String>()
        // Calling the XMPP controller directly skips the device's admin check. The server's IQ
        // error reaches onFailure; poll gives null if nothing comes within 10 s.
        FlyXMPP.getXMPPController().makeAdmin("divers@mix.chat.test", "fay@chat.test", object : com.norroria.xmpp.StanzaResponseListener {
            override fun onSuccess(data: Any?) { refused.add("success") }
            override fun onFailure(message: String) { refused.add(message) }
        })
        assertEquals("IQ error response", refused.poll(10, java.util.concurrent.TimeUnit.SECONDS))
        frank.disconnect()
    }

    @Test
    fun groupsNeedTwoMembersAndTheConfigAtMostThreeHundred() {
        // The group config is validated on initialisation: 301 is refused with 799 and 300 is
        // accepted, so the limit of 300 is inclusive.
        assertEquals("error 799 Maximum members count cannot exceed 300 ErrorCode => 799", erin.call("initializeSdk",
            mapOf("domainBaseUrl" to erin.url, "licenseKey" to "key-of-erin", "groupConfig" to mapOf("maxMembersCount" to 301))))
        assertEquals("success true", erin.call("initializeSdk",
            mapOf("domainBaseUrl" to erin.url, "licenseKey" to "key-of-erin", "groupConfig" to mapOf("maxMembersCount" to 300))))
        // One member plus the creator is too few (error 799); an empty name with two members is
        // refused with 803.
        assertTrue(erin.call("createGroup", mapOf("groupName" to "Pair", "groupMembersJidList" to listOf("frank@chat.test"))).startsWith("error 799"))
        assertTrue(erin.call("createGroup", mapOf("groupName" to "", "groupMembersJidList" to listOf("a@chat.test", "b@chat.test"))).startsWith("error 803"))
    }

    @Test
    fun groupCreatedOfflineIsCreatedOnTheServerOnceOnline() {
        assertEquals("success true", erin.call("disconnect"))
        // disconnect replies before teardown ends, so the test waits until XMPP is no longer
        // initialised.
        awaitMain { !FlyXMPP.isInitialised() }
        // Offline, createGroup still succeeds locally and nothing for "campers" reaches frank.
        // Renaming the group that is not yet on the server fails with 500.
        assertTrue(erin.call("createGroup", mapOf("groupId" to "campers", "groupName" to "Campers",
            "groupMembersJidList" to listOf("frank@chat.test", "fay@chat.test"))).startsWith("success {\"groupId\":\"campers\""))
        assertTrue(erin.xmpp.queuedFor("frank").none { it.contains("campers@") })
        assertTrue(erin.call("updateGroupName", mapOf("groupJid" to "campers@mix.chat.test", "groupName" to "Camp")).startsWith("error 500"))

        // connect replies with the registered username.
        assertEquals("success erin", erin.call("connect"))
        // Creating the stored group on the server removes its pending create-group action, and
        // frank then gets its notice.
        assertEquals("success Group created online and users added to group", erin.call("createOfflineGroupInOnline", mapOf("groupJid" to "campers@mix.chat.test")))
        assertTrue(erin.awaitQueued("frank") { it.contains("from='campers@mix.chat.test'") })
        assertEquals("onNewGroupCreated campers@mix.chat.test", erin.event("onNewGroupCreated campers@"))
        assertTrue(FlyDatabaseManager.OFFLINE_ACTION.getOfflineActionByActionType("com.contus.create.group").isEmpty())
    }

    @Test
    fun updatesMadeWithoutNetworkAreSentInTheirOrderOnceConnectedAgain() {
        createGroup("sailors")
        createGroup("surfers")
        // Robolectric's shadow ConnectivityManager lets the test report no active network and
        // later restore the saved one.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val network = shadowOf(connectivity)
        val online = connectivity.activeNetworkInfo
        network.setActiveNetworkInfo(null)
        // Three renames are made offline: sailors to A, surfers to C, then sailors to B.
        for ((jid, name) in listOf(group to "A", "surfers@mix.chat.test" to "C", group to "B"))
            assertEquals("success true", erin.call("updateGroupName", mapOf("groupJid" to jid, "groupName" to name)))
        // Only two actions are pending, so the second sailors rename took the place of the first
        // rather than adding one.
        assertEquals(2, FlyDatabaseManager.OFFLINE_ACTION.getOfflineActions().size)

        network.setActiveNetworkInfo(online)
        erin.call("disconnect")
        awaitMain { !FlyXMPP.isInitialised() }
        // Reconnecting after the network returns is what sends the pending actions; the test waits
        // until the table is empty.
        assertEquals("success erin", erin.call("connect"))
        awaitMain { FlyDatabaseManager.OFFLINE_ACTION.getOfflineActions().isEmpty() }
        assertTrue(erin.awaitQueued("frank") { it.contains(">C</nickName>") })
        // B comes before C. The replay keeps each group's first place in the queue even though B
        // was set last, and A is never sent.
        assertEquals(listOf("B", "C"), erin.xmpp.queuedFor("frank").filter { it.contains("group_profile_updated") && Regex("from='(sailors|surfers)@").containsMatchIn(it) }
            .map { it.substringAfter("<nickName xmlns='vcard-temp'>").substringBefore("<") })
    }
}

/**
 * A device running the plugin, as the example's engine does, registered as a trial user through
 * the REST and chat stand-ins; it keeps every event as "name payload".
 */
class Device(user: String) {
    /**
     * Every Device shares the companion's single chat server.
     */
    val xmpp = Device.xmpp
    val url = "http://127.0.0.1:${rest.port()}/api/v1/"
    private val messenger = BinaryMessenger()
    /**
     * A copy-on-write list lets the test scan events while the plugin appends to it without
     * ConcurrentModificationException.
     */
    val events = CopyOnWriteArrayList<String>()

    init {
        // The plugin is attached before the first call so that events from initialisation and
        // registration are recorded. initializeSdk must come before registerUser.
        attachPlugin(messenger) { channel, event -> events += "$channel $event" }
        call("initializeSdk", mapOf("domainBaseUrl" to url, "licenseKey" to "key-of-$user"))
        call("registerUser", mapOf("identifier" to user))
    }

    /** Sends a call through the chat channel and gives its reply: "success value" or "error code message". */
    fun call(method: String, arguments: Map<String, Any?> = mapOf()): String {
        // A missing reply becomes "no reply", so assertions always compare strings.
        return messenger.chatCall(method, arguments) ?: "no reply"
    }

    /** The value of a successful call. */
    fun data(method: String, arguments: Map<String, Any?>) = call(method, arguments).also { assertTrue(it, it.startsWith("success ")) }.substringAfter(' ')

    /** The first event that starts with the given text, waiting for it. */
    fun event(start: String): String? {
        // awaitMain may stop without a match, so the lookup after it can still give null.
        awaitMain { events.any { it.startsWith(start) } }
        return events.firstOrNull { it.startsWith(start) }
    }

    /** Whether the chat server handed user a stanza that matches, waiting for it. */
    fun awaitQueued(user: String, match: (String) -> Boolean): Boolean {
        awaitMain { xmpp.queuedFor(user).any(match) }
        // Checking again after the wait gives the real answer even when awaitMain stopped waiting
        // without a match.
        return xmpp.queuedFor(user).any(match)
    }

    fun close() {
        // Waits until XMPP is torn down, so the next test's Device starts from a disconnected SDK.
        ChatManager.disconnect()
        awaitMain { !FlyXMPP.isInitialised() }
    }

    companion object {
        /** One pair of stand-ins for all the tests of a class (a JVM): the SDK keeps its first REST client. */
        val xmpp by lazy { XmppStandIn() }
        /**
         * Both values are lazy, so each server starts once per JVM. The REST server is given the
         * chat server's domain, port, password table and instance, so users it registers can log
         * in to chat.
         */
        val rest by lazy { RestStandIn(0, xmpp.domain, xmpp.port()).also { it.accounts = xmpp.passwords; it.xmpp = xmpp } }
    }
}
