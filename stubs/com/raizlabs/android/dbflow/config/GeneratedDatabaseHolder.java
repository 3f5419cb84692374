// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
// DBFlow's annotation processor writes this class from the app's @Database/@Table classes; here
// it is written by hand.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import app.localization.AttributeValuesAdapter;
import app.localization.BaseObjectsAdapter;
import app.localization.ExportedLanguagesAdapter;
import app.localization.ParametersAdapter;

/**
 * The app's databases: the language database and the company database.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        new LanguageDatabase(this);
        new CompanyDatabase(this);
    }

    /**
     * Creates the adapter class named className with its (DatabaseDefinition) constructor and adds
     * it to database; does nothing when that class is not in the build.
     */
    static void addModelAdapterIfPresent(DatabaseDefinition database, String className, DatabaseHolder holder) {
        Class<?> adapterClass;
        try {
            adapterClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        try {
            database.addModelAdapter((ModelAdapter) adapterClass.getConstructor(DatabaseDefinition.class).newInstance(database), holder);
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }

    /**
     * LangTranslatorsSQL3.db in the databases folder, a ready-made file that LanguageDataBaseCopier
     * copies there from the assets. It is opened as it is: never created here and no creation
     * query is run over it, so a missing file fails on first use.
     */
    static final class LanguageDatabase extends DatabaseDefinition {

        LanguageDatabase(DatabaseHolder holder) {
            addModelAdapter(new ExportedLanguagesAdapter(this), holder);
            addModelAdapter(new BaseObjectsAdapter(this), holder);
            addModelAdapter(new ParametersAdapter(this), holder);
            addModelAdapter(new AttributeValuesAdapter(this), holder);
            // Named, so that this holder compiles while these two classes are left out of the build.
            addModelAdapterIfPresent(this, "app.localization.DataBaseRegionsAdapter", holder);
            addModelAdapterIfPresent(this, "app.localization.ReservedWordsAdapter", holder);
        }

        @Override
        public String getDatabaseName() {
            return "LangTranslatorsSQL3";
        }

        @Override
        public int getDatabaseVersion() {
            return 1;
        }

        @Override
        protected OpenHelper createHelper() {
            return new ExistingFileHelper(FlowManager.getContext().getDatabasePath(getDatabaseFileName()));
        }
    }

    /**
     * CompanyData.db, created on first use with the CompanyData table's creation query. The
     * company adapter is registered when company.CompanyDataAdapter is part of the build.
     */
    static final class CompanyDatabase extends DatabaseDefinition {

        CompanyDatabase(DatabaseHolder holder) {
            addModelAdapterIfPresent(this, "company.CompanyDataAdapter", holder);
        }

        @Override
        public String getDatabaseName() {
            return "CompanyData";
        }

        @Override
        public int getDatabaseVersion() {
            return 1;
        }
    }

    /**
     * Opens an existing database file read-write, without creating it or its tables.
     */
    static final class ExistingFileHelper implements OpenHelper {

        private final File file;
        private AndroidDatabase database;

        ExistingFileHelper(File file) {
            this.file = file;
        }

        @Override
        public synchronized DatabaseWrapper getDatabase() {
            if (database == null || !database.getDatabase().isOpen()) {
                database = AndroidDatabase.from(SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE));
            }
            return database;
        }

        @Override
        public synchronized void closeDB() {
            if (database != null) {
                database.getDatabase().close();
            }
            database = null;
        }
    }
}
