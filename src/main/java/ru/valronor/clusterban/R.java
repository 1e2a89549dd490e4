package ru.valronor.clusterban;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int action_refresh = 0x7f090000;
        public static int app_name = 0x7f090001;
        public static int dialog_action_close = 0x7f090002;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class style {
        private style() {}
        public static int Theme_ClusterBan = 0x7f0a0009;
    }
}
