/*
 * Exercises the company screen as the project shell's menu opens it: saving, editing and deleting
 * companies, then checking the shared CompanyDataRepository. fromTheShell builds the shell, clicks
 * the company menu item and builds CompanyReportActivity from the intent that click started. type
 * fills the three fields, taps save and idles the looper.
 */
package pdfReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import company.CompanyData;
import company.CompanyDataRepository;
import pdfReport.ui.CompanyReportActivity;
import si.melnerix.apat.MainPagerActivity;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;

@RunWith(RobolectricTestRunner.class)
public class CompanyScreenTest {

    /**
     * One repository instance serves every test, and each test calls StartTest.startApp before
     * using it.
     */
    private static final CompanyDataRepository companies = CompanyDataRepository.INSTANCE;

    /** The company screen as the project shell's menu opens it. */
    private static CompanyReportActivity fromTheShell() {
        MainPagerActivity shell = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(shell).clickMenuItem(R.id.project_company_edit);
        // The screen is built from the intent the menu click started, so it receives the same
        // extras the shell sent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(CompanyReportActivity.class, next).setup().get();
    }

    private static void type(CompanyReportActivity screen, String name, String user, String location) {
        ((EditText) screen.findViewById(R.id.companyName)).setText(name);
        ((EditText) screen.findViewById(R.id.user)).setText(user);
        ((EditText) screen.findViewById(R.id.location)).setText(location);
        screen.findViewById(R.id.saveButton).performClick();
        // Idling runs anything the save posted to the main looper before the test reads the
        // repository.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSavedCompanyBecomesTheSelectedOne() throws Exception {
        StartTest.startApp();
        CompanyReportActivity screen = fromTheShell();
        type(screen, "Safe Test Ltd", "J. Smith", "Ljubljana");

        // A newly saved company is expected to become the selected one without the test choosing
        // an id.
        CompanyData selected = companies.getSelectedCompany();
        assertEquals("Safe Test Ltd", selected.getCompanyName());
    }

    @Test
    public void anEditedCompanyKeepsItsRowWithTheNewUser() throws Exception {
        StartTest.startApp();
        // The row is selected before the screen opens, and the asserts below expect the save to
        // update it in place.
        long id = companies.insertIfAbsent(new CompanyData("Safe Test Ltd", "J. Smith", "Ljubljana", 0));
        companies.selectCompany(id);

        CompanyReportActivity screen = fromTheShell();
        type(screen, "Safe Test Ltd", "A. Novak", "Maribor");

        CompanyData edited = companies.getById(id);
        assertEquals("A. Novak", edited.getUser());
        assertEquals("Maribor", edited.getLocation());
        // A count of 1 shows the save updated the existing row instead of adding a second.
        assertEquals(1, companies.getAllCompanies().getCount());
    }

    @Test
    public void aSecondCompanyIsDeletedAndTheFirstStays() throws Exception {
        StartTest.startApp();
        long first = companies.insertIfAbsent(new CompanyData("Safe Test Ltd", "J. Smith", "Ljubljana", 0));
        companies.selectCompany(first);

        CompanyReportActivity screen = fromTheShell();
        type(screen, "Second Ltd", "B. Kos", "Celje");
        // Saving makes the second company the selected one, as the first test shows, so its id is
        // read from the selection.
        long second = companies.getSelectedCompany().getId();
        screen.findViewById(R.id.deleteButton).performClick();
        // Deleting asks for confirmation in a dialog, and nothing is removed until its okBtn is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getById returns null for the deleted row, while the first company remains as the only
        // one.
        assertNull(companies.getById(second));
        assertEquals("Safe Test Ltd", companies.getById(first).getCompanyName());
        assertEquals(1, companies.getAllCompanies().getCount());
    }
}
