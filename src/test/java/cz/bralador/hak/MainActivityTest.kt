package cz.bralador.hak

import android.Manifest
import android.app.NotificationManager
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val aktivita = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web = aktivita.findViewById<WebView>(R.id.web)
    private val offline = aktivita.findViewById<View>(R.id.offline)

    @Test
    fun startNacteAppkuVeWebView() {
        assertEquals("HAK", aktivita.supportActionBar!!.title)
        assertEquals(BuildConfig.APP_URL, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        assertNotNull(aktivita.getSystemService(NotificationManager::class.java).getNotificationChannel(PushSluzba.KANAL))
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(aktivita).lastRequestedPermission.requestedPermissions[0])
        val progress = aktivita.findViewById<View>(R.id.progress)
        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun zalozkaNacteSvouStranku() {
        val spodni = aktivita.findViewById<BottomNavigationView>(R.id.spodni)
        assertEquals(R.id.tab_domu, spodni.selectedItemId)
        spodni.selectedItemId = R.id.tab_objednat
        assertEquals(BuildConfig.APP_URL + "/objednat", shadowOf(web).lastLoadedUrl)
        spodni.selectedItemId = R.id.tab_domu
        assertEquals(BuildConfig.APP_URL, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun chybaStrankyUkazeOfflineAZnovuNacte() {
        val chyba = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        shadowOf(web).webViewClient.onReceivedError(web, pozadavek(hlavni = false), chyba)
        assertEquals(View.VISIBLE, web.visibility)
        shadowOf(web).webViewClient.onReceivedError(web, pozadavek(hlavni = true), chyba)
        assertEquals(View.GONE, web.visibility)
        assertEquals(View.VISIBLE, offline.visibility)
        aktivita.findViewById<View>(R.id.offlineRetry).performClick()
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(View.GONE, offline.visibility)
        assertEquals(1, shadowOf(web).reloadInvocations)
    }

    @Test
    fun oAplikaciUkazeVerziAZavre() {
        shadowOf(aktivita.mainLooper).idle()
        val menu = aktivita.findViewById<MaterialToolbar>(R.id.toolbar).menu
        assertNotNull(menu.findItem(R.id.akce_aktualizace))
        assertNotNull(menu.findItem(R.id.akce_o_aplikaci))
        shadowOf(aktivita).clickMenuItem(R.id.akce_o_aplikaci)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains(BuildConfig.VERSION_NAME))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(aktivita.mainLooper).idle()
        assertFalse(dialog.isShowing)
    }

    private fun pozadavek(hlavni: Boolean) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(WebResourceRequest::class.java)
    ) { _, metoda, _ -> if (metoda.name == "isForMainFrame") hlavni else null } as WebResourceRequest
}
