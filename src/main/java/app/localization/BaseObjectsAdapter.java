package app.localization;

/**
 * Maps BaseObjects2 objects to the `BaseObjects` table, whose name differs from the class name.
 * The SQL strings and the bind methods must agree on column order.
 */
public final class BaseObjectsAdapter extends kb.f_2 {
    public static final hb.b_2 idProperty;
    public static final hb.b_2 langIdProperty;
    public static final hb.b_2 typeProperty;
    public static final hb.b_2 nameProperty;
    public static final hb.b_2 captionProperty;
    public static final hb.b_2 descriptionProperty;
    public static final hb.a_2[] allProperties;


    public BaseObjectsAdapter(com.raizlabs.android.dbflow.config.c_2 definition) {
        super(definition);
    }

    @Override
    public final String a() {
        return "`BaseObjects`";
    }

    @Override
    public final Class i() {
        return BaseObjects2.class;
    }

    @Override
    public final String y() {
        return "INSERT INTO `BaseObjects`(`Id`,`LangId`,`Type`,`Name`,`Caption`,`Description`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String z(){
        // Id is the primary key. Type is UNIQUE and NOT NULL and LangId is NOT NULL, so a row
        // without a type or a language fails to insert.
        return "CREATE TABLE IF NOT EXISTS `BaseObjects`(`Id` INTEGER UNIQUE ON CONFLICT FAIL, `LangId` INTEGER NOT NULL ON CONFLICT FAIL, `Type` TEXT UNIQUE ON CONFLICT FAIL NOT NULL ON CONFLICT FAIL, `Name` TEXT, `Caption` TEXT, `Description` TEXT, PRIMARY KEY(`Id`))";
    }

    @Override
    public final String I() {
        return "UPDATE `BaseObjects` SET `Id`=?,`LangId`=?,`Type`=?,`Name`=?,`Caption`=?,`Description`=? WHERE `Id`=?";
    }

    @Override
    public final String B() {
        return "DELETE FROM `BaseObjects` WHERE `Id`=?";
    }

    /**
     * Binds six values at start + 1 .. start + 6, in y() column order: Id, LangId, Type, Name,
     * Caption, Description.
     */
    public final void bindInsertValues(mb.g_2 it, BaseObjects2 tableModel, int start) {
        it.g(start + 1, tableModel.id);
        it.g(start + 2, tableModel.langId);
        it.f(start + 3, tableModel.type);
        it.f(start + 4, tableModel.name);
        it.f(start + 5, tableModel.caption);
        it.f(start + 6, tableModel.description);
    }

    /**
     * Position 7 is the WHERE key. SET and WHERE both use tableModel.id, so an update never moves
     * a row to another Id.
     */
    public final void bindUpdateValues(mb.g_2 it, BaseObjects2 tableModel) {
        it.g(1, tableModel.id);
        it.g(2, tableModel.langId);
        it.f(3, tableModel.type);
        it.f(4, tableModel.name);
        it.f(5, tableModel.caption);
        it.f(6, tableModel.description);
        // the WHERE `Id`=? placeholder
        it.g(7, tableModel.id);
    }

    public final void bindDeleteId(mb.g_2 it, BaseObjects2 tableModel) {
        it.g(1, tableModel.id);
    }

    /**
     * Existence is decided by Id alone.
     */
    public final boolean existsRow(BaseObjects2 model, mb.i_2 wrapper) {
        return gb.m_2.b().b(BaseObjects2.class).t(this.createPrimaryCondition(model)).g(wrapper);
    }

    public final gb.j_2 createPrimaryCondition(BaseObjects2 model) {
        gb.j_2 condition = gb.j_2.t();
        condition.r(idProperty.b(model.id));
        return condition;
    }

    /**
     * Columns are read by name, so their order in the cursor does not matter.
     */
    public final void readFromCursor(mb.j_2 cursor, BaseObjects2 model) {
        model.id = cursor.k("Id",(Integer) null);
        model.langId = cursor.k("LangId",(Integer) null);
        model.type = cursor.s("Type");
        model.name = cursor.s("Name");
        model.caption = cursor.s("Caption");
        model.description = cursor.s("Description");
    }



    @Override
    public final BaseObjects2 p() {
        return new BaseObjects2();
    }

    /**
     * The untyped overrides cast the model, so any other type throws ClassCastException.
     */
    @Override
    public void b(mb.g_2 statement, Object model, int start) {
        this.bindInsertValues(statement, (BaseObjects2) model, start);
    }

    @Override
    public void c(mb.g_2 statement, Object model) {
        this.bindUpdateValues(statement, (BaseObjects2) model);
    }

    @Override
    public void d(mb.g_2 statement, Object model) {
        this.bindDeleteId(statement, (BaseObjects2) model);
    }

    @Override
    public boolean g(Object model, mb.i_2 wrapper) {
        return this.existsRow((BaseObjects2) model, wrapper);
    }

    @Override
    public gb.j_2 l(Object model) {
        return this.createPrimaryCondition((BaseObjects2) model);
    }

    @Override
    public void o(mb.j_2 cursor, Object model) {
        this.readFromCursor(cursor, (BaseObjects2) model);
    }

    static {
        idProperty = new hb.b_2(BaseObjects2.class, "Id");
        langIdProperty = new hb.b_2(BaseObjects2.class, "LangId");
        typeProperty = new hb.b_2(BaseObjects2.class, "Type");
        nameProperty = new hb.b_2(BaseObjects2.class, "Name");
        captionProperty = new hb.b_2(BaseObjects2.class, "Caption");
        descriptionProperty = new hb.b_2(BaseObjects2.class, "Description");
        // Assigned after the properties it lists. Its order matches the INSERT columns.
        allProperties = new hb.a_2[]{idProperty, langIdProperty, typeProperty, nameProperty, captionProperty, descriptionProperty};
    }
}
