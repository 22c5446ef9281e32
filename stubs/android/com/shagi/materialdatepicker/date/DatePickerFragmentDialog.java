// Stand-in for com.shagi:material-datepicker's DatePickerFragmentDialog, which no registry serves:
// only the members the app calls (newInstance, OnDateSetListener, show), as a DialogFragment
// wrapping the platform DatePickerDialog. Starts on today; the month passed on is 0-based.
package com.shagi.materialdatepicker.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragmentDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;

    public static DatePickerFragmentDialog newInstance(OnDateSetListener listener) {
        DatePickerFragmentDialog d = new DatePickerFragmentDialog();
        d.listener = listener;
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (listener != null) {
                    listener.onDateSet(DatePickerFragmentDialog.this, year, month, dayOfMonth);
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
