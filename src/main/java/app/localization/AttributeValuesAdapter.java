package app.localization;

/**
 * Maps AttributeValues objects to the `AttributeValues` table. The SQL strings and the bind
 * methods must list columns in the same order.
 */
public final class AttributeValuesAdapter extends kb.f_2 {
    public static final hb.b_2 idProperty;
    public static final hb.b_2 langIdProperty;
    public static final hb.b_2 baseIdProperty;
    public static final hb.b_2 typeProperty;
    public static final hb.b_2 nameProperty;
    public static final hb.b_2 captionProperty;
    public static final hb.b_2 descriptionProperty;
    public static final hb.a_2[] allProperties;


    public AttributeValuesAdapter(com.raizlabs.android.dbflow.config.c_2 definition) {
        super(definition);
    }

    @Override
    public final String a() {
        return "`AttributeValues`";
    }

    @Override
    public final Class i() {
        return AttributeValues.class;
    }

    @Override
    public final String y() {
        // Column order here is Id, BaseId, LangId, not the field order. bindInsertValues binds in
        // exactly this order.
        return "INSERT INTO `AttributeValues`(`Id`,`BaseId`,`LangId`,`Type`,`Name`,`Caption`,`Description`) VALUES (?,?,?,?,?,?,?)";
    }

    @Override
    public final String z(){
        // Id is the primary key. BaseId, LangId and Type are each UNIQUE and NOT NULL, so
        // inserting a row with any of them null fails.
        return "CREATE TABLE IF NOT EXISTS `AttributeValues`(`Id` INTEGER UNIQUE ON CONFLICT FAIL, `BaseId` INTEGER UNIQUE ON CONFLICT FAIL NOT NULL ON CONFLICT FAIL, `LangId` INTEGER UNIQUE ON CONFLICT FAIL NOT NULL ON CONFLICT FAIL, `Type` TEXT UNIQUE ON CONFLICT FAIL NOT NULL ON CONFLICT FAIL, `Name` TEXT, `Caption` TEXT, `Description` TEXT, PRIMARY KEY(`Id`))";
    }

    @Override
    public final String I() {
        // Id appears twice, once in SET and once in WHERE, which gives eight placeholders.
        return "UPDATE `AttributeValues` SET `Id`=?,`BaseId`=?,`LangId`=?,`Type`=?,`Name`=?,`Caption`=?,`Description`=? WHERE `Id`=?";
    }

    @Override
    public final String B() {
        return "DELETE FROM `AttributeValues` WHERE `Id`=?";
    }

    /**
     * Placeholders are numbered from start + 1. With start 0 the seven values go to 1..7, matching
     * the column list in y().
     */
    public final void bindInsertValues(mb.g_2 it, AttributeValues tableModel, int start) {
        it.g(start + 1, tableModel.id);
        it.g(start + 2, tableModel.baseId);
        it.g(start + 3, tableModel.langId);
        it.f(start + 4, tableModel.type);
        it.f(start + 5, tableModel.name);
        it.f(start + 6, tableModel.caption);
        it.f(start + 7, tableModel.description);
    }

    /**
     * Binds 1..7 in y() column order, and binds 8 for the WHERE key. SET and WHERE both take
     * tableModel.id, so an update never changes a row's Id.
     */
    public final void bindUpdateValues(mb.g_2 it, AttributeValues tableModel) {
        it.g(1, tableModel.id);
        it.g(2, tableModel.baseId);
        it.g(3, tableModel.langId);
        it.f(4, tableModel.type);
        it.f(5, tableModel.name);
        it.f(6, tableModel.caption);
        it.f(7, tableModel.description);
        // the WHERE `Id`=? placeholder
        it.g(8, tableModel.id);
    }

    public final void bindDeleteId(mb.g_2 it, AttributeValues tableModel) {
        it.g(1, tableModel.id);
    }

    /**
     * A row counts as existing when its Id matches this model's Id; other columns are ignored.
     */
    public final boolean existsRow(AttributeValues model, mb.i_2 wrapper) {
        return gb.m_2.b().b(AttributeValues.class).t(this.createPrimaryCondition(model)).g(wrapper);
    }

    /**
     * The key condition uses Id alone, matching PRIMARY KEY(`Id`).
     */
    public final gb.j_2 createPrimaryCondition(AttributeValues model) {
        gb.j_2 condition = gb.j_2.t();
        condition.r(idProperty.b(model.id));
        return condition;
    }

    /**
     * Reads by column name, so the order of columns in the cursor does not matter.
     */
    public final void readFromCursor(mb.j_2 cursor, AttributeValues model) {
        model.id = cursor.k("Id",(Integer) null);
        model.baseId = cursor.k("BaseId",(Integer) null);
        model.langId = cursor.k("LangId",(Integer) null);
        model.type = cursor.s("Type");
        model.name = cursor.s("Name");
        model.caption = cursor.s("Caption");
        model.description = cursor.s("Description");
    }



    @Override
    public final AttributeValues p() {
        return new AttributeValues();
    }

    /**
     * These untyped overrides cast the model, so passing another model type throws
     * ClassCastException.
     */
    @Override
    public void b(mb.g_2 statement, Object model, int start) {
        this.bindInsertValues(statement, (AttributeValues) model, start);
    }

    @Override
    public void c(mb.g_2 statement, Object model) {
        this.bindUpdateValues(statement, (AttributeValues) model);
    }

    @Override
    public void d(mb.g_2 statement, Object model) {
        this.bindDeleteId(statement, (AttributeValues) model);
    }

    @Override
    public boolean g(Object model, mb.i_2 wrapper) {
        return this.existsRow((AttributeValues) model, wrapper);
    }

    @Override
    public gb.j_2 l(Object model) {
        return this.createPrimaryCondition((AttributeValues) model);
    }

    @Override
    public void o(mb.j_2 cursor, Object model) {
        this.readFromCursor(cursor, (AttributeValues) model);
    }

    static {
        idProperty = new hb.b_2(AttributeValues.class, "Id");
        langIdProperty = new hb.b_2(AttributeValues.class, "LangId");
        baseIdProperty = new hb.b_2(AttributeValues.class, "BaseId");
        typeProperty = new hb.b_2(AttributeValues.class, "Type");
        nameProperty = new hb.b_2(AttributeValues.class, "Name");
        captionProperty = new hb.b_2(AttributeValues.class, "Caption");
        descriptionProperty = new hb.b_2(AttributeValues.class, "Description");
        // Assigned last because it reads the fields set above. Its order follows the INSERT column
        // list.
        allProperties = new hb.a_2[]{idProperty, baseIdProperty, langIdProperty, typeProperty, nameProperty, captionProperty, descriptionProperty};
    }
}
