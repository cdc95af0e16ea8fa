/*
 * Drives NaverLoginAdapter as a game would, with Robolectric providing the activity, looper and
 * connectivity. Each test gets new fields, and @Before initialises the adapter again with a
 * processor that the flags steer: it counts runs, throws, or holds the callback so a test can
 * answer it later. defaultTold records what the listener given to initInstance hears, while
 * per-call lists record each login listener. signIn is the usual path: login starts
 * OAuthLoginActivity, and creating that activity stores tokens and reports success.
 */
package com.navercorp.navergamesdk.nidadapter

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.ui.OAuthLoginActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/** Plays a game's part through NaverLoginAdapter, with the SDK's stand-in and Robolectric as Android. */
@RunWith(RobolectricTestRunner::class)
class NaverLoginAdapterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val defaultTold = ArrayList<Boolean>()
    private var processorRuns = 0
    private var loggedOut = false
    /**
     * Set only while holdCallback is true; the test calls it later to decide when and with what
     * value the processor's step finishes.
     */
    private var heldCallback: ((Boolean) -> Unit)? = null
    private var holdCallback = false
    private var processorThrows = false

    private val processor = object : AfterLoginProcessor {
        override fun executeLoginProcess(callback: (Boolean) -> Unit) {
            processorRuns++
            if (processorThrows) throw RuntimeException("game server down")
            if (holdCallback) heldCallback = callback else callback(true)
        }

        override fun executeLogoutProcess() {
            loggedOut = true
        }
    }

    @Before
    fun initInstance() {
        // Makes AsyncTask bodies run inline, so their effects are visible as soon as the adapter
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        NaverLoginAdapter.initInstance(activity, "client", "secret", processor) { defaultTold.add(it) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Consumes the recorded start, so null means no activity was started since the last call.
     */
    private fun startedSignIn(): Intent? = shadowOf(activity).nextStartedActivity

    private fun signIn(listener: ((Boolean) -> Unit)? = null) {
        NaverLoginAdapter.login(activity, listener)
        // The !! fails the test when login started no sign-in screen.
        val intent = startedSignIn()!!
        assertEquals(OAuthLoginActivity::class.java.name, intent.component?.className)
        Robolectric.buildActivity(OAuthLoginActivity::class.java, intent).setup()
    }

    @Test
    fun loginTellsListenersWhatTheSignInAndTheProcessorReport() {
        val once = ArrayList<Boolean>()
        NaverLoginAdapter.login(activity) { once.add(it) }
        OAuthLogin.mOAuthLoginHandler!!.run(false) // the user closes the sign-in screen
        assertEquals(listOf(false), once)
        assertEquals(listOf(false), defaultTold)
        assertEquals(0, processorRuns)

        // With the callback held, signIn runs the processor once, but no listener hears anything
        // until the test answers the callback.
        holdCallback = true
        signIn { once.add(it) }
        assertEquals(1, processorRuns)
        assertEquals(listOf(false), once)

        heldCallback!!(true)
        assertEquals(listOf(false, true), defaultTold)
        assertEquals(listOf(false, true), once)
        assertTrue(NaverLoginAdapter.isLogin(activity))
        assertNotEquals("", NaverLoginAdapter.token(activity))

        // The processor's own step fails on the next login.
        NaverLoginAdapter.login(activity) { once.add(it) }
        // Runs any main-looper work the login posted before the held callback is answered with
        // false.
        idle()
        heldCallback!!(false)
        assertEquals(listOf(false, true, false), defaultTold)
        assertEquals(listOf(false, true, false), once)
    }

    @Test
    fun loginWithStoredRefreshTokenRefreshesWithoutScreen() {
        val first = ArrayList<Boolean>()
        signIn { first.add(it) }
        val token = NaverLoginAdapter.token(activity)
        val second = ArrayList<Boolean>()

        // Tokens from signIn are still stored. The test expects this login to issue a new access
        // token without starting a screen and to tell both listeners true.
        NaverLoginAdapter.login(activity) { second.add(it) }
        idle()
        assertNull(startedSignIn())
        assertNotEquals(token, NaverLoginAdapter.token(activity))
        assertEquals(listOf(true, true), defaultTold)
        assertEquals(listOf(true), first)
        assertEquals(listOf(true), second)
    }

    @Test
    fun logoutRunsProcessorLogoutAndTellsListenersFalse() {
        signIn()
        defaultTold.clear()

        NaverLoginAdapter.logout(activity)
        assertTrue(loggedOut)
        assertFalse(NaverLoginAdapter.isLogin(activity))
        assertEquals("", NaverLoginAdapter.token(activity))
        assertEquals(listOf(false), defaultTold)
        // Still 1 from signIn, because logout runs only the processor's logout step.
        assertEquals(1, processorRuns)
    }

    @Test
    fun runWithLoginAnswersAtOnceWhenLoggedInElseOpensSignIn() {
        signIn()
        val got = ArrayList<Boolean>()
        NaverLoginAdapter.runWithLogin(activity) { got.add(it) }
        assertEquals(listOf(true), got)
        assertEquals(1, processorRuns)
        assertNull(startedSignIn())

        NaverLoginAdapter.logout(activity)
        // logout removed the tokens, so the state is NEED_LOGIN and the sign-in screen must open;
        // a null listener is accepted.
        NaverLoginAdapter.runWithLogin(activity, null)
        assertEquals(OAuthLoginActivity::class.java.name, startedSignIn()?.component?.className)
    }

    @Test
    fun runWithRefreshLoginRefreshesOnlyAnExpiredToken() {
        signIn()
        val got = ArrayList<Boolean>()
        // Advances the clock by the given minutes, asks for a refresh, then drains the main looper
        // so posted results arrive.
        val refreshAfter = { minutes: Long ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes))
            NaverLoginAdapter.runWithRefreshLogin(activity) { got.add(it) }
            idle()
        }
        // At 0 minutes the token still has 60 minutes left, so no refresh happens and the listener
        // hears false.
        refreshAfter(0)
        assertEquals(listOf(false), got)
        assertEquals(1, processorRuns)

        val token = NaverLoginAdapter.token(activity)
        // After 61 minutes expires_at has passed, so the refresh issues a new token, runs the
        // processor a second time and reports true.
        refreshAfter(61)
        assertEquals(listOf(false, true), got)
        assertEquals(2, processorRuns)
        assertNotEquals(token, NaverLoginAdapter.token(activity))

        // A processor that throws during the refresh does not stop the callback.
        processorThrows = true
        refreshAfter(61)
        assertEquals(listOf(false, true, true), got)
    }

    @Test
    fun reexecuteLoginProcessHandsTheCallbackToTheProcessorOnly() {
        val got = ArrayList<Boolean>()
        // Called before any sign-in, the processor answers true straight into this callback,
        // bypassing the default listener.
        NaverLoginAdapter.reexecuteLoginProcess { got.add(it) }
        assertEquals(1, processorRuns)
        assertEquals(listOf(true), got)
        assertTrue(defaultTold.isEmpty())
    }

    @Test
    fun loginWithoutNetworkStartsNoScreen() {
        @Suppress("DEPRECATION")
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val once = ArrayList<Boolean>()
        NaverLoginAdapter.login(activity) { once.add(it) }
        assertNull(startedSignIn())
        assertTrue(once.isEmpty())
    }
}
