/*
 * Keeps the activated instruments as rows of one SQLite table reached through
 * ActivationDatabase.getDatabase, and answers whether a serial number is among them. createTables
 * must have run on that database before any query or insert here. saveDevice stores the serial
 * trimmed and findSerial trims its argument, so the two agree; loadDevices returns DeviceEntry
 * pairs that deleteDevice can remove by their stored serial.
 */
package activation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.bluetooth3.ActivationDatabase;

/**
 * The activated instruments, kept in the activation database. A device is stored only after its
 * licence has passed ActivatedDevicesActivity.verifyLicence; the checks here look the serial number
 * up among the stored devices.
 */
public abstract class SerialValidator {

    /**
     * Shared by the schema, the queries and the insert; an existing table keeps its old column
     * names, because createTables never alters it.
     */
    public static final String TABLE_DEVICES = "activated_devices";
    public static final String COLUMN_MODEL = "model_name";
    public static final String COLUMN_DEVICE_CODE = "device_code";
    public static final String COLUMN_SERIAL = "serial_number";
    public static final String COLUMN_LICENCE = "licence";
    public static final String COLUMN_ENCODING = "encoding";

    /**
     * Model and serial of one stored row; equality and hash use both fields, and toString yields
     * only the serial, so a view that renders entries by toString shows the serial alone.
     */
    public static class DeviceEntry {
        public String modelName;
        public String serialNumber;

        public DeviceEntry(String modelName, String serialNumber) {
            this.modelName = modelName;
            this.serialNumber = serialNumber;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof DeviceEntry)) {
                return false;
            }
            DeviceEntry other = (DeviceEntry) o;
            return (modelName == null ? other.modelName == null : modelName.equals(other.modelName))
                    && (serialNumber == null ? other.serialNumber == null : serialNumber.equals(other.serialNumber));
        }

        @Override
        public int hashCode() {
            // Null fields count as 0, in line with equals: a null model with serial "A" hashes to
            // 0 * 31 + 65 = 65.
            return (modelName == null ? 0 : modelName.hashCode()) * 31 + (serialNumber == null ? 0 : serialNumber.hashCode());
        }

        @Override
        public String toString() {
            return serialNumber;
        }
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless; serial is the only NOT NULL column and has no
     * UNIQUE constraint, so the same serial can be stored twice.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DEVICES + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_MODEL + " TEXT, "
                + COLUMN_DEVICE_CODE + " TEXT, "
                + COLUMN_SERIAL + " TEXT NOT NULL, "
                + COLUMN_LICENCE + " TEXT, "
                + COLUMN_ENCODING + " TEXT)");
    }

    public static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICES);
    }

    /**
     * True when an instrument with this serial number has been activated.
     */
    public static boolean isActivated(Context context, String serialNumber) {
        // Same lookup as isAlreadyActivated and isValidSerial, so all three answer alike for the
        // same serial.
        return findSerial(context, serialNumber);
    }

    /**
     * True when the serial number is already stored, so it cannot be activated again.
     */
    public static boolean isAlreadyActivated(Context context, String serialNumber) {
        return findSerial(context, serialNumber);
    }

    /**
     * True when the serial number read from the instrument belongs to an activated device.
     */
    public static boolean isValidSerial(Context context, String serialNumber) {
        return findSerial(context, serialNumber);
    }

    /**
     * Null returns false without opening the database; otherwise " 1234 " finds a stored "1234",
     * and any matching row, even among duplicates, gives true.
     */
    public static boolean findSerial(Context context, String serialNumber) {
        if (serialNumber == null) {
            return false;
        }
        SQLiteDatabase db = ActivationDatabase.getDatabase(context);
        Cursor cursor = db.query(TABLE_DEVICES, new String[]{COLUMN_SERIAL}, COLUMN_SERIAL + " = ?",
                new String[]{serialNumber.trim()}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * insertOrThrow raises SQLException instead of returning -1, including for a null serial
     * hitting the NOT NULL column; nothing here checks whether the serial is already stored.
     */
    public static void saveDevice(Context context, String modelName, String deviceCode, String serialNumber, String licence, String encoding) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MODEL, modelName);
        values.put(COLUMN_DEVICE_CODE, deviceCode);
        values.put(COLUMN_SERIAL, serialNumber == null ? null : serialNumber.trim());
        values.put(COLUMN_LICENCE, licence);
        values.put(COLUMN_ENCODING, encoding);
        ActivationDatabase.getDatabase(context).insertOrThrow(TABLE_DEVICES, null, values);
    }

    /**
     * Removes every row whose serial equals entry.serialNumber exactly, untrimmed; entries from
     * loadDevices carry the stored, already trimmed serial and so match.
     */
    public static void deleteDevice(Context context, DeviceEntry entry) {
        ActivationDatabase.getDatabase(context).delete(TABLE_DEVICES, COLUMN_SERIAL + " = ?",
                new String[]{entry.serialNumber});
    }

    /**
     * Rows come in _id order, that is, insertion order; an empty table gives an empty list, and
     * getString indexes 0 and 1 follow the projection order model, serial.
     */
    public static ArrayList<DeviceEntry> loadDevices(Context context) {
        ArrayList<DeviceEntry> devices = new ArrayList<>();
        Cursor cursor = ActivationDatabase.getDatabase(context).query(TABLE_DEVICES,
                new String[]{COLUMN_MODEL, COLUMN_SERIAL}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                devices.add(new DeviceEntry(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return devices;
    }
}
