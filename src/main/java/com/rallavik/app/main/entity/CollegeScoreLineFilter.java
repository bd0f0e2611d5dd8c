/*
 * Wraps a BaseEntity response whose data holds three DirBean lists named province, lot and type.
 * The accessors store and return the lists unchanged.
 */
package com.rallavik.app.main.entity;

import com.rallavik.app.common.base.BaseEntity;

import java.util.List;

public class CollegeScoreLineFilter extends BaseEntity {
    private DataBean data;
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Each list is independent and is null until its own setter runs; nothing checks or fills it
     * in.
     */
    public static class DataBean {


        private List<DirBean> province;
        private List<DirBean> lot;
        private List<DirBean> type;

        public List<DirBean> getProvince() {
            return province;
        }

        public void setProvince(List<DirBean> province) {
            this.province = province;
        }

        public List<DirBean> getLot() {
            return lot;
        }

        public void setLot(List<DirBean> lot) {
            this.lot = lot;
        }

        public List<DirBean> getType() {
            return type;
        }

        public void setType(List<DirBean> type) {
            this.type = type;
        }
    }
}
