package cz.bralador.hak

import android.webkit.CookieManager
import com.google.firebase.messaging.FirebaseMessaging
import java.net.HttpURLConnection
import java.net.URL

/**
 * Registrace push tokenu: vyžádá FCM token a pošle jej na webové /api/push/token
 * spolu s cookie přihlášení z WebView. Chyby tiše ignoruje.
 */
object RegistracePush {

    fun zaregistruj() {
        try {
            // getInstance throws if Firebase is not initialised; a failed token task has no
            // listener, so it ends without any call.
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                odesliToken(token)
            }
        } catch (_: Exception) {
            // FCM nedostupný — nevadí
        }
    }

    fun odesliToken(token: String) {
        if (token.isBlank()) return
        // Network access is not allowed on the main thread, hence the separate thread; a failed
        // send is not retried.
        Thread {
            try {
                val cookie = CookieManager.getInstance().getCookie(BuildConfig.APP_URL)
                    ?: return@Thread  // bez cookie se token neposílá
                val conn = URL(BuildConfig.APP_URL + "/api/push/token")
                    .openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Cookie", cookie)
                conn.doOutput = true
                conn.outputStream.use { it.write("""{"token":"$token"}""".toByteArray()) }
                // Reading the status code is what actually sends the POST and waits for the reply;
                // the value itself is ignored.
                conn.responseCode
                conn.disconnect()
            } catch (_: Exception) {
                // síť / server nedostupný — tiše ignorujeme
            }
        }.start()
    }
}
