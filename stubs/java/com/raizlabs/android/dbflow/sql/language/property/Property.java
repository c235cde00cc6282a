// Stand-in for DBFlow's Property (not served): a column of a table; b(v) and f(v) are eq(v) and is(v).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> {

    private final String column;

    public Property(Class<?> table, String column) {
        this.column = column;
    }

    public Operator b(T value) {
        return new Operator(column, value);
    }

    public Operator f(T value) {
        return new Operator(column, value);
    }
}
