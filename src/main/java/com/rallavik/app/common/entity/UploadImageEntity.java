package com.rallavik.app.common.entity;

/**
 * One tile of the image picker grid: either a picked image (url is its local path) or, with
 * showAdd set, the add-image tile. Java, because Kotlin callers use both isShowAdd/url and
 * setShowAdd()/getUrl()/setUrl().
 */
public class UploadImageEntity {
    /**
     * false by default: a new entity is an image tile until setShowAdd(true).
     */
    private boolean showAdd;
    /**
     * null until setUrl is called.
     */
    private String url;

    public boolean isShowAdd() {
        return showAdd;
    }

    public void setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
    }

    public String getUrl() {
        // May return null when no path was set.
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
