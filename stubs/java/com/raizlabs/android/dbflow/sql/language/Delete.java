// Stand-in for DBFlow's Delete (not served): tables empties the tables of the model classes.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class Delete {

    public static void tables(Class<?>... tables) {
        for (Class<?> table : tables) {
            ModelAdapter<?> adapter = FlowManager.getModelAdapter(table);
            adapter.getWritableDatabase().execSQL("DELETE FROM " + adapter.getTableName());
        }
    }
}
