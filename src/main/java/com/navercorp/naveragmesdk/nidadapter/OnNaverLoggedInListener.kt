/*
 * Callback shape for a yes-or-no login outcome.
 */
package com.navercorp.naveragmesdk.nidadapter

interface OnNaverLoggedInListener {
    fun onLoggedIn(success: Boolean)
}
