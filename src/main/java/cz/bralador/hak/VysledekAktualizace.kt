package cz.bralador.hak

/**
 * Výsledek kontroly aktualizace.
 */
sealed class VysledekAktualizace {
    /** Je dostupná novější verze. */
    data class Dostupna(val versionName: String, val apkUrl: String) : VysledekAktualizace()

    /** Nainstalovaná verze je aktuální. */
    object Aktualni : VysledekAktualizace()

    /** Kontrola selhala; zprava popisuje chybu. */
    data class Chyba(val zprava: String) : VysledekAktualizace()
}
