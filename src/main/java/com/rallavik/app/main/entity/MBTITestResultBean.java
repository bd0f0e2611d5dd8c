package com.rallavik.app.main.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Result of the MBTI test: the four-letter type with its description, and one entry per letter.
 * Serializable, as it travels to the result screen in an Intent.
 */
public class MBTITestResultBean implements Serializable {
    private ResultBean result;
    /**
     * Nothing here checks that symbol holds four entries or that their letters spell the key in
     * result.
     */
    private List<SymbolBean> symbol;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public List<SymbolBean> getSymbol() {
        return symbol;
    }

    public void setSymbol(List<SymbolBean> symbol) {
        this.symbol = symbol;
    }

    /**
     * Nested types are Serializable as well, or putting the whole result into an Intent fails.
     */
    public static class ResultBean implements Serializable {
        /**
         * The type, e.g. "INTJ".
         */
        private String key;
        private String desc;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    public static class SymbolBean implements Serializable {
        /**
         * One letter: I, E, N, S, T, F, P or J.
         */
        private String key;
        private String title;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
