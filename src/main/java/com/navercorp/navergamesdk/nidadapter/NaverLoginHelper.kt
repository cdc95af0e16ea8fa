/*
 * Wraps the Naver ID login SDK as a shared singleton that initInstance builds on the main thread.
 * login queues a one-shot listener and starts SDK authentication, and every SDK outcome goes
 * through executeHandler into the shared handler. logout clears SDK state and WebView cookies
 * before the processor's logout step.
 */
package com.navercorp.navergamesdk.nidadapter

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.NidOAuthLogin
import com.navercorp.nid.oauth.NidOAuthLoginState
import com.navercorp.nid.oauth.OAuthLoginCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NaverLoginHelper {
    val TAG = "NaverLoginHelper"
    companion object {
        /**
         * This is set only inside initInstance's setup block, so using a helper method before
         * that has run throws UninitializedPropertyAccessException.
         */
        private lateinit var naverLoginHandler: NaverLoginHandler
        private var loginHelper: NaverLoginHelper? = null
        /**
         * Off the main thread initInstance posts its work to the main looper, so a call made right
         * after it, before that block has run, still throws.
         */
        fun getInstance(): NaverLoginHelper? {
            if (loginHelper == null) {
                throw IllegalStateException("Not Initialized NaverLogin")
            }
            return loginHelper
        }

        fun initInstance(
            context: Context,
            client: String,
            secret: String,
            afterLoginProcessor: AfterLoginProcessor,
            onLoggedInListener: ((Boolean) -> Unit)?,
        ) {
            val setup = {
                // the instance is published only after the SDK has been initialized
                loginHelper = NaverLoginHelper().also {
                    naverLoginHandler = NaverLoginHandler()
                    naverLoginHandler.loginAdapterHandler = afterLoginProcessor
                    naverLoginHandler.defaultLoggedInListener = onLoggedInListener
                    NaverIdLoginSDK.initialize(context, client, secret, "nng")
                }
            }
            if (Looper.myLooper() == Looper.getMainLooper())
                setup()
            else
                Handler(Looper.getMainLooper()).post { setup() }
        }
    }

    fun login(context: Context, listener: ((Boolean) -> Unit)?) {
        // Custom Tabs re-authentication is forced only in the NEED_LOGIN and NEED_INIT states, and
        // cleared in every other state.
        when (NaverIdLoginSDK.getState()) {
            NidOAuthLoginState.NEED_LOGIN,
            NidOAuthLoginState.NEED_INIT,
            -> NaverIdLoginSDK.setRequiredCustomTabsReAuth(true)

            else -> NaverIdLoginSDK.setRequiredCustomTabsReAuth(false)
        }

        //임시 로그인 핸들러 등록
        naverLoginHandler.addTempListener(listener)

        // Only onSuccess reaches the processor. After an error or failure, run tells the listeners
        // false at once.
        NaverIdLoginSDK.authenticate(context, object : OAuthLoginCallback {
            override fun onError(errorCode: Int, message: String) {
                executeHandler(false)
            }

            override fun onFailure(httpStatus: Int, message: String) {
                executeHandler(false)
            }

            override fun onSuccess() {
                executeHandler(true)
            }
        })
    }

    fun logout(context: Context) {
        NaverIdLoginSDK.logout()
        clearCookies(context)
        naverLoginHandler.executeLogoutProcess()
        // run(false) runs no processor and tells the listeners false.
        naverLoginHandler.run(false)
    }

    fun isLogin(context: Context): Boolean {
        return NaverIdLoginSDK.getState() == NidOAuthLoginState.OK
    }

    fun runWithLogin(context: Context, listener: ((Boolean) -> Unit)?) {
        // An existing session answers at once with true, skipping the post-login processor.
        if (isLogin(context)) {
            listener?.invoke(true)
        } else {
            login(context, listener)
        }
    }

    fun runWithRefreshLogin(context: Context, callback: (newTokenWork: Boolean) -> Unit) {
        if (isNeedRefreshToken(context)) {
            requestRefreshToken(context) { callback(it) }
        } else {
            callback(false)
        }
    }

    fun isNeedRefreshToken(context: Context): Boolean {
        return true
    }

    fun requestRefreshToken(context: Context, callback: (newTokenWork: Boolean) -> Unit) {
        Log.d("TEST", "requestRefreshToken")
        // refreshToken suspends, so it runs in a main-dispatcher coroutine. The handler and the
        // callback are both given its result.
        CoroutineScope(Dispatchers.Main).launch {
            val res = NidOAuthLogin().refreshToken()
            executeHandler(success = res)
            callback.invoke(res)
        }
    }

    fun token(): String {
        // Callers get an empty string when the SDK holds no access token.
        return NaverIdLoginSDK.getAccessToken() ?: ""
    }

    @Suppress("DEPRECATION")
    private fun clearCookies(context: Context) {
        // From API 22, cookies are removed through CookieManager and flushed to storage. Older
        // versions sync the removal through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncManager = CookieSyncManager.createInstance(context)
            cookieSyncManager.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncManager.stopSync()
            cookieSyncManager.sync()
        }
    }

    /**
     * Exceptions from the handler or processor are logged and dropped here, so they never reach
     * the SDK callback or the coroutine.
     */
    private fun executeHandler(success: Boolean) {
        try {
            naverLoginHandler.run(success)
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    /**
     * Runs the processor again without notifying any listener.
     */
    fun reexecuteLoginProcess(callback: (Boolean) -> Unit) {
        naverLoginHandler.executeLoginProcess(callback)
    }
}
