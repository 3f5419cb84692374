/*
 * Maps ReservedWordModel objects to the ReservedWords table for DBFlow. The Property constants
 * name the five columns for query conditions, and the bind methods fill the placeholders of the
 * SQL strings returned below. loadFromCursor copies a result row back into a model by column name.
 * Id is the only key, so update, delete and exists all select a row by model.id. LangId and Name
 * are required by the table definition.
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

public final class ReservedWordsAdapter extends ModelAdapter<ReservedWordModel> {
  public static final Property idProperty =
      new Property((Class<?>)ReservedWordModel.class, "Id");

  public static final Property langIdProperty =
      new Property((Class<?>)ReservedWordModel.class, "LangId");

  public static final Property nameProperty =
      new Property((Class<?>)ReservedWordModel.class, "Name");

  public static final Property captionProperty =
      new Property((Class<?>)ReservedWordModel.class, "Caption");

  public static final Property descriptionProperty =
      new Property((Class<?>)ReservedWordModel.class, "Description");

  /**
   * All five columns, in insert column order.
   */
  public static final IProperty[] allProperties = { idProperty,langIdProperty,nameProperty,captionProperty,descriptionProperty };

  public ReservedWordsAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ReservedWordModel> getModelClass() {
    return ReservedWordModel.class;
  }

  @Override
  public final String getTableName() {
    return "`ReservedWords`";
  }

  /**
   * Indexes start+1 to start+5 must follow getInsertStatementQuery's column list. A swapped pair would put
   * values in the wrong columns.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ReservedWordModel model,
      int start) {
    statement.bindNumberOrNull(start + 1, model.id);
    statement.bindNumberOrNull(start + 2, model.langId);
    statement.bindStringOrNull(start + 3, model.name);
    statement.bindStringOrNull(start + 4, model.caption);
    statement.bindStringOrNull(start + 5, model.description);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      ReservedWordModel model) {
    // Five SET values, then model.id again at index 6 for WHERE Id=?. The same id in both places
    // means an update keeps the row's Id: id 9 gives SET Id=9, ... WHERE Id=9.
    statement.bindNumberOrNull(1, model.id);
    statement.bindNumberOrNull(2, model.langId);
    statement.bindStringOrNull(3, model.name);
    statement.bindStringOrNull(4, model.caption);
    statement.bindStringOrNull(5, model.description);
    statement.bindNumberOrNull(6, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ReservedWordModel model) {
    // Only Id is bound, so any other field values are ignored when deleting.
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor,
      ReservedWordModel model) {
    // A null or missing Id or LangId stays null instead of becoming 0; the text columns default to
    // null too.
    model.id = cursor.getIntOrDefault("Id", null);
    model.langId = cursor.getIntOrDefault("LangId", null);
    model.name = cursor.getStringOrDefault("Name");
    model.caption = cursor.getStringOrDefault("Caption");
    model.description = cursor.getStringOrDefault("Description");
  }

  @Override
  public final boolean exists(ReservedWordModel model, DatabaseWrapper wrapper) {
    // Counts rows whose Id equals model.id and reports whether any exist.
    return SQLite.selectCountOf().from(ReservedWordModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Rows are identified by Id alone. exists counts rows matching this condition.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(ReservedWordModel
      model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(idProperty.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // LangId and Name are NOT NULL ON CONFLICT FAIL, so a model with either one null fails its
    // insert or update. Id is UNIQUE and the INTEGER primary key, so a duplicate Id is rejected,
    // and a null Id on insert is assigned by SQLite as the rowid.
    return "CREATE TABLE IF NOT EXISTS `ReservedWords`(`Id` INTEGER UNIQUE ON CONFLICT FAIL, `LangId` INTEGER NOT NULL ON CONFLICT FAIL, `Name` TEXT NOT NULL ON CONFLICT FAIL, `Caption` TEXT, `Description` TEXT, PRIMARY KEY(`Id`))";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Five placeholders, matching start+1 to start+5 in bindToInsertStatement.
    return "INSERT INTO `ReservedWords`(`Id`,`LangId`,`Name`,`Caption`,`Description`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Six placeholders: five SET values and the Id in the WHERE clause.
    return "UPDATE `ReservedWords` SET `Id`=?,`LangId`=?,`Name`=?,`Caption`=?,`Description`=? WHERE `Id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ReservedWords` WHERE `Id`=?";
  }

  @Override
  public final ReservedWordModel newInstance() {
    return new ReservedWordModel();
  }
}
