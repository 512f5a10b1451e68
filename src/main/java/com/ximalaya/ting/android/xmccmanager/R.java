package com.ximalaya.ting.android.xmccmanager;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 2131099690;

        private color() {
        }
    }

    public static final class style {
        public static final int Default = 2131886322;

        private style() {
        }
    }

    public static final class string {
        public static final int done = 2131820678;
        public static final int go = 2131820807;
        public static final int next = 2131821144;
        public static final int search = 2131821274;
        public static final int send = 2131821279;

        private string() {
        }
    }
}
