// Stand-in for the Naver login SDK, which no registry serves. Sign-in is not rebuilt: it keeps the
// client id and the tokens that OAuthLoginActivity issues in the context's SharedPreferences.
package com.nhn.android.naverlogin

import android.content.Context
import android.os.SystemClock
import com.nhn.android.naverlogin.data.OAuthLoginState
import java.util.UUID

class OAuthLogin private constructor() {
    companion object {
        private const val ACCESS_TOKEN_LIFETIME_MS = 60 * 60 * 1000L
        private val instance = OAuthLogin()

        /** The handler that OAuthLoginActivity tells of the sign-in's outcome. */
        var mOAuthLoginHandler: OAuthLoginHandler? = null

        fun getInstance(): OAuthLogin = instance
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences("naverlogin", Context.MODE_PRIVATE)

    fun init(context: Context, clientId: String, clientSecret: String, clientName: String) {
        prefs(context).edit().putString("client_id", clientId).apply()
    }

    fun getState(context: Context): OAuthLoginState {
        val prefs = prefs(context)
        return when {
            prefs.getString("client_id", null) == null -> OAuthLoginState.NEED_INIT
            // expires_at is stored and removed together with the access token.
            SystemClock.elapsedRealtime() < prefs.getLong("expires_at", 0) -> OAuthLoginState.OK
            !getRefreshToken(context).isNullOrEmpty() -> OAuthLoginState.NEED_REFRESH_TOKEN
            else -> OAuthLoginState.NEED_LOGIN
        }
    }

    fun getAccessToken(context: Context): String =
        prefs(context).getString("access_token", null) ?: ""

    fun getRefreshToken(context: Context): String? =
        prefs(context).getString("refresh_token", null)

    /** Issues a new access token with a new hour of life while a refresh token is stored. */
    fun refreshAccessToken(context: Context): String? {
        if (getRefreshToken(context).isNullOrEmpty()) return null
        val accessToken = UUID.randomUUID().toString()
        storeAccessToken(context, accessToken)
        return accessToken
    }

    /** Called by OAuthLoginActivity when the sign-in succeeds. */
    internal fun storeTokens(context: Context, accessToken: String, refreshToken: String) {
        prefs(context).edit().putString("refresh_token", refreshToken).apply()
        storeAccessToken(context, accessToken)
    }

    private fun storeAccessToken(context: Context, accessToken: String) {
        prefs(context).edit()
            .putString("access_token", accessToken)
            .putLong("expires_at", SystemClock.elapsedRealtime() + ACCESS_TOKEN_LIFETIME_MS)
            .apply()
    }

    /** Drops the tokens and keeps the init. */
    fun logout(context: Context) {
        prefs(context).edit()
            .remove("access_token").remove("refresh_token").remove("expires_at")
            .apply()
    }
}
