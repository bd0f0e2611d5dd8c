package com.rallavik.app.main.entity.v2;

/**
 * A subject type of a province (e.g. 文科, 理科) with its ids, which the score-line request takes
 * as type_ids.
 */
public class SubjectTypeBean {
    /**
     * ids is one string, passed on as it stands; it is not split into separate ids here.
     */
    private String ids;
    private String name;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
