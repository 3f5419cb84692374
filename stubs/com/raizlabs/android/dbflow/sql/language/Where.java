// Stand-in for the DBFlow library (Raizlabs, 4.x API), which no package registry serves: a small
// working replacement built on android.database.sqlite, with only the parts this app uses.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The WHERE, ORDER BY and LIMIT of a query. Conditions added with and() are joined with AND.
 */
public class Where<TModel> extends BaseModelQueriable<TModel> {

    private final From<TModel> whereBase;
    private final OperatorGroup operatorGroup = OperatorGroup.nonGroupingClause();
    private final List<String> orderBys = new ArrayList<>();
    private int limit = -1;

    public Where(From<TModel> whereBase, SQLOperator... conditions) {
        super(whereBase.getTable());
        this.whereBase = whereBase;
        operatorGroup.andAll(conditions);
    }

    public Where<TModel> and(SQLOperator condition) {
        operatorGroup.and(condition);
        return this;
    }

    public Where<TModel> or(SQLOperator condition) {
        operatorGroup.or(condition);
        return this;
    }

    public Where<TModel> andAll(SQLOperator... conditions) {
        operatorGroup.andAll(conditions);
        return this;
    }

    public Where<TModel> orderBy(IProperty property, boolean ascending) {
        orderBys.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public Where<TModel> limit(int count) {
        this.limit = count;
        return this;
    }

    /** The first row; sets LIMIT 1 on this query. */
    @Override
    public TModel querySingle() {
        limit(1);
        return super.querySingle();
    }

    @Override
    public TModel querySingle(DatabaseWrapper wrapper) {
        limit(1);
        return super.querySingle(wrapper);
    }

    @Override
    protected Select getSelect() {
        return whereBase.getSelect();
    }

    @Override
    protected void appendQuery(StringBuilder sql, List<Object> args) {
        whereBase.appendQuery(sql, args);
        if (operatorGroup.size() > 0) {
            sql.append(" WHERE ");
            operatorGroup.appendConditionToQuery(sql, args);
        }
        if (!orderBys.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(",", orderBys));
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
    }
}
