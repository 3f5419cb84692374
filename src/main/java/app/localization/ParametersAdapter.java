/*
 * Lets DBFlow store Parameters objects in the Parameters table and read them back. Static
 * Properties name the columns for query conditions. The bind methods fill the placeholders of the
 * SQL strings returned below, and loadFromCursor copies a result row into a model. Id is the
 * single key for exists, update and delete. Each row must also carry a LangId and a Type, which
 * the table definition requires.
 */
package app.localization;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Maps Parameters objects to the `Parameters` table. Column names in the Properties, the SQL
 * strings and loadFromCursor must match exactly.
 */
public final class ParametersAdapter extends ModelAdapter<Parameters> {
  public static final Property idProperty =
      new Property((Class<?>)Parameters.class, "Id");

  public static final Property langIdProperty =
      new Property((Class<?>)Parameters.class, "LangId");

  public static final Property typeProperty =
      new Property((Class<?>)Parameters.class, "Type");

  public static final Property nameProperty =
      new Property((Class<?>)Parameters.class, "Name");

  public static final Property captionProperty =
      new Property((Class<?>)Parameters.class, "Caption");

  public static final Property descriptionProperty =
      new Property((Class<?>)Parameters.class, "Description");

  /**
   * Same six columns, in the same order as the insert column list.
   */
  public static final IProperty[] allProperties = { idProperty,langIdProperty,typeProperty,nameProperty,captionProperty,descriptionProperty };

  public ParametersAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Parameters> getModelClass() {
    return Parameters.class;
  }

  @Override
  public final String getTableName() {
    return "`Parameters`";
  }

  /**
   * Binds in the column order of getInsertStatementQuery. The start value shifts every index when earlier
   * placeholders come before these six.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Parameters model, int start) {
    statement.bindNumberOrNull(start + 1, model.id);
    statement.bindNumberOrNull(start + 2, model.langId);
    statement.bindStringOrNull(start + 3, model.type);
    statement.bindStringOrNull(start + 4, model.name);
    statement.bindStringOrNull(start + 5, model.caption);
    statement.bindStringOrNull(start + 6, model.description);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Parameters model) {
    // Indexes 1 to 6 fill the SET list and index 7 fills WHERE Id=?. Both take model.id, so a row
    // keeps its Id: a model with id 12 rewrites the row whose Id is 12.
    statement.bindNumberOrNull(1, model.id);
    statement.bindNumberOrNull(2, model.langId);
    statement.bindStringOrNull(3, model.type);
    statement.bindStringOrNull(4, model.name);
    statement.bindStringOrNull(5, model.caption);
    statement.bindStringOrNull(6, model.description);
    statement.bindNumberOrNull(7, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Parameters model) {
    // The delete query matches on Id only.
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Parameters model) {
    // Id and LangId come back as Integer and stay null when the column is null or absent, rather
    // than turning into 0. The text fields default to null.
    model.id = cursor.getIntOrDefault("Id", null);
    model.langId = cursor.getIntOrDefault("LangId", null);
    model.type = cursor.getStringOrDefault("Type");
    model.name = cursor.getStringOrDefault("Name");
    model.caption = cursor.getStringOrDefault("Caption");
    model.description = cursor.getStringOrDefault("Description");
  }

  @Override
  public final boolean exists(Parameters model, DatabaseWrapper wrapper) {
    // Relies on the Id clause below, so the answer depends on model.id alone.
    return SQLite.selectCountOf().from(Parameters.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Parameters model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(idProperty.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // Id is both UNIQUE and the PRIMARY KEY, so a duplicate Id is rejected. LangId and Type must
    // be non-null, or the insert or update fails. Because the key is an INTEGER column, SQLite
    // uses Id as the rowid and assigns one when null is inserted.
    return "CREATE TABLE IF NOT EXISTS `Parameters`(`Id` INTEGER UNIQUE ON CONFLICT FAIL, `LangId` INTEGER NOT NULL ON CONFLICT FAIL, `Type` TEXT NOT NULL ON CONFLICT FAIL, `Name` TEXT, `Caption` TEXT, `Description` TEXT, PRIMARY KEY(`Id`))";
  }

  @Override
  public final String getInsertStatementQuery() {
    // The placeholder order here is what bindToInsertStatement's start+1 to start+6 must follow.
    return "INSERT INTO `Parameters`(`Id`,`LangId`,`Type`,`Name`,`Caption`,`Description`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Parameters` SET `Id`=?,`LangId`=?,`Type`=?,`Name`=?,`Caption`=?,`Description`=? WHERE `Id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Takes the single value bound by bindToDeleteStatement.
    return "DELETE FROM `Parameters` WHERE `Id`=?";
  }

  @Override
  public final Parameters newInstance() {
    return new Parameters();
  }
}
