/*
 * Holds the detail of one major as a single response: the shared BaseEntity part plus data, a
 * DataBean with the major's texts, its collected flag and the colleges that teach it, each college
 * a CollegesBean. The fields are plain values with getters and setters, and nothing computes or
 * checks anything, so data, colleges and any string may be null when absent.
 */
package com.rallavik.app.main.entity;

import com.rallavik.app.common.base.BaseEntity;

import java.util.List;

public class MajorDetailEntity extends BaseEntity {
    /**
     * Null until set, so callers must check getData() before reading the major's fields.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * A major: its introduction, courses and prospects (vista), whether the user has collected it
     * (is_favorite is 1 when so), and the colleges that teach it.
     */
    public static class DataBean {
        private int id;
        private String name;
        private String desc;
        private String courses;
        private String vista;
        /**
         * An int flag rather than a boolean, so a caller that marks the major collected or not
         * sets 1 or another value through setIs_favorite.
         */
        private int is_favorite;
        /**
         * May be null or empty; each entry carries only an id, a name and a logo, enough for one
         * list row.
         */
        private List<CollegesBean> colleges;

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

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getCourses() {
            return courses;
        }

        public void setCourses(String courses) {
            this.courses = courses;
        }

        public String getVista() {
            return vista;
        }

        public void setVista(String vista) {
            this.vista = vista;
        }

        public int getIs_favorite() {
            return is_favorite;
        }

        public void setIs_favorite(int is_favorite) {
            this.is_favorite = is_favorite;
        }

        public List<CollegesBean> getColleges() {
            return colleges;
        }

        public void setColleges(List<CollegesBean> colleges) {
            this.colleges = colleges;
        }

        /**
         * A college that teaches the major: id is the college's own id, and logo is held as text,
         * unparsed.
         */
        public static class CollegesBean {
            private int id;
            private String name;
            private String logo;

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

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }
        }
    }
}
