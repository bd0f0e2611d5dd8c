/*
 * Wraps a BaseEntity response whose data holds three lists of DirBean named provinces, types and
 * attrs. The getters and setters only pass the lists through as they are.
 */
package com.rallavik.app.main.entity;

import com.rallavik.app.common.base.BaseEntity;

import java.util.List;

public class CollegeFilterEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The three lists are independent, and each is null until its setter runs.
     */
    public static class DataBean {

        private List<DirBean> provinces;
        private List<DirBean> types;
        private List<DirBean> attrs;

        public List<DirBean> getProvinces() {
            return provinces;
        }

        public void setProvinces(List<DirBean> provinces) {
            this.provinces = provinces;
        }

        public List<DirBean> getTypes() {
            return types;
        }

        public void setTypes(List<DirBean> types) {
            this.types = types;
        }

        public List<DirBean> getAttrs() {
            return attrs;
        }

        public void setAttrs(List<DirBean> attrs) {
            this.attrs = attrs;
        }
    }
}
