// Stand-in for DBFlow's Select (not served), under the name its caller uses: b(table) is from.
package com.raizlabs.android.dbflow.sql.language;

public class n {

    public <T> From<T> b(Class<T> table) {
        return new From<>(table);
    }
}
