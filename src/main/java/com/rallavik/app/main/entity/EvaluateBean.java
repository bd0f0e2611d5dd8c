/*
 * Carries one comment as plain strings: the author's name and avatar, the comment time and its
 * text. The getters and setters keep the fields' snake_case names.
 */
package com.rallavik.app.main.entity;

/**
 * A user's comment on a specialist's consultation.
 */
public class EvaluateBean {
    private String user_name;
    private String user_avatar;
    /**
     * The time stays a string here and is not parsed into a date.
     */
    private String comment_at;
    private String content;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getComment_at() {
        return comment_at;
    }

    public void setComment_at(String comment_at) {
        this.comment_at = comment_at;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
