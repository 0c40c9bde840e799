package com.qualator.tinker;

public final class R {


    public static final class layout {

        public static final int activity_tinker_dev = 2130903069;
    }

    public static final class id {

        public static final int patch_appid = 2131558560;

        public static final int patch_appversion = 2131558561;

        public static final int patch_clear = 2131558554;

        public static final int patch_dir = 2131558548;

        public static final int patch_forbiden = 2131558553;

        public static final int patch_load = 2131558549;

        public static final int patch_load_info = 2131558550;

        public static final int patch_load_verify = 2131558551;

        public static final int patch_md5 = 2131558558;

        public static final int patch_osversion = 2131558562;

        public static final int patch_platform = 2131558563;

        public static final int patch_status = 2131558556;

        public static final int patch_struct = 2131558552;

        public static final int patch_support = 2131558547;

        public static final int patch_update = 2131558555;

        public static final int patch_url = 2131558559;

        public static final int patch_version = 2131558557;
    }
}
