// Stand-in for DBFlow's ModelAdapter (not served): the table of one model class, driven through the methods its
// subclasses override under the names they use.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.k;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {

    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    /** bindToUpdateStatement: the values of the update query D(), its WHERE keys last. */
    public abstract void a(DatabaseStatement statement, T model);

    /** bindToInsertStatement: the values of the insert query v(), after start. */
    public abstract void c(DatabaseStatement statement, T model, int start);

    /** getPrimaryConditionClause */
    public abstract k l(T model);

    /** exists */
    public abstract boolean g(T model, DatabaseWrapper wrapper);

    /** loadFromCursor */
    public abstract void o(FlowCursor cursor, T model);

    /** newInstance */
    public abstract T r();

    /** getModelClass */
    public abstract Class<T> i();

    /** getTableName */
    public abstract String b();

    /** getCompiledStatementQuery: the insert query */
    public abstract String v();

    /** getCreationQuery */
    public abstract String w();

    /** getUpdateStatementQuery */
    public abstract String D();

    public DatabaseWrapper getWritableDatabase() {
        return databaseDefinition.getWritableDatabase();
    }

    boolean exists(T model) {
        return g(model, getWritableDatabase());
    }

    long insert(T model) {
        DatabaseStatement statement = getWritableDatabase().compileStatement(v());
        try {
            c(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    boolean update(T model) {
        DatabaseStatement statement = getWritableDatabase().compileStatement(D());
        try {
            a(statement, model);
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }
}
