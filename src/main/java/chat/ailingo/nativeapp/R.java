package chat.ailingo.nativeapp;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 0x7f050021;
        public static int ic_launcher_background = 0x7f050041;
        public static int ic_launcher_foreground = 0x7f050042;
        public static int white = 0x7f050069;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int app_icon = 0x7f07004f;
        public static int flash = 0x7f07006b;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
    }

    public static final class raw {
        private raw() {
        }

        public static int answer_correct = 0x7f0d0000;
        public static int comfy_animation = 0x7f0d0001;
        public static int drago_cheer = 0x7f0d0002;
        public static int drago_cheer1 = 0x7f0d0003;
        public static int drago_cheer2 = 0x7f0d0004;
        public static int drago_idle = 0x7f0d0005;
        public static int drago_intro = 0x7f0d0006;
        public static int drago_looksaround1 = 0x7f0d0007;
        public static int drago_looksaround2 = 0x7f0d0008;
        public static int drago_looksaround3 = 0x7f0d0009;
        public static int drago_sad1 = 0x7f0d000a;
        public static int drago_suprised = 0x7f0d000b;
        public static int drago_waving1 = 0x7f0d000c;
        public static int tone1_ma = 0x7f0d000e;
        public static int tone2_ma = 0x7f0d000f;
        public static int tone3_ma = 0x7f0d0010;
        public static int tone4_ma = 0x7f0d0011;
    }

    public static final class string {
        private string() {
        }

        public static int gcm_defaultSenderId = 0x7f0e003b;
        public static int google_api_key = 0x7f0e003c;
        public static int google_app_id = 0x7f0e003d;
        public static int google_crash_reporting_api_key = 0x7f0e003e;
        public static int google_storage_bucket = 0x7f0e003f;
        public static int project_id = 0x7f0e007d;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_AILingoChat = 0x7f0f00f9;
    }
}
