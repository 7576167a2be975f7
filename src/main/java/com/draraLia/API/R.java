package com.draraLia.API;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int vigame_bottom_layout = 0x7f070176;
        public static final int vigame_circle_progress = 0x7f070177;
        public static final int vigame_img_back = 0x7f070178;
        public static final int vigame_img_close_voice = 0x7f070179;
        public static final int vigame_tv_close = 0x7f07017a;
        public static final int vigame_video_player = 0x7f07017b;
        public static final int vigame_video_root_layout = 0x7f07017c;
        public static final int vigame_web_layout = 0x7f07017d;
        public static final int vigame_webview = 0x7f07017e;
    }

    public static final class color {
        private color() {
        }

        public static final int transparent = 0x7f0400e5;
        public static final int translucent = 0x7f0400e3;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int vigame_video_back = 0x7f06010f;
        public static final int vigame_video_close = 0x7f060110;
        public static final int vigame_volume_off = 0x7f060111;
        public static final int vigame_volume_on = 0x7f060112;
        public static final int close = 0x7f060075;
    }

    public static final class layout {
        private layout() {
        }

        public static final int vigame_video_layout = 0x7f090069;
    }

    public static final class style {
        private style() {
        }

        public static final int Dialog_Translucent_NoTitle = 0x7f0b00a4;
    }

    public static final class xml {
        private xml() {
        }

        public static final int vigame_file_path = 0x7f0d0007;
    }
}
