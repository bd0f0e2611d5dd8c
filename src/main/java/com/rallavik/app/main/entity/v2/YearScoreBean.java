package com.rallavik.app.main.entity.v2;

/**
 * The score line of one batch in one year. score is missing when the year has none.
 */
public class YearScoreBean {
    /**
     * year and score are text; in a year without a line score is null, not 0.
     */
    private String year;
    private String score;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
