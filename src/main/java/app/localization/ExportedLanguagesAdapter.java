/*
 * Maps ExportedLanguageModel objects to the TableExportedLanguages table for DBFlow. The Property
 * constants name the columns for query conditions. The bind methods fill the placeholders of the
 * insert, update and delete SQL strings this adapter returns, and loadFromCursor copies a result
 * row back into a model. Id is the only key, so exists, update and delete all find a row by
 * model.id. Column names and order must agree across the Properties, the SQL strings, the bind
 * methods and loadFromCursor.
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

public final class ExportedLanguagesAdapter extends ModelAdapter<ExportedLanguageModel> {
  /**
   * Each Property names one column for building typed conditions; its string must match the column
   * name in getCreationQuery exactly.
   */
  public static final Property idProperty =
      new Property((Class<?>)ExportedLanguageModel.class, "Id");

  public static final Property nameProperty =
      new Property((Class<?>)ExportedLanguageModel.class, "Name");

  public static final Property captionProperty =
      new Property((Class<?>)ExportedLanguageModel.class, "Caption");

  public static final Property descriptionProperty =
      new Property((Class<?>)ExportedLanguageModel.class, "Description");

  public static final Property codeProperty =
      new Property((Class<?>)ExportedLanguageModel.class, "Code");

  public static final Property notesProperty =
      new Property((Class<?>)ExportedLanguageModel.class, "Notes");

  /**
   * Same six columns, in the order of the insert column list.
   */
  public static final IProperty[] allProperties = { idProperty,nameProperty,captionProperty,descriptionProperty,codeProperty,notesProperty };

  public ExportedLanguagesAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ExportedLanguageModel> getModelClass() {
    return ExportedLanguageModel.class;
  }

  @Override
  public final String getTableName() {
    return "`TableExportedLanguages`";
  }

  /**
   * Binds six values at start+1 to start+6, in getInsertStatementQuery's column order. Id is bound as an
   * Integer, the rest as strings.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ExportedLanguageModel model,
      int start) {
    statement.bindNumberOrNull(start + 1, model.id);
    statement.bindStringOrNull(start + 2, model.name);
    statement.bindStringOrNull(start + 3, model.caption);
    statement.bindStringOrNull(start + 4, model.description);
    statement.bindStringOrNull(start + 5, model.code);
    statement.bindStringOrNull(start + 6, model.notes);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      ExportedLanguageModel model) {
    // Indexes 1 to 6 fill the SET list and index 7 fills WHERE Id=?. Both take model.id, so an
    // update never changes a row's Id. For id 4 the statement runs SET Id=4, ... WHERE Id=4.
    statement.bindNumberOrNull(1, model.id);
    statement.bindStringOrNull(2, model.name);
    statement.bindStringOrNull(3, model.caption);
    statement.bindStringOrNull(4, model.description);
    statement.bindStringOrNull(5, model.code);
    statement.bindStringOrNull(6, model.notes);
    statement.bindNumberOrNull(7, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      ExportedLanguageModel model) {
    // The delete query has only the Id placeholder, so the row goes by Id whatever the other
    // fields hold.
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor,
      ExportedLanguageModel model) {
    // Reads by column name, so cursor column order does not matter. A null or absent Id stays null
    // instead of becoming 0, and the strings default to null.
    model.id = cursor.getIntOrDefault("Id", null);
    model.name = cursor.getStringOrDefault("Name");
    model.caption = cursor.getStringOrDefault("Caption");
    model.description = cursor.getStringOrDefault("Description");
    model.code = cursor.getStringOrDefault("Code");
    model.notes = cursor.getStringOrDefault("Notes");
  }

  @Override
  public final boolean exists(ExportedLanguageModel model, DatabaseWrapper wrapper) {
    // Counts rows that match the Id clause from getPrimaryConditionClause and reports whether any
    // were found.
    return SQLite.selectCountOf().from(ExportedLanguageModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(
      ExportedLanguageModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(idProperty.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // Name and Code are NOT NULL ON CONFLICT FAIL, so a model with either one null fails its
    // insert or update. The table-level PRIMARY KEY on the INTEGER column makes Id the SQLite
    // rowid, so inserting a null Id lets SQLite assign one.
    return "CREATE TABLE IF NOT EXISTS `TableExportedLanguages`(`Id` INTEGER, `Name` TEXT NOT NULL ON CONFLICT FAIL, `Caption` TEXT, `Description` TEXT, `Code` TEXT NOT NULL ON CONFLICT FAIL, `Notes` TEXT, PRIMARY KEY(`Id`))";
  }

  @Override
  public final String getInsertStatementQuery() {
    // This column order fixes the placeholder order that bindToInsertStatement follows.
    return "INSERT INTO `TableExportedLanguages`(`Id`,`Name`,`Caption`,`Description`,`Code`,`Notes`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `TableExportedLanguages` SET `Id`=?,`Name`=?,`Caption`=?,`Description`=?,`Code`=?,`Notes`=? WHERE `Id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `TableExportedLanguages` WHERE `Id`=?";
  }

  @Override
  public final ExportedLanguageModel newInstance() {
    return new ExportedLanguageModel();
  }
}
