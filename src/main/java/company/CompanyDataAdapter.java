/*
 * Maps CompanyData onto the `CompanyData` SQLite table for DBFlow. It supplies the SQL text for
 * create, insert, update and delete, and binds model fields into statement positions that match
 * that text. It reads rows back by column name and lets the database assign id through an
 * auto-increment saver. The Object-typed overrides only cast and forward to the typed methods. The
 * repository uses the static column properties to build its where-clauses.
 */
package company;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;

public final class CompanyDataAdapter extends ModelAdapter {
    public static final Property  companyNameProperty;
    public static final Property  userProperty;
    public static final Property  locationProperty;
    public static final Property  selectedProperty;
    public static final Property  idProperty;
    /**
     * Lists the five columns in the same order as the table definition.
     */
    public static final IProperty[]  allProperties;

    public CompanyDataAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    /**
     * Position 1 is the only placeholder in the delete query, the id in its WHERE clause.
     */
    public final void bindIdOnly(DatabaseStatement statement, CompanyData model) {
        statement.bindLong(1, model.getId());
    }

    /**
     * The four fields go to positions 1 to 4 and id to 5, in the column order of
     * getCompiledStatementQuery.
     */
    public final void bindInsertValues(DatabaseStatement statement, CompanyData model) {
        this.bindValues(statement, model, 0);
        statement.bindLong(5, model.getId());
    }

    /**
     * Positions 1 to 5 follow the SET list and 6 is the WHERE id, so id is bound twice and the row
     * keeps its id.
     */
    public final void bindUpdateValues(DatabaseStatement statement, CompanyData model) {
        statement.bindStringOrNull(1, model.getCompanyName());
        statement.bindStringOrNull(2, model.getUser());
        statement.bindStringOrNull(3, model.getLocation());
        statement.bindLong(4, (long)model.getSelected());
        statement.bindLong(5, model.getId());
        statement.bindLong(6, model.getId());
    }

    /**
     * order shifts all four positions. With order 0 they are 1 to 4, which both insert queries
     * expect.
     */
    public final void bindValues(DatabaseStatement statement, CompanyData model, int order) {
        statement.bindStringOrNull(order + 1, model.getCompanyName());
        statement.bindStringOrNull(order + 2, model.getUser());
        statement.bindStringOrNull(order + 3, model.getLocation());
        statement.bindLong(order + 4, (long)model.getSelected());
    }

    public final boolean existsRecord(CompanyData model, DatabaseWrapper handle) {
        boolean exists;
        // An id of 0 or below, such as the -1 of a new record, means unsaved, so no count query is
        // run.
        if (model.getId() > 0L) {
            exists = SQLite.selectCountOf().from(CompanyData.class).where(this.createIdCondition(model)).hasData(handle);
        } else {
            exists = false;
        }

        return exists;
    }

    public final Number getIdValue(CompanyData model) {
        return model.getId();
    }

    public final OperatorGroup createIdCondition(CompanyData model) {
        OperatorGroup condition = OperatorGroup.clause();
        condition.and(idProperty.eq(model.getId()));
        return condition;
    }

    /**
     * Columns are read by name, so these names must stay in step with the creation query and the
     * static properties.
     */
    public final void loadFromCursor(FlowCursor cursor, CompanyData model) {
        model.setCompanyName(cursor.getStringOrDefault("CompanyName"));
        model.setUser(cursor.getStringOrDefault("User"));
        model.setLocation(cursor.getStringOrDefault("Location"));
        model.setSelected(cursor.getIntOrDefault("Selected"));
        model.setId(cursor.getLongOrDefault("id"));
    }

    @Override
    public final CompanyData newInstance() {
        // The blank record has empty strings, Selected 0 and id -1 until loadFromCursor fills it.
        return new CompanyData();
    }

    public final void setIdFromNumber(CompanyData model, Number number) {
        model.setId(number.longValue());
    }


    @Override
    public final String getTableName() {
        return "`CompanyData`";
    }

    @Override
    public void bindToInsertStatement(DatabaseStatement statement, Object model, int order) {
        // This binds only the four content columns, matching getInsertStatementQuery, which leaves
        // id out so the database picks it.
        this.bindValues(statement, (CompanyData)model, order);
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement statement, Object model) {
        this.bindUpdateValues(statement, (CompanyData)model);
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement statement, Object model) {
        this.bindIdOnly(statement, (CompanyData)model);
    }

    @Override
    public boolean exists(Object model, DatabaseWrapper handle) {
        return this.existsRecord((CompanyData)model, handle);
    }

    @Override
    public final Class getModelClass() {
        return CompanyData.class;
    }


    @Override
    public OperatorGroup getPrimaryConditionClause(Object model) {
        return this.createIdCondition((CompanyData)model);
    }


    @Override
    public void loadFromCursor(FlowCursor cursor, Object model) {
        this.loadFromCursor(cursor, (CompanyData)model);
    }

    @Override
    public void bindToStatement(DatabaseStatement statement, Object model) {
        // This uses the compiled query, which also takes id at position 5.
        this.bindInsertValues(statement, (CompanyData)model);
    }

    /**
     * The auto-increment saver lets the database choose id and writes it back through
     * updateAutoIncrement.
     */
    @Override
    public final ModelSaver createSingleModelSaver() {
        // The saver reads id through getAutoIncrementingId and sets it through
        // updateAutoIncrement, which the two overrides below route to the id field.
        return (ModelSaver)(new AutoIncrementModelSaver());
    }

    @Override
    public Number getAutoIncrementingId(Object model) {
        return this.getIdValue((CompanyData)model);
    }

    @Override
    public void updateAutoIncrement(Object model, Number id) {
        this.setIdFromNumber((CompanyData)model, id);
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `CompanyData`(`CompanyName`,`User`,`Location`,`Selected`,`id`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // id is the auto-increment primary key; the four content columns have no constraints, so
        // duplicates are stopped only by the repository's insertIfAbsent.
        return "CREATE TABLE IF NOT EXISTS `CompanyData`(`CompanyName` TEXT, `User` TEXT, `Location` TEXT, `Selected` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // Because id is in the SET list, an update writes the model's current id back into the row
        // it matched.
        return "UPDATE `CompanyData` SET `CompanyName`=?,`User`=?,`Location`=?,`Selected`=?,`id`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `CompanyData` WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `CompanyData`(`CompanyName`,`User`,`Location`,`Selected`) VALUES (?,?,?,?)";
    }


    static {
        // Each column name must match the SQL text above and the names read in loadFromCursor.
        companyNameProperty = new Property(CompanyData.class, "CompanyName");
        userProperty = new Property(CompanyData.class, "User");
        locationProperty = new Property(CompanyData.class, "Location");
        selectedProperty = new Property(CompanyData.class, "Selected");
        idProperty = new Property(CompanyData.class, "id");
        allProperties = new IProperty[]{(IProperty)companyNameProperty, (IProperty) userProperty, (IProperty)locationProperty, (IProperty)selectedProperty, (IProperty)idProperty};
    }
}
