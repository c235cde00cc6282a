// Stand-in for DBFlow's SQLite query builder (not served): a() is select(), b() selectCountOf().
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {

    public static n a() {
        return new n();
    }

    /**
     * Its callers only ask hasData, which counts the matching rows.
     */
    public static n b() {
        return new n();
    }
}
