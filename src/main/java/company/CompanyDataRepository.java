package company;

import com.raizlabs.android.dbflow.config.FlowManager;

import database.DatabaseHandle;

import db.CursorList;

import query.Queries;
import query.Select;

import sd.ConstructorMarker;
import sd.NullChecks;

public final class CompanyDataRepository {
    public static final CompanyDataRepository INSTANCE = new CompanyDataRepository();


    /**
     * Looks the row up first, so an unknown id deletes nothing and does not fail.
     */
    public final void deleteById(long id) {
        CompanyData company = (CompanyData)Queries.select().from(CompanyData.class).where(CompanyDataAdapter.idProperty.eq(id)).querySingle();
        if (company != null) {
            DatabaseHandle database = FlowManager.getWritableDatabaseForTable(CompanyData.class);
            NullChecks.checkExpressionValueIsNotNull(database, "writableDatabaseForTable<T>()");
            FlowManager.getModelAdapter(CompanyData.class).delete(company, database);
        }

    }

    public final CursorList getAllCompanies() {
        CursorList companies = Queries.select().from(CompanyData.class).cursorList();
        NullChecks.checkNotNullExpressionValue(companies, "cursorList(...)");
        return companies;
    }


    public final CompanyData getById(long id) {
        return (CompanyData)Queries.select().from(CompanyData.class).where(CompanyDataAdapter.idProperty.eq(id)).querySingle();
    }

    /**
     * A company counts as selected only when Selected is 1.
     */
    public final CompanyData getSelectedCompany() {
        CompanyData selected = (CompanyData)((new Select()).from(CompanyData.class).where(CompanyDataAdapter.selectedProperty.eq(1)).querySingle());
        // With no selected row, falls back to the first row, and on an empty table to an unsaved
        // default with empty strings, Selected 0 and id -1.
        if (selected == null || selected.getSelected() != 1) {
            CompanyData first = (CompanyData)(new Select()).from(CompanyData.class).whereAll().querySingle();
            return first != null ? first : new CompanyData((String)null, (String)null, (String)null, 0, 15, (ConstructorMarker)null);
        }
        return selected;
    }

    /**
     * A match needs the same name, user and location; Selected is not compared. Returns 0 when a
     * match exists, otherwise what insert returns.
     */
    public final long insertIfAbsent(CompanyData data) {
        NullChecks.checkNotNullParameter(data, "data");
        long count = Queries.select().from(CompanyData.class).where(CompanyDataAdapter.companyNameProperty.eq(data.getCompanyName())).where(CompanyDataAdapter.userProperty.eq(data.getUser())).where(CompanyDataAdapter.locationProperty.eq(data.getLocation())).count();
        long insertedId = 0L;
        if (count <= 0L) {
            DatabaseHandle database = FlowManager.getWritableDatabaseForTable(CompanyData.class);
            NullChecks.checkExpressionValueIsNotNull(database, "writableDatabaseForTable<T>()");
            insertedId = FlowManager.getModelAdapter(CompanyData.class).insert(data, database);
        }

        return insertedId;
    }

    /**
     * Returns null when no row has this id, otherwise the update result. A null form sets user,
     * location and name to null; Selected is left as it is.
     */
    public final Boolean updateCompany(long id, CompanyForm form) {
        CompanyData company = (CompanyData)Queries.select().from(CompanyData.class).where(CompanyDataAdapter.idProperty.eq(id)).querySingle();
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
            DatabaseHandle database = FlowManager.getWritableDatabaseForTable(CompanyData.class);
            NullChecks.checkExpressionValueIsNotNull(database, "writableDatabaseForTable<T>()");
            updated = FlowManager.getModelAdapter(CompanyData.class).update(company, database);
            return updated;
        } else {
            return null;
        }
    }


}
