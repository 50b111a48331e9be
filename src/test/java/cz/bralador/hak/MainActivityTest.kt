/*
 * Robolectric tests that drive MainActivity through its views and shadows. JUnit creates a new
 * instance for each test, so every test gets a freshly set-up activity. Tests of the update flow
 * start a local WebovyServer that answers for APP_URL, and @After stops it. The private helpers
 * chain the flow: zkontroluj clicks the menu item, stahni also accepts the dialog and waits for
 * the download to end, and cekej polls the main looper because the update work finishes
 * asynchronously.
 */
package cz.bralador.hak

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.webkit.*
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so onCreate has already loaded
     * the page and requested the permission.
     */
    private val aktivita = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web = aktivita.findViewById<WebView>(R.id.web)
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
        // This only passes when Robolectric runs at API 33 or above, because below that onCreate
        // requests nothing.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(aktivita).lastRequestedPermission.requestedPermissions[0])
        val progress = aktivita.findViewById<View>(R.id.progress)
        // The chrome client is called directly: 40 is below 100, so the bar is visible, and 100
        // hides it.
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
        // Going back to the home tab hits the else branch, which appends "" and loads the bare
        // APP_URL.
        spodni.selectedItemId = R.id.tab_domu
        assertEquals(BuildConfig.APP_URL, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun chybaStrankyUkazeOfflineAZnovuNacte() {
        // Only isForMainFrame of the request decides the outcome, so the error's code and text are
        // placeholders.
        val chyba = object : WebResourceError() {
            override fun getErrorCode() = 0
            override fun getDescription() = ""
        }
        shadowOf(web).webViewClient.onReceivedError(web, pozadavek(hlavni = false), chyba)
        assertEquals(View.VISIBLE, web.visibility)
        shadowOf(web).webViewClient.onReceivedError(web, pozadavek(hlavni = true), chyba)
        val offline = aktivita.findViewById<View>(R.id.offline)
        assertEquals(View.GONE, web.visibility)
        assertEquals(View.VISIBLE, offline.visibility)
        aktivita.findViewById<View>(R.id.offlineRetry).performClick()
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(View.GONE, offline.visibility)
        assertEquals(1, shadowOf(web).reloadInvocations)
    }

    @Test
    fun oAplikaciUkazeVerziAZavre() {
        // Idling lets posted work run before the toolbar menu is read.
        shadowOf(aktivita.mainLooper).idle()
        val menu = aktivita.findViewById<MaterialToolbar>(R.id.toolbar).menu
        assertNotNull(menu.findItem(R.id.akce_aktualizace))
        assertNotNull(menu.findItem(R.id.akce_o_aplikaci))
        shadowOf(aktivita).clickMenuItem(R.id.akce_o_aplikaci)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(zprava(dialog).contains(BuildConfig.VERSION_NAME))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The dismissal is only processed once the looper is idled.
        shadowOf(aktivita.mainLooper).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun kontrolaHlasiChybuAktualniNeboNabidneNovouVerzi() {
        // A null versionCode makes the server answer version.json with 404, which the activity
        // reports as a failure toast.
        server = WebovyServer(null, "0.7.0")
        zkontroluj()
        assertTrue(ShadowToast.showedToast("Kontroluji aktualizace…"))
        cekej { toast() == "Aktualizace selhala: Server vrátil 404." }
        // An equal versionCode gives the "up to date" toast. VERSION_CODE + 1 then gives the offer
        // dialog naming 0.7.0.
        server!!.versionCode = BuildConfig.VERSION_CODE
        zkontroluj()
        cekej { toast() == "Aplikace je aktuální." }
        server!!.versionCode = BuildConfig.VERSION_CODE + 1
        zkontroluj()
        cekej { ShadowDialog.getLatestDialog() != null }
        assertTrue(zprava(ShadowDialog.getLatestDialog() as AlertDialog).contains("verze 0.7.0"))
    }

    @Test
    fun stazeniOtevreNastaveniZdrojeNeboInstalaci() {
        // The first run has no install permission and yields the settings intent. After the
        // permission is granted, the same download yields the installer intent.
        server = WebovyServer(BuildConfig.VERSION_CODE + 1, "0.7.0", 1_200_000)
        val nastaveni = stahni()!!
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nastaveni.action)
        assertEquals("package:cz.bralador.hak", nastaveni.dataString)
        shadowOf(aktivita.packageManager).setCanRequestPackageInstalls(true)
        val instalace = stahni()!!
        assertEquals("application/vnd.android.package-archive", instalace.type)
        assertTrue(instalace.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("content://cz.bralador.hak.fileprovider/aktualizace/hak.apk", instalace.dataString)
        // The 1,200,000-byte APK stays in the cache at full size after the installer intent.
        assertEquals(1_200_000L, File(aktivita.cacheDir, "aktualizace/hak.apk").length())
    }

    @Test
    fun poskozeneStazeniHlasiChybuASmazeSe() {
        server = WebovyServer(BuildConfig.VERSION_CODE + 1, "0.7.0", 1000)
        // The 1000-byte file is rejected, so no activity is started, the helper returns null, and
        // the file is gone.
        assertEquals(null, stahni())
        assertEquals("Aktualizace selhala: Stažený soubor je poškozený (1000 B).", toast())
        assertFalse(File(aktivita.cacheDir, "aktualizace/hak.apk").exists())
    }

    private fun stahni(): Intent? {
        // This clears the intent left by an earlier run, so nextStartedActivity is the one from
        // this run.
        shadowOf(aktivita).clearNextStartedActivities()
        zkontroluj()
        // The check waits for isShowing rather than non-null, because a dismissed dialog from an
        // earlier run stays the latest dialog.
        cekej { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // lifecycleScope starts on Dispatchers.Main.immediate, so the subtitle is already set when
        // performClick returns, and a null subtitle here means stahni has ended.
        cekej { aktivita.findViewById<MaterialToolbar>(R.id.toolbar).subtitle == null }
        return shadowOf(aktivita).nextStartedActivity
    }

    private fun zkontroluj() = shadowOf(aktivita).clickMenuItem(R.id.akce_aktualizace)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun cekej(podminka: () -> Boolean) {
        // At most 500 rounds × 20 ms ≈ 10 s. Each round idles the main looper, so posted
        // runOnUiThread work and coroutine resumptions run before the condition is checked.
        repeat(500) {
            shadowOf(aktivita.mainLooper).idle()
            if (podminka()) return
            Thread.sleep(20)
        }
        fail("nedočkali jsme se")
    }

    private fun zprava(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * The dynamic proxy returns hlavni for isForMainFrame and null for every other method, so it
     * suits only code that reads just that flag.
     */
    private fun pozadavek(hlavni: Boolean) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(WebResourceRequest::class.java)
    ) { _, metoda, _ -> if (metoda.name == "isForMainFrame") hlavni else null } as WebResourceRequest
}
