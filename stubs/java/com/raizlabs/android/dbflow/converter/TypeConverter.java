// Stand-in for DBFlow's TypeConverter (com.raizlabs.android.dbflow.converter, not served): getDBValue(model) gives the
// database value, getModelValue(data) the model value.
package com.raizlabs.android.dbflow.converter;

public abstract class TypeConverter<DataClass, ModelClass> {

    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
