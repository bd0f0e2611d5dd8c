/* Stand-in for LitePal's org.litepal.crud.LitePalSupport (not served): base class of stored models. */
package org.litepal.crud;

import android.util.Log;

import org.litepal.crud.async.SaveExecutor;

import java.util.concurrent.Callable;

public class LitePalSupport {
    /** The row id once saved or found; 0 while not stored. */
    long baseObjId;

    /** Inserts this object, or writes all its fields to its row when it is already stored. */
    public boolean save() {
        try {
            // Fields that hold other models are not stored here, unlike LitePal, which also saves
            // associations between models.
            ModelTable table = ModelTable.of(getClass());
            if (baseObjId > 0 && table.update(this, baseObjId, false) > 0) {
                return true;
            }
            long id = table.insert(this);
            if (id <= 0) {
                return false;
            }
            baseObjId = id;
            return true;
        } catch (RuntimeException e) {
            Log.e("LitePal", "save failed", e);
            return false;
        }
    }

    public SaveExecutor saveAsync() {
        SaveExecutor executor = new SaveExecutor();
        executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return save();
            }
        });
        return executor;
    }

    /** Writes the fields not at their Java default (null, 0, false) to row id; returns the rows changed. */
    public int update(long id) {
        return ModelTable.of(getClass()).update(this, id, true);
    }

    /** Deletes this object's row; returns the rows deleted. */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = ModelTable.of(getClass()).deleteRow(baseObjId);
        baseObjId = 0;
        return rows;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }
}
