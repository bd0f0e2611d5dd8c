package com.rallavik.app.main.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.rallavik.app.main.adapter.MajorLibAdapter;

/**
 * 专业库一级bean: a subject whose majors (MajorLibChildBean) expand below it.
 */
public class MajorLibBean extends AbstractExpandableItem<MajorLibChildBean> implements MultiItemEntity {
    /*学科*/
    private String major;

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    /**
     * The type comes from MajorLibAdapter, so that adapter treats this bean as a parent row.
     */
    @Override
    public int getItemType() {
        // Every bean of this class reports the same type, so the adapter needs a layout registered
        // for it.
        return MajorLibAdapter.Companion.getTYPE_PERSON();
    }
}
