/*
 * Shows a date picker and a 24-hour time picker, preset from the "date" argument in "dd MMM yyyy
 * HH:mm:ss" form. On OK it returns the chosen moment as a Calendar with seconds set to zero. A
 * parse failure is printed and logged through AppLogger, and the pickers then keep their own
 * defaults. Cancel dismisses without calling the listener.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import logging.AppLogger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import si.melnerix.apat.R;

public class DateTimePickerDialog extends DialogFragment {

    public DateTimeSelectedListener listener;

    public DateTimePickerDialog() {

    }

    /**
     * The datetime string must match the pattern used in onCreateView: a day, a month name, a year
     * and a 24-hour time with seconds.
     */
    public static DateTimePickerDialog newInstance(String datetime) {
        DateTimePickerDialog frag = new DateTimePickerDialog();
        Bundle args = new Bundle();
        args.putString("date", datetime);
        frag.setArguments(args);
        return frag;

    }

    public void setListener(DateTimeSelectedListener listener) {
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
        View rootView = inflater.inflate(R.layout.date_time_picker_dialog, container, false);

        String stringDateTime = getArguments().getString("date");
        // No locale is given, so month names are matched in the device's default locale.
        DateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        Date date;
        try {
            date = formatter.parse(stringDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            AppLogger.getInstance().log("Wrong date parsing, trying to parse:" + stringDateTime + "Exception>" + e.getMessage());
            date = null;
        }
        final DatePicker datePicker = (DatePicker) rootView.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) rootView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        /*set calendar view*/
        if (getResources().getBoolean(R.bool.show_calendar_view))
            datePicker.setCalendarViewShown(true);
        // The fields are read from the formatter's own Calendar, which parse has just filled, not
        // from date. Calendar.MONTH is 0-based like DatePicker, so no month shift is needed.
        if (date != null) {
            datePicker.updateDate(formatter.getCalendar().get(Calendar.YEAR),
                    formatter.getCalendar().get(Calendar.MONTH),
                    formatter.getCalendar().get(Calendar.DAY_OF_MONTH));
            timePicker.setCurrentHour(formatter.getCalendar().get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(formatter.getCalendar().get(Calendar.MINUTE));

        }
        //Set up OK button
        final Button okButton = (Button) rootView.findViewById(R.id.date_dialog_ok_button);
        okButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Close dialog
                int monthDate = datePicker.getMonth();
                int dayOfMonth = datePicker.getDayOfMonth();
                int year = datePicker.getYear();
                int hours = timePicker.getCurrentHour();
                int minutes = timePicker.getCurrentMinute();
                int seconds = 0;
                // getInstance starts at the current time in the default zone. set overwrites the
                // listed fields but leaves MILLISECOND at its value from that moment.
                Calendar instance = Calendar.getInstance();
                instance.set(year, monthDate, dayOfMonth, hours, minutes, seconds);

                // With no listener, the choice is dropped and the dialog just closes.
                if (listener != null) {
                    listener.onDateSelected(instance);

                }
                getDialog().dismiss();
            }
        });
        //Set up Cancel button
        Button cancelButton = (Button) rootView.findViewById(R.id.date_dialog_cancel_button);
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Close dialog
                getDialog().dismiss();
            }
        });
        return rootView;
    }

    /**
     * The listener receives a new Calendar on each OK press, and the dialog keeps no reference to
     * it.
     */
    public interface DateTimeSelectedListener {
        void onDateSelected(Calendar calendar);
    }


}
