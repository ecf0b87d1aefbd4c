package com.norvonix.yahei.activity.calendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date dialog opened on today's date. The chosen date goes back to the hosting activity, which must
 * implement TheListener, as "yyyy-MM-dd" together with the button type given before showing.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private String buttonType;

	public interface TheListener {
		public void returnDate(String date, String buttonType);
	}

	public void setButtonType(String type) {
		buttonType = type;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null && buttonType == null) {
			buttonType = savedInstanceState.getString("buttonType");
		}
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("buttonType", buttonType);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		if (getActivity() instanceof TheListener) {
			((TheListener) getActivity()).returnDate(
					String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day), buttonType);
		}
	}
}
