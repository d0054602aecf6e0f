package net.selvovex.relax.connecter;

public final class R {
    private R() {}

    public static final class anim {
        public static int alpha_in = 2130771980;
        public static int pop_in = 2130772005;
        public static int pop_out = 2130772006;

        private anim() {}
    }

    public static final class animator {
        public static int float_animation = 2130837507;
        public static int fragment_fade_enter = 2130837510;
        public static int fragment_fade_exit = 2130837511;

        private animator() {}
    }

    public static final class attr {
        public static int background_image = 2130903126;
        public static int background_image_color = 2130903127;
        public static int background_image_color_accent = 2130903128;
        public static int button_font = 2130903182;
        public static int button_image_bg_color = 2130903183;
        public static int button_image_border_color = 2130903184;
        public static int button_image_border_size = 2130903185;
        public static int button_image_color = 2130903186;
        public static int button_image_radius = 2130903187;
        public static int button_image_ripple_color = 2130903188;
        public static int button_text_bg_color = 2130903189;
        public static int button_text_border_color = 2130903190;
        public static int button_text_border_size = 2130903191;
        public static int button_text_color = 2130903192;
        public static int button_text_radius = 2130903193;
        public static int button_text_ripple_color = 2130903194;
        public static int close_color = 2130903274;
        public static int connect_activated_bg_color = 2130903307;
        public static int connect_activated_bg_color_no_alpha = 2130903308;
        public static int connect_activated_border_color = 2130903309;
        public static int connect_border_size = 2130903310;
        public static int connect_border_size_dimension = 2130903311;
        public static int connect_deactivated_bg_color = 2130903312;
        public static int connect_deactivated_border_color = 2130903313;
        public static int connect_done_green_bg = 2130903314;
        public static int connect_ripple_color = 2130903315;
        public static int dialog_border_color = 2130903389;
        public static int dialog_border_size = 2130903390;
        public static int gradient_bg_center = 2130903509;
        public static int gradient_bg_end = 2130903510;
        public static int gradient_bg_fail_center = 2130903511;
        public static int gradient_bg_fail_end = 2130903512;
        public static int gradient_bg_fail_start = 2130903513;
        public static int gradient_bg_start = 2130903514;
        public static int gradient_bg_success_center = 2130903515;
        public static int gradient_bg_success_end = 2130903516;
        public static int gradient_bg_success_start = 2130903517;
        public static int green = 2130903519;
        public static int level_generator_activated_border_color = 2130903693;
        public static int level_generator_activated_border_size = 2130903694;
        public static int level_generator_deactivated_border_color = 2130903695;
        public static int level_generator_deactivated_border_size = 2130903696;
        public static int level_selector_border_size = 2130903697;
        public static int level_selector_completed_bg_color = 2130903698;
        public static int level_selector_completed_border_color = 2130903699;
        public static int level_selector_completed_ripple_color = 2130903700;
        public static int level_selector_completed_text_color = 2130903701;
        public static int level_selector_not_completed_bg_color = 2130903702;
        public static int level_selector_not_completed_border_color = 2130903703;
        public static int level_selector_not_completed_ripple_color = 2130903704;
        public static int level_selector_not_completed_text_color = 2130903705;
        public static int level_selector_radius = 2130903706;
        public static int lock_bg = 2130903728;
        public static int lock_border = 2130903729;
        public static int red = 2130903902;
        public static int seconds_added_color = 2130903927;
        public static int text_color = 2130904081;
        public static int text_color_secondary = 2130904082;
        public static int text_font = 2130904083;
        public static int text_secondary_font = 2130904084;

        private attr() {}
    }

    public static final class color {
        public static int colorAccent = 2131034164;
        public static int colorPrimary = 2131034165;
        public static int colorPrimaryDark = 2131034166;
        public static int green1 = 2131034224;
        public static int green2 = 2131034225;
        public static int green3 = 2131034226;
        public static int red1 = 2131034326;
        public static int red2 = 2131034327;
        public static int red3 = 2131034328;

        private color() {}
    }

    public static final class dimen {
        public static int close_button_margin = 2131099737;
        public static int close_button_padding = 2131099738;
        public static int close_button_size = 2131099739;
        public static int close_button_size_smaller = 2131099740;
        public static int columns_selector_play_games_image_margin = 2131099741;
        public static int columns_selector_play_games_image_padding = 2131099742;
        public static int columns_selector_play_games_image_size = 2131099743;
        public static int hint_image_size = 2131099811;
        public static int home_image_margin = 2131099814;
        public static int home_image_padding = 2131099815;
        public static int home_image_size = 2131099816;
        public static int home_text_height = 2131099817;
        public static int level_generator_connect_size = 2131099821;
        public static int level_generator_plus_size = 2131099822;
        public static int margin = 2131099823;
        public static int margin_half = 2131099824;
        public static int margin_quarter = 2131099825;
        public static int min_button_width = 2131099861;
        public static int mp_large_imageview = 2131099862;
        public static int mp_small_imageview = 2131099863;
        public static int next_button_size = 2131100059;
        public static int padding = 2131100075;
        public static int padding_2_3 = 2131100076;
        public static int padding_double = 2131100077;
        public static int padding_half = 2131100078;
        public static int padding_quarter = 2131100079;
        public static int play_games_image_size = 2131100080;
        public static int shop_close_margin = 2131100081;
        public static int shop_close_padding = 2131100082;
        public static int svg_size = 2131100088;
        public static int text_size_huge_1 = 2131100101;
        public static int text_size_huge_2 = 2131100102;
        public static int text_size_huge_3 = 2131100103;
        public static int text_size_huge_4 = 2131100104;
        public static int text_size_huge_5 = 2131100105;
        public static int text_size_large_1 = 2131100106;
        public static int text_size_large_2 = 2131100107;
        public static int text_size_large_3 = 2131100108;
        public static int text_size_medium_1 = 2131100109;
        public static int text_size_medium_2 = 2131100110;
        public static int text_size_medium_3 = 2131100111;
        public static int text_size_small_1 = 2131100112;
        public static int text_size_small_2 = 2131100113;
        public static int timer_text_size = 2131100114;

        private dimen() {}
    }

    public static final class drawable {
        public static int background_1 = 2131165274;
        public static int background_2 = 2131165275;
        public static int background_3 = 2131165276;
        public static int background_image = 2131165277;
        public static int border = 2131165278;
        public static int button_image_bg = 2131165287;
        public static int button_text_bg = 2131165288;
        public static int connect_ripple = 2131165308;
        public static int dialog_border = 2131165314;
        public static int generated_activated = 2131165315;
        public static int generated_deactivated = 2131165316;
        public static int gradient_background_animation = 2131165319;
        public static int gradient_center = 2131165320;
        public static int gradient_end = 2131165321;
        public static int gradient_fail_animation = 2131165322;
        public static int gradient_fail_center = 2131165323;
        public static int gradient_fail_end = 2131165324;
        public static int gradient_fail_start = 2131165325;
        public static int gradient_fail_start_reverse = 2131165326;
        public static int gradient_start = 2131165327;
        public static int gradient_start_reverse = 2131165328;
        public static int gradient_success_animation = 2131165329;
        public static int gradient_success_center = 2131165330;
        public static int gradient_success_end = 2131165331;
        public static int gradient_success_start = 2131165332;
        public static int gradient_success_start_reverse = 2131165333;
        public static int ic_achievements = 2131165334;
        public static int ic_ad_consent = 2131165335;
        public static int ic_arrow_down = 2131165336;
        public static int ic_back = 2131165337;
        public static int ic_background_1 = 2131165338;
        public static int ic_background_2 = 2131165339;
        public static int ic_background_3 = 2131165340;
        public static int ic_check = 2131165347;
        public static int ic_close = 2131165349;
        public static int ic_done_green = 2131165350;
        public static int ic_done_transparent = 2131165351;
        public static int ic_dotted_square = 2131165352;
        public static int ic_email = 2131165353;
        public static int ic_hand = 2131165354;
        public static int ic_infinity_item1_1_clear = 2131165355;
        public static int ic_infinity_item1_1_disabled = 2131165356;
        public static int ic_infinity_item1_1_enabled = 2131165357;
        public static int ic_infinity_item1_2_disabled = 2131165358;
        public static int ic_infinity_item1_2_enabled = 2131165359;
        public static int ic_infinity_item2_1_disabled = 2131165360;
        public static int ic_infinity_item2_1_enabled = 2131165361;
        public static int ic_infinity_item2_2_disabled = 2131165362;
        public static int ic_infinity_item2_2_enabled = 2131165363;
        public static int ic_infinity_item2_3_disabled = 2131165364;
        public static int ic_infinity_item2_3_enabled = 2131165365;
        public static int ic_infinity_item2_4_disabled = 2131165366;
        public static int ic_infinity_item2_4_enabled = 2131165367;
        public static int ic_infinity_item3_1_disabled = 2131165368;
        public static int ic_infinity_item3_1_enabled = 2131165369;
        public static int ic_infinity_item4_1_disabled = 2131165370;
        public static int ic_infinity_item4_1_enabled = 2131165371;
        public static int ic_infinity_item4_2_disabled = 2131165372;
        public static int ic_infinity_item4_2_enabled = 2131165373;
        public static int ic_infinity_item4_3_disabled = 2131165374;
        public static int ic_infinity_item4_3_enabled = 2131165375;
        public static int ic_infinity_item4_4_disabled = 2131165376;
        public static int ic_infinity_item4_4_enabled = 2131165377;
        public static int ic_infinity_item5_1_disabled = 2131165378;
        public static int ic_infinity_item5_1_enabled = 2131165379;
        public static int ic_infinity_item5_2_disabled = 2131165380;
        public static int ic_infinity_item5_2_enabled = 2131165381;
        public static int ic_infinity_item5_3_disabled = 2131165382;
        public static int ic_infinity_item5_3_enabled = 2131165383;
        public static int ic_infinity_item5_4_disabled = 2131165384;
        public static int ic_infinity_item5_4_enabled = 2131165385;
        public static int ic_information = 2131165386;
        public static int ic_leaderboard = 2131165388;
        public static int ic_locked = 2131165389;
        public static int ic_locked_2 = 2131165390;
        public static int ic_minus = 2131165391;
        public static int ic_next = 2131165396;
        public static int ic_notification_icon = 2131165397;
        public static int ic_play_games = 2131165401;
        public static int ic_plus = 2131165402;
        public static int ic_previous = 2131165403;
        public static int ic_profile = 2131165404;
        public static int ic_question = 2131165405;
        public static int ic_rate_us = 2131165406;
        public static int ic_restart = 2131165407;
        public static int ic_share_36dp = 2131165408;
        public static int ic_shopping_cart = 2131165409;
        public static int ic_shopping_cart_small = 2131165410;
        public static int ic_skin_locked = 2131165411;
        public static int ic_sound_off = 2131165412;
        public static int ic_sound_on = 2131165413;
        public static int ic_sound_on_1 = 2131165414;
        public static int ic_sound_on_2 = 2131165415;
        public static int ic_sound_on_all = 2131165416;
        public static int ic_theme_bg_1 = 2131165417;
        public static int ic_theme_bg_2 = 2131165418;
        public static int ic_theme_bg_3 = 2131165419;
        public static int ic_theme_bg_simple = 2131165420;
        public static int ic_theme_black = 2131165421;
        public static int ic_theme_blue_gray = 2131165422;
        public static int ic_theme_brown = 2131165423;
        public static int ic_theme_dark_blue = 2131165424;
        public static int ic_theme_gray_pink = 2131165425;
        public static int ic_theme_light_green = 2131165426;
        public static int ic_theme_light_pink = 2131165427;
        public static int ic_theme_pine_glade = 2131165428;
        public static int ic_theme_purple = 2131165429;
        public static int ic_theme_red = 2131165430;
        public static int ic_vibration_off = 2131165431;
        public static int ic_vibration_on = 2131165432;
        public static int ic_watch_ad_video = 2131165433;
        public static int level_completed_border = 2131165434;
        public static int level_locked_border = 2131165435;
        public static int logo = 2131165436;
        public static int skins_item_bg = 2131165472;
        public static int spinner_popup_bg = 2131165473;
        public static int splash_bg = 2131165474;
        public static int square = 2131165475;

        private drawable() {}
    }

    public static final class font {
        public static int avocado = 2131230720;
        public static int avocado_creamy = 2131230721;
        public static int black_montserrat = 2131230722;
        public static int medium_montserrat = 2131230723;
        public static int montserrat_black = 2131230724;
        public static int montserrat_medium = 2131230725;
        public static int montserrat_regular = 2131230726;
        public static int regular_montserrat = 2131230727;

        private font() {}
    }

    public static final class id {
        public static int accept_button = 2131296271;
        public static int achievements_button = 2131296305;
        public static int action_InfinityLevelFragment_to_shopFragment = 2131296310;
        public static int action_adNetworkFragment_to_adNetworkOptionsFragment = 2131296311;
        public static int action_adNetworkFragment_to_homeFragment = 2131296312;
        public static int action_adNetworkFragment_to_relaxFragment = 2131296313;
        public static int action_adNetworkOptionsFragment_to_homeFragment = 2131296314;
        public static int action_adNetworkOptionsFragment_to_relaxFragment = 2131296315;
        public static int action_freePlayColumnsSelectorFragment_to_freePlayLevelSelectorFragment = 2131296326;
        public static int action_freePlayColumnsSelector_to_shopFragment = 2131296327;
        public static int action_freePlayLevelFragment_to_levelLockedFragment = 2131296328;
        public static int action_freePlayLevelFragment_to_relaxLevelFragment = 2131296329;
        public static int action_freePlayLevelSelector_to_shopFragment = 2131296330;
        public static int action_homeFragment_to_adNetworkFragment = 2131296331;
        public static int action_homeFragment_to_freePlayColumnsSelectorFragment = 2131296332;
        public static int action_homeFragment_to_homeFragment = 2131296333;
        public static int action_homeFragment_to_infinityColumnsSelectorFragment = 2131296334;
        public static int action_homeFragment_to_infinityFragment = 2131296335;
        public static int action_homeFragment_to_infoFragment = 2131296336;
        public static int action_homeFragment_to_levelGeneratorFragment = 2131296337;
        public static int action_homeFragment_to_multiplayerListRoomsFragment = 2131296338;
        public static int action_homeFragment_to_playGamesFragment = 2131296339;
        public static int action_homeFragment_to_shopFragment = 2131296340;
        public static int action_homeFragment_to_skinsFragment = 2131296341;
        public static int action_infinityColumnsSelectorFragment_to_freePlayLevelSelectorFragment = 2131296343;
        public static int action_infinityColumnsSelectorFragment_to_infinityFragment = 2131296344;
        public static int action_infinityColumnsSelectorFragment_to_shopFragment = 2131296345;
        public static int action_infinityLevelFragment_to_startFragment = 2131296346;
        public static int action_infoFragment_to_adNetworkFragment = 2131296347;
        public static int action_infoFragment_to_shopFragment = 2131296348;
        public static int action_levelGeneratorFragment_to_infinityFragment = 2131296349;
        public static int action_levelLockedFragment_to_shopFragment = 2131296350;
        public static int action_multiplayerListRoomsFragment_to_multiplayerLevelFragment = 2131296356;
        public static int action_relaxLevelFragment_to_levelLockedFragment = 2131296357;
        public static int action_relaxLevelFragment_to_shopFragment = 2131296358;
        public static int action_relaxLevelFragment_to_startFragment = 2131296359;
        public static int action_skinsFragment_to_shopFragment = 2131296360;
        public static int actions_row = 2131296363;
        public static int adNetworkFragment = 2131296365;
        public static int adNetworkOptionsFragment = 2131296366;
        public static int adView = 2131296367;
        public static int ads_switch = 2131296371;
        public static int back_imageView = 2131296391;
        public static int background_image = 2131296392;
        public static int background_layout = 2131296393;
        public static int border = 2131296400;
        public static int bottomBanner = 2131296402;
        public static int bottomNext_imageView = 2131296403;
        public static int bottomPrevious_imageView = 2131296404;
        public static int bottomRestart_imageView = 2131296405;
        public static int bottom_buttons = 2131296406;
        public static int button = 2131296416;
        public static int button2 = 2131296417;
        public static int button2text = 2131296418;
        public static int button_3x3 = 2131296420;
        public static int button_4x4 = 2131296421;
        public static int button_5x5 = 2131296422;
        public static int button_6x6 = 2131296423;
        public static int button_7x7 = 2131296424;
        public static int button_8x8 = 2131296425;
        public static int button_easy = 2131296426;
        public static int button_hard = 2131296427;
        public static int button_medium = 2131296428;
        public static int buttons_layout = 2131296429;
        public static int cancel_button = 2131296433;
        public static int cancel_textView = 2131296434;
        public static int center_layout = 2131296438;
        public static int checkbox_imageView = 2131296444;
        public static int close_imageView = 2131296457;
        public static int close_textView = 2131296458;
        public static int contactDeveloper_button = 2131296465;
        public static int content_layout = 2131296469;
        public static int content_textView = 2131296470;
        public static int controls_layout = 2131296473;
        public static int createRoom_layout = 2131296477;
        public static int createdBy_textView = 2131296478;
        public static int currentLevel_textView = 2131296479;
        public static int currentScore_textView = 2131296480;
        public static int deepLink = 2131296491;
        public static int done_imageView = 2131296508;
        public static int failedRestart_button = 2131296533;
        public static int failedResume_button = 2131296534;
        public static int failedResume_textView = 2131296535;
        public static int failedScore_layout = 2131296536;
        public static int failedTimeIsUp_text = 2131296537;
        public static int failed_layout = 2131296538;
        public static int flexbox_layout = 2131296547;
        public static int freePlayColumnsSelectorFragment = 2131296552;
        public static int freePlayLevelSelectorFragment = 2131296553;
        public static int freePlay_button = 2131296554;
        public static int gameOver_layout = 2131296556;
        public static int gameOver_playerName_textView = 2131296557;
        public static int gameOver_playerTimeValue_textView = 2131296558;
        public static int gameOver_playerTime_textView = 2131296559;
        public static int gameOver_playerWins_textView = 2131296560;
        public static int gameOver_player_border = 2131296561;
        public static int gameOver_player_imageView = 2131296562;
        public static int gameOver_playersLayout = 2131296563;
        public static int gamePaused_textView = 2131296564;
        public static int gameStatus_textView = 2131296565;
        public static int goPremium_button = 2131296569;
        public static int goPremium_textView = 2131296570;
        public static int gridLayout = 2131296574;
        public static int header_layout = 2131296579;
        public static int highScore_textView = 2131296582;
        public static int hint_layout = 2131296583;
        public static int hints_value = 2131296584;
        public static int homeFragment = 2131296587;
        public static int icons_textView = 2131296594;
        public static int infinityColumnsSelectorFragment = 2131296601;
        public static int infinityLevelFragment = 2131296602;
        public static int infinityMode_button = 2131296603;
        public static int infoFragment = 2131296605;
        public static int info_imageView = 2131296606;
        public static int inviteFriends_textView = 2131296608;
        public static int joinRoom_layout = 2131296613;
        public static int leaderboard_button = 2131296618;
        public static int levelCompleted_layout = 2131296622;
        public static int levelGeneratorFragment = 2131296623;
        public static int levelLockedFragment = 2131296624;
        public static int levels_3x3 = 2131296625;
        public static int levels_4x4 = 2131296626;
        public static int levels_5x5 = 2131296627;
        public static int levels_6x6 = 2131296628;
        public static int levels_7x7 = 2131296629;
        public static int levels_8x8 = 2131296630;
        public static int levels_easy = 2131296631;
        public static int levels_hard = 2131296632;
        public static int levels_medium = 2131296633;
        public static int linearLayout = 2131296638;
        public static int lock_image = 2131296642;
        public static int locked1 = 2131296643;
        public static int locked2 = 2131296644;
        public static int locked3 = 2131296645;
        public static int locked4 = 2131296646;
        public static int main_nav = 2131296648;
        public static int minus_imageView = 2131296675;
        public static int multiplayerLevelFragment = 2131296706;
        public static int multiplayerListRoomsFragment = 2131296707;
        public static int multiplayer_button = 2131296708;
        public static int nav_host = 2131296711;
        public static int noRooms_textView = 2131296721;
        public static int noThanks_button = 2131296724;
        public static int noThanks_textView = 2131296725;
        public static int options_button = 2131296741;
        public static int orGetPremium_textView = 2131296742;
        public static int playGamesFragment = 2131296758;
        public static int playGames_imageView = 2131296759;
        public static int playWithoutInternet_textView = 2131296760;
        public static int player1Wins_textView = 2131296761;
        public static int player1_imageView = 2131296762;
        public static int player1_layout = 2131296763;
        public static int player1_textView = 2131296764;
        public static int player2Wins_textView = 2131296765;
        public static int player2_imageView = 2131296766;
        public static int player2_layout = 2131296767;
        public static int player2_textView = 2131296768;
        public static int player3Wins_textView = 2131296769;
        public static int player3_imageView = 2131296770;
        public static int player3_layout = 2131296771;
        public static int player3_textView = 2131296772;
        public static int player4Wins_textView = 2131296773;
        public static int player4_imageView = 2131296774;
        public static int player4_layout = 2131296775;
        public static int player4_textView = 2131296776;
        public static int players_spinner = 2131296777;
        public static int players_textView = 2131296778;
        public static int plus_imageView = 2131296779;
        public static int privacyPolicy_button = 2131296783;
        public static int privateRoom_switch = 2131296784;
        public static int progressBar = 2131296785;
        public static int progress_layout = 2131296788;
        public static int progresstitle_textView = 2131296789;
        public static int rTimerView = 2131296790;
        public static int rateUs_button = 2131296792;
        public static int recyclerView = 2131296795;
        public static int relaxLevelFragment = 2131296796;
        public static int rematch_button = 2131296797;
        public static int rematch_textView = 2131296798;
        public static int reviewAdConsent_button = 2131296801;
        public static int roomsList_recyclerview = 2131296806;
        public static int secondsAdded_textView = 2131296832;
        public static int share_imageView = 2131296836;
        public static int shopFragment = 2131296839;
        public static int shop_button = 2131296840;
        public static int shop_imageView = 2131296841;
        public static int signInButton = 2131296846;
        public static int signOut_button = 2131296847;
        public static int skinsFragment = 2131296849;
        public static int skins_button = 2131296850;
        public static int sound_imageView = 2131296860;
        public static int spinner_layout = 2131296867;
        public static int squareLayout = 2131296874;
        public static int subTitle_textView = 2131296888;
        public static int subtitle_textView = 2131296891;
        public static int supportDeveloper_textView = 2131296892;
        public static int tempAnimatedBackgroundLayout = 2131296908;
        public static int title_textView = 2131296934;
        public static int version_textView = 2131296952;
        public static int vibration_imageView = 2131296955;
        public static int watchAd_button = 2131296964;
        public static int watchAd_textView = 2131296965;

        private id() {}
    }

    public static final class integer {
        public static int new_rotation = 2131361820;

        private integer() {}
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int ad_network_layout = 2131492893;
        public static int ad_network_options_layout = 2131492894;
        public static int free_play_columns_selector_fragment = 2131492914;
        public static int free_play_level_selector_fragment = 2131492915;
        public static int home_fragment = 2131492916;
        public static int infinity_columns_selector_fragment = 2131492917;
        public static int infinity_level_fragment = 2131492918;
        public static int info_dialog = 2131492919;
        public static int info_fragment = 2131492920;
        public static int level_generator_fragment = 2131492921;
        public static int level_item = 2131492922;
        public static int level_locked_fragment = 2131492923;
        public static int multiplayer_level_fragment = 2131492967;
        public static int multiplayer_list_rooms_fragment = 2131492968;
        public static int multiplayer_player_count_spinner_item = 2131492969;
        public static int multiplayer_player_item = 2131492970;
        public static int multiplayer_room_item = 2131492971;
        public static int no_hints_dialog = 2131492972;
        public static int play_games_fragment = 2131492989;
        public static int progress_layout = 2131492990;
        public static int relax_level_fragment = 2131492991;
        public static int shop_fragment = 2131492995;
        public static int skin_item = 2131492996;
        public static int skins_fragment = 2131492997;
        public static int unlock_skin_dialog = 2131493014;
        public static int waiting_dialog = 2131493015;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;

        private mipmap() {}
    }

    public static final class navigation {
        public static int main_nav = 2131623936;

        private navigation() {}
    }

    public static final class raw {
        public static int background_music = 2131755008;
        public static int click = 2131755009;
        public static int level_success_1 = 2131755014;
        public static int rotate = 2131755015;

        private raw() {}
    }

    public static final class string {
        public static int about_icons_credit = 2131820571;
        public static int accept = 2131820572;
        public static int achievement_10_easy_levels = 2131820573;
        public static int achievement_20_medium_levels = 2131820574;
        public static int achievement_30_hard_levels = 2131820575;
        public static int achievement_complete_100_levels = 2131820576;
        public static int achievement_complete_10_levels = 2131820577;
        public static int achievement_complete_250_levels = 2131820578;
        public static int achievement_complete_3x3_category = 2131820579;
        public static int achievement_complete_4x4_category = 2131820580;
        public static int achievement_complete_500_levels = 2131820581;
        public static int achievement_complete_50_levels = 2131820582;
        public static int achievement_complete_5_levels = 2131820583;
        public static int achievement_complete_5x5_category = 2131820584;
        public static int achievement_complete_6x6_category = 2131820585;
        public static int achievement_complete_750_levels = 2131820586;
        public static int achievement_complete_7x7_category = 2131820587;
        public static int achievement_complete_8x8_category = 2131820588;
        public static int achievement_private_multiplayer_room = 2131820589;
        public static int achievement_use_3_themes = 2131820590;
        public static int achievement_win_10_multiplayer_games = 2131820591;
        public static int achievement_win_20_multiplayer_games = 2131820592;
        public static int achievement_win_50_multiplayer_games = 2131820593;
        public static int achievement_win_5_multiplayer_games = 2131820594;
        public static int achievements = 2131820595;
        public static int ad_network_content = 2131820596;
        public static int ad_network_options_content = 2131820597;
        public static int ad_network_options_title = 2131820598;
        public static int ad_network_title = 2131820599;
        public static int app_id = 2131820603;
        public static int app_name = 2131820604;
        public static int cancel = 2131820615;
        public static int cannot_load_rewarded = 2131820616;
        public static int close = 2131820622;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820623;
        public static int completed = 2131820642;
        public static int congratulations = 2131820643;
        public static int connect_to_relax = 2131820644;
        public static int connect_to_release = 2131820645;
        public static int contact_developer = 2131820646;
        public static int continue_playing = 2131820647;
        public static int create_room = 2131820649;
        public static int created_by = 2131820650;
        public static int created_room_link = 2131820651;
        public static int creating_room = 2131820652;
        public static int default_web_client_id = 2131820653;
        public static int easy = 2131820655;
        public static int error_creating_room = 2131820656;
        public static int error_join_room = 2131820658;
        public static int facebook_app_id = 2131820662;
        public static int fb_login_protocol_scheme = 2131820666;
        public static int finding_available_rooms = 2131820668;
        public static int game_needs_internet = 2131820669;
        public static int gcm_defaultSenderId = 2131820670;
        public static int get_unlimited_hints = 2131820671;
        public static int go_premium = 2131820672;
        public static int google_api_key = 2131820673;
        public static int google_app_id = 2131820674;
        public static int google_crash_reporting_api_key = 2131820675;
        public static int google_storage_bucket = 2131820676;
        public static int hard = 2131820677;
        public static int highscore = 2131820679;
        public static int hints = 2131820680;
        public static int hints_rewarded = 2131820681;
        public static int infinity = 2131820683;
        public static int infinity_rules_content = 2131820684;
        public static int infinity_rules_title = 2131820685;
        public static int info_multiplayer_description = 2131820686;
        public static int info_multiplayer_title = 2131820687;
        public static int it_is_draw = 2131820688;
        public static int join_room = 2131820690;
        public static int leaderboard = 2131820691;
        public static int leaderboard_infinity_easy = 2131820692;
        public static int leaderboard_infinity_hard = 2131820693;
        public static int leaderboard_infinity_medium = 2131820694;
        public static int leaderboard_multiplayer_wins = 2131820695;
        public static int leaderboard_total_levels = 2131820696;
        public static int level = 2131820697;
        public static int limited_promotion = 2131820698;
        public static int limited_promotion_content = 2131820699;
        public static int loading_room = 2131820700;
        public static int loading_video_please_wait = 2131820701;
        public static int main_menu = 2131820702;
        public static int medium = 2131820723;
        public static int multiplayer = 2131820759;
        public static int multiplayer_coming_soon = 2131820760;
        public static int multiplayer_not_available = 2131820761;
        public static int new_text = 2131820767;
        public static int no_billing_error = 2131820768;
        public static int no_highscore = 2131820769;
        public static int no_hints_available_title = 2131820770;
        public static int no_internet_connection = 2131820771;
        public static int no_rewarded_ads = 2131820772;
        public static int no_rooms_available = 2131820773;
        public static int no_thanks = 2131820774;
        public static int not_finished = 2131820775;
        public static int not_signed_in = 2131820776;
        public static int notification_channel_others = 2131820777;
        public static int notification_tap_to_play = 2131820778;
        public static int notification_title_1 = 2131820779;
        public static int notification_title_2 = 2131820780;
        public static int notification_title_3 = 2131820781;
        public static int notification_title_4 = 2131820782;
        public static int notification_title_5 = 2131820783;
        public static int ok = 2131820795;
        public static int options = 2131820796;
        public static int or = 2131820797;
        public static int package_name = 2131820798;
        public static int personalized_advertising = 2131820804;
        public static int play = 2131820805;
        public static int play_without_internet = 2131820806;
        public static int player_1 = 2131820807;
        public static int player_2 = 2131820808;
        public static int player_3 = 2131820809;
        public static int player_4 = 2131820810;
        public static int players = 2131820811;
        public static int players_no_args = 2131820812;
        public static int please_wait = 2131820813;
        public static int premium = 2131820814;
        public static int premium_access = 2131820815;
        public static int premium_user_bought = 2131820816;
        public static int press_back_again_to_exit = 2131820817;
        public static int privacy_policy = 2131820818;
        public static int private_room = 2131820819;
        public static int project_id = 2131820820;
        public static int rate_us = 2131820821;
        public static int rate_us_dialog_content = 2131820822;
        public static int relax = 2131820823;
        public static int relax_train_brain = 2131820824;
        public static int relax_your_mind = 2131820825;
        public static int relaxing_game = 2131820826;
        public static int release_stress = 2131820827;
        public static int release_tension = 2131820828;
        public static int rematch = 2131820829;
        public static int remove_ads_ask_content = 2131820830;
        public static int remove_ads_ask_title = 2131820831;
        public static int remove_the_ads = 2131820832;
        public static int requested_rematch = 2131820833;
        public static int restart = 2131820834;
        public static int review_ad_consent = 2131820835;
        public static int rewarded_canceled = 2131820836;
        public static int rooms = 2131820837;
        public static int save_me = 2131820845;
        public static int seconds = 2131820847;
        public static int select_pack = 2131820848;
        public static int share_to_join_room = 2131820849;
        public static int shop = 2131820850;
        public static int shop_title_already_premium = 2131820851;
        public static int shop_title_price = 2131820852;
        public static int sign_in = 2131820853;
        public static int sign_in_to_join_room = 2131820854;
        public static int sign_in_to_play_multiplayer = 2131820855;
        public static int sign_out = 2131820856;
        public static int someone_won = 2131820857;
        public static int support_developer_1 = 2131820859;
        public static int tap_to_continue = 2131820860;
        public static int themes = 2131820861;
        public static int time = 2131820862;
        public static int time_is_up = 2131820863;
        public static int tutorial_relax_description = 2131820864;
        public static int tutorial_relax_title = 2131820865;
        public static int unlock_levels_and_skins = 2131820866;
        public static int use_1_hint = 2131820867;
        public static int video_1 = 2131820868;
        public static int video_2 = 2131820869;
        public static int waiting_player = 2131820870;
        public static int waiting_players_to_finish = 2131820871;
        public static int waiting_players_to_join = 2131820872;
        public static int watch_ad = 2131820873;
        public static int watch_ad_to_select_theme = 2131820874;
        public static int watch_ad_to_unlock_category = 2131820875;
        public static int wins = 2131820877;
        public static int you_completed_in = 2131820878;
        public static int you_won = 2131820879;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131886088;
        public static int AppTheme_Base = 2131886089;
        public static int AppTheme_Dark = 2131886090;
        public static int AppTheme_Light = 2131886091;
        public static int Black = 2131886312;
        public static int BlackBlackBg1 = 2131886313;
        public static int BlackGray = 2131886314;
        public static int BlackOrangeBg2 = 2131886315;
        public static int BlackRed = 2131886316;
        public static int Blue2 = 2131886317;
        public static int BlueDarkGray = 2131886318;
        public static int BlueGrey = 2131886319;
        public static int Brown = 2131886320;
        public static int DarkBlue = 2131886324;
        public static int FancyDialog = 2131886326;
        public static int Gray2 = 2131886327;
        public static int GrayPink = 2131886328;
        public static int LightCyan = 2131886329;
        public static int LightGreen = 2131886330;
        public static int LightPink = 2131886331;
        public static int Lime = 2131886332;
        public static int MultiColor = 2131886343;
        public static int MultiColor2 = 2131886344;
        public static int MultiColor3 = 2131886345;
        public static int MultiColor4 = 2131886346;
        public static int MultiColor5 = 2131886347;
        public static int NewBrownTheme = 2131886348;
        public static int PineGlade = 2131886349;
        public static int Pink = 2131886350;
        public static int PopAnimationStyle = 2131886365;
        public static int PopTheme = 2131886366;
        public static int Purple = 2131886367;
        public static int Purple2 = 2131886368;
        public static int RedStyle = 2131886369;
        public static int SplashScreen = 2131886408;
        public static int Teal = 2131886409;
        public static int White = 2131886640;
        public static int WhiteRed = 2131886641;

        private style() {}
    }

    public static final class styleable {
        public static int[] Colors = {
                attr.background_image, attr.background_image_color, attr.background_image_color_accent,
                attr.button_font, attr.button_image_bg_color, attr.button_image_border_color,
                attr.button_image_border_size, attr.button_image_color, attr.button_image_radius,
                attr.button_image_ripple_color, attr.button_text_bg_color, attr.button_text_border_color,
                attr.button_text_border_size, attr.button_text_color, attr.button_text_radius,
                attr.button_text_ripple_color, attr.close_color, attr.connect_activated_bg_color,
                attr.connect_activated_bg_color_no_alpha, attr.connect_activated_border_color,
                attr.connect_border_size, attr.connect_border_size_dimension,
                attr.connect_deactivated_bg_color, attr.connect_deactivated_border_color,
                attr.connect_done_green_bg, attr.connect_ripple_color,
                attr.dialog_border_color, attr.dialog_border_size,
                attr.gradient_bg_center, attr.gradient_bg_end, attr.gradient_bg_fail_center,
                attr.gradient_bg_fail_end, attr.gradient_bg_fail_start, attr.gradient_bg_start,
                attr.gradient_bg_success_center, attr.gradient_bg_success_end,
                attr.gradient_bg_success_start, attr.green,
                attr.level_generator_activated_border_color, attr.level_generator_activated_border_size,
                attr.level_generator_deactivated_border_color, attr.level_generator_deactivated_border_size,
                attr.level_selector_border_size, attr.level_selector_completed_bg_color,
                attr.level_selector_completed_border_color, attr.level_selector_completed_ripple_color,
                attr.level_selector_completed_text_color, attr.level_selector_not_completed_bg_color,
                attr.level_selector_not_completed_border_color, attr.level_selector_not_completed_ripple_color,
                attr.level_selector_not_completed_text_color, attr.level_selector_radius,
                attr.lock_bg, attr.lock_border, attr.red, attr.seconds_added_color,
                attr.text_color, attr.text_color_secondary, attr.text_font, attr.text_secondary_font
        };
        public static int Colors_background_image = 0;
        public static int Colors_background_image_color = 1;
        public static int Colors_background_image_color_accent = 2;
        public static int Colors_button_font = 3;
        public static int Colors_button_image_bg_color = 4;
        public static int Colors_button_image_border_color = 5;
        public static int Colors_button_image_border_size = 6;
        public static int Colors_button_image_color = 7;
        public static int Colors_button_image_radius = 8;
        public static int Colors_button_image_ripple_color = 9;
        public static int Colors_button_text_bg_color = 10;
        public static int Colors_button_text_border_color = 11;
        public static int Colors_button_text_border_size = 12;
        public static int Colors_button_text_color = 13;
        public static int Colors_button_text_radius = 14;
        public static int Colors_button_text_ripple_color = 15;
        public static int Colors_close_color = 16;
        public static int Colors_connect_activated_bg_color = 17;
        public static int Colors_connect_activated_bg_color_no_alpha = 18;
        public static int Colors_connect_activated_border_color = 19;
        public static int Colors_connect_border_size = 20;
        public static int Colors_connect_border_size_dimension = 21;
        public static int Colors_connect_deactivated_bg_color = 22;
        public static int Colors_connect_deactivated_border_color = 23;
        public static int Colors_connect_done_green_bg = 24;
        public static int Colors_connect_ripple_color = 25;
        public static int Colors_dialog_border_color = 26;
        public static int Colors_dialog_border_size = 27;
        public static int Colors_gradient_bg_center = 28;
        public static int Colors_gradient_bg_end = 29;
        public static int Colors_gradient_bg_fail_center = 30;
        public static int Colors_gradient_bg_fail_end = 31;
        public static int Colors_gradient_bg_fail_start = 32;
        public static int Colors_gradient_bg_start = 33;
        public static int Colors_gradient_bg_success_center = 34;
        public static int Colors_gradient_bg_success_end = 35;
        public static int Colors_gradient_bg_success_start = 36;
        public static int Colors_green = 37;
        public static int Colors_level_generator_activated_border_color = 38;
        public static int Colors_level_generator_activated_border_size = 39;
        public static int Colors_level_generator_deactivated_border_color = 40;
        public static int Colors_level_generator_deactivated_border_size = 41;
        public static int Colors_level_selector_border_size = 42;
        public static int Colors_level_selector_completed_bg_color = 43;
        public static int Colors_level_selector_completed_border_color = 44;
        public static int Colors_level_selector_completed_ripple_color = 45;
        public static int Colors_level_selector_completed_text_color = 46;
        public static int Colors_level_selector_not_completed_bg_color = 47;
        public static int Colors_level_selector_not_completed_border_color = 48;
        public static int Colors_level_selector_not_completed_ripple_color = 49;
        public static int Colors_level_selector_not_completed_text_color = 50;
        public static int Colors_level_selector_radius = 51;
        public static int Colors_lock_bg = 52;
        public static int Colors_lock_border = 53;
        public static int Colors_red = 54;
        public static int Colors_seconds_added_color = 55;
        public static int Colors_text_color = 56;
        public static int Colors_text_color_secondary = 57;
        public static int Colors_text_font = 58;
        public static int Colors_text_secondary_font = 59;

        private styleable() {}
    }
}
