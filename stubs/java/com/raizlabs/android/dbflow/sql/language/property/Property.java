// Stand-in for DBFlow's Property (not served): a column of a table.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> {

    private final String column;

    public Property(Class<?> table, String column) {
        this.column = column;
    }

    public Operator eq(T value) {
        return new Operator(column, value);
    }

    public Operator is(T value) {
        return new Operator(column, value);
    }
}
