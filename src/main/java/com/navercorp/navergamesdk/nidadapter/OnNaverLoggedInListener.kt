/*
 * Callback that reports whether a Naver login attempt succeeded.
 */
package com.navercorp.navergamesdk.nidadapter

interface OnNaverLoggedInListener {
    fun onLoggedIn(success: Boolean)
}
