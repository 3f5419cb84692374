/*
 * Keeps autotests and their groups in SQLite, with a separate pair of tables for each product:
 * "table_autotest_list_<product>" holds the autotests and "table_autotest_group_list_<product>"
 * holds the groups. Groups carry both a row _id and a sequential group_id, and autotests link to a
 * group through that group_id. Callers must run openDB first, because every query and write goes
 * through the shared database field, which stays null until then. Query methods hand back open
 * cursors that the caller closes, while the lookup helpers close their own cursors and return
 * plain values.
 */
package autotest.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class AutotestDatabase extends SQLiteOpenHelper {
  /**
   * Turns on verbose Log.d output across the whole class; it is static, so every instance shares
   * it.
   */
  public static boolean debug;
  public static final String TAG = "APAT/" + AutotestDatabase.class.getSimpleName();
  /**
   * Product names used as table suffixes; onCreate builds one list table and one group table for
   * each entry, and the mVersion arguments elsewhere are expected to be one of these names.
   */
  public static final String[] PRODUCTS = new String[]{"DELTA", "SIGMA", "SIGMA_WELDING", "GAMMA"};
  /**
   * Set by openDB and shared by every read and write method here, so calling any of them before
   * openDB has succeeded dereferences null.
   */
  public SQLiteDatabase database = null;

  /**
   * Sentinels returned by insertAutotest: -2 when a constraint blocks the insert, -1 for any other
   * SQL failure, so callers can tell the two apart from a real row id.
   */
  public long ERROR_DUPLICATE = -2L;
  public long ERROR_UNKNOWN = -1L;

  public AutotestDatabase(Context context) {
    super(context, "autotests.db", null, 8);
  }

  /**
   * Returns the group_id of the last row the unsorted group query yields, 0 when the table is
   * empty, or -1 when the query itself failed and gave no cursor.
   */
  public long getLastGroupId(final String mVersion) {
    Cursor mGroupsCursor = getAllGroupsCursor(mVersion);
    if (mGroupsCursor == null) {
      return -1L;
    } else {
      long mLastId = 0;
      // getCount() - 1 is -1 on an empty cursor, so moveToPosition fails and mLastId keeps its 0.
      if (mGroupsCursor.moveToPosition(mGroupsCursor.getCount() - 1)) {
        // With all columns selected, column order follows the create statement (_id, name,
        // group_id), so index 2 is group_id.
        mLastId = mGroupsCursor.getLong(2);
        if (debug)
          Log.d(TAG, "Last group: " + mGroupsCursor.getLong(0) + "," + mGroupsCursor.getString(1) + "," + mGroupsCursor.getLong(2));
      } else if (debug) {
        Log.d(TAG, "Empty cursor or error: ");
      }
      mGroupsCursor.close();
      return mLastId;
    }
  }

  /**
   * Returns the new row id, ERROR_DUPLICATE if a table constraint rejects the row, or
   * ERROR_UNKNOWN for other SQL errors; mGroupId should be a group's group_id, not its _id.
   */
  public long insertAutotest(String mName, String mVersion, long mGroupId, String mAutotestData) {
    long resultId = ERROR_UNKNOWN;
    ContentValues mValues = new ContentValues();
    String mTableName = "table_autotest_list_" + mVersion;
    mValues.put("name", mName);
    mValues.put("group_id", mGroupId);
    mValues.put("autotest_data", mAutotestData);
    if (debug) {
      Log.d(TAG + toString() + " - insertString", "Inserting: " + mName);
    }
    try {
      resultId = database.insertOrThrow(mTableName, null, mValues);
    } catch (SQLiteConstraintException e) {
      Log.d(TAG + toString() + " - insertString", "not Inserting DUPLICATE: " + mName);
      // Constraint failures are caught before the broader SQLException, which they extend, so
      // duplicates get their own code instead of falling into the generic branch.
      resultId = ERROR_DUPLICATE;
      return resultId;

    } catch (SQLException mException) {
      Log.e(TAG, "Error inserting autotest for:" + mVersion + "(" + mException.getMessage() + ")");
    }
    return resultId;
  }

  /**
   * Returns the new row id, or -1 on failure. The new group_id is one more than getLastGroupId,
   * e.g. last group_id 4 gives 5, and an empty table gives 1.
   */
  public long insertGroup(String mVersion, String mName) {
    String mTableName = "table_autotest_group_list_" + mVersion;
    // A failed group query gives -1 here, which still passes the check below and yields group_id
    // 0.
    long lastGroupId = getLastGroupId(mVersion);
    if (lastGroupId >= -1) {
      ContentValues mValues = new ContentValues();
      mValues.put("name", mName);
      // New groups continue numbering after the last stored group
      mValues.put("group_id", lastGroupId + 1);
      try {

        return database.insertOrThrow(mTableName, null, mValues);

      } catch (SQLException mException) {
        Log.e(TAG, "Error inserting group for:" + mVersion + "(" + mException.getMessage() + ")");
        return -1;
      }
    } else {
      return -1;
    }
  }

  /**
   * Opens the writable database on first use, and opens it again if it was closed later;
   * getWritableDatabase is what triggers onCreate or onUpgrade. Returns false only when opening
   * throws.
   */
  public boolean openDB() {
    if (debug) {
      Log.d(TAG, "openDB:Checking this.sqliteDBInstance...");
    }
    if (database == null) {
      if (debug) {
        Log.d("openDB", "Creating this.sqliteDBInstance...");
      }
      try {
        database = getWritableDatabase();
      } catch (SQLException e) {
        Log.e("openDB", "Error creating this.sqliteDBInstance...");
        e.printStackTrace();
        return false;
      }
    }
    // Handles a handle that exists but was closed, e.g. after closeDB, so callers can reopen after
    // closing.
    if (!database.isOpen()) {
      if (debug) {
        Log.d("openDB", "this.sqliteDBInstance is closed !!!");
      }
      try {
        database = getWritableDatabase();
      } catch (SQLException e) {
        Log.e("openDB", "Error creating this.sqliteDBInstance...");
        e.printStackTrace();
        return false;
      }
    }
    return true;
  }

  /**
   * Deletes the autotest whose row _id matches and reports whether at least one row was removed.
   */
  public boolean deleteAutotest(long mId, String mVersion) {
    String mTableName = "table_autotest_list_" + mVersion;
    if (database.delete(mTableName, "_id='" + mId + "'", null) > 0) {
      if (debug)
        Log.e(TAG, "deleteing autotest with _id: " + mId);
      return true;
    } else {
      if (debug)
        Log.e(TAG, "ERROR deleteing autotest with _id: " + mId);
      return false;
    }
  }

  /**
   * Removes only the group row matching _id, not the autotests that point at its group_id; unlike
   * deleteAutotest, it logs on both outcomes whatever the debug flag says.
   */
  public boolean deleteGroup(long mId, String mVersion) {
    String mTableName = "table_autotest_group_list_" + mVersion;
    if (database.delete(mTableName, "_id='" + mId + "'", null) > 0) {
      Log.e(TAG, "Deleteing group with _id > " + mId);
      return true;
    } else {
      Log.e(TAG, "Error deleteing group> " + mId);
      return false;
    }
  }

  /**
   * Replaces autotest_data of the row with this _id; returns the number of rows changed (0 if none
   * match) or -1 when the update throws.
   */
  public long updateAutotestData(long autotestId, String mData, String mVersion) {
    long resultId = -1L;
    String mTableName = "table_autotest_list_" + mVersion;
    ContentValues mValues = new ContentValues();
    mValues.put("autotest_data", mData);
    try {
      resultId = database.update(mTableName, mValues, "_id" + "='" + autotestId + "'", null);
    } catch (SQLiteConstraintException e) {
      Log.e(TAG, "Unknown error updating autotest data: " + mData);
    } catch (SQLException mException) {
      Log.e(TAG, "Error updating autotest name  for:" + mVersion + "(" + mException.getMessage() + ")");
    }

    return resultId;
  }

  /**
   * Renames the autotest with this _id, passing the id as a bound argument; returns the count of
   * rows changed, or -1 on an SQL error.
   */
  public long updateAutotestName(String mId, String newName, String mVersion) {
    long resultId = -1L;
    String mTableName = "table_autotest_list_" + mVersion;

    ContentValues mValues = new ContentValues();
    mValues.put("name", newName);
    try {
      resultId = database.update(mTableName, mValues, "_id" + "=?", new String[]{mId});
    } catch (SQLiteConstraintException e) {
      Log.e(TAG, "error updating name: " + newName);
    } catch (SQLException mException) {
      Log.e(TAG, "Error updating autotest name  for:" + mVersion + "(" + mException.getMessage() + ")");
    }

    return resultId;
  }

  /**
   * Renames the group identified by its row _id, not its group_id; returns rows changed, or -1 on
   * error.
   */
  public long updateGroupName(String mId, String newName, String mVersion) {
    long resultId = -1L;
    String mTableName = "table_autotest_group_list_" + mVersion;
    ContentValues mValues = new ContentValues();
    mValues.put("name", newName);
    try {
      resultId = database.update(mTableName, mValues, "_id" + "=?", new String[]{mId});
    } catch (SQLiteConstraintException e) {
      Log.e(TAG, "error updating group name: " + newName);
    } catch (SQLException mException) {
      Log.e(TAG, "Error updating autotest name  for:" + mVersion + "(" + mException.getMessage() + ")");
    }
    return resultId;
  }

  /**
   * Adds a fw_version column, default 0, to the DELTA autotest table; onUpgrade is its only
   * caller.
   */
  public String buildAlterDeltaSql() {
    String sqlBuilder = "ALTER TABLE " + "table_autotest_list_DELTA" + "  add column " + "fw_version" + " INTEGER default 0;";

    return sqlBuilder;
  }

  /**
   * Closes only a handle that exists and is open; openDB can reopen it afterwards.
   */
  public void closeDB() {
    if (database != null && database.isOpen())
      database.close();
  }

  /**
   * Because of "if not exists", running this again for a product that already has its table does
   * nothing.
   */
  public String buildCreateListTableSql(String mProduct) {
    String sqlCreateTable = "create table if not exists " + "table_autotest_list_" + mProduct + " (_id integer primary key autoincrement," +
            "name text not null," +
            "group_id INTEGER REFERENCES table_autotest_group_list(group_id),autotest_data TEXT );)";
    return sqlCreateTable;
  }

  /**
   * group_id is declared unique, so two groups of one product cannot share a number.
   */
  public String buildCreateGroupTableSql(String mProduct) {
    String sqlCreateTable = "create table if not exists " + "table_autotest_group_list_" + mProduct + " (_id integer primary key autoincrement," +
            "name text not null,group_id unique );)";
    return sqlCreateTable;
  }

  /**
   * Returns every group row positioned on the first row, or null if the query threw; the caller
   * owns and must close the cursor.
   */
  public Cursor getAllGroupsCursor(String mVersion) {
    Cursor groupsCursor = null;
    List itemList = new ArrayList();
    String mTableName = "table_autotest_group_list_" + mVersion;
    try {
      groupsCursor = database.query(mTableName, // The table to query
              null, // The columns to return
              null,  // The columns for the WHERE clause
              null, // The values for the WHERE clause
              null,      // don't group the rows
              null,      // don't filter by row groups
              null       // The sort order
      );
    } catch (Exception e) {
      String message = e.getMessage();
      AppLogger.getInstance().log("SQlite error, getAllGroupsCursor: " + message);
      e.printStackTrace();
    }
    if (groupsCursor != null)
      groupsCursor.moveToFirst();

    return groupsCursor;
  }


  /**
   * Looks up an autotest name by row _id; returns null when no row matches.
   */
  public String getAutotestNameById(String mId, String mVersion) {
    String mName = "table_autotest_list_" + mVersion;
    Cursor mCursor = null;
    try {
      mCursor = database.query(mName,  // The table to query
              new String[]{"name"}, "_id=?", // The columns for the WHERE clause
              new String[]{mId}, // The values for the WHERE clause
              null,      // don't group the rows
              null,      // don't filter by row groups
              null       // The sort order
      );
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "Error sqlite> " + mName + "id serched> " + mId);
    }
    String resultName = null;
    // _id is the primary key, so at most one row comes back; the loop starts before the first row
    // and keeps the last name read.
    if (mCursor.getCount() > 0) {
      resultName = "";
      while (mCursor.moveToNext()) {
        resultName = mCursor.getString(mCursor.getColumnIndex("name"));
      }
      mCursor.close();
      return resultName;
    } else {
      mCursor.close();
      return null;
    }
  }

  /**
   * Called by the framework the first time the database file is opened, creating both tables for
   * each of the product names in PRODUCTS.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    try {
      for (String mCurrent : PRODUCTS) {
        db.execSQL(buildCreateListTableSql(mCurrent));
        db.execSQL(buildCreateGroupTableSql(mCurrent));
        if (debug) {
          Log.d(TAG, "On create: Creating the database..." + buildCreateListTableSql(mCurrent));
          Log.d(TAG, "On create: Creating the database..." + buildCreateGroupTableSql(mCurrent));
        }
      }
    } catch (SQLException mException) {
      mException.printStackTrace();
    }
  }

  /**
   * Upgrades step by step: stores older than version 7 get the SIGMA_WELDING tables, and any
   * target above 7 gets the DELTA fw_version column. Going from 6 to 8, for example, runs both
   * steps.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    String current = null;
    // PRODUCTS[2] is SIGMA_WELDING.
    if (oldVersion < 7) {
      current = PRODUCTS[2];
      try {

        db.execSQL(buildCreateListTableSql(current));
        db.execSQL(buildCreateGroupTableSql(current));

      } catch (SQLException mException) {
        Log.e(TAG, "Error creating database:" + current + "[" + mException.getMessage() + "]");
      }
      if (debug) {
        Log.d(TAG, "On create: Creating the database..." + buildCreateListTableSql(current));
        Log.d(TAG, "On create: Creating the database..." + buildCreateGroupTableSql(current));
      }
    }

    // Each step catches its own SQLException, so a failed ALTER does not undo the tables created
    // above.
    if (newVersion > 7)
      try {
        db.execSQL(buildAlterDeltaSql());

      } catch (SQLException mException) {
        Log.e(TAG, "Error altering table for delta:(" + mException.getMessage() + ")");
      }

  }


  /**
   * Returns the autotests whose group_id equals mGroupId, positioned on the first row, or null if
   * the query threw; the caller closes the cursor.
   */
  public Cursor getAutotestsCursorByGroup(long mGroupId, String mVersion) {
    Cursor autotestCursor = null;
    String mName = "table_autotest_list_" + mVersion;
    try {
      autotestCursor = database.query(mName,  // The table to query
              null, "group_id=" + mGroupId, // The columns for the WHERE clause
              null, // The values for the WHERE clause
              null,      // don't group the rows
              null,      // don't filter by row groups
              null       // The sort order
      );
    } catch (Exception e) {
      Log.e(TAG, "Error sqlite get autotests > " + mName + " id serched> " + mGroupId);
    }

    if (autotestCursor != null)
      autotestCursor.moveToFirst();
    return autotestCursor;
  }

  /**
   * Takes a group's row _id, maps it to that group's group_id, then gathers the names of the
   * autotests in that group; every failure path returns an empty list rather than null.
   */
  public List getAutotestNamesByGroup(long mGroupId, String mVersion) {
    List resultList = new ArrayList();
    long mResultGroup = 0;
    String mName = "table_autotest_group_list_" + mVersion;
    Cursor mGroupCursor = null;
    try {
      mGroupCursor = database.query(mName,  // The table to query
              new String[]{"group_id"}, "_id=" + mGroupId, // The columns for the WHERE clause
              null, // The values for the WHERE clause
              null,      // don't group the rows
              null,      // don't filter by row groups
              null       // The sort order
      );
    } catch (Exception e) {
      Log.e(TAG, "Error sqlite get autotests > " + mName + "id serched> " + mGroupId);
    }

    if (mGroupCursor != null) {
      // A single match is the expected case, since _id is the primary key; with more than one
      // match mResultGroup keeps its 0 and the lookup goes on with group_id 0.
      if (mGroupCursor.getCount() == 1) {
        mGroupCursor.moveToNext();
        mResultGroup = mGroupCursor.getLong(mGroupCursor.getColumnIndex("group_id"));
      } else if (mGroupCursor.getCount() > 1) {
        Log.e(TAG, "Error sqlite get group > " + mName + "id serched> " + mGroupId + ". Multiple groups returned");
      } else if (mGroupCursor.getCount() == 0) {
        Log.e(TAG, "Error sqlite get group > " + mName + "id serched> " + mGroupId + ". No group found");
        mGroupCursor.close();
        return new ArrayList(0);
      }
      mGroupCursor.close();
      // The group cursor is closed before the second query opens a new cursor.
      Cursor autotestCursor = getAutotestsCursorByGroup(mResultGroup, mVersion);
      if (autotestCursor != null) {
        if (autotestCursor.getCount() > 0) {
          String mNameAutotest;
          // A do/while fits here because getAutotestsCursorByGroup has already moved to the first
          // row, and the count check above guarantees that row exists.
          do {
            mNameAutotest = autotestCursor.getString(autotestCursor.getColumnIndex("name"));
            resultList.add(mNameAutotest);
            if (debug)
              Log.e(TAG, "adding autotest with name: " + mNameAutotest);
          } while (autotestCursor.moveToNext());
          autotestCursor.close();
          return resultList;
        } else {
          autotestCursor.close();
          return new ArrayList(0);
        }
      } else
        return new ArrayList(0);

    } else return new ArrayList(0);

  }

  /**
   * Returns every autotest row for the product, positioned on the first row, or null if the query
   * threw.
   */
  public Cursor getAllItemsCursor(String mVersion) {
    Cursor mCursor = null;
    String mName = "table_autotest_list_" + mVersion;
    try {
      mCursor = database.query(mName, // The table to query
              null, // The columns to return
              null,  // The columns for the WHERE clause
              null, // The values for the WHERE clause
              null,      // don't group the rows
              null,      // don't filter by row groups
              null       // The sort order
      );
    } catch (Exception e) {
      String message = e.getMessage();
      AppLogger.getInstance().log("SQlite error, getCursorAllItems: " + message);
      e.printStackTrace();
    }
    if (mCursor != null)
      mCursor.moveToFirst();

    return mCursor;
  }

  /**
   * Returns the autotest row with this _id, positioned on it if present, or null if the query
   * threw; the caller closes it.
   */
  public Cursor getItemCursorById(long mId, String mVersion) {
    Cursor mCursor = null;
    String mName = "table_autotest_list_" + mVersion;
    try {
      mCursor = database.query(mName,  // The table to query
              null, "_id=" + mId, // The columns for the WHERE clause
              null, // The values for the WHERE clause
              null,      // don't group the rows
              null,      // don't filter by row groups
              null       // The sort order
      );
    } catch (Exception e) {
      String message = e.getMessage();
      AppLogger.getInstance().log("SQlite error, getCursorAllItems: " + message);
      e.printStackTrace();
    }
    if (mCursor != null)
      mCursor.moveToFirst();

    return mCursor;
  }

  /**
   * Returns the autotest_data text for the row with this _id, or null when no row matches.
   */
  public String getAutotestDataById(long mId, String mVersion) {
    String mName = "table_autotest_list_" + mVersion;
    Cursor mCursor = null;
    try {
      mCursor = database.query(mName,  // The table to query
              new String[]{"autotest_data"}, "_id=" + mId, // The columns for the WHERE clause
              null, // The values for the WHERE clause
              null,      // don't group the rows
              null,      // don't filter by row groups
              null       // The sort order
      );
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "Error sqlite> " + mName + "data searched for: " + mId);
    }
    String resultData = null;
    if (mCursor.getCount() > 0) {
      resultData = "";
      while (mCursor.moveToNext()) {
        resultData = mCursor.getString(mCursor.getColumnIndex("autotest_data"));
      }

      mCursor.close();
      return resultData;
    } else {
      mCursor.close();
      return null;
    }
  }

  /**
   * Matches on the sequential group_id, not the row _id, which sets it apart from
   * getGroupNameById.
   */
  public String getGroupNameByGroupId(int mId, String mVersion) {
    String mName = "table_autotest_group_list_" + mVersion;
    Cursor mCursor = null;
    try {
      mCursor = database.query(mName,  // The table to query
              new String[]{"name"}, "group_id=" + mId, // The columns for the WHERE clause
              null, // The values for the WHERE clause
              null,      // don't group the rows
              null,      // don't filter by row groups
              null       // The sort order
      );
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "Error sqlite> " + mName + "id serched> " + mId);
    }
    String resultName = null;
    if (mCursor.getCount() > 0) {
      resultName = "";
      while (mCursor.moveToNext()) {
        resultName = mCursor.getString(mCursor.getColumnIndex("name"));
      }

      mCursor.close();
      return resultName;
    } else {
      mCursor.close();
      return null;
    }
  }

  /**
   * Matches on the row _id, bound as a query argument, and returns null when no group has it.
   */
  public String getGroupNameById(String mId, String mVersion) {
    String mName = "table_autotest_group_list_" + mVersion;
    Cursor mCursor = null;
    try {
      mCursor = database.query(mName,  // The table to query
              new String[]{"name"}, "_id=?", // The columns for the WHERE clause
              new String[]{mId}, // The values for the WHERE clause
              null,      // don't group the rows
              null,      // don't filter by row groups
              null       // The sort order
      );
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "Error sqlite> " + mName + "id serched> " + mId);
    }
    String resultName = null;
    if (mCursor.getCount() > 0) {
      resultName = "";
      while (mCursor.moveToNext()) {
        resultName = mCursor.getString(mCursor.getColumnIndex("name"));
      }

      mCursor.close();
      return resultName;
    } else {
      mCursor.close();
      return null;
    }
  }


}
