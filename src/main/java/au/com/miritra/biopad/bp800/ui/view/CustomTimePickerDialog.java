/*
 * Passes the caller's listener, start time and 12- or 24-hour choice unchanged to TimePickerDialog
 * and changes only the theme.
 */
package au.com.miritra.biopad.bp800.ui.view;

import android.app.TimePickerDialog;
import android.content.Context;

import au.com.miritra.biopad.bp800.R;

/**
 * Time picker dialog drawn with the app's TimePickerTheme.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, R.style.TimePickerTheme, listener, hourOfDay, minute, is24HourView);
    }
}
