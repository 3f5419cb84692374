package app.localization;

/**
 * Maps DataBaseRegions objects to the `DataBaseRegions` table, which has no Type column. The SQL
 * strings and the bind methods share one column order.
 */
public final class DataBaseRegionsAdapter extends kb.f_2 {
    public static final hb.b_2 idProperty;
    public static final hb.b_2 langIdProperty;
    public static final hb.b_2 baseIdProperty;
    public static final hb.b_2 nameProperty;
    public static final hb.b_2 captionProperty;
    public static final hb.b_2 descriptionProperty;
    public static final hb.a_2[] allProperties;


    public DataBaseRegionsAdapter(com.raizlabs.android.dbflow.config.c_2 definition) {
        super(definition);
    }

    @Override
    public final String a() {
        return "`DataBaseRegions`";
    }

    @Override
    public final Class i() {
        return DataBaseRegions.class;
    }

    @Override
    public final String y() {
        // Column order is Id, BaseId, LangId, which differs from the model's field order. The bind
        // methods follow this order.
        return "INSERT INTO `DataBaseRegions`(`Id`,`BaseId`,`LangId`,`Name`,`Caption`,`Description`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String z(){
        // Id is the primary key. BaseId and LangId are each UNIQUE and NOT NULL, so a row missing
        // either fails to insert.
        return "CREATE TABLE IF NOT EXISTS `DataBaseRegions`(`Id` INTEGER UNIQUE ON CONFLICT FAIL, `BaseId` INTEGER UNIQUE ON CONFLICT FAIL NOT NULL ON CONFLICT FAIL, `LangId` INTEGER UNIQUE ON CONFLICT FAIL NOT NULL ON CONFLICT FAIL, `Name` TEXT, `Caption` TEXT, `Description` TEXT, PRIMARY KEY(`Id`))";
    }

    @Override
    public final String I() {
        return "UPDATE `DataBaseRegions` SET `Id`=?,`BaseId`=?,`LangId`=?,`Name`=?,`Caption`=?,`Description`=? WHERE `Id`=?";
    }

    @Override
    public final String B() {
        return "DELETE FROM `DataBaseRegions` WHERE `Id`=?";
    }

    /**
     * Binds start + 1 .. start + 6; with start 0 that is placeholders 1..6.
     */
    public final void bindInsertValues(mb.g_2 it, DataBaseRegions tableModel, int start) {
        it.g(start + 1, tableModel.id);
        it.g(start + 2, tableModel.baseId);
        it.g(start + 3, tableModel.langId);
        it.f(start + 4, tableModel.name);
        it.f(start + 5, tableModel.caption);
        it.f(start + 6, tableModel.description);
    }

    /**
     * Seven placeholders: six SET values plus the WHERE Id. Both Ids come from tableModel.id, so
     * an update cannot change a row's Id.
     */
    public final void bindUpdateValues(mb.g_2 it, DataBaseRegions tableModel) {
        it.g(1, tableModel.id);
        it.g(2, tableModel.baseId);
        it.g(3, tableModel.langId);
        it.f(4, tableModel.name);
        it.f(5, tableModel.caption);
        it.f(6, tableModel.description);
        // the WHERE `Id`=? placeholder
        it.g(7, tableModel.id);
    }

    public final void bindDeleteId(mb.g_2 it, DataBaseRegions tableModel) {
        it.g(1, tableModel.id);
    }

    /**
     * Checks existence by Id only; other columns are ignored.
     */
    public final boolean existsRow(DataBaseRegions model, mb.i_2 wrapper) {
        return gb.m_2.b().b(DataBaseRegions.class).t(this.createPrimaryCondition(model)).g(wrapper);
    }

    public final gb.j_2 createPrimaryCondition(DataBaseRegions model) {
        gb.j_2 condition = gb.j_2.t();
        condition.r(DataBaseRegionsAdapter.idProperty.b(model.id));
        return condition;
    }

    /**
     * Reads by column name, so cursor column order does not matter.
     */
    public final void readFromCursor(mb.j_2 cursor, DataBaseRegions model) {
        model.id = cursor.k("Id",(Integer) null);
        model.baseId = cursor.k("BaseId",(Integer) null);
        model.langId = cursor.k("LangId",(Integer) null);
        model.name = cursor.s("Name");
        model.caption = cursor.s("Caption");
        model.description = cursor.s("Description");
    }

    @Override
    public final DataBaseRegions p() {
        return new DataBaseRegions();
    }

    /**
     * Casts the untyped model, so another model type throws ClassCastException.
     */
    @Override
    public void b(mb.g_2 statement, Object model, int start) {
        this.bindInsertValues(statement, (DataBaseRegions) model, start);
    }

    @Override
    public void c(mb.g_2 statement, Object model) {
        this.bindUpdateValues(statement, (DataBaseRegions) model);
    }

    @Override
    public void d(mb.g_2 statement, Object model) {
        this.bindDeleteId(statement, (DataBaseRegions) model);
    }

    @Override
    public boolean g(Object model, mb.i_2 wrapper) {
        return this.existsRow((DataBaseRegions) model, wrapper);
    }

    @Override
    public gb.j_2 l(Object model) {
        return this.createPrimaryCondition((DataBaseRegions) model);
    }

    @Override
    public void o(mb.j_2 cursor, Object model) {
        this.readFromCursor(cursor, (DataBaseRegions) model);
    }

    static {
        idProperty = new hb.b_2(DataBaseRegions.class, "Id");
        langIdProperty = new hb.b_2(DataBaseRegions.class, "LangId");
        baseIdProperty = new hb.b_2(DataBaseRegions.class, "BaseId");
        nameProperty = new hb.b_2(DataBaseRegions.class, "Name");
        captionProperty = new hb.b_2(DataBaseRegions.class, "Caption");
        descriptionProperty = new hb.b_2(DataBaseRegions.class, "Description");
        // Assigned last since it reads the fields above. Its order follows the INSERT column list.
        allProperties = new hb.a_2[]{idProperty, baseIdProperty, langIdProperty, nameProperty, captionProperty, descriptionProperty};
    }
}
