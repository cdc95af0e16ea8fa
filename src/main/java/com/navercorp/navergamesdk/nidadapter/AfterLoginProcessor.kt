package com.navercorp.navergamesdk.nidadapter

/**
 * 네이버 로그인 성공, 취소, 실패 시점에 호출될 콜백을 정의합니다. *
 */
interface AfterLoginProcessor {
    /**
     * 로그인 성공 시 호출됩니다.
     * @param callback  콜백
     */
    fun executeLoginProcess(callback: (Boolean) -> Unit)
    /**
     * 로그아웃 시 호출됩니다.
     */
    fun executeLogoutProcess()
}
