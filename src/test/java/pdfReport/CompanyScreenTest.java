package pdfReport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import company.CompanyData;
import company.CompanyDataRepository;
import pdfReport.ui.CompanyReportActivity;
import si.melnerix.apat.R;
import si.melnerix.apat.StartTest;

@RunWith(RobolectricTestRunner.class)
public class CompanyScreenTest {

    @Test
    public void aSavedCompanyBecomesTheSelectedOne() throws Exception {
        StartTest.startApp();
        CompanyReportActivity screen = Robolectric.buildActivity(CompanyReportActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.companyName)).setText("Safe Test Ltd");
        ((EditText) screen.findViewById(R.id.user)).setText("J. Smith");
        ((EditText) screen.findViewById(R.id.location)).setText("Ljubljana");
        screen.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CompanyData selected = CompanyDataRepository.INSTANCE.getSelectedCompany();
        assertEquals("Safe Test Ltd", selected.getCompanyName());
    }
}
