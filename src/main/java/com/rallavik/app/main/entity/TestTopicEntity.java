/*
 * Holds one response of a personality test's questions: the shared BaseEntity part plus data, the
 * list of questions in the order it arrives. Each question is a DataBean with an id, the question
 * text and the texts of options A and B.
 */
package com.rallavik.app.main.entity;

import com.rallavik.app.common.base.BaseEntity;

import java.util.List;

public class TestTopicEntity extends BaseEntity {
    /**
     * May be null or empty, so callers check it before indexing into it.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One question of a personality test, with its two options A and B.
     */
    public static class DataBean {
        private int id;
        private String title;
        /**
         * Only two options exist per question, one text each; nothing here records which one was
         * chosen.
         */
        private String answer_a;
        private String answer_b;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAnswer_a() {
            return answer_a;
        }

        public void setAnswer_a(String answer_a) {
            this.answer_a = answer_a;
        }

        public String getAnswer_b() {
            return answer_b;
        }

        public void setAnswer_b(String answer_b) {
            this.answer_b = answer_b;
        }
    }
}
