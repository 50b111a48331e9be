package cz.bralador.hak

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val aktivita = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web = aktivita.findViewById<WebView>(R.id.web)
    private val offline = aktivita.findViewById<View>(R.id.offline)
    private var server: WebovyServer? = null

    @After
    fun zastavServer() {
        server?.zastav()
    }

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
        assertTrue(zprava(dialog).contains(BuildConfig.VERSION_NAME))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(aktivita.mainLooper).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun kontrolaNabidneNovejsiVerziJinakHlasiAktualni() {
        server = WebovyServer(BuildConfig.VERSION_CODE + 1, "0.7.0")
        shadowOf(aktivita).clickMenuItem(R.id.akce_aktualizace)
        assertEquals("Kontroluji aktualizace…", ShadowToast.getTextOfLatestToast())
        cekej { ShadowDialog.getLatestDialog() != null }
        assertTrue(zprava(ShadowDialog.getLatestDialog() as AlertDialog).contains("verze 0.7.0"))
        server!!.versionCode = BuildConfig.VERSION_CODE
        shadowOf(aktivita).clickMenuItem(R.id.akce_aktualizace)
        cekej { ShadowToast.getTextOfLatestToast() == "Aplikace je aktuální." }
    }

    @Test
    fun kontrolaHlasiChybuServeru() {
        server = WebovyServer(versionCode = null)
        shadowOf(aktivita).clickMenuItem(R.id.akce_aktualizace)
        cekej { ShadowToast.getTextOfLatestToast() == "Aktualizace selhala: Server vrátil 404." }
    }

    @Test
    fun stazeniOtevreNastaveniZdrojeNeboInstalaci() {
        server = WebovyServer(BuildConfig.VERSION_CODE + 1, "0.7.0", 1_200_000)
        stahni { shadowOf(aktivita).peekNextStartedActivity() != null }
        val nastaveni = shadowOf(aktivita).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nastaveni.action)
        assertEquals("package:cz.bralador.hak", nastaveni.dataString)
        shadowOf(aktivita.packageManager).setCanRequestPackageInstalls(true)
        stahni { shadowOf(aktivita).peekNextStartedActivity() != null }
        val instalace = shadowOf(aktivita).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", instalace.type)
        assertTrue(instalace.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("content://cz.bralador.hak.fileprovider/aktualizace/hak.apk", instalace.dataString)
        assertEquals(1_200_000L, File(aktivita.cacheDir, "aktualizace/hak.apk").length())
    }

    @Test
    fun poskozeneStazeniHlasiChybuASmazeSe() {
        server = WebovyServer(BuildConfig.VERSION_CODE + 1, "0.7.0", 1000)
        stahni { ShadowToast.getTextOfLatestToast().contains("poškozený (1000 B)") }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Aktualizace selhala:"))
        assertFalse(File(aktivita.cacheDir, "aktualizace/hak.apk").exists())
    }

    private fun stahni(hotovo: () -> Boolean) {
        shadowOf(aktivita).clearNextStartedActivities()  // i žádost o oprávnění ze startu
        shadowOf(aktivita).clickMenuItem(R.id.akce_aktualizace)
        cekej { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        cekej(hotovo)
    }

    private fun cekej(podminka: () -> Boolean) {
        repeat(500) {
            shadowOf(aktivita.mainLooper).idle()
            if (podminka()) return
            Thread.sleep(20)
        }
        fail("nedočkali jsme se")
    }

    private fun zprava(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun pozadavek(hlavni: Boolean) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(WebResourceRequest::class.java)
    ) { _, metoda, _ -> if (metoda.name == "isForMainFrame") hlavni else null } as WebResourceRequest
}
