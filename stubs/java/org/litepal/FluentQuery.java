// Stand-in for LitePal's org.litepal.FluentQuery (a library no registry serves): a query being built
// by LitePal.where(...), run by find(Class) against the SQLite table of that class.
package org.litepal;

import org.litepal.crud.LitePalStore;

import java.util.Arrays;
import java.util.List;

public class FluentQuery {

    private String where;
    private String[] args;
    private String orderBy;

    FluentQuery() {
    }

    void where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        }
    }

    /** SQL order-by clause, e.g. "Time asc". */
    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    /** The matching rows as objects of modelClass (an empty list when none match). */
    public <T> List<T> find(Class<T> modelClass) {
        return LitePalStore.find(modelClass, where, args, orderBy);
    }
}
