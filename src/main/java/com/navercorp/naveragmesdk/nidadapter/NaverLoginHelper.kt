/*
 * Wraps the OAuth login library behind a singleton built on the main thread. initInstance creates
 * the helper and a shared NaverLoginHandler, and login, logout and refresh calls send their
 * outcomes through that handler so queued listeners hear one result. A stored refresh token is
 * tried first on a background task, and an empty result falls back to the login activity. The
 * handler is a lateinit companion field, so every instance method needs initInstance to have run
 * first.
 */
package com.navercorp.naveragmesdk.nidadapter

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.navercorp.navergamesdk.nidadapter.AfterLoginProcessor
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.OAuthLoginHandler
import com.nhn.android.naverlogin.connection.NetworkState
import com.nhn.android.naverlogin.data.OAuthLoginState
import com.nhn.android.naverlogin.ui.OAuthLoginActivity
import java.util.UUID

class NaverLoginHelper {
    companion object {
        private lateinit var naverLoginHandler: NaverLoginHandler
        private var instance: NaverLoginHelper? = null

        /**
         * Returns non-null whenever it returns at all; the nullable type only mirrors the field.
         */
        fun getInstance(): NaverLoginHelper? {
            if (instance == null) {
                throw IllegalStateException("Not Initialized NaverLogin")
            }

            return instance
        }

        fun initInstance(
            context: Context,
            client: String,
            secret: String,
            afterLoginProcessor: AfterLoginProcessor,
            onLoggedInListener: ((Boolean) -> Unit)?
        ) {
            // Setup runs at once on the main thread; from another thread it is posted to the main
            // looper, and getInstance throws until that post has run.
            val setup = {
                instance = NaverLoginHelper().also {
                    naverLoginHandler = NaverLoginHandler()
                    naverLoginHandler.loginAdapterHandler = afterLoginProcessor
                    naverLoginHandler.defaultLoggedInListener = onLoggedInListener

                    // Library init is skipped when the stored state is already OK.
                    if (OAuthLoginState.OK != OAuthLogin.getInstance().getState(context)) {
                        OAuthLogin.getInstance().init(context, client, secret, "nng")
                    }
                }
            }
            if (Looper.myLooper() == Looper.getMainLooper())
                setup()
            else
                Handler(Looper.getMainLooper()).post { setup() }
        }
    }

    val TAG = "NaverLoginHelper"

    fun login(context: Context, listener: ((Boolean) -> Unit)?) {
        // The listener is queued before the state check; on an unhandled state nothing fires and
        // it waits for a later result.
        naverLoginHandler.addTempListener(listener)
        when (OAuthLogin.getInstance().getState(context)) {
            OAuthLoginState.NEED_REFRESH_TOKEN,
            OAuthLoginState.OK -> {
                // Both states try a silent refresh first. For example, state OK with a stored
                // refresh token starts OAuthLoginTask, and a null or empty access token from it
                // opens the login activity instead of reporting false.
                if (!TextUtils.isEmpty(
                        OAuthLogin.getInstance().getRefreshToken(context)
                    )
                ) {
                    OAuthLoginTask(context) {
                        if (TextUtils.isEmpty(it))
                            startLoginActivity(context)
                        else
                            executeHandler(true)
                    }.execute()
                } else {
                    startLoginActivity(context)
                }
            }
            OAuthLoginState.NEED_LOGIN -> {
                startLoginActivity(context)
            }
            else -> {
            }
        }
    }

    /**
     * Runs in this order: library logout, cookie removal, the processor's logout, then false to
     * all listeners, so a later login web page starts without the previous cookies.
     */
    fun logout(context: Context) {
        OAuthLogin.getInstance().logout(context)
        clearCookies(context)
        naverLoginHandler.executeLogoutProcess()
        // Passing false runs no after-login process and tells the listeners false.
        naverLoginHandler.run(false)
    }

    fun isLogin(context: Context): Boolean {
        return OAuthLoginState.OK == OAuthLogin.getInstance().getState(context)
    }

    /**
     * In state OK the listener is called at once and never queued; NEED_REFRESH_TOKEN goes to
     * login, which tries a refresh first.
     */
    fun runWithLogin(context: Context, listener: ((Boolean) -> Unit)?) {
        if (isLogin(context)) {
            listener?.invoke(true)
        } else {
            login(context, listener)
        }
    }

    /**
     * Reports false without any network work unless the state is NEED_REFRESH_TOKEN.
     */
    fun runWithRefreshLogin(context: Context, callback: (Boolean) -> Unit) {
        if (isNeedRefreshToken(context)) {
            requestRefreshToken(context) { callback.invoke(it) }
        } else {
            callback.invoke(false)
        }
    }

    fun isNeedRefreshToken(context: Context): Boolean {
        return OAuthLoginState.NEED_REFRESH_TOKEN == OAuthLogin.getInstance().getState(context)
    }

    fun requestRefreshToken(context: Context, callback: (Boolean) -> Unit) {
        val refreshToken = OAuthLogin.getInstance().getRefreshToken(context)
        if (!refreshToken.isNullOrEmpty()) {
            OAuthLoginTask(context) {
                if (!it.isNullOrEmpty()) {
                    // The handler runs before the callback, so the after-login process is started
                    // and queued listeners are notified before the callback gets true.
                    executeHandler(true)
                    callback.invoke(true)
                } else {
                    callback.invoke(false)
                }
            }.execute()
        } else {
            callback.invoke(false)
        }
    }

    fun token(context: Context): String {
        return OAuthLogin.getInstance().getAccessToken(context)
    }

    private fun clearCookies(context: Context) {
        // API 22 and up use CookieManager removal plus flush; older devices wrap the removal in
        // CookieSyncManager start, stop and sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else {
            val cookieSyncMngr = CookieSyncManager.createInstance(context)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }

    private fun executeHandler(success: Boolean) {
        // Exceptions from the handler or its listeners are logged and dropped, so a failing
        // callback does not escape the task's completion on the main thread.
        try {
            naverLoginHandler.run(success)
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    private fun startLoginActivity(context: Context) {
        startOauthLoginActivity(context, naverLoginHandler)
    }

    fun reexecuteLoginProcess(callback: (Boolean) -> Unit) {
        naverLoginHandler.executeLoginProcess(callback)
    }

    private fun startOauthLoginActivity(context: Context, oauthLoginHandler: OAuthLoginHandler) {
        // The activity starts only when the check returns true; otherwise the callback passed to
        // the check calls this method again if it later reports true.
        if (NetworkState.checkConnectivity(context, true) {
                if (it) {
                    startOauthLoginActivity(
                        context,
                        oauthLoginHandler
                    )
                }
            }) {
            // The handler goes on the library's static field before the activity starts, so the
            // activity's result reaches naverLoginHandler.run.
            OAuthLogin.mOAuthLoginHandler = oauthLoginHandler
            val intent = Intent(
                context,
                OAuthLoginActivity::class.java
            )
            context.startActivity(intent)
        }
    }

    /**
     * Refreshes the access token off the main thread and passes the returned token to the listener
     * on the main thread; callers treat a null or empty token as failure.
     */
    private class OAuthLoginTask(
        private val context: Context,
        private var onRefreshedListener: ((String?) -> Unit)?
    ) : AsyncTask<Void, Void, String>() {
        private val uuid: String = UUID.randomUUID().toString()

        override fun onPreExecute() {}
        override fun doInBackground(vararg params: Void): String? {
            return OAuthLogin.getInstance().refreshAccessToken(context)
        }

        override fun onPostExecute(accessToken: String?) {
            onRefreshedListener?.invoke(accessToken)
        }
    }
}
