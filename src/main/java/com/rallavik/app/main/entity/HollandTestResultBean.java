package com.rallavik.app.main.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Result of the Holland test: the personality types in the server's order, and the score of each
 * of the six types (s, e, r, i, c, a). Serializable, as it travels to the result screen in an
 * Intent.
 */
public class HollandTestResultBean implements Serializable {
    /**
     * Nothing here ties the length or letters of this list to the six scores in symbol; an entry
     * may name a type whose score is zero.
     */
    private List<ResultBean> result;
    private SymbolBean symbol;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public SymbolBean getSymbol() {
        return symbol;
    }

    public void setSymbol(SymbolBean symbol) {
        this.symbol = symbol;
    }

    /**
     * Every nested type must be Serializable too, or writing the result into an Intent fails with
     * NotSerializableException.
     */
    public static class ResultBean implements Serializable {
        /**
         * One of the letters S, E, R, I, C, A.
         */
        private String key;
        private String title;
        private String desc;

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

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    public static class SymbolBean implements Serializable {
        /**
         * Primitive floats: a type absent from the data reads as a score of 0, not as missing, so
         * a zero and a gap look alike.
         */
        private float s;
        private float e;
        private float r;
        private float i;
        private float c;
        private float a;

        public float getS() {
            return s;
        }

        public void setS(float s) {
            this.s = s;
        }

        public float getE() {
            return e;
        }

        public void setE(float e) {
            this.e = e;
        }

        public float getR() {
            return r;
        }

        public void setR(float r) {
            this.r = r;
        }

        public float getI() {
            return i;
        }

        public void setI(float i) {
            this.i = i;
        }

        public float getC() {
            return c;
        }

        public void setC(float c) {
            this.c = c;
        }

        public float getA() {
            return a;
        }

        public void setA(float a) {
            this.a = a;
        }
    }
}
