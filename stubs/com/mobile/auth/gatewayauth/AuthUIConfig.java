// Stand-in for the Aliyun one-click login SDK's AuthUIConfig: the login page settings, kept by name.
package com.mobile.auth.gatewayauth;

import java.util.LinkedHashMap;
import java.util.Map;

public class AuthUIConfig {
    final Map<String, Object> values;

    AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return "AuthUIConfig" + values;
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setPrivacyBefore(String text) { return put("privacyBefore", text); }
        public Builder setPrivacyState(boolean checked) { return put("privacyState", checked); }
        public Builder setAppPrivacyOne(String name, String url) { return put("appPrivacyOne", name + " " + url); }
        public Builder setAppPrivacyTwo(String name, String url) { return put("appPrivacyTwo", name + " " + url); }
        public Builder setNavColor(int color) { return put("navColor", color); }
        public Builder setNavText(String text) { return put("navText", text); }
        public Builder setNavHidden(boolean hidden) { return put("navHidden", hidden); }
        public Builder setNavReturnHidden(boolean hidden) { return put("navReturnHidden", hidden); }
        public Builder setLogoImgPath(String path) { return put("logoImgPath", path); }
        public Builder setSloganOffsetY(int y) { return put("sloganOffsetY", y); }
        public Builder setNumFieldOffsetY(int y) { return put("numFieldOffsetY", y); }
        public Builder setNumberSizeDp(int size) { return put("numberSizeDp", size); }
        public Builder setLogBtnText(String text) { return put("logBtnText", text); }
        public Builder setLogBtnTextSizeDp(int size) { return put("logBtnTextSizeDp", size); }
        public Builder setWebNavColor(int color) { return put("webNavColor", color); }
        public Builder setWebNavTextColor(int color) { return put("webNavTextColor", color); }
        public Builder setWebNavReturnImgPath(String path) { return put("webNavReturnImgPath", path); }

        /**
         * Each create() takes its own copy of the settings, so later builder calls leave configs
         * already made unchanged; this stub only records the values and draws no login page from
         * them, unlike the real SDK.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig(new LinkedHashMap<>(values));
        }
    }
}
