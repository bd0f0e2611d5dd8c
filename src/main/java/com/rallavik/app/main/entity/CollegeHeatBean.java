package com.rallavik.app.main.entity;

/**
 * One row of the college popularity ranking: the college's name and id and its number of
 * applicants, as the server formats it.
 */
public class CollegeHeatBean {
    private int college_id;
    private String name;
    /**
     * The count is kept as the server's text. Parse it before sorting or adding, and do not expect
     * it to parse.
     */
    private String num;

    public int getCollege_id() {
        return college_id;
    }

    public void setCollege_id(int college_id) {
        this.college_id = college_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
