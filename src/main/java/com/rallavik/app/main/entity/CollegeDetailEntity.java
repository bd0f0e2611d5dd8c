/*
 * BaseEntity response whose data field carries a single CollegeBean, read and written through
 * getData and setData.
 */
package com.rallavik.app.main.entity;

import com.rallavik.app.common.base.BaseEntity;
import com.rallavik.app.common.entity.CollegeBean;

public class CollegeDetailEntity extends BaseEntity {
    private CollegeBean data;

    public CollegeBean getData() {
        return data;
    }

    public void setData(CollegeBean data) {
        this.data = data;
    }
}
