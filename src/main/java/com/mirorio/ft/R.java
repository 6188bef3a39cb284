package com.mirorio.ft;

public final class R {
    private R() { }

    public static final class drawable {
        private drawable() { }

        public static int app_banner = 2131230901;
    }

    public static final class mipmap {
        private mipmap() { }

        public static int app_icon = 2131689472;
        public static int app_icon_round = 2131689473;
        public static int ic_launcher_background = 2131689474;
        public static int ic_launcher_foreground = 2131689475;
    }

    public static final class string {
        private string() { }

        public static int app_name = 2131886238;
        public static int default_web_client_id = 2131886351;
        public static int game_view_content_description = 2131886442;
        public static int gcm_defaultSenderId = 2131886443;
        public static int google_api_key = 2131886445;
        public static int google_app_id = 2131886446;
        public static int google_crash_reporting_api_key = 2131886447;
        public static int google_storage_bucket = 2131886448;
        public static int project_id = 2131886595;
    }
}
