/*
 * Wraps a BaseEntity response whose data holds three Float lists: year, score_min and score_max.
 * Years are stored as Float, like the scores. The class only stores and returns the lists and does
 * no checking or conversion.
 */
package com.rallavik.app.main.entity;

import com.rallavik.app.common.base.BaseEntity;

import java.util.List;

public class CollegScoreLineEntity extends BaseEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Each list is returned as held, and is null until its setter runs.
     */
    public static class DataBean {
        private List<Float> year;
        private List<Float> score_min;
        private List<Float> score_max;

        public List<Float> getYear() {
            return year;
        }

        public void setYear(List<Float> year) {
            this.year = year;
        }

        public List<Float> getScore_min() {
            return score_min;
        }

        public void setScore_min(List<Float> score_min) {
            this.score_min = score_min;
        }

        public List<Float> getScore_max() {
            return score_max;
        }

        public void setScore_max(List<Float> score_max) {
            this.score_max = score_max;
        }
    }
}
