/* Stand-in for LitePal's org.litepal.FluentQuery (not served): a query built by LitePal.where(...). */
package org.litepal;

import org.litepal.crud.ModelTable;

import java.util.List;

public class FluentQuery {
    private final String[] conditions;
    private String order;
    private Integer limit;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** An ORDER BY clause of column names, e.g. "id desc". */
    public FluentQuery order(String column) {
        this.order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return ModelTable.of(modelClass).find(modelClass, LitePal.clause(conditions), LitePal.args(conditions),
                order, limit == null ? null : String.valueOf(limit));
    }
}
