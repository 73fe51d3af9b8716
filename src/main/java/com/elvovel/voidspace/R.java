package com.elvovel.voidspace;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_foreground=0x7f060015;
        public static int skip_video=0x7f060022;
        public static int voidspace=0x7f060023;

        private drawable() {}
    }

    public static final class color {
        public static int ic_background_color=0x7f04000d;
        public static int ic_black_color=0x7f04000e;

        private color() {}
    }

    public static final class layout {
        public static int main_layout=0x7f090001;

        private layout() {}
    }

    public static final class style {
        public static int GdxTheme=0x7f0b0000;

        private style() {}
    }

    public static final class id {
        public static int gdx_display_layout=0x7f070030;
        public static int main_display_layout=0x7f070039;
        public static int skip_button_view=0x7f070041;
        public static int video_display_container=0x7f070055;
        public static int video_display_element=0x7f070056;

        private id() {}
    }

    public static final class string {
        public static int app_name=0x7f0a0000;
        public static int server_client_id=0x7f0a0013;
        public static int skip_video_button_description=0x7f0a0014;

        private string() {}
    }
}
