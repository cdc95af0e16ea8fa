// Stand-in for the Naver login SDK, which no registry serves; sign-in is not rebuilt.
package com.nhn.android.naverlogin.data

enum class OAuthLoginState {
    NEED_INIT,
    NEED_LOGIN,
    NEED_REFRESH_TOKEN,
    OK
}
