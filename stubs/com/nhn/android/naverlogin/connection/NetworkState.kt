// Stand-in for the Naver login SDK, which no registry serves; sign-in is not rebuilt, and no
// dialog is shown.
package com.nhn.android.naverlogin.connection

import android.content.Context
import android.net.ConnectivityManager

object NetworkState {
    /** True when a network is connected; otherwise tells the listener false and returns false. */
    @Suppress("DEPRECATION")
    fun checkConnectivity(context: Context, showDialog: Boolean, listener: (Boolean) -> Unit): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (manager.activeNetworkInfo?.isConnected == true) {
            return true
        }
        listener(false)
        return false
    }
}
