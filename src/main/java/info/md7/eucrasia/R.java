package info.md7.eucrasia;

/**
 * Application-level resource IDs.
 */
public final class R {
  private R() {}

  public static final class color {
    public static int colorPrimary = 2131099698;
    public static int iconBackground = 2131099770;

    // Mark palette.
    public static int markMain = 2131100378;
    public static int markMid = 2131100379;
    public static int markSoft = 2131100380;
    public static int markTrack = 2131100381;
    public static int markAccent = 2131100377;

    // Picker dialog.
    public static int pickerSurface = 2131100606;
    public static int pickerHeader = 2131100605;
    public static int pickerAccent = 2131100604;

    // Splash
    public static int splashBg = 2131100621;
    public static int splashscreen_background = 2131100622;

    private color() {}
  }

  public static final class drawable {
    public static int assets_welcome_welcomeposter = 2131230839;
    public static int ic_launcher_background = 2131230974;
    public static int ic_launcher_mark = 2131230975;
    public static int ic_launcher_mark_mono = 2131230976;
    public static int ic_tile_mark = 2131230995;
    // Home-screen shortcut glyphs.
    public static int ic_shortcut_scan = 2131230992;
    public static int ic_shortcut_drink = 2131230990;
    public static int ic_shortcut_water = 2131230994;
    public static int ic_shortcut_photo = 2131230991;
    public static int ic_shortcut_shopping = 2131230993;
    // Splash screen logos.
    public static int splash = 2131231158;
    public static int splashscreen_logo = 2131231159;
    public static int rc_mark_splash = 2131231148;
    public static int rc_mark = 2131231147;
    public static int rn_edit_text_material = 2131231151;

    private drawable() {}
  }

  public static final class font {
    public static int manrope = 2131296256;
    public static int manrope_bold = 2131296257;
    public static int manrope_medium = 2131296259;
    public static int manrope_semibold = 2131296261;
    public static int manrope_extrabold = 2131296258;
    public static int manrope_regular = 2131296260;

    private font() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 2131427400;

    private integer() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131755008;
    public static int ic_launcher_foreground = 2131755009;
    public static int ic_launcher_round = 2131755011;
    public static int ic_launcher_monochrome = 2131755010;

    private mipmap() {}
  }

  public static final class raw {
    public static int assets_welcome_welcome720 = 2131886080;
    public static int keep = 2131886084;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131951645;

    public static int google_api_key = 2131951818;
    public static int google_storage_bucket = 2131951821;
    public static int google_app_id = 2131951819;
    public static int google_crash_reporting_api_key = 2131951820;
    public static int gcm_defaultSenderId = 2131951814;
    public static int project_id = 2131951959;
    public static int react_native_dev_server_ip = 2131951961;

    // Home widget (RNWidgetProvider) label + description resources.
    public static int widget_dishes_description = 2131952004;
    public static int widget_dishes_label = 2131952005;
    public static int widget_kcal_description = 2131952006;
    public static int widget_kcal_label = 2131952007;
    public static int widget_macros_description = 2131952008;
    public static int widget_macros_label = 2131952009;
    public static int widget_meds_description = 2131952010;
    public static int widget_meds_label = 2131952011;
    public static int widget_shopping_description = 2131952012;
    public static int widget_shopping_label = 2131952013;
    public static int widget_todaywidget_description = 2131952014;
    public static int widget_water_description = 2131952015;
    public static int widget_water_label = 2131952016;

    // Home-screen shortcut labels.
    public static int shortcut_scan_short = 2131951974;
    public static int shortcut_scan_long = 2131951973;
    public static int shortcut_drink_short = 2131951970;
    public static int shortcut_drink_long = 2131951969;
    public static int shortcut_water_short = 2131951978;
    public static int shortcut_water_long = 2131951977;
    public static int shortcut_photo_short = 2131951972;
    public static int shortcut_photo_long = 2131951971;
    public static int shortcut_shopping_short = 2131951976;
    public static int shortcut_shopping_long = 2131951975;

    // Quick Settings tile labels.
    public static int tile_water = 2131951994;
    public static int tile_subtitle = 2131951993;
    public static int tile_done = 2131951992;

    public static int expo_system_ui_user_interface_style = 2131951797;

    private string() {}
  }

  public static final class style {
    public static int Theme_App_SplashScreen = 2132017800;
    public static int AppTheme = 2132017165;
    // Date/time picker dialog styles.
    public static int PickerDialog = 2132017513;
    public static int PickerDate = 2132017512;
    public static int PickerTime = 2132017514;

    private style() {}
  }

  public static final class xml {
    // Backup and data extraction rules.
    public static int eucrasia_backup_rules = 2132148227;
    public static int eucrasia_data_extraction_rules = 2132148228;
    // Launcher home-widget providers.
    public static int widgetprovider_disheswidget = 2132148240;
    public static int widgetprovider_kcalwidget = 2132148241;
    public static int widgetprovider_macroswidget = 2132148242;
    public static int widgetprovider_medswidget = 2132148243;
    public static int widgetprovider_shoppingwidget = 2132148244;
    public static int widgetprovider_todaywidget = 2132148245;
    public static int widgetprovider_waterwidget = 2132148246;
    // Home-screen long-press shortcuts.
    public static int shortcuts = 2132148239;

    private xml() {}
  }
}
