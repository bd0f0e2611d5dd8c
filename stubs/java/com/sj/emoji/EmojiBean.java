/*
 * Stand-in for the emoji keyboard library's EmojiBean (com.sj.emoji), which no registry serves:
 * one emoji, its image resource and the text (code point) it stands for.
 */
package com.sj.emoji;

public class EmojiBean {
    private final int icon;
    private final String emoji;

    public EmojiBean(int icon, String emoji) {
        this.icon = icon;
        this.emoji = emoji;
    }

    public int getIcon() {
        return icon;
    }

    public String getEmoji() {
        return emoji;
    }
}
