/*
 * Plain data holder that pairs a batch label with a list of YearScoreBean entries.
 */
package com.rallavik.app.main.entity.v2;

import java.util.List;

public class BatchBean {

    private String batch;
    /**
     * Null until setYear_data is called; the getter returns this same list reference.
     */
    private List<YearScoreBean> year_data;

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public List<YearScoreBean> getYear_data() {
        return year_data;
    }

    public void setYear_data(List<YearScoreBean> year_data) {
        this.year_data = year_data;
    }


}
