package com.netease.nimlib.push;

public final class R {
    private R(){}
    public static final class string {
        public static final int app_name        = 0x7f0f0028;
        private string(){}
    }
}
