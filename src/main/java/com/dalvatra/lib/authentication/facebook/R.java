package com.dalvatra.lib.authentication.facebook;

public final class R {

    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int meta_code_already_login = 0x7f1000ab;
        public static final int meta_code_cancel_login = 0x7f1000ac;
        public static final int meta_code_login_failed = 0x7f1000ad;
        public static final int meta_code_not_login = 0x7f1000ae;
        public static final int meta_code_success = 0x7f1000af;
    }
}
