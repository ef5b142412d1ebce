// Stand-in for LitePal's org.litepal.LitePal (a library no registry serves): a small working
// replacement over android.database.sqlite (see org.litepal.crud.LitePalStore for the mapping).
// Covers what the app calls: where(...).order(...).find(Class), deleteAll.
package org.litepal;

import org.litepal.crud.LitePalStore;

import java.util.Arrays;

public class LitePal {

    private LitePal() {
    }

    /**
     * Starts a query. conditions[0] is an SQL where clause with '?' placeholders, the rest are their
     * values, e.g. where("UserName=?", "42").
     */
    public static FluentQuery where(String... conditions) {
        FluentQuery q = new FluentQuery();
        q.where(conditions);
        return q;
    }

    /**
     * Deletes the rows of modelClass's table that match the conditions (same form as where(...);
     * none: every row). Returns the number of rows deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions != null && conditions.length > 1
                ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return LitePalStore.deleteAll(modelClass, where, args);
    }
}
