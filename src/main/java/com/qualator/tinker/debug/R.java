package com.qualator.tinker.debug;

public final class R {
    public R() {
    }

    public static final class id {
        public static final int patch_appid;
        public static final int patch_appversion;
        public static final int patch_clear;
        public static final int patch_dir;
        public static final int patch_forbiden;
        public static final int patch_load;
        public static final int patch_load_info;
        public static final int patch_load_verify;
        public static final int patch_md5;
        public static final int patch_osversion;
        public static final int patch_platform;
        public static final int patch_status;
        public static final int patch_struct;
        public static final int patch_support;
        public static final int patch_update;
        public static final int patch_url;
        public static final int patch_version;

        public id() {
        }

        static {
            patch_appid = 2131558560;
            patch_appversion = 2131558561;
            patch_clear = 2131558554;
            patch_dir = 2131558548;
            patch_forbiden = 2131558553;
            patch_load = 2131558549;
            patch_load_info = 2131558550;
            patch_load_verify = 2131558551;
            patch_md5 = 2131558558;
            patch_osversion = 2131558562;
            patch_platform = 2131558563;
            patch_status = 2131558556;
            patch_struct = 2131558552;
            patch_support = 2131558547;
            patch_update = 2131558555;
            patch_url = 2131558559;
            patch_version = 2131558557;
        }
    }

    public static final class layout {
        public static final int activity_tinker_dev;

        public layout() {
        }

        static {
            activity_tinker_dev = 2130903069;
        }
    }
}
