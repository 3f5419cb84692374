package gg;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.list.FlowCursorList;

import company.CompanyData;
import company.CompanyDataRepository;
import company.CompanyForm;

import si.melnerix.apat.R;

/**
 * Keeps the company screen and the stored companies in step: picking a company makes it the one
 * for the report, save edits it or adds a new one, delete removes it.
 */
public final class CompanyReportPresenter {
    private final CompanyDataRepository repository = CompanyDataRepository.INSTANCE;
    private CompanyReportView view;
    // The list the view shows; it is closed when a new one replaces it and on detach.
    private FlowCursorList<CompanyData> companies;

    public CompanyReportPresenter(CompanyReportView view) {
        this.view = view;
    }

    /**
     * Shows every stored company, with the one selected for the report picked and in the form.
     */
    public final void attachView(CompanyReportView view) {
        this.view = view;
        showCompanies(repository.getSelectedCompany());
    }

    public final void detachView() {
        if (companies != null) {
            companies.close();
            companies = null;
        }
        view = null;
    }

    /**
     * The company with this id becomes the one for the report and fills the form; an unknown id
     * changes nothing.
     */
    public final void select(long id) {
        CompanyData company = repository.getById(id);
        if (company == null) {
            return;
        }
        repository.selectCompany(id);
        view.fillForm(company);
    }

    /**
     * With the name of the company picked (id), its user and location are updated from the form.
     * A different name, or no company picked, adds the form as a new company, which then becomes
     * the one for the report.
     */
    public final void save(long id) {
        CompanyForm form = view.readForm();
        CompanyData company = repository.getById(id);
        if (company != null && TextUtils.equals(company.getCompanyName(), form.getCompanyName())) {
            if (Boolean.TRUE.equals(repository.updateCompany(id, form))) {
                view.showInfo(R.string.company_saved);
            } else {
                view.showError(R.string.company_not_saved);
            }
            return;
        }
        long newId = repository.insertIfAbsent(new CompanyData(form.getCompanyName(), form.getUser(), form.getLocation(), 0));
        if (newId > 0L) {
            repository.selectCompany(newId);
            view.showInfo(R.string.company_saved);
            showCompanies(repository.getById(newId));
        } else if (newId == 0L) {
            view.showError(R.string.company_exists);
        } else {
            view.showError(R.string.company_not_saved);
        }
    }

    /**
     * Drops the edits: the form shows the stored fields of the company for the report again, or
     * is cleared when none is stored.
     */
    public final void cancel() {
        CompanyData company = repository.getSelectedCompany();
        if (company.getId() > 0L) {
            view.fillForm(company);
        } else {
            view.clearForm();
        }
    }

    /**
     * Deletes the company with this id and shows the remaining ones; an unknown id changes
     * nothing.
     */
    public final void delete(long id) {
        if (repository.getById(id) == null) {
            return;
        }
        repository.deleteById(id);
        view.showInfo(R.string.company_deleted);
        showCompanies(repository.getSelectedCompany());
    }

    private void showCompanies(CompanyData selected) {
        FlowCursorList<CompanyData> previous = companies;
        companies = repository.getAllCompanies();
        view.showCompanies(companies, selected);
        if (companies.isEmpty()) {
            view.clearForm();
        } else {
            view.fillForm(selected);
        }
        if (previous != null) {
            previous.close();
        }
    }
}
