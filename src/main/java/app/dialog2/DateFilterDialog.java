/*
 * Lets the user pick a from date and a to date for filtering, and persists them. On view creation
 * it reads the last saved pair from the "apatFilterPrefs" preferences, seeds two DatePickers and
 * copies their values into the six public int fields, which onDateChanged then keeps current. OK
 * writes both dates back as day-month-year strings, parses them into a DateRange and passes it to
 * the listener. Cancel only notifies the listener. Both buttons dismiss the dialog.
 */
package app.dialog2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import si.melnerix.apat.R;

public class DateFilterDialog extends DialogFragment implements DatePicker.OnDateChangedListener {

    /**
     * The from and to fields hold a 1-based month (1–12), unlike the 0-based month of DatePicker.
     */
    public int fromMonth;
    public int fromDay;
    public int fromYear;

    public int toMonth;
    public int toDay;
    public int toYear;

    /**
     * The listener is not saved with the fragment state. After recreation it is null until
     * setListener is called again, and the buttons then only dismiss.
     */
    public FilterListener listener;

    public DateFilterDialog() {

    }

    public static DateFilterDialog newInstance(String date) {
        DateFilterDialog fragment = new DateFilterDialog();
        Bundle bundle = new Bundle();
        bundle.putString("date", date);
        fragment.setArguments(bundle);
        return fragment;

    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullHeightDialogDatePicker);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Get the view for the dialog
        View rootView = inflater.inflate(R.layout.date_time_filter_picker_dialog, container, false);


        final DatePicker fromDatePicker = (DatePicker) rootView.findViewById(R.id.datePickerFrom);
        final DatePicker toDatePicker = (DatePicker) rootView.findViewById(R.id.datePickerTo);

        /*set calendar view*/
        if (getResources().getBoolean(R.bool.show_calendar_view)) {
            fromDatePicker.setCalendarViewShown(true);
            toDatePicker.setCalendarViewShown(true);
        }

        //get sharded preferences
        SharedPreferences prefs = requireActivity().getSharedPreferences("apatFilterPrefs", Context.MODE_PRIVATE);
        String filterdateFrom = prefs.getString("filterdateFrom", "");
        // The two keys differ in case ("filterdateFrom" and "filterDateTo"). The OK handler writes
        // these same keys, so both places must change together.
        String filterdateTo = prefs.getString("filterDateTo", "");
        DateTimeFormatter dtm = DateTimeFormat.forPattern("dd-MM-yyyy");
        DateTime fromDateTime, toDateTime;
        // An empty or malformed saved string throws IllegalArgumentException. Both pickers then
        // fall back to the current date, even when only one of the strings was bad.
        try {
            fromDateTime = dtm.parseDateTime(filterdateFrom);
            toDateTime = dtm.parseDateTime(filterdateTo);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            fromDateTime = new DateTime();
            toDateTime = new DateTime();
        }
        // Joda months run 1–12 and DatePicker months run 0–11, hence the -1. A saved month 3
        // becomes picker month 2.
        fromDatePicker.init(fromDateTime.getYear(), fromDateTime.getMonthOfYear() - 1, fromDateTime.getDayOfMonth(), this);
        toDatePicker.init(toDateTime.getYear(), toDateTime.getMonthOfYear() - 1, toDateTime.getDayOfMonth(), this);
        // init does not fire onDateChanged for the initial values, so the fields are filled
        // directly here.
        readPickers(fromDatePicker, toDatePicker);
        //Set up OK button
        Button okButton = (Button) rootView.findViewById(R.id.date_dialog_ok_button);
        okButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                final DateTimeFormatter dtm = DateTimeFormat.forPattern("dd-MM-yyyy");

                // Read the pickers again, since restored picker state does not call onDateChanged.
                readPickers(fromDatePicker, toDatePicker);

                // The values are not zero-padded. Day 5 and month 3 give "5-3-" followed by the
                // year.
                String fromDate = fromDay + "-" + fromMonth + "-" + fromYear;
                String toDate = toDay + "-" + toMonth + "-" + toYear;

                //store values in  Preferences
                SharedPreferences prefs = requireActivity().getSharedPreferences("apatFilterPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor = prefs.edit();
                editor.putString("filterdateFrom", fromDate);
                // commit writes synchronously, so both keys are stored before the range is built
                // and the listener runs.
                editor.commit();

                editor = prefs.edit();
                editor.putString("filterDateTo", toDate);
                editor.commit();

                // The string is parsed with the same pattern it was built for. With no time fields
                // in it, each DateTime is the start of that day in the default time zone.
                DateTime fromDateTime = dtm.parseDateTime(fromDate);
                DateTime toDateTime = dtm.parseDateTime(toDate);
                DateRange range = new DateRange();
                range.from =fromDateTime;
                range.to = toDateTime;
                // Close dialog
                if (listener != null) {
                    listener.onApplied(range);
                }
                getDialog().dismiss();
            }
        });
        //Set up Cancel button
        Button cancelButton = (Button) rootView.findViewById(R.id.date_dialog_cancel_button);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Close dialog
                if (listener != null) {
                    listener.onCancelled();
                }
                getDialog().dismiss();
            }
        });
        return rootView;
    }

    /**
     * Copies both pickers into the fields and converts the 0-based picker month to 1-based, so
     * picker month 11 becomes 12.
     */
    private void readPickers(DatePicker fromDatePicker, DatePicker toDatePicker) {
        fromMonth = fromDatePicker.getMonth() + 1;
        fromDay = fromDatePicker.getDayOfMonth();
        fromYear = fromDatePicker.getYear();
        toMonth = toDatePicker.getMonth() + 1;
        toDay = toDatePicker.getDayOfMonth();
        toYear = toDatePicker.getYear();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Chooses which group of fields to update from the picker's view id. A picker with any
        // other id changes nothing. Values are read from the view, not from the callback
        // arguments, with the same +1 month shift.
        switch (view.getId()) {
            case R.id.datePickerFrom:
                fromMonth = view.getMonth() + 1;
                fromDay = view.getDayOfMonth();
                fromYear = view.getYear();
                break;
            case R.id.datePickerTo:
                toMonth = view.getMonth() + 1;
                toDay = view.getDayOfMonth();
                toYear = view.getYear();
                break;
        }

    }

    /**
     * DateRange is an inner class, so each instance holds a reference to the dialog that created
     * it. The OK handler sets both ends and does not check their order.
     */
    public class DateRange {
        public DateTime from;
        public DateTime to;

        public DateTime getFrom() {
            return from;
        }

        public DateTime getTo() {
            return to;
        }
    }

    /**
     * onApplied runs after the preferences are saved and before dismiss. onCancelled is called
     * only from the Cancel button.
     */
    public interface FilterListener {
        void onApplied(DateRange range);

        void onCancelled();
    }
}
