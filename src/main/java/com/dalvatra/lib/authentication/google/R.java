package com.dalvatra.lib.authentication.google;

public final class R {
    private R() {
    }

    public static final class string{
        private string(){

        }
        public static final int google_code_cancel_login=0x7f10008c;
        public static final int google_code_credential_error=0x7f10008d;
        public static final int google_code_login_by_id=0x7f10008e;
        public static final int google_code_login_by_password=0x7f10008f;
        public static final int google_code_no_credential=0x7f100090;
        public static final int google_code_not_login=0x7f100091;
        public static final int google_code_success=0x7f100092;

    }
}
