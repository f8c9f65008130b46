package com.example;

public final class R {

    private R() {}

    public static final class drawable {
        public static int ic_launcher_background = 2130968603, ic_launcher_foreground = 2130968604, logo_alraaed = 2130968605;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720, ic_launcher_round = 2131230721;
        private mipmap() {}
    }

    public static final class style {
        public static int Theme_MyApplication = 2131427338;
        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 2131558401, backup_rules = 2131558400;
        private xml() {}
    }

    public static final class string {
        public static int app_name = 2131361793, app_name_en = 2131361794, loading_store = 2131361833, offline_title = 2131361898, offline_message = 2131361897,
                retry = 2131361904, offline_banner_title = 2131361896, offline_banner_desc = 2131361895, online_restored_message = 2131361899,
                reload_now = 2131361903, notification_channel_name = 2131361894, notification_channel_desc = 2131361893,
                gcm_defaultSenderId = 2131361826, google_api_key = 2131361827, google_app_id = 2131361828, google_crash_reporting_api_key = 2131361829,
                google_storage_bucket = 2131361830, project_id = 2131361900;
        private string() {}
    }

    public static final class color {
        public static int purple_200 = 2130837522, purple_500 = 2130837523, purple_700 = 2130837524, black = 2130837506, white = 2130837529, teal_200 = 2130837525, teal_700 = 2130837526;
        private color() {}
    }
}
