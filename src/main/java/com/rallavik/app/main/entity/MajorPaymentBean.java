package com.rallavik.app.main.entity;

/**
 * One row of the graduate income ranking: a major and its income range, in thousands of yuan.
 */
public class MajorPaymentBean {
    private int id;
    private String name;
    /**
     * Both bounds are text: parse them before comparing or sorting, as text "9" sorts after "12".
     */
    private String income_min;
    private String income_max;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIncome_min() {
        return income_min;
    }

    public void setIncome_min(String income_min) {
        this.income_min = income_min;
    }

    public String getIncome_max() {
        return income_max;
    }

    public void setIncome_max(String income_max) {
        this.income_max = income_max;
    }
}
