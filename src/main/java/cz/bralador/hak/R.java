package cz.bralador.hak;

/** Automaticky generovaná R třída aplikace. */
public final class R {
  private R() {}

  public static final class color {
    public static int hak_bg = 2131034220;
    public static int hak_primary = 2131034221;
    public static int hak_primary_dark = 2131034222;
    public static int hak_text = 2131034223;
    public static int hak_text_muted = 2131034224;
    public static int tab_barva = 2131034903;
    private color() {}
  }

  public static final class drawable {
    public static int ic_domu = 2131165348;
    public static int ic_launcher_foreground = 2131165350;
    public static int ic_napoveda = 2131165358;
    public static int ic_objednat = 2131165359;
    public static int ic_stat_hak = 2131165361;
    public static int ic_ucet = 2131165362;
    public static int splash = 2131165436;
    public static int splash_logo = 2131165437;
    private drawable() {}
  }

  public static final class id {
    public static int akce_aktualizace = 2131230793;
    public static int akce_o_aplikaci = 2131230794;
    public static int offline = 2131231052;
    public static int offlineRetry = 2131231053;
    public static int progress = 2131231088;
    public static int spodni = 2131231144;
    public static int tab_domu = 2131231165;
    public static int tab_napoveda = 2131231166;
    public static int tab_objednat = 2131231167;
    public static int tab_ucet = 2131231168;
    public static int toolbar = 2131231203;
    public static int web = 2131231232;
    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;
    private layout() {}
  }

  public static final class menu {
    public static int hlavni = 2131558400;
    public static int spodni = 2131558401;
    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;
    public static int ic_launcher_round = 2131623937;
    private mipmap() {}
  }

  public static final class string {
    public static int akce_aktualizace = 2131820571;
    public static int akce_o_aplikaci = 2131820572;
    public static int aktualizace_aktualni = 2131820573;
    public static int aktualizace_dostupna_text = 2131820574;
    public static int aktualizace_dostupna_titulek = 2131820575;
    public static int aktualizace_kontroluji = 2131820576;
    public static int aktualizace_povolte_zdroj = 2131820577;
    public static int aktualizace_pozdeji = 2131820578;
    public static int aktualizace_selhalo = 2131820579;
    public static int aktualizace_stahnout = 2131820580;
    public static int aktualizace_stahuji = 2131820581;
    public static int app_name = 2131820583;
    public static int gcm_defaultSenderId = 2131820630;
    public static int google_api_key = 2131820631;
    public static int google_app_id = 2131820632;
    public static int google_crash_reporting_api_key = 2131820633;
    public static int google_storage_bucket = 2131820634;
    public static int notifikace_kanal = 2131820738;
    public static int o_aplikaci_text = 2131820739;
    public static int offline_text = 2131820740;
    public static int offline_titulek = 2131820741;
    public static int offline_znovu = 2131820742;
    public static int project_id = 2131820748;
    public static int tab_domu = 2131820756;
    public static int tab_napoveda = 2131820757;
    public static int tab_objednat = 2131820758;
    public static int tab_ucet = 2131820759;
    public static int zavrit = 2131820760;
    private string() {}
  }

  public static final class style {
    public static int Theme_HAK = 2131886631;
    public static int Theme_HAK_Splash = 2131886632;
    private style() {}
  }

  public static final class xml {
    public static int file_paths = 2132017152;
    private xml() {}
  }
}
