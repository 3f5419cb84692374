package company;

/**
 * Company, user and location typed on the company screen; the report header shows them.
 */
public final class CompanyForm {
    private final String companyName;

    private final String user;

    private final String location;

    public CompanyForm(String companyName, String user, String location) {
        this.companyName = companyName;
        this.user = user;
        this.location = location;
    }

    public final String getCompanyName() {
        return companyName;
    }

    public final String getUser() {
        return user;
    }

    public final String getLocation() {
        return location;
    }
}
