package com.norvonix.yahei.activity.calendar;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 24-hour time dialog opened on the current time. The chosen time goes back to the hosting
 * activity, which must implement TimeListener, as "HH:mm" together with the button type.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	private String buttonType;

	public interface TimeListener {
		public void returnTime(String time, String type);
	}

	public void setButtonType(String type) {
		buttonType = type;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("buttonType", buttonType);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null && buttonType == null) {
			buttonType = savedInstanceState.getString("buttonType");
		}
		Calendar c = Calendar.getInstance();
		return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (getActivity() instanceof TimeListener) {
			((TimeListener) getActivity()).returnTime(
					String.format(Locale.US, "%02d:%02d", hourOfDay, minute), buttonType);
		}
	}
}
