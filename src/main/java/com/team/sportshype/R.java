package com.team.sportshype;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131099681;

    public static int bottom_nav_active = 2131099682;

    public static int bottom_nav_inactive = 2131099683;

    public static int dark_gray = 2131099709;

    public static int drawer_item_color = 2131099752;

    public static int ended_gray = 2131099753;

    public static int future_green = 2131099766;

    public static int gray = 2131099767;

    public static int light_gray = 2131099770;

    public static int live_red = 2131099771;

    public static int transparent = 2131100421;

    public static int upcoming_blue = 2131100422;

    public static int white = 2131100423;

    private color() {}
  }

  public static final class drawable {
    public static int about = 2131230840;

    public static int ad_label_bg = 2131230841;

    public static int appname = 2131230842;

    public static int baseline_home_24 = 2131230845;

    public static int bg_bottom_nav = 2131230846;

    public static int bg_btn_yes = 2131230847;

    public static int bg_countdown = 2131230848;

    public static int bg_dialog = 2131230849;

    public static int bg_match_card = 2131230850;

    public static int bg_vs = 2131230851;

    public static int button_background_selected = 2131230860;

    public static int button_background_small = 2131230861;

    public static int button_install = 2131230862;

    public static int button_install_bg = 2131230863;

    public static int card_background = 2131230864;

    public static int circle_background = 2131230865;

    public static int copyright = 2131230885;

    public static int cricket = 2131230886;

    public static int dialog_bg = 2131230892;

    public static int download = 2131230893;

    public static int email = 2131230894;

    public static int exit = 2131230895;

    public static int facebook = 2131230975;

    public static int football = 2131230976;

    public static int fullscreen = 2131230977;

    public static int ic_about = 2131230980;

    public static int ic_aspect_ratio = 2131230982;

    public static int ic_calendar = 2131230983;

    public static int ic_clock = 2131230991;

    public static int ic_launcher_background = 2131230994;

    public static int ic_launcher_foreground = 2131230995;

    public static int ic_live = 2131230996;

    public static int ic_lock = 2131230997;

    public static int ic_lock_open = 2131230998;

    public static int ic_premium_ffwd = 2131231006;

    public static int ic_premium_pause = 2131231007;

    public static int ic_premium_play = 2131231008;

    public static int ic_premium_rew = 2131231009;

    public static int ic_settings = 2131231011;

    public static int ic_time = 2131231012;

    public static int ic_upcoming = 2131231013;

    public static int icon_bg_circle = 2131231014;

    public static int insurance = 2131231015;

    public static int item_background = 2131231017;

    public static int item_border = 2131231018;

    public static int item_selector = 2131231019;

    public static int live_background = 2131231020;

    public static int logo = 2131231021;

    public static int menu = 2131231044;

    public static int nav_item_bg = 2131231082;

    public static int outline_accessibility_24 = 2131231097;

    public static int play = 2131231098;

    public static int ripple_button = 2131231099;

    public static int ripple_overlay = 2131231100;

    public static int round_button_bg = 2131231101;

    public static int share = 2131231102;

    public static int sportshype_name = 2131231103;

    public static int stream = 2131231104;

    public static int stream_button_bg = 2131231105;

    public static int stream_button_selected_bg = 2131231106;

    public static int tab_background = 2131231107;

    public static int tab_bg = 2131231108;

    public static int tab_indicator = 2131231109;

    public static int telegram = 2131231110;

    public static int toolbar_bg_gradient = 2131231112;

    public static int top_shadow = 2131231115;

    public static int vpn_icon = 2131231116;

    public static int vs_circle_background = 2131231117;

    public static int whatsapp = 2131231118;

    public static int youtube = 2131231119;

    private drawable() {}
  }

  public static final class font {
    public static int kalpurush = 2131296256;

    public static int poppins_bold = 2131296257;

    public static int poppins_italic = 2131296258;

    public static int poppins_medium = 2131296259;

    public static int poppins_regular = 2131296260;

    public static int poppins_semibold = 2131296261;

    public static int rajdhani_bold = 2131296262;

    public static int statos_bold = 2131296264;

    public static int statos_regular = 2131296265;

    private font() {}
  }

  public static final class id {
    public static int about = 2131361806;

    public static int adButton = 2131361864;

    public static int adDesc = 2131361865;

    public static int adImage = 2131361866;

    public static int adTitle = 2131361867;

    public static int appLogo = 2131361880;

    public static int app_update = 2131361881;

    public static int bottom_controls = 2131361897;

    public static int bottom_nev = 2131361898;

    public static int btn = 2131361903;

    public static int btnDownload = 2131361904;

    public static int btnExit = 2131361905;

    public static int btnJoin = 2131361906;

    public static int btnLater = 2131361907;

    public static int btnNo = 2131361908;

    public static int btnRetry = 2131361909;

    public static int btnShowInterstitial = 2131361910;

    public static int btnYes = 2131361911;

    public static int btn_drawer_open = 2131361912;

    public static int btn_pause = 2131361913;

    public static int btn_play = 2131361914;

    public static int btn_quality = 2131361915;

    public static int btn_resize = 2131361916;

    public static int buffering_lottie = 2131361917;

    public static int button = 2131361918;

    public static int buttonContainer = 2131361919;

    public static int buttonsContainer = 2131361921;

    public static int cancelBtn = 2131361924;

    public static int center_controls = 2131361931;

    public static int chkDontShowAgain = 2131361939;

    public static int clic_event = 2131361943;

    public static int copyright = 2131361958;

    public static int countdownTextView = 2131361960;

    public static int dialog_ok_button = 2131361981;

    public static int dialog_text = 2131361982;

    public static int drawer_item_home = 2131361999;

    public static int drawer_item_profile = 2131362000;

    public static int drawer_item_settings = 2131362001;

    public static int drawer_layout = 2131362002;

    public static int email = 2131362012;

    public static int exampleLayout = 2131362020;

    public static int exitIcon = 2131362021;

    public static int exo_lock = 2131362043;

    public static int facebook = 2131362075;

    public static int fragment_container = 2131362093;

    public static int fullscreenContainer = 2131362096;

    public static int header_title = 2131362108;

    public static int horizontalButtonRecyclerView = 2131362114;

    public static int horizontalScrollView = 2131362115;

    public static int imgVpn = 2131362124;

    public static int iv_calendar = 2131362157;

    public static int iv_leagueLogo = 2131362158;

    public static int leagueName = 2131362163;

    public static int liveContainer = 2131362173;

    public static int liveLabel = 2131362174;

    public static int lottieAnim = 2131362175;

    public static int lottieView = 2131362176;

    public static int main = 2131362179;

    public static int mainlayout = 2131362180;

    public static int matchCountdown = 2131362183;

    public static int matchDate = 2131362184;

    public static int matchTime = 2131362185;

    public static int message = 2131362211;

    public static int nativeAdContainer = 2131362245;

    public static int nav_home = 2131362246;

    public static int nav_search = 2131362247;

    public static int navigation_view = 2131362255;

    public static int noInternetAnim = 2131362259;

    public static int noInternetText = 2131362260;

    public static int playerContainer = 2131362302;

    public static int playerView = 2131362303;

    public static int policy = 2131362304;

    public static int progressBar = 2131362309;

    public static int progressText = 2131362310;

    public static int recyclerView = 2131362316;

    public static int recyclerViewMatches = 2131362317;

    public static int recyclerViewOtherMatches = 2131362318;

    public static int relativeLayout = 2131362319;

    public static int rootLayout = 2131362328;

    public static int share = 2131362354;

    public static int startAppBanner = 2131362385;

    public static int swipeRefreshLayout = 2131362398;

    public static int tabLayout = 2131362399;

    public static int team1Container = 2131362414;

    public static int team1Logo = 2131362415;

    public static int team1Name = 2131362416;

    public static int team2Container = 2131362417;

    public static int team2Logo = 2131362418;

    public static int team2Name = 2131362419;

    public static int telegram = 2131362420;

    public static int title = 2131362439;

    public static int toolbar = 2131362443;

    public static int top_controls = 2131362446;

    public static int tvMessage = 2131362456;

    public static int tvTitle = 2131362457;

    public static int tv_headline = 2131362458;

    public static int updateBtn = 2131362463;

    public static int versionText = 2131362465;

    public static int viewPager = 2131362468;

    public static int vsText = 2131362477;

    public static int whatsapp = 2131362479;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131558428;

    public static int activity_player = 2131558429;

    public static int activity_splash_screen = 2131558430;

    public static int activity_test = 2131558431;

    public static int copyright = 2131558432;

    public static int custom_controls = 2131558433;

    public static int custom_player_controller = 2131558435;

    public static int dialog_exit = 2131558451;

    public static int dialog_telegram = 2131558452;

    public static int dialog_update = 2131558453;

    public static int dialog_vpn = 2131558454;

    public static int event_item_small = 2131558455;

    public static int fragment_about = 2131558467;

    public static int fragment_content_search = 2131558468;

    public static int fragment_content_settings = 2131558469;

    public static int fragment_cricket = 2131558470;

    public static int fragment_football = 2131558471;

    public static int home = 2131558472;

    public static int item_horizontal_button = 2131558475;

    public static int item_native_ad = 2131558476;

    public static int livematch_item = 2131558477;

    public static int match_item = 2131558483;

    public static int nav_header = 2131558530;

    public static int no_internet_dialog = 2131558531;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_nav_menu = 2131689472;

    public static int drawer_menu = 2131689473;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131755008;

    public static int ic_launcher_foreground = 2131755009;

    public static int ic_launcher_round = 2131755010;

    private mipmap() {}
  }

  public static final class raw {
    public static int live = 2131886081;

    public static int liveicon = 2131886082;

    public static int loading = 2131886083;

    public static int loading2 = 2131886084;

    public static int loading3 = 2131886085;

    public static int loading5 = 2131886086;

    public static int no_internet = 2131886087;

    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131951644;

    public static int gcm_defaultSenderId = 2131951740;

    public static int google_api_key = 2131951741;

    public static int google_app_id = 2131951742;

    public static int google_crash_reporting_api_key = 2131951743;

    public static int google_storage_bucket = 2131951744;

    public static int hello_blank_fragment = 2131951745;

    public static int navigation_drawer_close = 2131951849;

    public static int navigation_drawer_open = 2131951850;

    public static int project_id = 2131951856;

    private string() {}
  }

  public static final class style {
    public static int App_CustomActiveIndicator = 2132017163;

    public static int Base_Theme_SportsMania = 2132017273;

    public static int BottomNavText = 2132017441;

    public static int CircleImageStyle = 2132017445;

    public static int LeagueNameText = 2132017478;

    public static int RoundedImageView = 2132017513;

    public static int TabTextStyle = 2132017593;

    public static int TeamNameText = 2132017594;

    public static int Theme_SportsMania = 2132017822;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2132148224;

    public static int data_extraction_rules = 2132148225;

    public static int file_paths = 2132148226;

    private xml() {}
  }
}
