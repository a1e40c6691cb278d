package com.example.naijawords;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher       = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f08007f;
        public static int ic_launcher_foreground = 0x7f080080;
        public static int ic_brand_logo          = 0x7f080078;
        public static int ic_stat_naija          = 0x7f080084;
        public static int avatar1 = 0x7f080051;
        public static int avatar2 = 0x7f080052;
        public static int avatar3 = 0x7f080053;
        public static int avatar4 = 0x7f080054;
        public static int avatar5 = 0x7f080055;
        public static int avatar6 = 0x7f080056;
        public static int avatar7 = 0x7f080057;
        public static int avatar8 = 0x7f080058;
    }

    public static final class font {
        private font() {}
        public static int poppins_bold      = 0x7f090000;
        public static int poppins_extrabold = 0x7f090001;
        public static int poppins_medium    = 0x7f090002;
        public static int poppins_regular   = 0x7f090003;
        public static int poppins_semibold  = 0x7f090004;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f100020;
        public static int gcm_defaultSenderId = 0x7f100049;
        public static int google_api_key = 0x7f10004d;
        public static int google_app_id = 0x7f10004e;
        public static int google_crash_reporting_api_key = 0x7f10004f;
        public static int google_storage_bucket = 0x7f100050;
        public static int project_id = 0x7f100098;
    }

    public static final class style {
        private style() {}
        public static int Theme_NaijaWords = 0x7f11010f;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules           = 0x7f130000;
        public static int data_extraction_rules  = 0x7f130001;
    }
}
