package com.rallavik.app.main.entity;

import com.rallavik.app.common.base.BaseEntity;
import com.rallavik.app.common.entity.MajorBean;

import java.util.List;

public class MajorFilterEntity extends BaseEntity {
    private List<MajorFilterBean> data;

    public List<MajorFilterBean> getData() {
        return data;
    }

    public void setData(List<MajorFilterBean> data) {
        this.data = data;
    }

    /**
     * A subject category of the major library. majorChild is not sent by the server: it stays null
     * until the category's majors have been fetched and set on it.
     */
    public static class MajorFilterBean {
        /**
         * id is text here, unlike the int ids of the other entities, so it is compared with
         * equals.
         */
        private String id;
        private String name;
        /**
         * Null means not fetched yet; an empty list means fetched with no majors. Setting null
         * again marks the category for another fetch.
         */
        private List<MajorBean> majorChild;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<MajorBean> getMajorChild() {
            return majorChild;
        }

        public void setMajorChild(List<MajorBean> majorChild) {
            this.majorChild = majorChild;
        }
    }
}
