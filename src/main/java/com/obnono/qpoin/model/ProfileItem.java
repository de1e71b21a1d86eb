package com.obnono.qpoin.model;

import com.obnono.qpoin.constant.ProfileItemType;

/**
 * One row of the profile list. HEADER uses the cover, profile picture and name; SEPARATOR the
 * title; ITEM the key, value and drawable; FOOTER nothing.
 */
public class ProfileItem {
    private ProfileItemType type;
    private String urlCover;
    private String urlProfile;
    private String name;
    private String title;
    private String key;
    private String value;
    /**
     * -1 means no icon.
     */
    private int drawable = -1;

    /**
     * A separator without a title.
     */
    public ProfileItem() {
        this.type = ProfileItemType.SEPARATOR;
    }

    /**
     * A separator with a title.
     */
    public ProfileItem(String title) {
        this.type = ProfileItemType.SEPARATOR;
        this.title = title;
    }

    public ProfileItem(ProfileItemType type) {
        this.type = type;
    }

    public ProfileItem(ProfileItemType type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public ProfileItem(ProfileItemType type, String urlCover, String urlProfile, String name) {
        this.type = type;
        this.urlCover = urlCover;
        this.urlProfile = urlProfile;
        this.name = name;
    }

    public ProfileItemType getType() {
        return type;
    }

    public String getUrlCover() {
        return urlCover;
    }

    public String getUrlProfile() {
        return urlProfile;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getDrawable() {
        return drawable;
    }
}
