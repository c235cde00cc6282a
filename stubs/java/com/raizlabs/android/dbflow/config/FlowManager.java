// Stand-in for DBFlow's FlowManager (com.raizlabs.android.dbflow, not served): init opens the databases of the app's
// GeneratedDatabaseHolder with Android's SQLiteOpenHelper, and getModelAdapter finds the adapter of a model class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

public class FlowManager {

    private static final Map<Class<?>, ModelAdapter<?>> modelAdapters = new HashMap<>();

    public static void init(Context context) {
        modelAdapters.clear();
        for (DatabaseDefinition database : new GeneratedDatabaseHolder().databaseDefinitions) {
            database.open(context.getApplicationContext());
            for (ModelAdapter<?> adapter : database.getModelAdapters()) {
                modelAdapters.put(adapter.getModelClass(), adapter);
            }
        }
    }

    /**
     * The adapter of the model class.
     */
    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return (ModelAdapter<T>) modelAdapters.get(table);
    }
}
