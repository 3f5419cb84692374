// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Static access to the databases registered in GeneratedDatabaseHolder. init(Context) must run
 * first (the Application does it); database files are opened on first use.
 */
public final class FlowManager {

    private static Context context;
    private static DatabaseHolder globalDatabaseHolder;

    private FlowManager() {
    }

    /** Registers the databases; calling it again closes the open ones and starts over. */
    public static synchronized void init(Context context) {
        destroy();
        Context applicationContext = context.getApplicationContext();
        FlowManager.context = applicationContext != null ? applicationContext : context;
        globalDatabaseHolder = new GeneratedDatabaseHolder();
    }

    /** Closes every open database and forgets the registry and the context. */
    public static synchronized void destroy() {
        if (globalDatabaseHolder != null) {
            for (DatabaseDefinition databaseDefinition : globalDatabaseHolder.getDatabaseDefinitions()) {
                databaseDefinition.close();
            }
        }
        globalDatabaseHolder = null;
        context = null;
    }

    public static synchronized Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called. Call it in the Application's onCreate.");
        }
        return context;
    }

    private static synchronized DatabaseHolder getDatabaseHolder() {
        if (globalDatabaseHolder == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called. Call it in the Application's onCreate.");
        }
        return globalDatabaseHolder;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition databaseDefinition = getDatabaseHolder().getDatabaseForTable(table);
        if (databaseDefinition == null) {
            throw new IllegalArgumentException("Model object: " + table.getName() + " is not registered with a Database.");
        }
        return databaseDefinition;
    }

    public static DatabaseDefinition getDatabase(String databaseName) {
        DatabaseDefinition databaseDefinition = getDatabaseHolder().getDatabase(databaseName);
        if (databaseDefinition == null) {
            throw new IllegalArgumentException("The specified database " + databaseName + " was not found.");
        }
        return databaseDefinition;
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> modelAdapter = getDatabaseForTable(modelClass).getModelAdapterForTable(modelClass);
        if (modelAdapter == null) {
            throw new IllegalArgumentException("Model object: " + modelClass.getName() + " has no ModelAdapter.");
        }
        return modelAdapter;
    }

    /** The table name as written in SQL, with backquotes. */
    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }
}
