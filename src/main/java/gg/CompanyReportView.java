package gg;

import com.raizlabs.android.dbflow.list.FlowCursorList;

import company.CompanyData;
import company.CompanyForm;

/**
 * The company screen as the presenter sees it: a list of stored companies to pick from and a
 * form with the name, user and location of one company.
 */
public interface CompanyReportView {

    /** Shows the stored companies with companyData picked; an empty list shows none. */
    void showCompanies(FlowCursorList<CompanyData> list, CompanyData companyData);

    void showError(int message);

    void showInfo(int message);

    /** Puts the company's name, user and location in the form. */
    void fillForm(CompanyData company);

    /** The form's text as typed. */
    CompanyForm readForm();

    void clearForm();
}
