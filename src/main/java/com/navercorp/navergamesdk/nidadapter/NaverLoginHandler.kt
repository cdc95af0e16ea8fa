/*
 * Keeps the post-login processor and the login listeners for one login flow. A successful run
 * first has the processor do its login work. When the processor calls back, the default listener
 * and every queued one-shot listener are told, and the queue is then emptied.
 */
package com.navercorp.navergamesdk.nidadapter

class NaverLoginHandler {

    var loginAdapterHandler: AfterLoginProcessor? = null
    var defaultLoggedInListener: ((Boolean) -> Unit)? = null
    var loggedInListeners = ArrayList<((Boolean) -> Unit)?>()

    fun addLoginAdapter(executor: AfterLoginProcessor) {
        loginAdapterHandler = executor
    }

    fun addTempListener(listener: ((Boolean) -> Unit)?) {
        if (listener != null) {
            loggedInListeners.add(listener)
        }
    }

    fun run(success: Boolean) {
        if (success) {
            // Listeners get the processor's callback value. With no processor set, the callback
            // never runs and nobody is told.
            executeLoginProcess { sendResult(it) }
        } else {
            sendResult(false)
        }
    }

    fun sendResult(success: Boolean) {
        defaultLoggedInListener?.invoke(success)
        loggedInListeners.forEach { listener -> listener?.invoke(success) }
        loggedInListeners.clear()
    }

    fun executeLoginProcess(callback: (Boolean) -> Unit) {
        loginAdapterHandler?.executeLoginProcess(callback)
    }

    fun executeLogoutProcess() {
        loginAdapterHandler?.executeLogoutProcess()
    }

}
