/*
 * Hosts the web app at BuildConfig.APP_URL in a WebView and adds native parts around it: a load
 * progress bar, an offline panel for main-frame failures, bottom tabs that load sub-paths, and a
 * menu with an about dialog and an update check. onCreate wires every listener before the first
 * loadUrl, then creates the notification channel, asks for the notification permission and
 * registers for push. The update path runs in lifecycleScope. zkontrolujAktualizace turns the
 * UpdateChecker result into a toast or a dialog, and only that dialog's download button leads to
 * stahni, which downloads into the cache and then opens either the unknown-sources settings or the
 * package installer.
 */
package cz.bralador.hak

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.*
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import cz.bralador.hak.databinding.ActivityMainBinding
import java.io.File
import kotlinx.coroutines.launch

/**
 * Hlavní obrazovka: webová appka z [BuildConfig.APP_URL] ve WebView pod lištou.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // This has to run before super.onCreate and the inflate below, so that the views are
        // created with the normal theme and not the splash one.
        setTheme(R.style.Theme_HAK)  // konec úvodní obrazovky (Theme.HAK.Splash)
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        binding.web.settings.javaScriptEnabled = true
        // DOM storage (localStorage/sessionStorage) is off by default in WebView.
        binding.web.settings.domStorageEnabled = true
        binding.web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, procenta: Int) {
                binding.progress.progress = procenta
                // Progress runs 0–100, so a report of 40 keeps the bar shown and 100 hides it.
                binding.progress.visibility = if (procenta < 100) View.VISIBLE else View.GONE
            }
        }
        binding.web.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, pozadavek: WebResourceRequest, chyba: WebResourceError) {
                if (!pozadavek.isForMainFrame) return  // chyba obrázku apod. stránku nechá
                // Only the retry listener below makes the WebView visible again, so choosing a tab
                // while offline loads the URL behind the panel.
                binding.web.visibility = View.GONE
                binding.offline.visibility = View.VISIBLE
            }
        }
        binding.offlineRetry.setOnClickListener {
            binding.offline.visibility = View.GONE
            binding.web.visibility = View.VISIBLE
            binding.web.reload()
        }
        binding.spodni.setOnItemSelectedListener { zalozka ->
            binding.web.loadUrl(BuildConfig.APP_URL + when (zalozka.itemId) {
                R.id.tab_objednat -> "/objednat"
                R.id.tab_ucet -> "/ucet"
                R.id.tab_napoveda -> "/napoveda"
                else -> ""
            })
            // Returning true lets the bottom bar mark the tapped tab as selected.
            true
        }
        binding.web.loadUrl(BuildConfig.APP_URL)

        PushSluzba.zajistiKanal(this)
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices are not
        // asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        RegistracePush.zaregistruj()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.hlavni, menu)
        return true
    }

    override fun onOptionsItemSelected(polozka: MenuItem): Boolean {
        when (polozka.itemId) {
            R.id.akce_o_aplikaci -> AlertDialog.Builder(this)
                .setMessage(getString(R.string.o_aplikaci_text, BuildConfig.VERSION_NAME))
                .setPositiveButton(R.string.zavrit, null)
                .show()
            R.id.akce_aktualizace -> zkontrolujAktualizace()
            else -> return super.onOptionsItemSelected(polozka)
        }
        return true
    }

    private fun zkontrolujAktualizace() {
        oznam(getString(R.string.aktualizace_kontroluji))
        // lifecycleScope is cancelled when the activity is destroyed and resumes on the main
        // thread, so the toast and dialog calls after the suspend are safe to make on views.
        lifecycleScope.launch {
            when (val vysledek = UpdateChecker.zkontroluj()) {
                is VysledekAktualizace.Aktualni -> oznam(getString(R.string.aktualizace_aktualni))
                is VysledekAktualizace.Chyba -> oznam(getString(R.string.aktualizace_selhalo, vysledek.zprava))
                is VysledekAktualizace.Dostupna -> AlertDialog.Builder(this@MainActivity)
                    .setTitle(R.string.aktualizace_dostupna_titulek)
                    .setMessage(getString(R.string.aktualizace_dostupna_text, vysledek.versionName))
                    .setPositiveButton(R.string.aktualizace_stahnout) { _, _ -> stahni(vysledek.apkUrl) }
                    .setNegativeButton(R.string.aktualizace_pozdeji, null)
                    .show()
            }
        }
    }

    private fun stahni(url: String) = lifecycleScope.launch {
        // The path is fixed, so each download overwrites the previous one. It has to lie under a
        // folder declared for the FileProvider, or getUriForFile throws IllegalArgumentException.
        val apk = File(cacheDir, "aktualizace/hak.apk")  // složka sdílená v xml/file_paths
        binding.toolbar.subtitle = getString(R.string.aktualizace_stahuji, 0)
        var hotovo = false  // pozdě doručený průběh už lištu po konci nepřepíše
        val chyba = UpdateChecker.stahni(url, apk) { procenta ->
            runOnUiThread { if (!hotovo) binding.toolbar.subtitle = getString(R.string.aktualizace_stahuji, procenta) }
        }
        // The flag is set on the main thread after stahni returns, so any runOnUiThread post still
        // queued sees it and skips the stale percentage.
        hotovo = true
        binding.toolbar.subtitle = null
        // The order matters: a download error wins first, then the install permission is checked.
        // Nothing resumes after the user returns from settings, so the next check downloads the
        // file again.
        when {
            chyba != null -> oznam(getString(R.string.aktualizace_selhalo, chyba))
            !packageManager.canRequestPackageInstalls() -> {
                oznam(getString(R.string.aktualizace_povolte_zdroj))
                startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")))
            }
            else -> startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setDataAndType(
                        FileProvider.getUriForFile(this@MainActivity, "${BuildConfig.APPLICATION_ID}.fileprovider", apk),
                        "application/vnd.android.package-archive"
                    )
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        }
    }

    private fun oznam(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}
