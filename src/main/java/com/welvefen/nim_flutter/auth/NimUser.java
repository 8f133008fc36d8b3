/*
 * Snapshot of a NimUserInfo in the field layout that Gson serialises. alias is not part of the
 * user info; it is set separately through setAlias and otherwise stays null.
 */
package com.welvefen.nim_flutter.auth;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Map;

/**
 * Gson writes these field names as the JSON keys Dart reads for a user.
 */
public class NimUser {

    private String account;
    private String name;
    private String avatar;
    private String signature;
    private Integer gender;
    private String email;
    private String birthday;
    private String mobile;
    private Map<String, Object> extension;
    // 好友备注
    private String alias;

    public NimUser(NimUserInfo userInfo) {
        this.account = userInfo.getAccount();
        this.name = userInfo.getName();
        this.avatar = userInfo.getAvatar();
        this.signature = userInfo.getSignature();
        // Gender is stored as the enum's integer value, or null when the info carries no gender.
        this.gender = userInfo.getGenderEnum() == null ? null : userInfo.getGenderEnum().getValue();
        this.email = userInfo.getEmail();
        this.birthday = userInfo.getBirthday();
        this.mobile = userInfo.getMobile();
        // Keeps the extension map reference exactly as the user info returns it.
        this.extension = userInfo.getExtensionMap();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
