/*
 * Groups a college's CollegeBean with a list of banner items from CollegeDetailBanner.DataBean so
 * both can be passed as one object. It has no logic of its own, and both fields stay null until
 * set.
 */
package com.rallavik.app.main.entity;

import com.rallavik.app.common.entity.CollegeBean;

import java.util.List;

/**
 * 院校详情组合
 */
public class CollegeDetail {
    private CollegeBean collegeDetailBean;
    private List<CollegeDetailBanner.DataBean> bannerList;

    public CollegeBean getCollegeDetailBean() {
        return collegeDetailBean;
    }

    public void setCollegeDetailBean(CollegeBean collegeDetailBean) {
        this.collegeDetailBean = collegeDetailBean;
    }

    public List<CollegeDetailBanner.DataBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<CollegeDetailBanner.DataBean> bannerList) {
        this.bannerList = bannerList;
    }
}
