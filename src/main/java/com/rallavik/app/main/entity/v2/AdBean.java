package com.rallavik.app.main.entity.v2;

/**
 * An advertisement of the home page: its picture and the page it opens.
 */
public class AdBean {
    private String img;
    /**
     * img and url are both kept as the text received.
     */
    private String url;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
