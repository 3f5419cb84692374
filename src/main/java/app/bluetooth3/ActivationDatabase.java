/*
 * Opens one writable SQLite database on first request and keeps it in a static field for every
 * later caller. The nested helper has SerialValidator create the tables when the database file is
 * first made. When the schema version rises, it calls dropTables and then onCreate.
 */
package app.bluetooth3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import activation.SerialValidator;

public abstract class ActivationDatabase {

    public static SQLiteDatabase database;

    /**
     * Only the first call's context builds the helper; later calls return the cached handle
     * whatever context they pass.
     */
    public static SQLiteDatabase getDatabase(Context context){
        if (database == null){
            database = new ActivationDbHelper(context).getWritableDatabase();
        }
        return database;
    }

    public static class ActivationDbHelper extends SQLiteOpenHelper{

        private static final String DB_NAME = "apat_activation_android";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with an
         * older version.
         */
        private static final int DB_VERSION = 2;

        public ActivationDbHelper(Context context){
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            SerialValidator.createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            SerialValidator.dropTables(db);
            onCreate(db);
        }
    }
}
