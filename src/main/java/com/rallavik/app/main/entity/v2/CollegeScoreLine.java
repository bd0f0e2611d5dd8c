package com.rallavik.app.main.entity.v2;

/**
 * One row of a college's admission scores (type names the row): the highest, lowest and average
 * admitted scores and the province's control line, each as text as the server formats it; any may
 * be missing.
 */
public class CollegeScoreLine {
    private String type;
    /**
     * All values are text: a missing one is null rather than 0, and numbers are parsed before
     * comparing.
     */
    private String max;
    private String min;
    private String avg;
    private String province_line;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getAvg() {
        return avg;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public String getProvince_line() {
        return province_line;
    }

    public void setProvince_line(String province_line) {
        this.province_line = province_line;
    }
}
