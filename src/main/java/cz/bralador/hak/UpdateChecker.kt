/*
 * Checks the app's own server for a newer build and downloads its APK. zkontroluj fetches
 * version.json and returns Dostupna with the version name and APK URL, Aktualni, or Chyba with a
 * message. stahni takes such a URL, streams the file to disk, reports percent progress, and
 * returns null on success or an error text. Both run on Dispatchers.IO and add Basic staging
 * credentials through pridejStagingAuth when the build defines them.
 */
package cz.bralador.hak

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Aktualizace z vlastního serveru appky:
 *
 *  version.json ────▶ zkontroluj()  → je-li versionCode z version.json vyšší než kód této stavby,
 *                                     je k dispozici novější verze
 *  url (APK) ───────▶ stahni()      → stáhne novější .apk do zadaného souboru
 */
object UpdateChecker {

    /**
     * Přečte version.json a porovná `versionCode` s kódem této stavby.
     * Vrací [VysledekAktualizace].
     */
    suspend fun zkontroluj(): VysledekAktualizace = withContext(Dispatchers.IO) {
        // A blank UPDATE_URL marks a build without a self-update server; it yields Chyba with the
        // Play message, not Aktualni.
        if (BuildConfig.UPDATE_URL.isBlank()) {
            return@withContext VysledekAktualizace.Chyba(
                "Aktualizace této verze zajišťuje Google Play."
            )
        }
        // Declared outside try so finally can disconnect it whichever step fails.
        var conn: HttpURLConnection? = null
        try {
            conn = (URL(BuildConfig.UPDATE_URL).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10000; readTimeout = 10000
                requestMethod = "GET"
                setRequestProperty("Accept", "application/json")
                pridejStagingAuth(this)
            }
            val kod = conn.responseCode
            if (kod != HttpURLConnection.HTTP_OK) {
                return@withContext VysledekAktualizace.Chyba("Server vrátil $kod.")
            }
            val text = conn.inputStream.bufferedReader().use { it.readText() }
            val obj = JSONObject(text)
            // getInt throws if versionCode is missing or not a number, and the catch below turns
            // that into Chyba.
            val verzeKodu = obj.getInt("versionCode")
            val verzeJmeno = obj.optString("versionName", "?")
            val url = obj.optString("url", "")

            // Example: server 12 against build 11 with a url gives Dostupna; 12 with an empty url,
            // or 11 or lower, gives Aktualni.
            if (verzeKodu > BuildConfig.VERSION_CODE && url.isNotEmpty()) {
                VysledekAktualizace.Dostupna(verzeJmeno, url)
            } else {
                VysledekAktualizace.Aktualni
            }
        } catch (e: Exception) {
            VysledekAktualizace.Chyba(e.message ?: "Kontrola aktualizací selhala.")
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Stáhne APK z [url] do [cil] (přepíše). Hlásí průběh v procentech přes [prubeh] z vlákna
     * stahování. Vrací null (úspěch) nebo text chyby. Při chybě smaže napůl stažený soubor.
     */
    suspend fun stahni(url: String, cil: File, prubeh: (Int) -> Unit): String? =
        withContext(Dispatchers.IO) {
            var conn: HttpURLConnection? = null
            try {
                cil.parentFile?.mkdirs()
                // A file left over from an earlier run is removed so it cannot pass the size check
                // below.
                if (cil.exists()) cil.delete()

                conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 15000; readTimeout = 60000
                    instanceFollowRedirects = true
                    pridejStagingAuth(this)
                }
                val kod = conn.responseCode
                if (kod != HttpURLConnection.HTTP_OK) {
                    // 401 and 403 are reported as a failed web login, 404 as a missing file, and
                    // anything else with its code; nothing has been written to cil yet.
                    return@withContext when (kod) {
                        HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN ->
                            "Server odmítl stažení (přihlášení k webu selhalo)."
                        HttpURLConnection.HTTP_NOT_FOUND -> "Instalační soubor na serveru není."
                        else -> "Server vrátil chybu $kod."
                    }
                }

                // This is -1 when the server sends no length, and then progress is never reported.
                val celkova = conn.contentLengthLong
                val buf = ByteArray(64 * 1024)
                var hotovo = 0L
                var posledniProcento = -1
                conn.inputStream.use { vstup ->
                    FileOutputStream(cil).use { vystup ->
                        while (true) {
                            val n = vstup.read(buf); if (n < 0) break
                            vystup.write(buf, 0, n)
                            hotovo += n
                            if (celkova > 0) {
                                // Example: a total of 2,000,000 B after the first 65,536 B gives
                                // 6,553,600 / 2,000,000 = 3 %. Reporting only on change caps the
                                // callback at 101 calls, all run on the IO thread.
                                val p = ((hotovo * 100) / celkova).toInt()
                                if (p != posledniProcento) { posledniProcento = p; prubeh(p) }
                            }
                        }
                    }
                }
                // Soubor pod 1 000 000 B považujeme za poškozený (např. chybová stránka místo APK)
                // a smažeme ho.
                if (cil.length() < 1_000_000L) {
                    // The size is read before deleting so the message can show it.
                    val velikost = cil.length()
                    cil.delete()
                    return@withContext "Stažený soubor je poškozený (${velikost} B)."
                }
                null
            } catch (e: Exception) {
                try { if (cil.exists()) cil.delete() } catch (_: Exception) {}  // nenechat rozbitý soubor
                e.message ?: "Stažení selhalo."
            } finally {
                conn?.disconnect()
            }
        }

    /**
     * Přihlášení ke stagingovému serveru (HTTP Basic), má-li stavba nastavené STAGING_USER.
     */
    fun pridejStagingAuth(conn: HttpURLConnection) {
        if (BuildConfig.STAGING_USER.isEmpty()) return
        val udaje = "${BuildConfig.STAGING_USER}:${BuildConfig.STAGING_PASS}".toByteArray()
        // Sends user:password as UTF-8 Base64 in a Basic header; STAGING_PASS is used as it is,
        // even if empty.
        conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(udaje))
    }
}
