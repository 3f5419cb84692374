/*
 * Reads and writes company rows with DBFlow queries on CompanyData, through one shared INSTANCE.
 * Where-clauses use the adapter's column properties, and inserts, updates and deletes go through
 * the model adapter against the writable database. Selected marks the current company:
 * selectCompany sets it to 1 on one row and clears it on the others, and getSelectedCompany reads
 * it, with fallbacks when no row is marked.
 */
package company;

import com.raizlabs.android.dbflow.config.FlowManager;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import com.raizlabs.android.dbflow.list.FlowCursorList;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CompanyDataRepository {
    public static final CompanyDataRepository INSTANCE = new CompanyDataRepository();


    public final void deleteById(long id) {
        // The row is loaded first, so an unknown id deletes nothing and raises no error.
        CompanyData company = (CompanyData)SQLite.select().from(CompanyData.class).where(CompanyDataAdapter.idProperty.eq(id)).querySingle();
        if (company != null) {
            DatabaseWrapper database = FlowManager.getWritableDatabaseForTable(CompanyData.class);
            Intrinsics.checkExpressionValueIsNotNull(database, "writableDatabaseForTable<T>()");
            FlowManager.getModelAdapter(CompanyData.class).delete(company, database);
        }

    }

    public final FlowCursorList getAllCompanies() {
        // The list is backed by a cursor over every row of the table.
        FlowCursorList companies = SQLite.select().from(CompanyData.class).cursorList();
        Intrinsics.checkNotNullExpressionValue(companies, "cursorList(...)");
        return companies;
    }


    public final CompanyData getById(long id) {
        // Returns null when no row has this id.
        return (CompanyData)SQLite.select().from(CompanyData.class).where(CompanyDataAdapter.idProperty.eq(id)).querySingle();
    }

    public final CompanyData getSelectedCompany() {
        CompanyData selected = (CompanyData)((new Select()).from(CompanyData.class).where(CompanyDataAdapter.selectedProperty.eq(1)).querySingle());
        // If no row has Selected 1, it falls back to the first row the query returns. If the table
        // is empty, it returns a blank record with id -1, so the result is never null.
        if (selected == null || selected.getSelected() != 1) {
            CompanyData first = (CompanyData)(new Select()).from(CompanyData.class).where().querySingle();
            return first != null ? first : new CompanyData((String)null, (String)null, (String)null, 0, 15, (DefaultConstructorMarker)null);
        }
        return selected;
    }

    public final long insertIfAbsent(CompanyData data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Duplicates are judged by name, user and location only; Selected and id play no part.
        long count = SQLite.select().from(CompanyData.class).where(CompanyDataAdapter.companyNameProperty.eq(data.getCompanyName())).and(CompanyDataAdapter.userProperty.eq(data.getUser())).and(CompanyDataAdapter.locationProperty.eq(data.getLocation())).count();
        long insertedId = 0L;
        // Returns 0 when a matching row already exists; otherwise it returns the value that insert
        // gives back.
        if (count <= 0L) {
            DatabaseWrapper database = FlowManager.getWritableDatabaseForTable(CompanyData.class);
            Intrinsics.checkExpressionValueIsNotNull(database, "writableDatabaseForTable<T>()");
            insertedId = FlowManager.getModelAdapter(CompanyData.class).insert(data, database);
        }

        return insertedId;
    }

    /**
     * Makes the company with this id the one for the report: its Selected becomes 1 and that of
     * every other selected row 0. Returns false when no row has this id.
     */
    public final boolean selectCompany(long id) {
        CompanyData company = getById(id);
        if (company == null) {
            return false;
        }
        ModelAdapter<CompanyData> adapter = FlowManager.getModelAdapter(CompanyData.class);
        DatabaseWrapper database = FlowManager.getWritableDatabaseForTable(CompanyData.class);
        // Every other row with Selected 1 is cleared before the chosen row is set, so the chosen
        // one ends as the marked company.
        for (CompanyData other : SQLite.select().from(CompanyData.class).where(CompanyDataAdapter.selectedProperty.eq(1)).queryList()) {
            if (other.getId() != id) {
                other.setSelected(0);
                adapter.update(other, database);
            }
        }
        company.setSelected(1);
        // The result is that of updating the chosen row only; the updates of the other rows are
        // not reported.
        return adapter.update(company, database);
    }

    /**
     * Returns null when no row has this id, and otherwise the update result. A null form sets all
     * three text fields to null, while Selected and id stay as stored.
     */
    public final Boolean updateCompany(long id, CompanyForm form) {
        CompanyData company = (CompanyData)SQLite.select().from(CompanyData.class).where(CompanyDataAdapter.idProperty.eq(id)).querySingle();
        if (company != null) {
            company.setUser(form != null ? form.getUser() : null);
        }

        if (company != null) {
            company.setLocation(form != null ? form.getLocation() : null);
        }

        if (company != null) {
            company.setCompanyName(form != null ? form.getCompanyName() : null);
        }

        if (company != null) {
            boolean updated;
            DatabaseWrapper database = FlowManager.getWritableDatabaseForTable(CompanyData.class);
            Intrinsics.checkExpressionValueIsNotNull(database, "writableDatabaseForTable<T>()");
            updated = FlowManager.getModelAdapter(CompanyData.class).update(company, database);
            return updated;
        } else {
            return null;
        }
    }


}
