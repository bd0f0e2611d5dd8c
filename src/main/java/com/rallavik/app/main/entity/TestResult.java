/*
 * Pairs an item id with a Boolean answer. The answer is boxed, so it can be null as well as true
 * or false.
 */
package com.rallavik.app.main.entity;

public class TestResult {
    private int item_id;
    private Boolean answer;
    /**
     * Leaves item_id at 0 and answer null until the setters run.
     */
    public TestResult(){}
    public TestResult(int item_id, Boolean answer) {
        this.item_id = item_id;
        this.answer = answer;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public Boolean getAnswer() {
        return answer;
    }

    public void setAnswer(Boolean answer) {
        this.answer = answer;
    }
}
