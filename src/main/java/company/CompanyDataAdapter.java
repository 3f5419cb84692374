package company;

import adapter.TableAdapter;

import database.BindableStatement;
import database.DatabaseHandle;
import database.RowCursor;

import property.BaseProperty;
import property.Property;

import query.ConditionGroup;
import query.Queries;

import saver.AutoIncrementSaver;
import saver.ModelSaver;

public final class CompanyDataAdapter extends TableAdapter {
    public static final Property  companyNameProperty;
    public static final Property  userProperty;
    public static final Property  locationProperty;
    public static final Property  selectedProperty;
    public static final Property  idProperty;
    public static final BaseProperty[]  allProperties;

    public CompanyDataAdapter(com.raizlabs.android.dbflow.config.c_2 databaseDefinition) {
        super(databaseDefinition);
    }

    /**
     * Binds the single placeholder of the DELETE statement.
     */
    public final void bindIdOnly(BindableStatement statement, CompanyData model) {
        statement.bindLong(1, model.getId());
    }

    /**
     * id goes to position 1 and the four fields follow at 2 to 5, because bindValues is offset by
     * 1.
     */
    public final void bindInsertValues(BindableStatement statement, CompanyData model) {
        statement.bindLong(1, model.getId());
        this.bindValues(statement, model, 1);
    }

    /**
     * Positions 1 to 4 are the fields, 5 sets id and 6 is the WHERE key; binding the same id to
     * both keeps the row's key unchanged.
     */
    public final void bindUpdateValues(BindableStatement statement, CompanyData model) {
        statement.bindStringOrNull(1, model.getCompanyName());
        statement.bindStringOrNull(2, model.getUser());
        statement.bindStringOrNull(3, model.getLocation());
        statement.bindLong(4, (long)model.getSelected());
        statement.bindLong(5, model.getId());
        statement.bindLong(6, model.getId());
    }

    /**
     * Fields go to order + 1 through order + 4; with order 0 they fill the four placeholders of
     * the INSERT without id.
     */
    public final void bindValues(BindableStatement statement, CompanyData model, int order) {
        statement.bindStringOrNull(order + 1, model.getCompanyName());
        statement.bindStringOrNull(order + 2, model.getUser());
        statement.bindStringOrNull(order + 3, model.getLocation());
        statement.bindLong(order + 4, (long)model.getSelected());
    }

    /**
     * An id of 0 or below, such as the -1 of a new object, counts as not stored and skips the
     * query.
     */
    public final boolean existsRecord(CompanyData model, DatabaseHandle handle) {
        boolean exists;
        if (model.getId() > 0L) {
            exists = Queries.selectCount().from(CompanyData.class).where(this.createIdCondition(model)).hasData(handle);
        } else {
            exists = false;
        }

        return exists;
    }

    public final Number getIdValue(CompanyData model) {
        return model.getId();
    }

    public final ConditionGroup createIdCondition(CompanyData model) {
        ConditionGroup condition = ConditionGroup.clause();
        condition.and(idProperty.eq(model.getId()));
        return condition;
    }

    /**
     * Column names must match those in the creation query.
     */
    public final void loadFromCursor(RowCursor cursor, CompanyData model) {
        model.setCompanyName(cursor.getStringColumn("CompanyName"));
        model.setUser(cursor.getStringColumn("User"));
        model.setLocation(cursor.getStringColumn("Location"));
        model.setSelected(cursor.getIntColumn("Selected"));
        model.setId(cursor.getLongColumn("id"));
    }

    @Override
    public final CompanyData newInstance() {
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
    public void bindToInsertValues(BindableStatement statement, Object model, int order) {
        this.bindValues(statement, (CompanyData)model, order);
    }

    @Override
    public void bindToUpdateStatement(BindableStatement statement, Object model) {
        this.bindUpdateValues(statement, (CompanyData)model);
    }

    @Override
    public void bindToDeleteStatement(BindableStatement statement, Object model) {
        this.bindIdOnly(statement, (CompanyData)model);
    }

    @Override
    public boolean exists(Object model, DatabaseHandle handle) {
        return this.existsRecord((CompanyData)model, handle);
    }

    @Override
    public final Class getModelClass() {
        return CompanyData.class;
    }


    @Override
    public ConditionGroup getPrimaryConditions(Object model) {
        return this.createIdCondition((CompanyData)model);
    }


    @Override
    public void loadModel(RowCursor cursor, Object model) {
        this.loadFromCursor(cursor, (CompanyData)model);
    }

    @Override
    public void bindToInsertStatement(BindableStatement statement, Object model) {
        this.bindInsertValues(statement, (CompanyData)model);
    }

    /**
     * The auto-increment saver lets the database choose id and writes it back through
     * assignAutoIncrementId.
     */
    @Override
    public final ModelSaver createModelSaver() {
        return (ModelSaver)(new AutoIncrementSaver());
    }

    @Override
    public Number getAutoIncrementingId(Object model) {
        return this.getIdValue((CompanyData)model);
    }

    @Override
    public void assignAutoIncrementId(Object model, Number id) {
        this.setIdFromNumber((CompanyData)model, id);
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `CompanyData`(`CompanyName`,`User`,`Location`,`Selected`,`id`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // id is an AUTOINCREMENT primary key, so inserts leave it out and read it back afterwards.
        return "CREATE TABLE IF NOT EXISTS `CompanyData`(`CompanyName` TEXT, `User` TEXT, `Location` TEXT, `Selected` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // id is set to itself, since positions 5 and 6 get the same value.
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
        companyNameProperty = new Property(CompanyData.class, "CompanyName");
        userProperty = new Property(CompanyData.class, "User");
        locationProperty = new Property(CompanyData.class, "Location");
        selectedProperty = new Property(CompanyData.class, "Selected");
        idProperty = new Property(CompanyData.class, "id");
        // Same order as the columns in the creation query.
        allProperties = new BaseProperty[]{(BaseProperty)companyNameProperty, (BaseProperty) userProperty, (BaseProperty)locationProperty, (BaseProperty)selectedProperty, (BaseProperty)idProperty};
    }
}
