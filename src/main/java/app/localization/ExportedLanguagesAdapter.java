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
 * Maps ExportedLanguageModel to `TableExportedLanguages`, a name unlike the class's. Keep the SQL
 * strings and getTableName in step.
 */
public final class ExportedLanguagesAdapter extends TableAdapter<ExportedLanguageModel> {
  public static final ValueColumn idProperty =
      new ValueColumn((Class<?>)ExportedLanguageModel.class, "Id");

  public static final ValueColumn nameProperty =
      new ValueColumn((Class<?>)ExportedLanguageModel.class, "Name");

  public static final ValueColumn captionProperty =
      new ValueColumn((Class<?>)ExportedLanguageModel.class, "Caption");

  public static final ValueColumn descriptionProperty =
      new ValueColumn((Class<?>)ExportedLanguageModel.class, "Description");

  public static final ValueColumn codeProperty =
      new ValueColumn((Class<?>)ExportedLanguageModel.class, "Code");

  public static final ValueColumn notesProperty =
      new ValueColumn((Class<?>)ExportedLanguageModel.class, "Notes");

  /**
   * Same order as the table columns and the insert placeholders.
   */
  public static final Column[] allProperties = { idProperty,nameProperty,captionProperty,descriptionProperty,codeProperty,notesProperty };

  public ExportedLanguagesAdapter(com.raizlabs.android.dbflow.config.c_2 databaseDefinition) {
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
   * Binds six values at start+1 to start+6, in getInsertQuery's column order. Id is bound as an
   * Integer, the rest as strings.
   */
  @Override
  public final void bindValues(Statement statement, ExportedLanguageModel model,
      int start) {
    statement.bindInteger(start + 1, model.id);
    statement.bindString(start + 2, model.name);
    statement.bindString(start + 3, model.caption);
    statement.bindString(start + 4, model.description);
    statement.bindString(start + 5, model.code);
    statement.bindString(start + 6, model.notes);
  }

  /**
   * Index 7 fills WHERE `Id`=? with the same model.id bound to SET, so the row keeps its Id.
   */
  @Override
  public final void bindUpdateValues(Statement statement,
      ExportedLanguageModel model) {
    statement.bindInteger(1, model.id);
    statement.bindString(2, model.name);
    statement.bindString(3, model.caption);
    statement.bindString(4, model.description);
    statement.bindString(5, model.code);
    statement.bindString(6, model.notes);
    statement.bindInteger(7, model.id);
  }

  @Override
  public final void bindIdOnly(Statement statement,
      ExportedLanguageModel model) {
    statement.bindInteger(1, model.id);
  }

  @Override
  public final void readFromCursor(RowCursor cursor,
      ExportedLanguageModel model) {
    model.id = cursor.getInteger("Id", null);
    model.name = cursor.getString("Name");
    model.caption = cursor.getString("Caption");
    model.description = cursor.getString("Description");
    model.code = cursor.getString("Code");
    model.notes = cursor.getString("Notes");
  }

  @Override
  public final boolean existsById(ExportedLanguageModel model, DatabaseHandle wrapper) {
    return Queries.selectCount().from(ExportedLanguageModel.class).where(primaryKeyCondition(model)).hasResults(wrapper);
  }

  @Override
  public final Conditions primaryKeyCondition(
      ExportedLanguageModel model) {
    Conditions clause = Conditions.create();
    clause.add(idProperty.equalTo(model.id));
    return clause;
  }

  /**
   * Unlike the other two tables, nothing here is UNIQUE besides the primary key, so several rows
   * may share a Code or Name. Name and Code are NOT NULL, and a null fails the statement. Id is an
   * INTEGER primary key, so SQLite assigns one when a null Id is inserted.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `TableExportedLanguages`(`Id` INTEGER, `Name` TEXT NOT NULL ON CONFLICT FAIL, `Caption` TEXT, `Description` TEXT, `Code` TEXT NOT NULL ON CONFLICT FAIL, `Notes` TEXT, PRIMARY KEY(`Id`))";
  }

  @Override
  public final String getInsertQuery() {
    return "INSERT INTO `TableExportedLanguages`(`Id`,`Name`,`Caption`,`Description`,`Code`,`Notes`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateQuery() {
    return "UPDATE `TableExportedLanguages` SET `Id`=?,`Name`=?,`Caption`=?,`Description`=?,`Code`=?,`Notes`=? WHERE `Id`=?";
  }

  @Override
  public final String getDeleteQuery() {
    return "DELETE FROM `TableExportedLanguages` WHERE `Id`=?";
  }

  @Override
  public final ExportedLanguageModel newInstance() {
    return new ExportedLanguageModel();
  }
}
