// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

/**
 * A column compared with one value, e.g. `Id`=?. The value is bound as a parameter; a null
 * value compares with NULL and so matches no row.
 */
public class Operator<T> implements SQLOperator {

    public static <T> Operator<T> op(IProperty<?> column) {
        return new Operator<>(column.getQuery());
    }

    private final String columnName;
    private String operation = "";
    private Object value;

    Operator(String columnName) {
        this.columnName = columnName;
    }

    public Operator<T> eq(T value) {
        return is(value);
    }

    public Operator<T> is(T value) {
        this.operation = "=";
        this.value = value;
        return this;
    }

    @Override
    public String columnName() {
        return columnName;
    }

    public String operation() {
        return operation;
    }

    @Override
    public Object value() {
        return value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<Object> args) {
        sql.append(columnName).append(operation).append('?');
        args.add(value);
    }
}
