/*
 * Maps AttributeValues objects to the AttributeValues SQLite table for the DBFlow library. The
 * library calls the untyped overrides near the end, which cast the model and pass it to the typed
 * helpers. Those helpers bind fields to the fixed statements above or fill fields from a cursor.
 * Placeholder order in each bind method must follow the statement's column order, Id, BaseId,
 * LangId, Type, Name, Caption, Description, which is not the field order of the model. The static
 * Property handles are built once at class load, and Localization builds its queries from them.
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

public final class AttributeValuesAdapter extends ModelAdapter {
    /**
     * Column handles for query building; each one names a column of AttributeValues and is set in
     * the static block at the end.
     */
    public static final Property idProperty;
    public static final Property langIdProperty;
    public static final Property baseIdProperty;
    public static final Property typeProperty;
    public static final Property nameProperty;
    public static final Property captionProperty;
    public static final Property descriptionProperty;
    /**
     * Lists the columns in table order, matching the insert and update statements rather than the
     * field declarations above.
     */
    public static final IProperty[] allProperties;


    public AttributeValuesAdapter(DatabaseDefinition definition) {
        super(definition);
    }

    @Override
    public final String getTableName() {
        // The backticks quote the name for SQLite; the same quoted name appears in every statement
        // below.
        return "`AttributeValues`";
    }

    @Override
    public final Class getModelClass() {
        return AttributeValues.class;
    }

    @Override
    public final String getInsertStatementQuery() {
        // Seven placeholders, in the order bindInsertValues fills them.
        return "INSERT INTO `AttributeValues`(`Id`,`BaseId`,`LangId`,`Type`,`Name`,`Caption`,`Description`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery(){
        // Id is the primary key. BaseId, LangId and Type are each NOT NULL, so
        // inserting a row with any of them null fails.
        return "CREATE TABLE IF NOT EXISTS `AttributeValues`(`Id` INTEGER UNIQUE ON CONFLICT FAIL, `BaseId` INTEGER NOT NULL ON CONFLICT FAIL, `LangId` INTEGER NOT NULL ON CONFLICT FAIL, `Type` TEXT NOT NULL ON CONFLICT FAIL, `Name` TEXT, `Caption` TEXT, `Description` TEXT, PRIMARY KEY(`Id`))";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Rewrites every column of the row whose Id equals the eighth placeholder.
        return "UPDATE `AttributeValues` SET `Id`=?,`BaseId`=?,`LangId`=?,`Type`=?,`Name`=?,`Caption`=?,`Description`=? WHERE `Id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        // One placeholder, filled by bindDeleteId with the model's Id.
        return "DELETE FROM `AttributeValues` WHERE `Id`=?";
    }

    /**
     * Placeholders are numbered from start + 1. With start 0 the seven values go to 1..7, matching
     * the column list in getInsertStatementQuery().
     */
    public final void bindInsertValues(DatabaseStatement it, AttributeValues tableModel, int start) {
        it.bindNumberOrNull(start + 1, tableModel.id);
        it.bindNumberOrNull(start + 2, tableModel.baseId);
        it.bindNumberOrNull(start + 3, tableModel.langId);
        it.bindStringOrNull(start + 4, tableModel.type);
        it.bindStringOrNull(start + 5, tableModel.name);
        it.bindStringOrNull(start + 6, tableModel.caption);
        it.bindStringOrNull(start + 7, tableModel.description);
    }

    /**
     * Binds 1..7 in getInsertStatementQuery() column order, and binds 8 for the WHERE key. SET and WHERE both take
     * tableModel.id, so an update never changes a row's Id.
     */
    public final void bindUpdateValues(DatabaseStatement it, AttributeValues tableModel) {
        it.bindNumberOrNull(1, tableModel.id);
        it.bindNumberOrNull(2, tableModel.baseId);
        it.bindNumberOrNull(3, tableModel.langId);
        it.bindStringOrNull(4, tableModel.type);
        it.bindStringOrNull(5, tableModel.name);
        it.bindStringOrNull(6, tableModel.caption);
        it.bindStringOrNull(7, tableModel.description);
        // the WHERE `Id`=? placeholder
        it.bindNumberOrNull(8, tableModel.id);
    }

    /**
     * Fills the only placeholder of the delete statement. A null Id binds NULL, and `Id`=NULL is
     * never true in SQL, so no row is deleted.
     */
    public final void bindDeleteId(DatabaseStatement it, AttributeValues tableModel) {
        it.bindNumberOrNull(1, tableModel.id);
    }

    /**
     * Runs a count query over the rows matching createPrimaryCondition and reports whether it has
     * data; exists() calls this.
     */
    public final boolean existsRow(AttributeValues model, DatabaseWrapper wrapper) {
        return SQLite.selectCountOf().from(AttributeValues.class).where(this.createPrimaryCondition(model)).hasData(wrapper);
    }

    /**
     * The primary key is Id alone, so the condition is a single Id equality, shared by existsRow
     * and getPrimaryConditionClause.
     */
    public final OperatorGroup createPrimaryCondition(AttributeValues model) {
        OperatorGroup condition = OperatorGroup.clause();
        condition.and(idProperty.eq(model.id));
        return condition;
    }

    /**
     * Columns are read by name, so their order in the cursor does not matter. An integer column
     * that is absent or NULL comes back as null through the explicit null default.
     */
    public final void readFromCursor(FlowCursor cursor, AttributeValues model) {
        model.id = cursor.getIntOrDefault("Id",(Integer) null);
        model.baseId = cursor.getIntOrDefault("BaseId",(Integer) null);
        model.langId = cursor.getIntOrDefault("LangId",(Integer) null);
        model.type = cursor.getStringOrDefault("Type");
        model.name = cursor.getStringOrDefault("Name");
        model.caption = cursor.getStringOrDefault("Caption");
        model.description = cursor.getStringOrDefault("Description");
    }



    @Override
    public final AttributeValues newInstance() {
        // Gives the library an empty model to fill through loadFromCursor.
        return new AttributeValues();
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement statement, Object model, int start) {
        this.bindInsertValues(statement, (AttributeValues) model, start);
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement statement, Object model) {
        this.bindUpdateValues(statement, (AttributeValues) model);
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement statement, Object model) {
        this.bindDeleteId(statement, (AttributeValues) model);
    }

    @Override
    public boolean exists(Object model, DatabaseWrapper wrapper) {
        return this.existsRow((AttributeValues) model, wrapper);
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(Object model) {
        return this.createPrimaryCondition((AttributeValues) model);
    }

    @Override
    public void loadFromCursor(FlowCursor cursor, Object model) {
        this.readFromCursor(cursor, (AttributeValues) model);
    }

    static {
        // Runs once at class load, so the column handles exist before any query is built from
        // them.
        idProperty = new Property(AttributeValues.class, "Id");
        langIdProperty = new Property(AttributeValues.class, "LangId");
        baseIdProperty = new Property(AttributeValues.class, "BaseId");
        typeProperty = new Property(AttributeValues.class, "Type");
        nameProperty = new Property(AttributeValues.class, "Name");
        captionProperty = new Property(AttributeValues.class, "Caption");
        descriptionProperty = new Property(AttributeValues.class, "Description");
        allProperties = new IProperty[]{idProperty, baseIdProperty, langIdProperty, typeProperty, nameProperty, captionProperty, descriptionProperty};
    }
}
