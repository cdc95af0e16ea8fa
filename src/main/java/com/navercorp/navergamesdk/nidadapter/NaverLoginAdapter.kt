/*
 * Exposes Naver login as static calls that forward to the NaverLoginHelper singleton, so
 * initInstance must run before the others. Every call except isLogin goes through
 * NaverLoginHelper.getInstance(). When that returns null, the call does nothing, its listener is
 * never invoked, and token returns an empty string.
 */
package com.navercorp.navergamesdk.nidadapter

import android.content.Context
import com.navercorp.naveragmesdk.nidadapter.NaverLoginHelper
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState

/**
 * NaverLogin
 */
class NaverLoginAdapter {
    /**
     * The companion object makes these callable as NaverLoginAdapter.login(...) without an
     * instance, and it keeps no state of its own.
     */
    companion object {
        /**
         * 인스턴스를 초기화합니다
         * @param context 컨텍스트
         * @param client 클라이언트 ID
         * @param secret 클라이언트 시크릿 키
         * @param afterProcess 네이버 로그인/로그아웃 시점에 호출될 처리기
         * @param onLoggedInListener 네이버 로그인 결과 리스너
         */
        fun initInstance(
            context: Context,
            client: String,
            secret: String,
            afterProcess: AfterLoginProcessor,
            onLoggedInListener: ((Boolean) -> Unit)?
        ) {
            // All arguments are passed on unchanged, and the later calls reach this setup only
            // through getInstance().
            NaverLoginHelper.initInstance(
                context,
                client,
                secret,
                afterProcess,
                onLoggedInListener
            )
        }

        /**
         * 네이버 로그인을 진행합니다.
         * @param context 컨텍스트
         * @param listener 로그인 결과에 대한 콜백
         */
        fun login(context: Context, listener: ((Boolean) -> Unit)?) {
            // With a null helper this line is skipped, so a caller waiting on listener gets no
            // result at all.
            NaverLoginHelper.getInstance()?.login(context, listener)
        }

        /**
         * 네이버 로그아웃을 진행합니다.
         */
        fun logout(context: Context) {
            NaverLoginHelper.getInstance()?.logout(context)
        }


        /**
         * 로그인 상태 확인
         */
        fun isLogin(context: Context): Boolean {
            // Asks OAuthLogin directly instead of the helper, so it answers even before
            // initInstance. Only OAuthLoginState.OK gives true, and every other state gives false.
            return OAuthLoginState.OK == OAuthLogin.getInstance().getState(context)
        }

        /**
         * 로그인 상태인 경우에만 동작을 실행합니다.
         * @param context 컨텍스트
         * @param listener 콜백
         */
        fun runWithLogin(context: Context, listener: ((Boolean) -> Unit)?) {
            NaverLoginHelper.getInstance()?.runWithLogin(context, listener)
        }
        /**
         * 로그인 refresh 시키고 동작을 실행합니다.
         * @param context 컨텍스트
         * @param callback 콜백
         */
        fun runWithRefreshLogin(context: Context, callback: (Boolean) -> Unit) {
            // The callback is non-null here, unlike in runWithLogin, but it is still never called
            // when the helper is null.
            NaverLoginHelper.getInstance()?.runWithRefreshLogin(context, callback)
        }
        /**
         * 로그인 시점에 실행되던 콜백을 실행합니다.
         * @param callback login 결과 콜백
         */
        fun reexecuteLoginProcess(callback: (Boolean) -> Unit) {
            NaverLoginHelper.getInstance()?.reexecuteLoginProcess(callback)
        }
        /*
         * 토큰을 반환합니다. 토큰이 없는 경우 빈 문자열을 내려줍니다
         */
        fun token(context: Context): String {
            // The Elvis operator turns both a null helper and a null token from it into "".
            return NaverLoginHelper.getInstance()?.token(context) ?: ""
        }
    }
}
