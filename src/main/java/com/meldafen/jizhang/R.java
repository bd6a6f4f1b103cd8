package com.meldafen.jizhang;

public final class R {
    public static final class mipmap {
        public static final int ic_launcher = 0x7f020000;
        public static final int ic_launcher_background = 0x7f020001;
        public static final int ic_launcher_foreground = 0x7f020002;
        public static final int ic_launcher_round = 0x7f020003;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f010000;
    }
    public static final class string {
        public static final int shortcut_add_short = 0x7f030001;
        public static final int shortcut_add_long = 0x7f030000;
        public static final int shortcut_stats_short = 0x7f030003;
        public static final int shortcut_stats_long = 0x7f030002;
        public static final int shortcut_voice_short = 0x7f030005;
        public static final int shortcut_voice_long = 0x7f030004;
    }
    public static final class xml {
        public static final int file_paths = 0x7f040000;
        public static final int shortcuts = 0x7f040001;
    }
}
