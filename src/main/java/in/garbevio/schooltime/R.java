package in.garbevio.schooltime;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int ic_launcher_background = 0x7f050060;
        public static int ic_placeholder_upload_background = 0x7f050061;
        public static int purple_200 = 0x7f0502fa;
        public static int purple_500 = 0x7f0502fb;
        public static int purple_700 = 0x7f0502fc;
        public static int teal_200 = 0x7f050309;
        public static int teal_700 = 0x7f05030a;
        public static int white = 0x7f05030d;

        private color() {
        }
    }

    public static final class drawable {
        public static int baseline_cloud_download_24 = 0x7f07007a;
        public static int custom_progress_bar = 0x7f070083;
        public static int gradient_background = 0x7f070089;
        public static int ic_download = 0x7f070093;
        public static int ic_launcher_background = 0x7f070095;
        public static int ic_launcher_foreground = 0x7f070096;
        public static int ic_print = 0x7f07009e;
        public static int ic_upload_placeholder = 0x7f0700a0;
        public static int logo = 0x7f0700a2;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnDownload = 0x7f080065;
        public static int btnPrint = 0x7f080066;
        public static int imageViewUpload = 0x7f0800e3;
        public static int main = 0x7f0800f9;
        public static int pickImageButton = 0x7f080166;
        public static int progressBar = 0x7f08016b;
        public static int swipeContainer = 0x7f0801b6;
        public static int textView = 0x7f0801cc;
        public static int web = 0x7f0801f8;
        public static int webView = 0x7f0801f9;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int activity_splash = 0x7f0b001d;
        public static int activity_web = 0x7f0b001e;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
        public static int ic_placeholder_upload = 0x7f0d0003;
        public static int ic_placeholder_upload_foreground = 0x7f0d0004;
        public static int ic_placeholder_upload_round = 0x7f0d0005;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int download_icon_description = 0x7f0f0030;
        public static int print_icon_description = 0x7f0f00a2;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ERestroSoft = 0x7f100227;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
        public static int file_paths = 0x7f120002;

        private xml() {
        }
    }
}
