package com.rallavik.app.main.entity;

import java.io.Serializable;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * The site where a province's students fill in their real application: desc names it and url
 * opens it. The indexed list groups the entries by desc. Serializable, as it travels to the web
 * page in an Intent.
 */
public class VolunteerPathBean implements Serializable, IndexableEntity {
    private String desc;
    private String url;
    /**
     * The spelling the indexed list filed this entry under; not part of the server's data.
     */
    private transient String pinyin;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * pinyin is transient, so an entry read back from an Intent has it null until the indexed list
     * sets it again.
     */
    public String getPinyin() {
        return pinyin;
    }

    @Override
    public String getFieldIndexBy() {
        return desc;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // The indexed list writes the index field back through this setter, which replaces desc,
        // the name shown for the site.
        this.desc = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
