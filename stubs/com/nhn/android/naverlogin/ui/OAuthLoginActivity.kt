// Stand-in for the Naver login SDK's sign-in screen, which no registry serves. Sign-in is not
// rebuilt: once the SDK is initialised, opening it signs in with new random tokens.
package com.nhn.android.naverlogin.ui

import android.app.Activity
import android.os.Bundle
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState
import java.util.UUID

class OAuthLoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val login = OAuthLogin.getInstance()
        val initialised = login.getState(this) != OAuthLoginState.NEED_INIT
        if (initialised) {
            login.storeTokens(this, UUID.randomUUID().toString(), UUID.randomUUID().toString())
        }
        OAuthLogin.mOAuthLoginHandler?.run(initialised)
        finish()
    }
}
