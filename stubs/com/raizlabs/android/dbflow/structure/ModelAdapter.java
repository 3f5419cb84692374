// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Maps one model class to one table: its SQL, how a model binds to the statements and how a
 * cursor row fills a model. Subclasses are registered with their DatabaseDefinition.
 */
public abstract class ModelAdapter<TModel> {

    private final DatabaseDefinition databaseDefinition;
    private ModelSaver<TModel> modelSaver;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return databaseDefinition;
    }

    public abstract Class<TModel> getModelClass();

    /** The table name as written in SQL, with backquotes. */
    public abstract String getTableName();

    public abstract TModel newInstance();

    public abstract String getCreationQuery();

    /** INSERT without an autoincrement column. */
    protected abstract String getInsertStatementQuery();

    /** INSERT with every column; the same as getInsertStatementQuery unless overridden. */
    protected String getCompiledStatementQuery() {
        return getInsertStatementQuery();
    }

    protected abstract String getUpdateStatementQuery();

    protected abstract String getDeleteStatementQuery();

    /** Binds the columns of getInsertStatementQuery from placeholder start + 1 on. */
    public abstract void bindToInsertStatement(DatabaseStatement statement, TModel model, int start);

    public void bindToInsertStatement(DatabaseStatement statement, TModel model) {
        bindToInsertStatement(statement, model, 0);
    }

    /** Binds the columns of getCompiledStatementQuery. */
    public void bindToStatement(DatabaseStatement statement, TModel model) {
        bindToInsertStatement(statement, model, 0);
    }

    public abstract void bindToUpdateStatement(DatabaseStatement statement, TModel model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, TModel model);

    /** Fills model from the cursor's current row. */
    public abstract void loadFromCursor(FlowCursor cursor, TModel model);

    /** A new model filled from the cursor's current row. */
    public TModel loadFromCursor(FlowCursor cursor) {
        TModel model = newInstance();
        loadFromCursor(cursor, model);
        return model;
    }

    public abstract boolean exists(TModel model, DatabaseWrapper wrapper);

    public boolean exists(TModel model) {
        return exists(model, databaseDefinition.getWritableDatabase());
    }

    public abstract OperatorGroup getPrimaryConditionClause(TModel model);

    public DatabaseStatement getInsertStatement(DatabaseWrapper wrapper) {
        return wrapper.compileStatement(getInsertStatementQuery());
    }

    public DatabaseStatement getCompiledStatement(DatabaseWrapper wrapper) {
        return wrapper.compileStatement(getCompiledStatementQuery());
    }

    public DatabaseStatement getUpdateStatement(DatabaseWrapper wrapper) {
        return wrapper.compileStatement(getUpdateStatementQuery());
    }

    public DatabaseStatement getDeleteStatement(DatabaseWrapper wrapper) {
        return wrapper.compileStatement(getDeleteStatementQuery());
    }

    /** Tables with an autoincrement key override this and updateAutoIncrement. */
    public Number getAutoIncrementingId(TModel model) {
        throw new UnsupportedOperationException(getTableName() + " has no autoincrementing column");
    }

    /** True when the model already carries a key above 0. */
    public boolean hasAutoIncrement(TModel model) {
        Number id = getAutoIncrementingId(model);
        if (id == null) {
            throw new IllegalStateException("An autoincrementing column field cannot be null.");
        }
        return id.longValue() > 0;
    }

    /** Receives the row id after an insert, and 0 after a delete. */
    public void updateAutoIncrement(TModel model, Number id) {
    }

    protected ModelSaver<TModel> createSingleModelSaver() {
        return new ModelSaver<>();
    }

    public synchronized ModelSaver<TModel> getModelSaver() {
        if (modelSaver == null) {
            modelSaver = createSingleModelSaver();
            modelSaver.setModelAdapter(this);
        }
        return modelSaver;
    }

    public boolean save(TModel model) {
        return save(model, databaseDefinition.getWritableDatabase());
    }

    public boolean save(TModel model, DatabaseWrapper wrapper) {
        return getModelSaver().save(model, wrapper);
    }

    public long insert(TModel model) {
        return insert(model, databaseDefinition.getWritableDatabase());
    }

    /** Returns the new row id, or -1 when nothing was inserted. */
    public long insert(TModel model, DatabaseWrapper wrapper) {
        return getModelSaver().insert(model, wrapper);
    }

    public boolean update(TModel model) {
        return update(model, databaseDefinition.getWritableDatabase());
    }

    /** True when a row was changed. */
    public boolean update(TModel model, DatabaseWrapper wrapper) {
        return getModelSaver().update(model, wrapper);
    }

    public boolean delete(TModel model) {
        return delete(model, databaseDefinition.getWritableDatabase());
    }

    /** True when a row was deleted. */
    public boolean delete(TModel model, DatabaseWrapper wrapper) {
        return getModelSaver().delete(model, wrapper);
    }
}
