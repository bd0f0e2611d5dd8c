/*
 * Pairs one MajorDetailEntity.DataBean with a list of MajorNewsBean so both can travel as one
 * object. It has no logic, and both fields stay null until set.
 */
package com.rallavik.app.main.entity;

import java.util.List;

/**
 * 专业库详情组合
 */
public class MajorDetail {
    private MajorDetailEntity.DataBean majorDetail;
    private List<MajorNewsBean> majorNews;

    public MajorDetailEntity.DataBean getMajorDetail() {
        return majorDetail;
    }

    public void setMajorDetail(MajorDetailEntity.DataBean majorDetail) {
        this.majorDetail = majorDetail;
    }

    public List<MajorNewsBean> getMajorNews() {
        return majorNews;
    }

    public void setMajorNews(List<MajorNewsBean> majorNews) {
        this.majorNews = majorNews;
    }
}
