// Stand-in for the NetEase NIM SDK's NimUserInfo: an account's user record on the in-process service.
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import java.util.Map;

/**
 * Only the account is set: other getters give null, gender UNKNOWN, unlike the SDK, which returns
 * the stored profile.
 */
public class NimUserInfo {
    private final String account;
    private String name;
    private String avatar;
    private String signature;
    private GenderEnum gender = GenderEnum.UNKNOWN;
    private String email;
    private String birthday;
    private String mobile;
    private Map<String, Object> extensionMap;

    public NimUserInfo(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        return signature;
    }

    public GenderEnum getGenderEnum() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public Map<String, Object> getExtensionMap() {
        return extensionMap;
    }
}
