package com.facebook.ads;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int adSize = 2130903074;
        public static final int adSizes = 2130903075;
        public static final int adUnitId = 2130903076;
        public static final int buttonSize = 2130903134;
        public static final int circleCrop = 2130903171;
        public static final int colorScheme = 2130903194;
        public static final int fastScrollEnabled = 2130903265;
        public static final int fastScrollHorizontalThumbDrawable = 2130903266;
        public static final int fastScrollHorizontalTrackDrawable = 2130903267;
        public static final int fastScrollVerticalThumbDrawable = 2130903268;
        public static final int fastScrollVerticalTrackDrawable = 2130903269;
        public static final int font = 2130903274;
        public static final int fontProviderAuthority = 2130903276;
        public static final int fontProviderCerts = 2130903277;
        public static final int fontProviderFetchStrategy = 2130903278;
        public static final int fontProviderFetchTimeout = 2130903279;
        public static final int fontProviderPackage = 2130903280;
        public static final int fontProviderQuery = 2130903281;
        public static final int fontStyle = 2130903282;
        public static final int fontWeight = 2130903284;
        public static final int imageAspectRatio = 2130903313;
        public static final int imageAspectRatioAdjust = 2130903314;
        public static final int layoutManager = 2130903338;
        public static final int reverseLayout = 2130903465;
        public static final int scopeUris = 2130903468;
        public static final int spanCount = 2130903501;
        public static final int stackFromEnd = 2130903507;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        private color() {}

        public static final int common_google_signin_btn_text_dark = 2131034161;
        public static final int common_google_signin_btn_text_dark_default = 2131034162;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034163;
        public static final int common_google_signin_btn_text_dark_focused = 2131034164;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034165;
        public static final int common_google_signin_btn_text_light = 2131034166;
        public static final int common_google_signin_btn_text_light_default = 2131034167;
        public static final int common_google_signin_btn_text_light_disabled = 2131034168;
        public static final int common_google_signin_btn_text_light_focused = 2131034169;
        public static final int common_google_signin_btn_text_light_pressed = 2131034170;
        public static final int common_google_signin_btn_tint = 2131034171;
        public static final int notification_action_color_filter = 2131034235;
        public static final int notification_icon_bg_color = 2131034236;
        public static final int notification_material_background_media_default_color = 2131034237;
        public static final int primary_text_default_material_dark = 2131034242;
        public static final int ripple_material_light = 2131034247;
        public static final int secondary_text_default_material_dark = 2131034248;
        public static final int secondary_text_default_material_light = 2131034249;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131099739;
        public static final int compat_button_inset_vertical_material = 2131099740;
        public static final int compat_button_padding_horizontal_material = 2131099741;
        public static final int compat_button_padding_vertical_material = 2131099742;
        public static final int compat_control_corner_material = 2131099743;
        public static final int fastscroll_default_thickness = 2131099794;
        public static final int fastscroll_margin = 2131099795;
        public static final int fastscroll_minimum_range = 2131099796;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099804;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099805;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099806;
        public static final int notification_action_icon_size = 2131099855;
        public static final int notification_action_text_size = 2131099856;
        public static final int notification_big_circle_margin = 2131099857;
        public static final int notification_content_margin_start = 2131099858;
        public static final int notification_large_icon_height = 2131099859;
        public static final int notification_large_icon_width = 2131099860;
        public static final int notification_main_column_padding_top = 2131099861;
        public static final int notification_media_narrow_margin = 2131099862;
        public static final int notification_right_icon_size = 2131099863;
        public static final int notification_right_side_padding_top = 2131099864;
        public static final int notification_small_icon_background_padding = 2131099865;
        public static final int notification_small_icon_size_as_large = 2131099866;
        public static final int notification_subtext_size = 2131099867;
        public static final int notification_top_pad = 2131099868;
        public static final int notification_top_pad_large_text = 2131099869;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_full_open_on_phone = 2131165316;
        public static final int common_google_signin_btn_icon_dark = 2131165317;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165318;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165319;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165320;
        public static final int common_google_signin_btn_icon_disabled = 2131165321;
        public static final int common_google_signin_btn_icon_light = 2131165322;
        public static final int common_google_signin_btn_icon_light_focused = 2131165323;
        public static final int common_google_signin_btn_icon_light_normal = 2131165324;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165325;
        public static final int common_google_signin_btn_text_dark = 2131165326;
        public static final int common_google_signin_btn_text_dark_focused = 2131165327;
        public static final int common_google_signin_btn_text_dark_normal = 2131165328;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165329;
        public static final int common_google_signin_btn_text_disabled = 2131165330;
        public static final int common_google_signin_btn_text_light = 2131165331;
        public static final int common_google_signin_btn_text_light_focused = 2131165332;
        public static final int common_google_signin_btn_text_light_normal = 2131165333;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165334;
        public static final int googleg_disabled_color_18 = 2131165448;
        public static final int googleg_standard_color_18 = 2131165449;
        public static final int notification_action_background = 2131165465;
        public static final int notification_bg = 2131165466;
        public static final int notification_bg_low = 2131165467;
        public static final int notification_bg_low_normal = 2131165468;
        public static final int notification_bg_low_pressed = 2131165469;
        public static final int notification_bg_normal = 2131165470;
        public static final int notification_bg_normal_pressed = 2131165471;
        public static final int notification_icon_background = 2131165472;
        public static final int notification_template_icon_bg = 2131165473;
        public static final int notification_template_icon_low_bg = 2131165474;
        public static final int notification_tile_bg = 2131165475;
        public static final int notify_panel_notification_icon_bg = 2131165476;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 2131230729;
        public static final int action_container = 2131230737;
        public static final int action_divider = 2131230739;
        public static final int action_image = 2131230740;
        public static final int action_text = 2131230746;
        public static final int actions = 2131230747;
        public static final int adjust_height = 2131230762;
        public static final int adjust_width = 2131230763;
        public static final int async = 2131230767;
        public static final int auto = 2131230768;
        public static final int blocking = 2131230771;
        public static final int cancel_action = 2131230774;
        public static final int center = 2131230775;
        public static final int chronometer = 2131230780;
        public static final int dark = 2131230811;
        public static final int end_padder = 2131230828;
        public static final int forever = 2131230863;
        public static final int icon = 2131230870;
        public static final int icon_group = 2131230871;
        public static final int icon_only = 2131230872;
        public static final int info = 2131230875;
        public static final int italic = 2131230877;
        public static final int item_touch_helper_previous_elevation = 2131230878;
        public static final int light = 2131230883;
        public static final int line1 = 2131230884;
        public static final int line3 = 2131230885;
        public static final int media_actions = 2131230892;
        public static final int none = 2131230924;
        public static final int normal = 2131230925;
        public static final int notification_background = 2131230926;
        public static final int notification_main_column = 2131230927;
        public static final int notification_main_column_container = 2131230928;
        public static final int radio = 2131230942;
        public static final int right_icon = 2131230947;
        public static final int right_side = 2131230948;
        public static final int standard = 2131230989;
        public static final int status_bar_latest_event_content = 2131230991;
        public static final int text = 2131231000;
        public static final int text2 = 2131231001;
        public static final int time = 2131231010;
        public static final int title = 2131231011;
        public static final int wide = 2131231032;
        public static final int wrap_content = 2131231035;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 2131296260;
        public static final int google_play_services_version = 2131296264;
        public static final int status_bar_notification_info_maxnum = 2131296271;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131427418;
        public static final int notification_action_tombstone = 2131427419;
        public static final int notification_media_action = 2131427420;
        public static final int notification_media_cancel_action = 2131427421;
        public static final int notification_template_big_media = 2131427422;
        public static final int notification_template_big_media_custom = 2131427423;
        public static final int notification_template_big_media_narrow = 2131427424;
        public static final int notification_template_big_media_narrow_custom = 2131427425;
        public static final int notification_template_custom_big = 2131427426;
        public static final int notification_template_icon_group = 2131427427;
        public static final int notification_template_lines_media = 2131427428;
        public static final int notification_template_media = 2131427429;
        public static final int notification_template_media_custom = 2131427430;
        public static final int notification_template_part_chronometer = 2131427431;
        public static final int notification_template_part_time = 2131427432;
    }

    public static final class string {
        private string() {}

        public static final int common_google_play_services_enable_button = 2131624006;
        public static final int common_google_play_services_enable_text = 2131624007;
        public static final int common_google_play_services_enable_title = 2131624008;
        public static final int common_google_play_services_install_button = 2131624009;
        public static final int common_google_play_services_install_text = 2131624010;
        public static final int common_google_play_services_install_title = 2131624011;
        public static final int common_google_play_services_notification_ticker = 2131624013;
        public static final int common_google_play_services_unknown_issue = 2131624014;
        public static final int common_google_play_services_unsupported_text = 2131624015;
        public static final int common_google_play_services_update_button = 2131624016;
        public static final int common_google_play_services_update_text = 2131624017;
        public static final int common_google_play_services_update_title = 2131624018;
        public static final int common_google_play_services_updating_text = 2131624019;
        public static final int common_google_play_services_wear_update_text = 2131624020;
        public static final int common_open_on_phone = 2131624021;
        public static final int common_signin_button_text = 2131624022;
        public static final int common_signin_button_text_long = 2131624023;
        public static final int fcm_fallback_notification_channel_label = 2131624065;
        public static final int s1 = 2131624099;
        public static final int s2 = 2131624100;
        public static final int s3 = 2131624101;
        public static final int s4 = 2131624102;
        public static final int s5 = 2131624103;
        public static final int s6 = 2131624104;
        public static final int status_bar_notification_info_overflow = 2131624107;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131689763;
        public static final int TextAppearance_Compat_Notification_Info = 2131689764;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689765;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689766;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689767;
        public static final int TextAppearance_Compat_Notification_Media = 2131689768;
        public static final int TextAppearance_Compat_Notification_Time = 2131689769;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689770;
        public static final int TextAppearance_Compat_Notification_Title = 2131689771;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689772;
        public static final int Theme_IAPTheme = 2131689827;
        public static final int Widget_Compat_NotificationActionContainer = 2131689941;
        public static final int Widget_Compat_NotificationActionText = 2131689942;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] AdsAttrs = new int[] {
                2130903074, 2130903075, 2130903076
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] FontFamily = new int[] {
                2130903276, 2130903277, 2130903278, 2130903279, 2130903280, 2130903281
        };
        public static final int[] FontFamilyFont = new int[] {
                16844082, 16844083, 16844095, 16844143, 16844144, 2130903274,
                2130903282, 2130903283, 2130903284, 2130903615
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] LoadingImageView = new int[] {
                2130903171, 2130903313, 2130903314
        };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] RecyclerView = new int[] {
                16842948, 16842993, 2130903265, 2130903266, 2130903267, 2130903268,
                2130903269, 2130903338, 2130903465, 2130903501, 2130903507
        };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] SignInButton = new int[] {
                2130903134, 2130903194, 2130903468
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
