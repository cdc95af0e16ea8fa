/*
 * Drives a game's whole session with the adapter under Robolectric. It initialises the adapter
 * with a processor that prints the token and reports success, then signs in through the sign-in
 * activity. It calls both run-with helpers before and after the hour-long token lifetime lapses,
 * then logs out, printing the state after each step.
 */
import android.app.Activity
import android.os.Looper
import com.navercorp.navergamesdk.nidadapter.AfterLoginProcessor
import com.navercorp.navergamesdk.nidadapter.NaverLoginAdapter
import com.nhn.android.naverlogin.ui.OAuthLoginActivity
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/**
 * A game's use of the library, with Robolectric playing Android: mvn -q test -Dtest=LoginExample
 */
@RunWith(RobolectricTestRunner::class)
class LoginExample {
    @Test
    fun play() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs AsyncTask work inline on the calling thread, so it finishes before the next
        // statement instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }

        NaverLoginAdapter.initInstance(game, "client-id", "client-secret", object : AfterLoginProcessor {
            override fun executeLoginProcess(callback: (Boolean) -> Unit) {
                println("game: signed in with token ${NaverLoginAdapter.token(game)}")
                callback(true)
            }

            override fun executeLogoutProcess() = println("game: signed out")
        }) { println("default listener: $it") }
        println("isLogin: ${NaverLoginAdapter.isLogin(game)}")

        NaverLoginAdapter.login(game) { println("login listener: $it") }
        // Creating the activity from the intent that login started runs its onCreate, which stores
        // random access and refresh tokens and tells the handler true.
        Robolectric.buildActivity(OAuthLoginActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        println("isLogin: ${NaverLoginAdapter.isLogin(game)}, token: ${NaverLoginAdapter.token(game)}")

        NaverLoginAdapter.runWithLogin(game) { println("runWithLogin: $it") }
        // Moves SystemClock past expires_at, which is sign-in time plus 60 minutes. The refresh
        // token is still stored, so getState answers NEED_REFRESH_TOKEN rather than OK.
        looper.idleFor(Duration.ofMinutes(61))
        println("an hour later, isLogin: ${NaverLoginAdapter.isLogin(game)}")
        NaverLoginAdapter.runWithRefreshLogin(game) { println("runWithRefreshLogin: $it") }
        looper.idle()

        NaverLoginAdapter.logout(game)
        println("isLogin: ${NaverLoginAdapter.isLogin(game)}, token: '${NaverLoginAdapter.token(game)}'")
    }
}
