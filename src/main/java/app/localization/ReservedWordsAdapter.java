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
 * Maps ReservedWordModel to the `ReservedWords` table. It has the same layout as ParametersAdapter
 * without a Type column, so five columns.
 */
public final class ReservedWordsAdapter extends TableAdapter<ReservedWordModel> {
  public static final ValueColumn idProperty =
      new ValueColumn((Class<?>)ReservedWordModel.class, "Id");

  public static final ValueColumn langIdProperty =
      new ValueColumn((Class<?>)ReservedWordModel.class, "LangId");

  public static final ValueColumn nameProperty =
      new ValueColumn((Class<?>)ReservedWordModel.class, "Name");

  public static final ValueColumn captionProperty =
      new ValueColumn((Class<?>)ReservedWordModel.class, "Caption");

  public static final ValueColumn descriptionProperty =
      new ValueColumn((Class<?>)ReservedWordModel.class, "Description");

  public static final Column[] allProperties = { idProperty,langIdProperty,nameProperty,captionProperty,descriptionProperty };

  public ReservedWordsAdapter(com.raizlabs.android.dbflow.config.c_2 databaseDefinition) {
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
   * Indexes start+1 to start+5 must follow getInsertQuery's column list. A swapped pair would put
   * values in the wrong columns.
   */
  @Override
  public final void bindValues(Statement statement, ReservedWordModel model,
      int start) {
    statement.bindInteger(start + 1, model.id);
    statement.bindInteger(start + 2, model.langId);
    statement.bindString(start + 3, model.name);
    statement.bindString(start + 4, model.caption);
    statement.bindString(start + 5, model.description);
  }

  /**
   * Index 6 is the WHERE Id. It repeats model.id, so updates never move a row to a new Id.
   */
  @Override
  public final void bindUpdateValues(Statement statement,
      ReservedWordModel model) {
    statement.bindInteger(1, model.id);
    statement.bindInteger(2, model.langId);
    statement.bindString(3, model.name);
    statement.bindString(4, model.caption);
    statement.bindString(5, model.description);
    statement.bindInteger(6, model.id);
  }

  @Override
  public final void bindIdOnly(Statement statement, ReservedWordModel model) {
    statement.bindInteger(1, model.id);
  }

  @Override
  public final void readFromCursor(RowCursor cursor,
      ReservedWordModel model) {
    model.id = cursor.getInteger("Id", null);
    model.langId = cursor.getInteger("LangId", null);
    model.name = cursor.getString("Name");
    model.caption = cursor.getString("Caption");
    model.description = cursor.getString("Description");
  }

  @Override
  public final boolean existsById(ReservedWordModel model, DatabaseHandle wrapper) {
    return Queries.selectCount().from(ReservedWordModel.class).where(primaryKeyCondition(model)).hasResults(wrapper);
  }

  /**
   * Rows are identified by Id alone. existsById counts rows matching this condition.
   */
  @Override
  public final Conditions primaryKeyCondition(ReservedWordModel
      model) {
    Conditions clause = Conditions.create();
    clause.add(idProperty.equalTo(model.id));
    return clause;
  }

  /**
   * Name is required. LangId is both required and UNIQUE, so the table holds at most one row per
   * LangId value. Conflicts fail the statement.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `ReservedWords`(`Id` INTEGER UNIQUE ON CONFLICT FAIL, `LangId` INTEGER UNIQUE ON CONFLICT FAIL NOT NULL ON CONFLICT FAIL, `Name` TEXT NOT NULL ON CONFLICT FAIL, `Caption` TEXT, `Description` TEXT, PRIMARY KEY(`Id`))";
  }

  @Override
  public final String getInsertQuery() {
    return "INSERT INTO `ReservedWords`(`Id`,`LangId`,`Name`,`Caption`,`Description`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateQuery() {
    return "UPDATE `ReservedWords` SET `Id`=?,`LangId`=?,`Name`=?,`Caption`=?,`Description`=? WHERE `Id`=?";
  }

  @Override
  public final String getDeleteQuery() {
    return "DELETE FROM `ReservedWords` WHERE `Id`=?";
  }

  @Override
  public final ReservedWordModel newInstance() {
    return new ReservedWordModel();
  }
}
