/*
 * BaseEntity response whose data is a list of MajorNewsBean. The accessors spell out the same type
 * by its full name.
 */
package com.rallavik.app.main.entity;

import com.rallavik.app.common.base.BaseEntity;

import java.util.List;

public class MajorNewsEntity extends BaseEntity {
    private List<MajorNewsBean> data;

    public List<com.rallavik.app.main.entity.MajorNewsBean> getData() {
        return data;
    }

    public void setData(List<com.rallavik.app.main.entity.MajorNewsBean> data) {
        this.data = data;
    }
}
