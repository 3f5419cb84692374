/*
 * Maps BaseObjects2 objects to the BaseObjects table for DBFlow; unlike the other adapters, it has
 * no BaseId column. The untyped overrides cast the model and pass it to typed helpers, which bind
 * fields to the fixed statements or fill them from a cursor. Each bind method's placeholder order
 * must follow the column list Id, LangId, Type, Name, Caption, Description. Localization uses the
 * static column handles to filter by language, Id and Type.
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

public final class BaseObjectsAdapter extends ModelAdapter {
    public static final Property idProperty;
    public static final Property langIdProperty;
    public static final Property typeProperty;
    public static final Property nameProperty;
    public static final Property captionProperty;
    public static final Property descriptionProperty;
    /**
     * Columns in statement order, which here is also the field declaration order.
     */
    public static final IProperty[] allProperties;


    public BaseObjectsAdapter(DatabaseDefinition definition) {
        super(definition);
    }

    @Override
    public final String getTableName() {
        // The table is named BaseObjects while the model class is BaseObjects2; every statement
        // and query uses this table name.
        return "`BaseObjects`";
    }

    @Override
    public final Class getModelClass() {
        return BaseObjects2.class;
    }

    @Override
    public final String getInsertStatementQuery() {
        // Six placeholders, filled by bindInsertValues from position start + 1.
        return "INSERT INTO `BaseObjects`(`Id`,`LangId`,`Type`,`Name`,`Caption`,`Description`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery(){
        // Id is the primary key. Type and LangId are NOT NULL, so a row
        // without a type or a language fails to insert.
        return "CREATE TABLE IF NOT EXISTS `BaseObjects`(`Id` INTEGER UNIQUE ON CONFLICT FAIL, `LangId` INTEGER NOT NULL ON CONFLICT FAIL, `Type` TEXT NOT NULL ON CONFLICT FAIL, `Name` TEXT, `Caption` TEXT, `Description` TEXT, PRIMARY KEY(`Id`))";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // The seventh placeholder selects the row by Id.
        return "UPDATE `BaseObjects` SET `Id`=?,`LangId`=?,`Type`=?,`Name`=?,`Caption`=?,`Description`=? WHERE `Id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        // Deletes at most one row, since Id is the primary key.
        return "DELETE FROM `BaseObjects` WHERE `Id`=?";
    }

    /**
     * Binds six values at start + 1 .. start + 6, in getInsertStatementQuery() column order: Id, LangId, Type, Name,
     * Caption, Description.
     */
    public final void bindInsertValues(DatabaseStatement it, BaseObjects2 tableModel, int start) {
        it.bindNumberOrNull(start + 1, tableModel.id);
        it.bindNumberOrNull(start + 2, tableModel.langId);
        it.bindStringOrNull(start + 3, tableModel.type);
        it.bindStringOrNull(start + 4, tableModel.name);
        it.bindStringOrNull(start + 5, tableModel.caption);
        it.bindStringOrNull(start + 6, tableModel.description);
    }

    /**
     * Binds 1..6 in column order and 7 for the WHERE key. Both take tableModel.id, so an update
     * keeps the row's Id.
     */
    public final void bindUpdateValues(DatabaseStatement it, BaseObjects2 tableModel) {
        it.bindNumberOrNull(1, tableModel.id);
        it.bindNumberOrNull(2, tableModel.langId);
        it.bindStringOrNull(3, tableModel.type);
        it.bindStringOrNull(4, tableModel.name);
        it.bindStringOrNull(5, tableModel.caption);
        it.bindStringOrNull(6, tableModel.description);
        // the WHERE `Id`=? placeholder
        it.bindNumberOrNull(7, tableModel.id);
    }

    /**
     * Binds the delete statement's single placeholder. A null Id binds NULL, and `Id`=NULL never
     * matches in SQL, so no row is removed.
     */
    public final void bindDeleteId(DatabaseStatement it, BaseObjects2 tableModel) {
        it.bindNumberOrNull(1, tableModel.id);
    }

    /**
     * Counts the rows that match the Id condition and returns whether the result has data;
     * exists() calls this.
     */
    public final boolean existsRow(BaseObjects2 model, DatabaseWrapper wrapper) {
        return SQLite.selectCountOf().from(BaseObjects2.class).where(this.createPrimaryCondition(model)).hasData(wrapper);
    }

    /**
     * Id is the whole primary key, so the condition is one equality on it.
     */
    public final OperatorGroup createPrimaryCondition(BaseObjects2 model) {
        OperatorGroup condition = OperatorGroup.clause();
        condition.and(idProperty.eq(model.id));
        return condition;
    }

    /**
     * Fields are looked up by column name. An absent or NULL integer column becomes null through
     * the explicit null default.
     */
    public final void readFromCursor(FlowCursor cursor, BaseObjects2 model) {
        model.id = cursor.getIntOrDefault("Id",(Integer) null);
        model.langId = cursor.getIntOrDefault("LangId",(Integer) null);
        model.type = cursor.getStringOrDefault("Type");
        model.name = cursor.getStringOrDefault("Name");
        model.caption = cursor.getStringOrDefault("Caption");
        model.description = cursor.getStringOrDefault("Description");
    }



    @Override
    public final BaseObjects2 newInstance() {
        // Empty model for the library to fill through loadFromCursor.
        return new BaseObjects2();
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement statement, Object model, int start) {
        this.bindInsertValues(statement, (BaseObjects2) model, start);
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement statement, Object model) {
        this.bindUpdateValues(statement, (BaseObjects2) model);
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement statement, Object model) {
        this.bindDeleteId(statement, (BaseObjects2) model);
    }

    @Override
    public boolean exists(Object model, DatabaseWrapper wrapper) {
        return this.existsRow((BaseObjects2) model, wrapper);
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(Object model) {
        return this.createPrimaryCondition((BaseObjects2) model);
    }

    @Override
    public void loadFromCursor(FlowCursor cursor, Object model) {
        this.readFromCursor(cursor, (BaseObjects2) model);
    }

    static {
        // Built once at class load, so the handles exist before Localization builds queries with
        // them.
        idProperty = new Property(BaseObjects2.class, "Id");
        langIdProperty = new Property(BaseObjects2.class, "LangId");
        typeProperty = new Property(BaseObjects2.class, "Type");
        nameProperty = new Property(BaseObjects2.class, "Name");
        captionProperty = new Property(BaseObjects2.class, "Caption");
        descriptionProperty = new Property(BaseObjects2.class, "Description");
        allProperties = new IProperty[]{idProperty, langIdProperty, typeProperty, nameProperty, captionProperty, descriptionProperty};
    }
}
