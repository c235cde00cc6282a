// Stand-in for DBFlow's SQLite query builder (not served).
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {

    public static Select select() {
        return new Select();
    }

    /**
     * Its callers only ask hasData, which counts the matching rows.
     */
    public static Select selectCountOf() {
        return new Select();
    }
}
