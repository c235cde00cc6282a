// Stand-in for DBFlow's TypeConvertedProperty (not served), under the name its caller uses: a column whose values the
// type converter from a (TypeConverterGetter) converts. Its caller builds no condition on it, so the getter is not
// kept.
package com.raizlabs.android.dbflow.sql.language.q;

import com.raizlabs.android.dbflow.sql.language.property.Property;

import d.c.a.a.b.h;

public class c_2<T, V> extends Property<V> {

    public c_2(Class<?> table, String column, boolean convertToDB, a getter) {
        super(table, column);
    }

    public interface a {
        h a(Class<?> modelClass);
    }
}
