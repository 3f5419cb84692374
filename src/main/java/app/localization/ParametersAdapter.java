package app.localization;

import column.Column;
import column.ValueColumn;
import database.DatabaseHandle;
import database.RowCursor;
import database.Statement;
import query.Conditions;
import query.Queries;
import table.TableAdapter;

/**
 * Maps Parameters objects to the `Parameters` table. Column names in the ValueColumns, the SQL
 * strings and readFromCursor must match exactly.
 */
public final class ParametersAdapter extends TableAdapter<Parameters> {
  public static final ValueColumn idProperty =
      new ValueColumn((Class<?>)Parameters.class, "Id");

  public static final ValueColumn langIdProperty =
      new ValueColumn((Class<?>)Parameters.class, "LangId");

  public static final ValueColumn typeProperty =
      new ValueColumn((Class<?>)Parameters.class, "Type");

  public static final ValueColumn nameProperty =
      new ValueColumn((Class<?>)Parameters.class, "Name");

  public static final ValueColumn captionProperty =
      new ValueColumn((Class<?>)Parameters.class, "Caption");

  public static final ValueColumn descriptionProperty =
      new ValueColumn((Class<?>)Parameters.class, "Description");

  /**
   * Listed in table column order, which is also the order of the insert placeholders.
   */
  public static final Column[] allProperties = { idProperty,langIdProperty,typeProperty,nameProperty,captionProperty,descriptionProperty };

  public ParametersAdapter(com.raizlabs.android.dbflow.config.c_2 databaseDefinition) {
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
   * Binds in the column order of getInsertQuery. The start value shifts every index when earlier
   * placeholders come before these six.
   */
  @Override
  public final void bindValues(Statement statement, Parameters model, int start) {
    statement.bindInteger(start + 1, model.id);
    statement.bindInteger(start + 2, model.langId);
    statement.bindString(start + 3, model.type);
    statement.bindString(start + 4, model.name);
    statement.bindString(start + 5, model.caption);
    statement.bindString(start + 6, model.description);
  }

  /**
   * Seven placeholders: six for SET and a seventh for WHERE. Both Id slots take model.id, so the
   * row is found by its current id and its Id is not changed.
   */
  @Override
  public final void bindUpdateValues(Statement statement, Parameters model) {
    statement.bindInteger(1, model.id);
    statement.bindInteger(2, model.langId);
    statement.bindString(3, model.type);
    statement.bindString(4, model.name);
    statement.bindString(5, model.caption);
    statement.bindString(6, model.description);
    statement.bindInteger(7, model.id);
  }

  @Override
  public final void bindIdOnly(Statement statement, Parameters model) {
    statement.bindInteger(1, model.id);
  }

  @Override
  public final void readFromCursor(RowCursor cursor, Parameters model) {
    model.id = cursor.getInteger("Id", null);
    model.langId = cursor.getInteger("LangId", null);
    model.type = cursor.getString("Type");
    model.name = cursor.getString("Name");
    model.caption = cursor.getString("Caption");
    model.description = cursor.getString("Description");
  }

  @Override
  public final boolean existsById(Parameters model, DatabaseHandle wrapper) {
    return Queries.selectCount().from(Parameters.class).where(primaryKeyCondition(model)).hasResults(wrapper);
  }

  @Override
  public final Conditions primaryKeyCondition(Parameters model) {
    Conditions clause = Conditions.create();
    clause.add(idProperty.equalTo(model.id));
    return clause;
  }

  /**
   * Id, LangId and Type are each UNIQUE, so a second row with the same LangId or Type makes the
   * statement fail rather than replace the row. LangId and Type must also be non-null.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Parameters`(`Id` INTEGER UNIQUE ON CONFLICT FAIL, `LangId` INTEGER UNIQUE ON CONFLICT FAIL NOT NULL ON CONFLICT FAIL, `Type` TEXT UNIQUE ON CONFLICT FAIL NOT NULL ON CONFLICT FAIL, `Name` TEXT, `Caption` TEXT, `Description` TEXT, PRIMARY KEY(`Id`))";
  }

  @Override
  public final String getInsertQuery() {
    return "INSERT INTO `Parameters`(`Id`,`LangId`,`Type`,`Name`,`Caption`,`Description`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateQuery() {
    return "UPDATE `Parameters` SET `Id`=?,`LangId`=?,`Type`=?,`Name`=?,`Caption`=?,`Description`=? WHERE `Id`=?";
  }

  @Override
  public final String getDeleteQuery() {
    return "DELETE FROM `Parameters` WHERE `Id`=?";
  }

  @Override
  public final Parameters newInstance() {
    return new Parameters();
  }
}
