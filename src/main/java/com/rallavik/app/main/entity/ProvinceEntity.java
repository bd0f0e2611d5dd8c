/*
 * Wraps a BaseEntity response whose data holds two DirBean lists, province and types. The
 * accessors use the fully qualified name of the nested DataBean, which is the same type as the
 * field.
 */
package com.rallavik.app.main.entity;

import com.rallavik.app.common.base.BaseEntity;

import java.util.List;

/**
 * 省份实体
 */
public class ProvinceEntity extends BaseEntity {
    private DataBean data;

    public com.rallavik.app.main.entity.ProvinceEntity.DataBean getData() {
        return data;
    }

    public void setData(com.rallavik.app.main.entity.ProvinceEntity.DataBean data) {
        this.data = data;
    }

    /**
     * Both lists are null until set.
     */
    public static class DataBean {
        private List<DirBean> province;
        private List<DirBean> types;

        public List<DirBean> getProvince() {
            return province;
        }

        public void setProvince(List<DirBean> province) {
            this.province = province;
        }

        public List<DirBean> getTypes() {
            return types;
        }

        public void setTypes(List<DirBean> types) {
            this.types = types;
        }
    }
}
