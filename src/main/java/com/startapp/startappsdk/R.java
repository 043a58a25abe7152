package com.startapp.startappsdk;

public final class R {

    private R() {}

    public static final class drawable {

        public static int io_start_info = 2131231016;

        private drawable() {}
    }

    public static final class id {

        public static int io_start_banner_description = 2131362131;
        public static int io_start_banner_download = 2131362132;
        public static int io_start_banner_photo = 2131362133;
        public static int io_start_banner_rating = 2131362134;
        public static int io_start_banner_title = 2131362135;
        public static int io_start_fullscreen_info = 2131362136;
        public static int io_start_fullscreen_main = 2131362137;
        public static int io_start_list3d_close = 2131362138;
        public static int io_start_list3d_description = 2131362139;
        public static int io_start_list3d_download = 2131362140;
        public static int io_start_list3d_photo = 2131362141;
        public static int io_start_list3d_rating = 2131362142;
        public static int io_start_list3d_title = 2131362143;
        public static int io_start_navigation_bar = 2131362144;
        public static int io_start_navigation_bar_back = 2131362145;
        public static int io_start_navigation_bar_close = 2131362146;
        public static int io_start_navigation_bar_external = 2131362147;
        public static int io_start_navigation_bar_forward = 2131362148;
        public static int io_start_navigation_bar_progress = 2131362149;
        public static int io_start_navigation_bar_title = 2131362150;
        public static int io_start_navigation_bar_title_url = 2131362151;
        public static int io_start_video_main = 2131362152;
        public static int io_start_video_view = 2131362153;

        private id() {}
    }
}
