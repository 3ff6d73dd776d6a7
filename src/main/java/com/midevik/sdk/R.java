package com.midevik.sdk;

public final class R {
    public static final class drawable {
        public static final int close=0x7f0200fd;
        public static final int save=0x7f0201bb;
        public static final int bell=0x7f020062;
        public static final int midevik_notification_icon=0x7f020193;
    }
    public static final class id {
        public static final int full_screen_image=0x7f0d0145;
        public static final int youtube_view=0x7f0d0149;
        public static final int msg_title=0x7f0d0147;
        public static final int FrameLayout1=0x7f0d0148;
        public static final int close=0x7f0d0144;
        public static final int header=0x7f0d0142;
        public static final int save=0x7f0d0143;
        public static final int msg_close=0x7f0d0146;
    }
    public static final class layout {
        public static final int midevik_full_screen_video=0x7f03005f;
        public static final int midevik_full_screen_image=0x7f03005d;
        public static final int midevik_full_screen_message=0x7f03005e;
    }
}
