// Stand-in for DBFlow's DatabaseHolder (not served), under the name its caller uses: the type converters and
// databases that GeneratedDatabaseHolder registers.
package com.raizlabs.android.dbflow.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import d.c.a.a.b.h;

public abstract class d_2 {

    protected final Map<Class<?>, h> typeConverters = new HashMap<>();

    protected final List<DatabaseDefinition> databaseDefinitions = new ArrayList<>();

    public h getTypeConverterForClass(Class<?> modelClass) {
        return typeConverters.get(modelClass);
    }
}
