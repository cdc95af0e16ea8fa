package com.navercorp.navergamesdk.nidadapter

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The helper's singleton stays set for the rest of the JVM once initInstance's setup has run, so
 * this class holds one test and surefire gives each test class a JVM of its own (pom.xml).
 */
@RunWith(RobolectricTestRunner::class)
class NaverLoginAdapterBeforeInitTest {
    @Test
    fun onlyIsLoginAnswersBeforeInitInstanceAndTheRestRightAfterIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(NaverLoginAdapter.isLogin(activity))
        val error = assertThrows(IllegalStateException::class.java) { NaverLoginAdapter.login(activity, null) }
        assertEquals("Not Initialized NaverLogin", error.message)

        val processor = object : AfterLoginProcessor {
            override fun executeLoginProcess(callback: (Boolean) -> Unit) = callback(true)
            override fun executeLogoutProcess() {}
        }
        NaverLoginAdapter.initInstance(activity, "client", "secret", processor, null)
        assertEquals("", NaverLoginAdapter.token(activity))
    }
}
