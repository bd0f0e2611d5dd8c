package com.rallavik.app.main.entity.v2;

import com.rallavik.app.common.entity.CollegeBean;

import java.util.List;

/**
 * This bean holds the smart-match result, split into three college lists. Any list may be null if
 * the server omits its key.
 */
public class SmartMatchCollegeBean {
    // field names match the keys of the server's JSON
    private List<CollegeBean> c; // reach colleges
    private List<CollegeBean> w; // stable colleges
    private List<CollegeBean> b; // safe colleges

    public List<CollegeBean> getC() {
        return c;
    }

    public void setC(List<CollegeBean> c) {
        this.c = c;
    }

    public List<CollegeBean> getW() {
        return w;
    }

    public void setW(List<CollegeBean> w) {
        this.w = w;
    }

    public List<CollegeBean> getB() {
        return b;
    }

    public void setB(List<CollegeBean> b) {
        this.b = b;
    }
}
