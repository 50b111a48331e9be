package cz.bralador.hak

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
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
        binding.web.loadUrl(BuildConfig.APP_URL)

        PushSluzba.zajistiKanal(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        RegistracePush.zaregistruj()
    }
}
