package com.oppo.flashlight;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int hintLayout_margin_top=0x7f050002;
        public static final int no_off_margin_top=0x7f050001;
        public static final int no_off_view_height=0x7f050006;
        public static final int no_off_view_width=0x7f050005;
        public static final int sos_margin_top=0x7f050000;
        public static final int sos_view_height=0x7f050004;
        public static final int sos_view_width=0x7f050003;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int background_press=0x7f020001;
        public static final int compass_toast=0x7f020002;
        public static final int hint=0x7f020003;
        public static final int ic_launcher_flash_light=0x7f020004;
        public static final int no_off=0x7f020005;
        public static final int no_off_press=0x7f020006;
        public static final int sos=0x7f020007;
        public static final int sos_press=0x7f020008;
        public static final int switch_button=0x7f020009;
        public static final int switch_sos_button=0x7f02000a;
    }
    public static final class id {
        public static final int flash_light_view=0x7f080000;
        public static final int hint=0x7f080005;
        public static final int hintLayout=0x7f080003;
        public static final int no_off=0x7f080002;
        public static final int sos=0x7f080001;
        public static final int toastText=0x7f080004;
    }
    public static final class layout {
        public static final int flash_light_view=0x7f030000;
    }
    public static final class raw {
        public static final int audio=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int exit_application_if_repress=0x7f060001;
        public static final int hint=0x7f060003;
        public static final int low_battery=0x7f060004;
        public static final int unable_to_open_camera=0x7f060002;
    }
    public static final class style {
        public static final int flashlight_theme = 0x7f070000;
    }
}
