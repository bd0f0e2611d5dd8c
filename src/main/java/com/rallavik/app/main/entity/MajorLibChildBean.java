/*
 * List item for the second level of a multi-type adapter, carrying one major name. It reports its
 * row type by asking MajorLibAdapter for its child constant.
 */
package com.rallavik.app.main.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.rallavik.app.main.adapter.MajorLibAdapter;

/**
 * 专业库二级bean
 */
public class MajorLibChildBean implements MultiItemEntity {
    /*学科下的专业*/
    private String childMajor;

    public String getChildMajor() {
        return childMajor;
    }

    public void setChildMajor(String childMajor) {
        this.childMajor = childMajor;
    }

    @Override
    public int getItemType() {
        // The type comes from the adapter's companion, so the item and the adapter always agree on
        // the child view type.
        return MajorLibAdapter.Companion.getTYPE_CHILD();
    }
}
