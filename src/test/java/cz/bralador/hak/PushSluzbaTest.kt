/*
 * Tests PushSluzba in isolation. onMessageReceived is checked for the notification it posts, or
 * for posting nothing when the permission or the notification part is missing. onNewToken is
 * checked for sending the token with the login cookie to a local WebovyServer, or for sending
 * nothing when the cookie is missing or the token is blank. The service is only created, never
 * started.
 */
package cz.bralador.hak

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.webkit.CookieManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushSluzbaTest {

    private val sluzba = Robolectric.buildService(PushSluzba::class.java).create().get()
    private val notifikace = shadowOf(sluzba.getSystemService(NotificationManager::class.java))
    /**
     * The versionCode is null because only the push-token endpoint is used here.
     */
    private val server = WebovyServer(null)

    @After
    fun zastavServer() = server.zastav()

    /**
     * Builds a message from plain string pairs placed in a Bundle.
     */
    private fun zprava(vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } })

    @Test
    fun zpravaUkazeNotifikaciVKanalu() {
        shadowOf(sluzba.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        sluzba.onMessageReceived(zprava("gcm.n.e" to "1", "gcm.n.title" to "Nová žádost", "gcm.n.body" to "Detail"))
        val n = notifikace.allNotifications.single()
        assertEquals(PushSluzba.KANAL, n.channelId)
        assertEquals("Nová žádost", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Detail", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        sluzba.onMessageReceived(zprava("gcm.n.e" to "1", "gcm.n.body" to "Bez titulku"))
        // single() still holds after the second message, so it replaced the first notification.
        // Without a title, the app name "HAK" is used.
        assertEquals("HAK", notifikace.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun bezOpravneniNeboBezBlokuNicNeukaze() {
        // This message arrives before the permission is granted, and the data-only one after it,
        // so neither may post anything.
        sluzba.onMessageReceived(zprava("gcm.n.e" to "1", "gcm.n.title" to "Nová žádost"))
        shadowOf(sluzba.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        sluzba.onMessageReceived(zprava("typ" to "jen data"))
        assertEquals(0, notifikace.size())
    }

    @Test
    fun novyTokenOdejdeSCookiePrihlaseni() {
        CookieManager.getInstance().setCookie(BuildConfig.APP_URL, "sezeni=abc")
        sluzba.onNewToken("token-1")
        // Polls up to 250 × 20 ms ≈ 5 s, because the token reaches the server asynchronously.
        repeat(250) { if (server.token == null) Thread.sleep(20) }
        assertEquals("token-1", server.token)
        assertEquals("sezeni=abc", server.cookie)
    }

    @Test
    fun bezCookieNeboSPrazdnymTokenemSeNicNeposle() {
        // Both cases wait a fixed 500 ms and expect that no token has reached the server.
        sluzba.onNewToken("token-1")
        Thread.sleep(500)
        assertNull(server.token)
        CookieManager.getInstance().setCookie(BuildConfig.APP_URL, "sezeni=abc")
        sluzba.onNewToken(" ")
        Thread.sleep(500)
        assertNull(server.token)
    }
}
