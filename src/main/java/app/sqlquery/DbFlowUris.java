package app.sqlquery;

import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;

import com.raizlabs.android.dbflow.structure.BaseModel;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Helpers for DbFlow notification URIs, hexadecimal encoding and single-value queries.
 */

public abstract class DbFlowUris {
  /**
   * Digits for {@link DbFlowUris#toHex}.
   */
  public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Returns the upper-case hexadecimal string representation of the bytes.
   *
   * @param sha1sum bytes to encode.
   */
  public static String toHex(byte[] sha1sum) {
    // Two characters per byte; an empty array gives "".
    char[] hexchars = new char[sha1sum.length * 2];
    int i = 0;
    for (byte b : sha1sum) {
      // Masking turns negative bytes into 0 to 255 so the shift stays in range: (byte) -1 becomes
      // 255, written "FF".
      int below = b & 0xFF;
      int up = below >>> 4;
      int lo = below & 0xF;
      hexchars[i++] = HEX_DIGITS[up];
      hexchars[i++] = HEX_DIGITS[lo];
    }
    return new String(hexchars);
  }

  /**
   * Generates the `dbflow://…` URIs for different tables of the data base.
   *
   * @param authority Authority of the URI.
   * @param Model     Class whose table name is used.
   * @param kind      The {@link BaseModel.Action} used in URI fragment. Might be null.
   * @param params    Query parameters. Might be null.
   */
  public static Uri buildUri(String authority, Class<?> Model, BaseModel.Action kind, Iterable<SQLOperator> params) {
    Uri.Builder b = new Uri.Builder().scheme("dbflow").authority(authority)
      .appendQueryParameter("tableName", FlowManager.getTableName(Model));
    if (kind != null) {
      b.fragment(kind.name());
    }
    // Keys and values go through Uri.encode and are encoded again by appendQueryParameter;
    // anything parsing these URIs must decode to match. A null value is written as "null".
    if (params != null) for (SQLOperator p : params) {
      b.appendQueryParameter(Uri.encode(p.columnName()), Uri.encode(String.valueOf(p.value())));
    }
    return b.build();
  }

  /**
   * Same URI as buildUri, but null entries are skipped; a null or empty array leaves only
   * tableName.
   */
  public static Uri buildUriFromArray(String authority, Class<?> Model, BaseModel.Action kind, SQLOperator[] params) {
    Uri.Builder b = new Uri.Builder().scheme("dbflow").authority(authority)
      .appendQueryParameter("tableName", FlowManager.getTableName(Model));
    if (kind != null) {
      b.fragment(kind.name());
    }
    if (params != null && params.length > 0) for (SQLOperator p : params) {
      if (p != null)
        b.appendQueryParameter(Uri.encode(p.columnName()), Uri.encode(String.valueOf(
          p.value())));
    }
    return b.build();
  }

  /**
   * Runs the query and returns its single long result.
   */
  public static long countRecords(DatabaseWrapper db, String query) {
    // The finally block closes the statement even when simpleQueryForLong throws.
    DatabaseStatement c = db.compileStatement(query);
    try {
      return c.simpleQueryForLong();
    } finally {
      c.close();
    }
  }
}
