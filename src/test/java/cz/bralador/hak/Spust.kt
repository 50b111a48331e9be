/*
 * Starts MainActivity under Robolectric and prints the toolbar title, the bottom-tab titles, the
 * toolbar menu titles and the URL the WebView loaded. It asserts nothing.
 */
package cz.bralador.hak

import android.webkit.WebView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Spuštění appky v Robolectricu (viz README): vypíše, co je na obrazovce. Není to test. */
@RunWith(RobolectricTestRunner::class)
class Spust {
    @Test
    fun spust() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling first lets the toolbar menu be inflated, so the printed menu is not empty.
        shadowOf(a.mainLooper).idle()
        val lista = a.findViewById<MaterialToolbar>(R.id.toolbar)
        val taby = a.findViewById<BottomNavigationView>(R.id.spodni).menu
        println("Lišta: " + lista.title)
        println("Záložky: " + (0 until taby.size()).map { taby.getItem(it).title })
        println("Menu: " + (0 until lista.menu.size()).map { lista.menu.getItem(it).title })
        println("WebView načetlo: " + shadowOf(a.findViewById<WebView>(R.id.web)).lastLoadedUrl)
    }
}
