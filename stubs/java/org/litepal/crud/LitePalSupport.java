// Stand-in for LitePal's org.litepal.crud.LitePalSupport (a library no registry serves): the base class
// of a table model. Working over android.database.sqlite through LitePalStore: save() inserts the
// object's fields as a row (or updates its row once saved), delete() removes that row.
package org.litepal.crud;

/**
 * LitePal's class also offers isSaved, update and saveThrows.
 */
public class LitePalSupport {

    /** Row id of this object in its table; 0 while unsaved. */
    long baseObjId;

    /** Inserts this object as a new row, or updates its row if it was saved or loaded before. */
    public boolean save() {
        return LitePalStore.save(this);
    }

    /** Deletes this object's row; returns the number of rows removed (0 if it was never saved). */
    public int delete() {
        return LitePalStore.delete(this);
    }
}
