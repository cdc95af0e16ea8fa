// Stand-in for the Naver login SDK, which no registry serves; sign-in is not rebuilt.
package com.nhn.android.naverlogin

/** Told by OAuthLoginActivity whether the sign-in succeeded. */
abstract class OAuthLoginHandler {
    abstract fun run(success: Boolean)
}
