// Stand-in for DBFlow's Operator (not served): column = value, the value as an SQL parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator implements SQLOperator {

    private final String column;
    private final Object value;

    public Operator(String column, Object value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public String query(List<String> args) {
        args.add(String.valueOf(value));
        return "`" + column + "`=?";
    }
}
