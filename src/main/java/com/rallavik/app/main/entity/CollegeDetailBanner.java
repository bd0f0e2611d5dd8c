/*
 * Holds the banner items of a college's detail page as the server sends them: a list of DataBean
 * entries, each with a type, a URL and a name, set and read through plain getters and setters.
 */
package com.rallavik.app.main.entity;

import com.rallavik.app.common.base.BaseEntity;

import java.util.List;

/**
 * The pictures and videos shown in the banner of a college's detail page.
 */
public class CollegeDetailBanner extends BaseEntity {
    /**
     * Null until it is set or filled from a reply.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One banner item; its type tells whether url leads to a picture or a video.
     */
    public static class DataBean {
        /**
         * "picture" or "video"
         */
        private String type;
        private String url;
        private String name;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
