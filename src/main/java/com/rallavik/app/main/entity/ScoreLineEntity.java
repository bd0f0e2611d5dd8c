/*
 * Wraps a BaseEntity response whose data holds ten separately named LotBean lists, lot1 to lot10.
 * Each LotBean carries a year, a lot number, a lot name and a score. The classes only store and
 * return values and do no sorting, merging or checking.
 */
package com.rallavik.app.main.entity;

import com.rallavik.app.common.base.BaseEntity;

import java.util.List;

public class ScoreLineEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The ten lists are plain fields, each with its own getter and setter. Code reading them must
     * name each one, and adding another means adding a field and both accessors.
     */
    public static class DataBean {
        private List<LotBean> lot1;
        private List<LotBean> lot2;
        private List<LotBean> lot3;
        private List<LotBean> lot4;
        private List<LotBean> lot5;
        private List<LotBean> lot6;
        private List<LotBean> lot7;
        private List<LotBean> lot8;
        private List<LotBean> lot9;
        private List<LotBean> lot10;

        public List<LotBean> getLot1() {
            return lot1;
        }

        public void setLot1(List<LotBean> lot1) {
            this.lot1 = lot1;
        }

        public List<LotBean> getLot2() {
            return lot2;
        }

        public void setLot2(List<LotBean> lot2) {
            this.lot2 = lot2;
        }

        public List<LotBean> getLot3() {
            return lot3;
        }

        public void setLot3(List<LotBean> lot3) {
            this.lot3 = lot3;
        }

        public List<LotBean> getLot4() {
            return lot4;
        }

        public void setLot4(List<LotBean> lot4) {
            this.lot4 = lot4;
        }

        public List<LotBean> getLot5() {
            return lot5;
        }

        public void setLot5(List<LotBean> lot5) {
            this.lot5 = lot5;
        }

        public List<LotBean> getLot6() {
            return lot6;
        }

        public void setLot6(List<LotBean> lot6) {
            this.lot6 = lot6;
        }

        public List<LotBean> getLot7() {
            return lot7;
        }

        public void setLot7(List<LotBean> lot7) {
            this.lot7 = lot7;
        }

        public List<LotBean> getLot8() {
            return lot8;
        }

        public void setLot8(List<LotBean> lot8) {
            this.lot8 = lot8;
        }

        public List<LotBean> getLot9() {
            return lot9;
        }

        public void setLot9(List<LotBean> lot9) {
            this.lot9 = lot9;
        }

        public List<LotBean> getLot10() {
            return lot10;
        }

        public void setLot10(List<LotBean> lot10) {
            this.lot10 = lot10;
        }

        /**
         * Holds one row of a lot list; it does not reference the DataBean that contains it.
         */
        public static class LotBean{
            /**
             * Boxed Float, so it can be null when no value was set; unboxing a null into a float
             * would throw.
             */
            private Float year;
            /**
             * Primitive int, so it reads 0 when never set rather than null.
             */
            private int lot;
            private String lot_name;
            /**
             * Boxed like year, so it can be null, and callers must check for that before doing
             * arithmetic with it.
             */
            private Float score;

            public Float getYear() {
                return year;
            }

            public void setYear(Float year) {
                this.year = year;
            }

            public int getLot() {
                return lot;
            }

            public void setLot(int lot) {
                this.lot = lot;
            }

            public String getLot_name() {
                return lot_name;
            }

            public void setLot_name(String lot_name) {
                this.lot_name = lot_name;
            }

            public Float getScore() {
                return score;
            }

            public void setScore(Float score) {
                this.score = score;
            }
        }
    }
}
