// Stand-in for DBFlow's TypeConvertedProperty (not served): a column whose values the type converter from the
// TypeConverterGetter converts. Its caller builds no condition on it, so the getter is not kept.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;

public class TypeConvertedProperty<T, V> extends Property<V> {

    public TypeConvertedProperty(Class<?> table, String column, boolean convertToDB, TypeConverterGetter getter) {
        super(table, column);
    }

    public interface TypeConverterGetter {
        TypeConverter getTypeConverter(Class<?> modelClass);
    }
}
