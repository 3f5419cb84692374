/*
 * Maps DataBaseRegions objects to the DataBaseRegions table for DBFlow. The library reaches the
 * typed helpers only through the untyped overrides, which cast the model first. The statements are
 * fixed strings. Each bind method must fill their placeholders in the column order Id, BaseId,
 * LangId, Name, Caption, Description, which differs from the field order, where LangId comes
 * before BaseId. Reads go by column name, so they do not depend on that order.
 */
package app.localization;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class DataBaseRegionsAdapter extends ModelAdapter {
    public static final Property idProperty;
    public static final Property langIdProperty;
    public static final Property baseIdProperty;
    public static final Property nameProperty;
    public static final Property captionProperty;
    public static final Property descriptionProperty;
    /**
     * Columns in statement order, with BaseId before LangId as in the insert and update
     * statements.
     */
    public static final IProperty[] allProperties;


    public DataBaseRegionsAdapter(DatabaseDefinition definition) {
        super(definition);
    }

    @Override
    public final String getTableName() {
        return "`DataBaseRegions`";
    }

    @Override
    public final Class getModelClass() {
        return DataBaseRegions.class;
    }

    @Override
    public final String getInsertStatementQuery() {
        // Six placeholders, filled by bindInsertValues.
        return "INSERT INTO `DataBaseRegions`(`Id`,`BaseId`,`LangId`,`Name`,`Caption`,`Description`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery(){
        // Id is the primary key. BaseId and LangId are each NOT NULL, so a row missing
        // either fails to insert.
        return "CREATE TABLE IF NOT EXISTS `DataBaseRegions`(`Id` INTEGER UNIQUE ON CONFLICT FAIL, `BaseId` INTEGER NOT NULL ON CONFLICT FAIL, `LangId` INTEGER NOT NULL ON CONFLICT FAIL, `Name` TEXT, `Caption` TEXT, `Description` TEXT, PRIMARY KEY(`Id`))";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Overwrites all six columns of the row whose Id equals the seventh placeholder.
        return "UPDATE `DataBaseRegions` SET `Id`=?,`BaseId`=?,`LangId`=?,`Name`=?,`Caption`=?,`Description`=? WHERE `Id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `DataBaseRegions` WHERE `Id`=?";
    }

    /**
     * Binds positions start + 1 .. start + 6; with start 0 that is 1..6, in the insert statement's
     * column order.
     */
    public final void bindInsertValues(DatabaseStatement it, DataBaseRegions tableModel, int start) {
        it.bindNumberOrNull(start + 1, tableModel.id);
        it.bindNumberOrNull(start + 2, tableModel.baseId);
        it.bindNumberOrNull(start + 3, tableModel.langId);
        it.bindStringOrNull(start + 4, tableModel.name);
        it.bindStringOrNull(start + 5, tableModel.caption);
        it.bindStringOrNull(start + 6, tableModel.description);
    }

    /**
     * Positions 1..6 follow the SET list, and 7 is the WHERE key. SET Id and WHERE Id both take
     * tableModel.id, so the row keeps its Id.
     */
    public final void bindUpdateValues(DatabaseStatement it, DataBaseRegions tableModel) {
        it.bindNumberOrNull(1, tableModel.id);
        it.bindNumberOrNull(2, tableModel.baseId);
        it.bindNumberOrNull(3, tableModel.langId);
        it.bindStringOrNull(4, tableModel.name);
        it.bindStringOrNull(5, tableModel.caption);
        it.bindStringOrNull(6, tableModel.description);
        // the WHERE `Id`=? placeholder
        it.bindNumberOrNull(7, tableModel.id);
    }

    /**
     * A null Id binds NULL, and `Id`=NULL matches nothing in SQL, so such a delete removes no row.
     */
    public final void bindDeleteId(DatabaseStatement it, DataBaseRegions tableModel) {
        it.bindNumberOrNull(1, tableModel.id);
    }

    /**
     * Counts the rows that match on Id and reports whether any data came back; exists() calls
     * this.
     */
    public final boolean existsRow(DataBaseRegions model, DatabaseWrapper wrapper) {
        return SQLite.selectCountOf().from(DataBaseRegions.class).where(this.createPrimaryCondition(model)).hasData(wrapper);
    }

    /**
     * The key is Id alone, so the condition holds one equality.
     */
    public final OperatorGroup createPrimaryCondition(DataBaseRegions model) {
        OperatorGroup condition = OperatorGroup.clause();
        condition.and(DataBaseRegionsAdapter.idProperty.eq(model.id));
        return condition;
    }

    /**
     * Columns are looked up by name. An absent or NULL integer column leaves the field null
     * through the explicit default.
     */
    public final void readFromCursor(FlowCursor cursor, DataBaseRegions model) {
        model.id = cursor.getIntOrDefault("Id",(Integer) null);
        model.baseId = cursor.getIntOrDefault("BaseId",(Integer) null);
        model.langId = cursor.getIntOrDefault("LangId",(Integer) null);
        model.name = cursor.getStringOrDefault("Name");
        model.caption = cursor.getStringOrDefault("Caption");
        model.description = cursor.getStringOrDefault("Description");
    }

    @Override
    public final DataBaseRegions newInstance() {
        // Empty instance for the library to fill through loadFromCursor.
        return new DataBaseRegions();
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement statement, Object model, int start) {
        this.bindInsertValues(statement, (DataBaseRegions) model, start);
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement statement, Object model) {
        this.bindUpdateValues(statement, (DataBaseRegions) model);
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement statement, Object model) {
        this.bindDeleteId(statement, (DataBaseRegions) model);
    }

    @Override
    public boolean exists(Object model, DatabaseWrapper wrapper) {
        return this.existsRow((DataBaseRegions) model, wrapper);
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(Object model) {
        return this.createPrimaryCondition((DataBaseRegions) model);
    }

    @Override
    public void loadFromCursor(FlowCursor cursor, Object model) {
        this.readFromCursor(cursor, (DataBaseRegions) model);
    }

    static {
        // Initialized once at class load, before any query can use the handles.
        idProperty = new Property(DataBaseRegions.class, "Id");
        langIdProperty = new Property(DataBaseRegions.class, "LangId");
        baseIdProperty = new Property(DataBaseRegions.class, "BaseId");
        nameProperty = new Property(DataBaseRegions.class, "Name");
        captionProperty = new Property(DataBaseRegions.class, "Caption");
        descriptionProperty = new Property(DataBaseRegions.class, "Description");
        allProperties = new IProperty[]{idProperty, baseIdProperty, langIdProperty, nameProperty, captionProperty, descriptionProperty};
    }
}
