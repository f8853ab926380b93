package com.dalvatra.lib.gaid;

/*
 * GAID 输出信息.
 */
public final class R {

    private R() {
    }

    public static final class string{
        private string(){

        }

        public static final int gaid_code_failed = 0x7f100079;
        public static final int gaid_code_success = 0x7f10007a;

    }
}
