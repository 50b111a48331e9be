package cz.bralador.hak

import android.Manifest
import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val aktivita = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web = aktivita.findViewById<android.webkit.WebView>(R.id.web)

    @Test
    fun startNacteAppkuVeWebView() {
        assertEquals("HAK", aktivita.supportActionBar!!.title)
        assertEquals(BuildConfig.APP_URL, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        assertTrue(aktivita.getSystemService(NotificationManager::class.java).getNotificationChannel(PushSluzba.KANAL) != null)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(aktivita).lastRequestedPermission.requestedPermissions[0])
    }
}
