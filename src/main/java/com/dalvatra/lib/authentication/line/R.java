package com.dalvatra.lib.authentication.line;

public final class R {

    private R() {
    }

    public static final class string{
        private string(){

        }

        public static final int line_code_cancel_login = 0x7f100098;
        public static final int line_code_login_error = 0x7f100099;
        public static final int line_code_not_login = 0x7f10009a;
        public static final int line_code_success = 0x7f10009b;
    }
}
