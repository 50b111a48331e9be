// Náhrada webového serveru appky (BuildConfig.APP_URL) pro běhy a testy, na 127.0.0.1: servíruje
// /stahnout/version.json ze svého nastavení a APK, které sám vytvoří, přijímá POST /api/push/token
// (token i Cookie si ponechá), na ostatní odpoví 404.
// Spojení appky na https://app.example (APP_URL) přesměruje JVM sem; BuildConfig se nemění.
package cz.bralador.hak

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.UnknownHostException
import org.json.JSONObject

class WebovyServer(
    var versionCode: Int?,
    versionName: String = "",
    velikostApk: Int = 0
) {
    private val apk = if (velikostApk > 0) ByteArray(velikostApk) { it.toByte() } else null
    @Volatile var token: String? = null
    @Volatile var cookie: String? = null
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { v ->
            val telo = when (v.requestURI.path) {
                "/stahnout/version.json" -> versionCode?.let {
                    JSONObject().put("versionCode", it).put("versionName", versionName).put("url", BuildConfig.APP_URL + APK)
                        .toString().toByteArray()
                }
                "/api/push/token" -> if (v.requestMethod != "POST") null else {
                    cookie = v.requestHeaders.getFirst("Cookie")
                    token = JSONObject(v.requestBody.reader().readText()).getString("token")
                    ByteArray(0)
                }
                APK -> apk
                else -> null
            }
            v.sendResponseHeaders(if (telo == null) 404 else 200, telo?.size?.toLong() ?: -1)
            v.responseBody.use { if (telo != null) it.write(telo) }
        }
        server.start()
        System.setProperty(PORT, server.address.port.toString())
    }

    fun zastav() = server.stop(0)

    companion object {
        private const val PORT = "hak.webovy.server.port"
        private const val APK = "/stahnout/hak.apk"

        init {
            try {
                URL.setURLStreamHandlerFactory { protokol ->
                    if (protokol != "https") null else object : URLStreamHandler() {
                        override fun openConnection(u: URL): URLConnection {
                            if (!u.toString().startsWith(BuildConfig.APP_URL)) throw UnknownHostException(u.host)
                            return URL("http", "127.0.0.1", System.getProperty(PORT).toInt(), u.file).openConnection()
                        }
                    }
                }
            } catch (_: Error) {  // už nastaveno z jiného classloaderu Robolectricu
            }
        }
    }
}
