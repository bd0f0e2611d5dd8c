package com.rallavik.app.main.entity;

/**
 * One choice of a filter list (a province, a college type or attribute, a batch, a major, a year):
 * the server's id with its name, or text for the lists that label their entries that way.
 * isSelect is view state of the multi-select popups, not part of the server's data.
 */
public class DirBean {
    /**
     * Which of name and text is set depends on the list, and the other may be null.
     */
    private String id;
    private String name;
    private String text;
    /**
     * Each new instance starts unselected, so a freshly loaded list has no choice selected.
     */
    private boolean isSelect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
