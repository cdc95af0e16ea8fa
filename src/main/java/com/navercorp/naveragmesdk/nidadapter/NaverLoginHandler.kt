/*
 * Collects login-result listeners and passes each result to them. The OAuth library calls run; a
 * success first goes through the AfterLoginProcessor, and sendResult then tells the default
 * listener and every queued one. Queued listeners are one-shot and are dropped after each result,
 * while the default listener stays.
 */
package com.navercorp.naveragmesdk.nidadapter

import com.navercorp.navergamesdk.nidadapter.AfterLoginProcessor
import com.nhn.android.naverlogin.OAuthLoginHandler

class NaverLoginHandler : OAuthLoginHandler() {
    var loginAdapterHandler: AfterLoginProcessor? = null
    var defaultLoggedInListener: ((Boolean) -> Unit)? = null
    var loggedInListeners = ArrayList<(Boolean) -> Unit>()

    fun addLoginAdapter(executor: AfterLoginProcessor) {
        loginAdapterHandler = executor
    }

    fun addTempListener(listener: ((Boolean) -> Unit)?) {
        listener?.let {
            loggedInListeners.add(listener)
        }
    }

    /**
     * A failed run, including the one logout sends, tells every listener false at once; a
     * successful one tells them what the after-login process calls back.
     */
    override fun run(success: Boolean) {
        if (success) {
            executeLoginProcess {
                sendResult(it)
            }
        } else {
            sendResult(false)
        }
    }

    fun sendResult(success: Boolean) {
        defaultLoggedInListener?.invoke(success)
        loggedInListeners.forEach {
            it.invoke(success)
        }
        loggedInListeners.clear()
    }

    fun executeLoginProcess(callback: (Boolean) -> Unit) {
        // With no processor set, the callback is never called, so queued listeners wait for a
        // later result.
        loginAdapterHandler?.executeLoginProcess(callback)
    }

    fun executeLogoutProcess() {
        loginAdapterHandler?.executeLogoutProcess()
    }
}
