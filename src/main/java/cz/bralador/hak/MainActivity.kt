package cz.bralador.hak

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import cz.bralador.hak.databinding.ActivityMainBinding

/**
 * Hlavní obrazovka: webová appka z [BuildConfig.APP_URL] ve WebView pod lištou.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_HAK)  // konec úvodní obrazovky (Theme.HAK.Splash)
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        binding.web.settings.javaScriptEnabled = true
        binding.web.settings.domStorageEnabled = true
        binding.web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, procenta: Int) {
                binding.progress.progress = procenta
                binding.progress.visibility = if (procenta < 100) View.VISIBLE else View.GONE
            }
        }
        binding.web.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, pozadavek: WebResourceRequest, chyba: WebResourceError) {
                if (!pozadavek.isForMainFrame) return  // chyba obrázku apod. stránku nechá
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
            true
        }
        binding.web.loadUrl(BuildConfig.APP_URL)

        PushSluzba.zajistiKanal(this)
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
            else -> return super.onOptionsItemSelected(polozka)
        }
        return true
    }
}
