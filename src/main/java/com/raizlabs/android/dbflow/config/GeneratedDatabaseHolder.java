package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.CalendarConverter;

import java.util.Calendar;

import net.meltavio.aroundcitywizard.database.PostTableAdapter;
import net.meltavio.aroundcitywizard.database.RelatedPostAdapter;
import net.meltavio.aroundcitywizard.database.UserTable;

/**
 * The app's database, registered where DBFlow's annotation processor would generate it:
 * FlowManager.init opens it with the tables of the three adapters and the Calendar converter that
 * UserTable reads.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        typeConverters.put(Calendar.class, new CalendarConverter());
        DatabaseDefinition database = new DatabaseDefinition("AppDatabase", 1);
        database.addModelAdapter(new PostTableAdapter(database));
        database.addModelAdapter(new RelatedPostAdapter(database));
        database.addModelAdapter(new UserTable(this, database));
        databaseDefinitions.add(database);
    }
}
