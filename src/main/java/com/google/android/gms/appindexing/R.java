package com.google.android.gms.appindexing;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int buttonSize    = 2130968686;
        public static final int circleCrop    = 2130968724;
        public static final int colorScheme   = 2130968748;
        public static final int imageAspectRatio = 2130968927;
        public static final int imageAspectRatioAdjust = 2130968928;
        public static final int scopeUris     = 2130969211;
    }

    public static final class color {
        private color() {}

        public static final int common_google_signin_btn_text_dark = 2131100314;
        public static final int common_google_signin_btn_text_dark_default = 2131100315;
        public static final int common_google_signin_btn_text_dark_disabled = 2131100316;
        public static final int common_google_signin_btn_text_dark_focused = 2131100317;
        public static final int common_google_signin_btn_text_dark_pressed = 2131100318;
        public static final int common_google_signin_btn_text_light  = 2131100319;
        public static final int common_google_signin_btn_text_light_default = 2131100320;
        public static final int common_google_signin_btn_text_light_disabled = 2131100321;
        public static final int common_google_signin_btn_text_light_focused = 2131100322;
        public static final int common_google_signin_btn_text_light_pressed = 2131100323;
    }

    public static final class drawable {
        private drawable() {}

        public static final int common_full_open_on_phone = 2131230947;
        public static final int common_google_signin_btn_icon_dark = 2131230948;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230949;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230950;
        public static final int common_google_signin_btn_icon_light = 2131230953;
        public static final int common_google_signin_btn_icon_light_focused = 2131230954;
        public static final int common_google_signin_btn_icon_light_normal = 2131230955;
        public static final int common_google_signin_btn_text_dark = 2131230957;
        public static final int common_google_signin_btn_text_dark_focused = 2131230958;
        public static final int common_google_signin_btn_text_dark_normal = 2131230959;
        public static final int common_google_signin_btn_text_light = 2131230962;
        public static final int common_google_signin_btn_text_light_focused = 2131230963;
        public static final int common_google_signin_btn_text_light_normal = 2131230964;
    }

    public static final class id {
        private id() {}

        public static final int adjust_height = 2131361859;
        public static final int adjust_width  = 2131361860;
        public static final int auto          = 2131361886;
        public static final int dark          = 2131362181;
        public static final int icon_only     = 2131362815;
        public static final int light         = 2131362933;
        public static final int none          = 2131363178;
        public static final int normal        = 2131363179;
        public static final int standard      = 2131363375;
        public static final int wide          = 2131363643;
        public static final int wrap_content  = 2131363646;
    }

    public static final class integer {
        private integer() {}

        public static final int google_play_services_version = 2131427338;
    }

    public static final class string {
        private string() {}

        public static final int common_google_play_services_enable_button = 2131820836;
        public static final int common_google_play_services_enable_text = 2131820837;
        public static final int common_google_play_services_enable_title = 2131820838;
        public static final int common_google_play_services_install_button = 2131820839;
        public static final int common_google_play_services_install_title = 2131820841;
        public static final int common_google_play_services_notification_ticker = 2131820843;
        public static final int common_google_play_services_unknown_issue = 2131820844;
        public static final int common_google_play_services_unsupported_text = 2131820845;
        public static final int common_google_play_services_update_button = 2131820846;
        public static final int common_google_play_services_update_text = 2131820847;
        public static final int common_google_play_services_update_title = 2131820848;
        public static final int common_google_play_services_updating_text = 2131820849;
        public static final int common_google_play_services_wear_update_text = 2131820850;
        public static final int common_open_on_phone = 2131820851;
        public static final int common_signin_button_text = 2131820852;
        public static final int common_signin_button_text_long = 2131820853;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] LoadingImageView = { 2130968724, 2130968927, 2130968928 };
        public static final int   LoadingImageView_circleCrop    = 0;
        public static final int   LoadingImageView_imageAspectRatio = 1;
        public static final int   LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = { 2130968686, 2130968748, 2130969211 };
        public static final int   SignInButton_buttonSize        = 0;
        public static final int   SignInButton_colorScheme       = 1;
        public static final int   SignInButton_scopeUris         = 2;
    }
}
