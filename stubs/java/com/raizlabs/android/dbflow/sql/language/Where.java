// Stand-in for DBFlow's Where (not served).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final ModelAdapter<T> adapter;
    private final String condition;
    private final String[] args;

    Where(Class<T> table, SQLOperator operator) {
        adapter = FlowManager.getModelAdapter(table);
        List<String> values = new ArrayList<>();
        condition = operator.query(values);
        args = values.toArray(new String[0]);
    }

    public T querySingle() {
        List<T> models = query(" LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    public List<T> queryList() {
        return query("");
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        return wrapper.queryNumEntries(adapter.getTableName(), condition, args) > 0;
    }

    private List<T> query(String limit) {
        List<T> models = new ArrayList<>();
        FlowCursor cursor = adapter.getWritableDatabase()
                .rawQuery("SELECT * FROM " + adapter.getTableName() + " WHERE " + condition + limit, args);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }
}
