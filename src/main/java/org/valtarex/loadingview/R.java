package org.valtarex.loadingview;

public final class R {
    public static final class attr {
        public static final int lv_color = 2130772159;
        public static final int lv_loading = 2130772158;
        public static final int lv_title = 2130772157;
    }
    public static final class id {
        public static final int LoadingView_text = 2131493001;
    }
    public static final class layout {
        public static final int loadingview_layout = 2130968615;
    }
    public static final class styleable {
        public static final int LoadingView_lv_color = 2;
        public static final int LoadingView_lv_loading = 1;
        public static final int LoadingView_lv_title = 0;
        public static final int[] LoadingView = { 2130772157, 2130772158, 2130772159 };
    }
}
