// Stand-in for DBFlow's ModelAdapter (not served): the table of one model class, driven through the methods its
// subclasses override.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {

    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    /** The values of the update query getUpdateStatementQuery(), its WHERE keys last. */
    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    /** The values of the insert query getCompiledStatementQuery(), after start. */
    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract T newInstance();

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    /** The insert query. */
    public abstract String getCompiledStatementQuery();

    public abstract String getCreationQuery();

    public abstract String getUpdateStatementQuery();

    public DatabaseWrapper getWritableDatabase() {
        return databaseDefinition.getWritableDatabase();
    }

    boolean exists(T model) {
        return exists(model, getWritableDatabase());
    }

    /**
     * Only the new row id is returned here; DBFlow also writes it into the model's autoincrement
     * field and sends a model-change notification.
     */
    long insert(T model) {
        DatabaseStatement statement = getWritableDatabase().compileStatement(getCompiledStatementQuery());
        try {
            bindToInsertStatement(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /**
     * No model-change notification follows an update here, unlike DBFlow.
     */
    boolean update(T model) {
        DatabaseStatement statement = getWritableDatabase().compileStatement(getUpdateStatementQuery());
        try {
            bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }
}
