/*
 * Serializable request parameters for matching colleges against an intent: a match type, a
 * province ID, a subject ID and a free input string, all kept as strings.
 */
package com.rallavik.app.main.entity.v2;

import java.io.Serializable;

public class MatchCollegeIntentParams implements Serializable {
    private String matchType; //匹配方式
    private String provinceId; // 省份ID
    private String subjectId; //科目ID
    /**
     * Unlike the other fields, input has no fixed meaning here; it holds whatever text the caller
     * sets, without any checking.
     */
    private String input;
    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }
}
