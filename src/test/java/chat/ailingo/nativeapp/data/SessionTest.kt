/*
 * Tests below the UI: TokenManager's saved session across instances, and AuthRepository's login
 * against a MockWebServer. The second test points ApiClient's baseUrl and tokenManager at the mock
 * server. It queues three responses, which the three calls take in order: login, then me, then a
 * refused login.
 */
package chat.ailingo.nativeapp.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import chat.ailingo.nativeapp.data.api.ApiClient
import chat.ailingo.nativeapp.data.local.TokenManager
import chat.ailingo.nativeapp.data.repository.AuthRepository
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress

/** The saved session (TokenManager) and AuthRepository's login against a server. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun sessionOutlivesTokenManagerUntilCleared() = runBlocking {
        // Written through one instance and read through new ones, so the values must come from
        // storage and not from fields of the first instance.
        TokenManager(context).saveAuthData("tok-1", "7", "ada@example.test", "free", isAdmin = true, displayName = "Ada")
        val again = TokenManager(context)
        assertEquals("tok-1", again.tokenSync())
        assertEquals("7", again.getUserId())
        assertTrue(again.getIsAdmin())
        again.clear()
        // After clear, even a new instance finds no token.
        assertNull(TokenManager(context).getToken())
    }

    @Test
    fun loginStoresTokenSendsItAndReportsServerMessage() = runBlocking {
        MockWebServer().use { server ->
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            ApiClient.baseUrl = server.url("/").toString()
            val tokens = TokenManager(context)
            ApiClient.tokenManager = tokens
            val repo = AuthRepository(ApiClient.authApi, tokens)
            server.enqueue(json(200, """{"access_token":"abc","user_id":"3","email":"bo@example.test","plan":"free"}"""))
            server.enqueue(json(200, """{"id":"3","email":"bo@example.test"}"""))
            server.enqueue(json(401, """{"detail":"Wrong email or password"}"""))

            assertTrue(repo.login("bo@example.test", "pw").isSuccess)
            assertEquals("abc", tokens.getToken())
            // Removes the login request from the server's record, so the next takeRequest returns
            // the me call.
            server.takeRequest()
            repo.me()
            assertEquals("Bearer abc", server.takeRequest().getHeader("Authorization"))
            val failed = repo.login("bo@example.test", "bad")
            // The "detail" of the 401 body becomes the message of the failure's exception.
            assertEquals("Wrong email or password", failed.exceptionOrNull()?.message)
        }
    }

    private fun json(code: Int, body: String) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)
}
