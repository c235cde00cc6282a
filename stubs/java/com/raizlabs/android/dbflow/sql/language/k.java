// Stand-in for DBFlow's OperatorGroup (not served), under the name its callers use: conditions joined with AND.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class k implements SQLOperator {

    private final List<SQLOperator> conditions = new ArrayList<>();

    /**
     * clause()
     */
    public static k o() {
        return new k();
    }

    /**
     * and(condition)
     */
    public k m(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    @Override
    public String query(List<String> args) {
        StringBuilder query = new StringBuilder();
        for (SQLOperator condition : conditions) {
            if (query.length() > 0) {
                query.append(" AND ");
            }
            query.append(condition.query(args));
        }
        return query.toString();
    }
}
