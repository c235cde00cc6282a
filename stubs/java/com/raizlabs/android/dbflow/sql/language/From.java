// Stand-in for DBFlow's From (not served).
package com.raizlabs.android.dbflow.sql.language;

public class From<T> {

    private final Class<T> table;

    From(Class<T> table) {
        this.table = table;
    }

    public Where<T> where(SQLOperator condition) {
        return new Where<>(table, condition);
    }
}
