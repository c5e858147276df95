/*
 * Tests the REST calls of FlyNetwork against a local REST server on port 8091. Before each test,
 * the key store is installed, Robolectric sets up the SDK's init content provider, and the SDK is
 * built with the base URL and licence key "key-one". await turns each callback into a Reply while
 * idling the main looper, so callbacks posted there can run. The tests cover a refused licence
 * check, trial registration storing the user and chat settings, and a refused licensed
 * registration.
 */
package com.norroria.api.network

import android.os.Looper
import com.norroria.ChatSDK
import com.norroria.api.ChatSdkInitProvider
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.FlyConstants
import com.norroria.flycommons.FlyUtils
import com.norroria.flycommons.Prefs
import com.norroria.flycommons.exception.FlyException
import com.norroria.flynetwork.model.licensedetails.LicenseDetailRequestModel
import com.norroria.flynetwork.model.register.RegisterRequestModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AndroidKeyStoreStandIn
import standin.rest.RestStandIn
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FlyNetworkTest {

    private val url = "http://127.0.0.1:8091/api/v1/"
    private lateinit var server: RestStandIn

    /**
     * Holds the three callback arguments so assertions can run after the wait.
     */
    private class Reply(val isSuccess: Boolean, val throwable: Throwable?, val data: HashMap<String, Any>)

    @Before
    fun start() {
        AndroidKeyStoreStandIn.install()
        /**
         * Robolectric creates the init provider under this authority, as the platform would at app
         * start, before the SDK is built.
         */
        Robolectric.setupContentProvider(ChatSdkInitProvider::class.java, "com.norroria.chatsdkinitprovider")
        server = RestStandIn(8091, "localhost", 5222)
        build("key-one")
    }

    @After
    fun stop() = server.stop()

    private fun build(licenseKey: String) {
        ChatSDK.Builder().setDomainBaseUrl(url).setLicenseKey(licenseKey).build()
    }

    /** Runs the call and waits, idling the main looper, up to 30 s for its callback. */
    private fun await(call: (FlyCallback) -> Unit): Reply {
        val latch = CountDownLatch(1)
        var reply: Reply? = null
        call(FlyCallback { isSuccess, throwable, data -> reply = Reply(isSuccess, throwable, data); latch.countDown() })
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
        // The wait alternates 20 ms waits with idling the main looper. A callback posted to the
        // main thread after about 100 ms is seen within about five rounds; the loop gives up after
        // 30 s.
        while (!latch.await(20, TimeUnit.MILLISECONDS) && System.nanoTime() < deadline) shadowOf(Looper.getMainLooper()).idle()
        // A null reply means the deadline passed with no callback.
        return reply ?: throw AssertionError("no callback within 30 s")
    }

    @Test
    fun licenceCheckIsRefusedAndKeepsTheBaseUrl() {
        val reply = await { FlyNetwork.initializeSDKWithLicenseKey(LicenseDetailRequestModel("key-one", "encrypt-key", "encrypt-iv"), it) }

        assertFalse(reply.isSuccess)
        // The refusal arrives as a FlyException with code 805, and the HTTP status 403 is in the
        // data map under the SDK's status-code key.
        assertEquals(805, (reply.throwable as FlyException).errorCode)
        assertEquals(403, reply.data[FlyConstants.getHTTP_STATUS_CODE()])
        // The base URL passed to the builder is still stored after the refusal.
        assertEquals(url, Prefs.getString("com.norroria.base_url"))
    }

    @Test
    fun trialRegisterStoresTheUserAndTheServersChatSettings() {
        val reply = await { FlyNetwork.registerTrialUser(RegisterRequestModel("alice"), it) }

        assertTrue(reply.isSuccess)
        assertEquals("alice", Prefs.getString("username"))
        // The password is not passed in the request, so a non-empty value shows one came back from
        // the server.
        assertTrue(Prefs.getString("password").isNotEmpty())
        assertTrue(FlyUtils.decodedToken().isNotEmpty())
        // The domain "localhost" and port 5222 are those the server was constructed with; the host
        // comes back as 127.0.0.1.
        assertEquals("localhost", Prefs.getString("xmppDomain"))
        assertEquals("127.0.0.1", Prefs.getString("xmppHost"))
        assertEquals(5222, Prefs.getInt("xmppPort"))
    }

    @Test
    fun licensedRegisterIsRefused() {
        val reply = await { FlyNetwork.registerUser(RegisterRequestModel("bob"), it) }

        assertFalse(reply.isSuccess)
        assertEquals(403, (reply.throwable as FlyException).errorCode)
        // A refused registration stores no username.
        assertEquals("", Prefs.getString("username"))
    }
}
