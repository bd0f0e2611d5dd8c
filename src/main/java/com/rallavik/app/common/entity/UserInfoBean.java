/*
 * Holds the user as a plain pair of getter and setter per private field, with no checks or
 * conversions: each getter returns exactly what was last set. Inheriting from LitePalSupport lets
 * the object be stored as a database row, and Serializable lets it be put into extras. The String
 * fields have no initializers, so they read null until they are set. The int fields read 0 until
 * they are set.
 */
package com.rallavik.app.common.entity;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * The signed-in user as the server sends it (api/user/info), kept as one LitePal row. Java, so
 * that Kotlin callers see the text fields as platform types: they test them against null and also
 * read them directly.
 */
public class UserInfoBean extends LitePalSupport implements Serializable {
    /**
     * Kept in a field separate from any row id the database layer may use.
     */
    private int userId;
    private String name;
    private String avatar;
    /** 1: male, otherwise female */
    private int sex;
    private String tags;
    private String highschool;
    private String email;
    private String mobile;
    /** 1: a mobile number is bound */
    private int mobile_bind;
    private String id_card;
    private String id_name;
    private String qq_openid;
    private String weixin_openid;
    private int score;
    private int award_times;

    /**
     * Returns 0 until it is set.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns null until it is set, so Kotlin callers see a String! that may be null.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the raw code. Only 1 means male, so the default 0 counts as female.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getHighschool() {
        return highschool;
    }

    public void setHighschool(String highschool) {
        this.highschool = highschool;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Named after the field, so Kotlin reads it as the property mobile_bind. The default 0 counts
     * as not bound.
     */
    public int getMobile_bind() {
        return mobile_bind;
    }

    public void setMobile_bind(int mobile_bind) {
        this.mobile_bind = mobile_bind;
    }

    /**
     * Returns null until it is set, like every String getter here.
     */
    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getId_name() {
        return id_name;
    }

    public void setId_name(String id_name) {
        this.id_name = id_name;
    }

    public String getQq_openid() {
        return qq_openid;
    }

    public void setQq_openid(String qq_openid) {
        this.qq_openid = qq_openid;
    }

    public String getWeixin_openid() {
        return weixin_openid;
    }

    public void setWeixin_openid(String weixin_openid) {
        this.weixin_openid = weixin_openid;
    }

    /**
     * A plain int with no bounds: the setter accepts any value, including negative ones.
     */
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Also 0 by default and unchecked by the setter.
     */
    public int getAward_times() {
        return award_times;
    }

    public void setAward_times(int award_times) {
        this.award_times = award_times;
    }
}
