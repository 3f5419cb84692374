/*
 * Screen for editing company data: onCreate inflates a view binding, attaches the activity to a
 * lazily created presenter and routes the four buttons to static handlers. The presenter drives
 * the screen through the view callbacks, which fill the company spinner, fill, read or clear the
 * three text fields, and show messages. Save and delete act on the spinner's selected item id, and
 * delete first asks for confirmation in a yes/no popup. onDestroy detaches the view from the
 * presenter.
 */
package pdfReport.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.raizlabs.android.dbflow.list.FlowCursorIterator;
import com.raizlabs.android.dbflow.list.FlowCursorList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NotImplementedError;

import company.CompanyData;
import company.CompanyForm;

import gg.CompanyListAdapter;
import gg.CompanyReportPresenter;
import gg.CompanyReportView;

import java.util.Arrays;

import app.util.StatusBar;
import app.util.YesNoPopup;

import kotlin.jvm.internal.StringCompanionObject;

import si.melnerix.apat.R;

import tg.CompanyReportBinding;

public final class CompanyReportActivity extends AppCompatActivity implements CompanyReportView {
   public CompanyReportBinding binding;
   public final String tag;
   // The presenter is created on first access.
   public final Lazy presenterDelegate;

   public CompanyReportActivity() {
      this.tag =  "CompanyReportActivity";
      CompanyReportActivity activity = this;
      // The lambda captures this activity, and the presenter is built on the first getPresenter
      // call, which onCreate makes when it calls attachView.
      this.presenterDelegate = LazyKt.lazy(() -> createPresenter(activity));
   }

   /**
    * Static accessor that lets the anonymous spinner listener reach the presenter.
    */
   public static final CompanyReportPresenter presenterOf(CompanyReportActivity activity) {
      return activity.getPresenter();
   }

   public static final CompanyReportPresenter createPresenter(CompanyReportActivity activity) {
      return new CompanyReportPresenter(activity);
   }

   public final CompanyReportPresenter getPresenter() {
      return (CompanyReportPresenter) this.presenterDelegate.getValue();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      CompanyReportBinding inflated = CompanyReportBinding.inflate(this.getLayoutInflater());
      // Every view callback below dereferences binding, so it must be set before attachView hands
      // this activity to the presenter.
      this.binding = inflated;

      ConstraintLayout root = inflated.getRoot();
      this.setContentView((View) root);
      StatusBar.Companion statusBar = StatusBar.companion;
      Window window = this.getWindow();
      statusBar.applyEdgeToEdge(this, this, root, window);
      this.getPresenter().attachView((CompanyReportView) this);
      this.setTitle(R.string.edit_company_data);

      this.binding.saveButton.setOnClickListener((v) -> {
         onSaveClick(CompanyReportActivity.this, v);
      });

      this.binding.cancelButton.setOnClickListener((v) -> {
         onCancelClick(CompanyReportActivity.this, v);
      });

      this.binding.deleteButton.setOnClickListener((v) -> {
         onDeleteClick(CompanyReportActivity.this, v);
      });

      this.binding.backButton.setOnClickListener((v) -> {
         onBackClick(CompanyReportActivity.this, v);
      });
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Pairs with attachView in onCreate.
      this.getPresenter().detachView();
   }

   @Override
   public void showCompanies(FlowCursorList list, final CompanyData companyData) {
      // An empty list only gets an adapter, with no selection listener and no initial selection.
      if (!list.isEmpty()) {
         int index;

         this.binding.companySpinner.setAdapter(new CompanyListAdapter(list, this));

         this.binding.companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
               // The presenter gets the adapter's row id, not the position.
               CompanyReportActivity.presenterOf(CompanyReportActivity.this).select(id);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
               StringBuilder sb = (new StringBuilder()).append("An operation is not implemented: ");
               String reason = "not implemented";
               throw new NotImplementedError(sb.append(reason).toString());
            }
         });
         // index counts rows until the first company whose id equals companyData's; for example,
         // with ids 5, 7, 9 and a target of 7, the loop breaks with index 1.
         index = 0;

         for (FlowCursorIterator iterator = list.iterator(); iterator.hasNext(); ++index) {
            CompanyData company = (CompanyData) iterator.next();
            if (company != null && company.getId() == companyData.getId()) {
               break;
            }
         }

         // The false flag sets the selection without animation.
         this.binding.companySpinner.setSelection(index, false);
      } else {
         this.binding.companySpinner.setAdapter(new CompanyListAdapter(list, this));
      }

   }

   @Override
   public void showError(int message) {
      // Errors are logged at error level and info at debug level, and both show the resolved
      // string in a short toast.
      Log.e(this.tag, this.getString(message));
      Toast.makeText(this, this.getString(message), Toast.LENGTH_SHORT).show();
   }

   @Override
   public void showInfo(int message) {
      Log.d(this.tag, this.getString(message));
      Toast.makeText(this, this.getString(message), Toast.LENGTH_SHORT).show();
   }

   @Override
   public void fillForm(CompanyData company) {
      // A null company sets all three fields to null text, which empties them.
      this.binding.companyName.setText((CharSequence) (company != null ? company.getCompanyName() : null));
      this.binding.user.setText((CharSequence) (company != null ? company.getUser() : null));
      this.binding.location.setText((CharSequence) (company != null ? company.getLocation() : null));
   }

   @Override
   public CompanyForm readForm() {
      // The current field text goes into the CompanyForm as typed, with no checks here.
      String name = this.binding.companyName.getText().toString();
      String user = this.binding.user.getText().toString();
      String location = this.binding.location.getText().toString();
      return new CompanyForm(name, user, location);
   }

   @Override
   public void clearForm() {
      this.binding.companyName.setText((CharSequence) "");
      this.binding.user.setText((CharSequence) "");
      this.binding.location.setText((CharSequence) "");
   }

   public static final void onSaveClick(CompanyReportActivity activity, View view) {
      CompanyReportPresenter presenter = activity.getPresenter();
      // getSelectedItemId returns AdapterView.INVALID_ROW_ID when nothing is selected, and that
      // value is passed on unchanged.
      long selectedId = activity.binding.companySpinner.getSelectedItemId();
      presenter.save(selectedId);
   }

   public static final void onCancelClick(CompanyReportActivity activity, View view) {
      CompanyReportPresenter presenter = activity.getPresenter();
      presenter.cancel();
   }

   public static final void onDeleteClick(CompanyReportActivity activity, View view) {
      StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
      String template = activity.getString(R.string.delete_message);
      // With an empty argument array, the template is formatted with no values substituted.
      String message = String.format(template, Arrays.copyOf(new Object[0], 0));
      // Only the confirm choice is wired to a callback, which runs confirmDelete.
      YesNoPopup.show(activity, message, R.string.confirm, R.string.cancel_text, R.string.delete_entrie,
            v -> confirmDelete(activity, v), null);
   }

   public static final void confirmDelete(CompanyReportActivity activity, View view) {
      CompanyReportPresenter presenter = activity.getPresenter();
      // The selection is read when the user confirms, not when delete was first clicked.
      long selectedId = activity.binding.companySpinner.getSelectedItemId();
      presenter.delete(selectedId);
   }

   public static final void onBackClick(CompanyReportActivity activity, View view) {
      // Closing only finishes the activity; the presenter is detached later in onDestroy.
      activity.finish();
   }
}
