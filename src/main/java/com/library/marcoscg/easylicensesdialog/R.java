package com.library.marcoscg.easylicensesdialog;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f100041; // string:app_name
    }
}
