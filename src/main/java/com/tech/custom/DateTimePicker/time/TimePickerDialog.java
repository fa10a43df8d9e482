/*
 * Builds the time-picker view in code: a header of hour, minute and AM/PM text over a
 * RadialPickerLayout, with Cancel and Done below. The dialog holds only the start time until the
 * dial exists; from then on the dial holds hour and minute, and the header, the saved state and
 * the delivered time are read back from it. The dial reports each touch through onValueSelected,
 * which refreshes the header and, once the finger lifts, moves from hours to minutes or, when
 * enabled, delivers the time. The listener is not saved, so after recreation deliverTime looks for
 * one among the target fragment, the parent fragment and the activity.
 */
package com.tech.custom.DateTimePicker.time;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Time picker shown as a dialog: a header with the hour, the minute and (in 12-hour mode) AM/PM,
 * over a RadialPickerLayout dial. The dial starts on the hours and moves on to the minutes once an
 * hour is picked; tapping the hour or the minute in the header shows that dial again. Done hands
 * the hour of the day (0 to 23) and the minute to the OnTimeSetListener.
 */
public class TimePickerDialog extends DialogFragment implements RadialPickerLayout.OnValueSelectedListener {

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; each key must match in
	 * both places.
	 */
	private static final String KEY_HOUR_OF_DAY = "hour_of_day";
	private static final String KEY_MINUTE = "minute";
	private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";
	private static final String KEY_VIBRATE = "vibrate";
	private static final String KEY_CLOSE_ON_SINGLE_TAP = "close_on_single_tap";

	private OnTimeSetListener m_onTimeSetListener;
	/**
	 * Start values handed to the dial in onCreateView; afterwards they are only read back if the
	 * view was never built.
	 */
	private int m_s32InitialHourOfDay;
	private int m_s32InitialMinute;
	private boolean m_bIs24HourMode;
	private boolean m_bIsVibrate = true;
	/**
	 * False by default, so a minute pick only updates the header and Done delivers it.
	 */
	private boolean m_bIsCloseOnSingleTapMinute;

	private RadialPickerLayout m_radialPickerLayout;
	private TextView m_tvHour;
	private TextView m_tvMinute;
	private TextView m_tvAmPm;

	public TimePickerDialog() {
	}

	/**
	 * The hour is the hour of the day, 0 to 23. With bIsVibrate each tap gives haptic feedback.
	 */
	public static TimePickerDialog newInstance(OnTimeSetListener onTimeSetListener, int s32HourOfDay, int s32Minute,
			boolean bIs24HourMode, boolean bIsVibrate) {
		TimePickerDialog timePickerDialog = new TimePickerDialog();
		timePickerDialog.m_onTimeSetListener = onTimeSetListener;
		timePickerDialog.m_s32InitialHourOfDay = s32HourOfDay;
		timePickerDialog.m_s32InitialMinute = s32Minute;
		timePickerDialog.m_bIs24HourMode = bIs24HourMode;
		timePickerDialog.m_bIsVibrate = bIsVibrate;
		return timePickerDialog;
	}

	public void setVibrate(boolean bIsVibrate) {
		m_bIsVibrate = bIsVibrate;
		// The dial exists only after onCreateView; before that the flag is passed to it when it is
		// built.
		if (m_radialPickerLayout != null) {
			m_radialPickerLayout.setVibrate(bIsVibrate);
		}
	}

	/**
	 * When set, picking a minute on the dial already hands the time over and closes the dialog.
	 */
	public void setCloseOnSingleTapMinute(boolean bIsCloseOnSingleTapMinute) {
		// Applies only to minute picks ended by lifting the finger; hour picks move on to the
		// minutes whatever this is.
		m_bIsCloseOnSingleTapMinute = bIsCloseOnSingleTapMinute;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header built in onCreateView replaces the dialog title bar.
		setStyle(STYLE_NO_TITLE, 0);
		if (savedInstanceState != null) {
			m_s32InitialHourOfDay = savedInstanceState.getInt(KEY_HOUR_OF_DAY);
			m_s32InitialMinute = savedInstanceState.getInt(KEY_MINUTE);
			m_bIs24HourMode = savedInstanceState.getBoolean(KEY_IS_24_HOUR_VIEW);
			m_bIsVibrate = savedInstanceState.getBoolean(KEY_VIBRATE);
			m_bIsCloseOnSingleTapMinute = savedInstanceState.getBoolean(KEY_CLOSE_ON_SINGLE_TAP);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Once the dial exists it holds the user's current pick, which is saved instead of the
		// start values.
		if (m_radialPickerLayout != null) {
			outState.putInt(KEY_HOUR_OF_DAY, m_radialPickerLayout.getHours());
			outState.putInt(KEY_MINUTE, m_radialPickerLayout.getMinutes());
		} else {
			outState.putInt(KEY_HOUR_OF_DAY, m_s32InitialHourOfDay);
			outState.putInt(KEY_MINUTE, m_s32InitialMinute);
		}
		outState.putBoolean(KEY_IS_24_HOUR_VIEW, m_bIs24HourMode);
		outState.putBoolean(KEY_VIBRATE, m_bIsVibrate);
		outState.putBoolean(KEY_CLOSE_ON_SINGLE_TAP, m_bIsCloseOnSingleTapMinute);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout layoutRoot = new LinearLayout(context);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		layoutRoot.setBackgroundColor(Color.WHITE);

		// Header: hour : minute [AM/PM]
		LinearLayout layoutHeader = new LinearLayout(context);
		layoutHeader.setOrientation(LinearLayout.HORIZONTAL);
		layoutHeader.setGravity(Gravity.CENTER);
		layoutHeader.setBackgroundColor(Color.rgb(0x33, 0x99, 0xDD));
		layoutHeader.setPadding(0, dp(12), 0, dp(12));
		m_tvHour = newText(context, 40);
		m_tvHour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				showDial(RadialPickerLayout.HOUR_INDEX);
			}
		});
		TextView tvSeparator = newText(context, 40);
		tvSeparator.setText(":");
		m_tvMinute = newText(context, 40);
		m_tvMinute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				showDial(RadialPickerLayout.MINUTE_INDEX);
			}
		});
		m_tvAmPm = newText(context, 18);
		m_tvAmPm.setPadding(dp(8), 0, 0, 0);
		m_tvAmPm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				// Flips the half of the day keeping the dial position: 9 becomes 21 and 21 becomes
				// 9. setAmOrPm does not call the listener, so the header is refreshed here.
				m_radialPickerLayout.setAmOrPm(m_radialPickerLayout.getIsCurrentlyAmOrPm() == RadialPickerLayout.AM
						? RadialPickerLayout.PM : RadialPickerLayout.AM);
				updateHeader();
			}
		});
		// In 24-hour mode the header shows the hour as 00 to 23 and has no AM/PM.
		m_tvAmPm.setVisibility(m_bIs24HourMode ? View.GONE : View.VISIBLE);
		layoutHeader.addView(m_tvHour);
		layoutHeader.addView(tvSeparator);
		layoutHeader.addView(m_tvMinute);
		layoutHeader.addView(m_tvAmPm);
		layoutRoot.addView(layoutHeader);

		m_radialPickerLayout = new RadialPickerLayout(context);
		// From here on the dial, not the start fields, is the source of hour and minute.
		m_radialPickerLayout.initialize(m_s32InitialHourOfDay, m_s32InitialMinute, m_bIs24HourMode);
		m_radialPickerLayout.setVibrate(m_bIsVibrate);
		m_radialPickerLayout.setOnValueSelectedListener(this);
		// Fixed square; the dial draws with min(width, height) as its diameter.
		LinearLayout.LayoutParams dialParams = new LinearLayout.LayoutParams(dp(270), dp(270));
		dialParams.gravity = Gravity.CENTER_HORIZONTAL;
		dialParams.setMargins(0, dp(16), 0, dp(8));
		layoutRoot.addView(m_radialPickerLayout, dialParams);

		LinearLayout layoutButtons = new LinearLayout(context);
		layoutButtons.setOrientation(LinearLayout.HORIZONTAL);
		layoutButtons.setGravity(Gravity.END);
		Button btnCancel = new Button(context);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				dismiss();
			}
		});
		Button btnDone = new Button(context);
		btnDone.setText(android.R.string.ok);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				deliverTime();
			}
		});
		layoutButtons.addView(btnCancel);
		layoutButtons.addView(btnDone);
		layoutRoot.addView(layoutButtons);

		// Starts on the hours and, through updateHeader, fills the header text for the first time.
		showDial(RadialPickerLayout.HOUR_INDEX);
		return layoutRoot;
	}

	@Override
	public void onValueSelected(int s32PickerIndex, int s32NewValue, boolean bIsAutoAdvance) {
		// Runs on every down and move as well, so the header follows the finger.
		updateHeader();
		if (!bIsAutoAdvance) {
			return;
		}
		// After an hour is lifted the minutes dial follows; after a minute is lifted the time is
		// delivered only with the close-on-tap flag set, otherwise Done waits.
		if (s32PickerIndex == RadialPickerLayout.HOUR_INDEX) {
			showDial(RadialPickerLayout.MINUTE_INDEX);
		} else if (m_bIsCloseOnSingleTapMinute) {
			deliverTime();
		}
	}

	/**
	 * Listener lookup order is the field, then the target fragment, then the parent fragment, then
	 * the activity; with none found the dialog still dismisses without delivering.
	 */
	private void deliverTime() {
		OnTimeSetListener onTimeSetListener = m_onTimeSetListener;
		if (onTimeSetListener == null) {
			if (getTargetFragment() instanceof OnTimeSetListener) {
				onTimeSetListener = (OnTimeSetListener) getTargetFragment();
			} else if (getParentFragment() instanceof OnTimeSetListener) {
				onTimeSetListener = (OnTimeSetListener) getParentFragment();
			} else if (getActivity() instanceof OnTimeSetListener) {
				onTimeSetListener = (OnTimeSetListener) getActivity();
			}
		}
		if (onTimeSetListener != null) {
			onTimeSetListener.onTimeSet(m_radialPickerLayout, m_radialPickerLayout.getHours(),
					m_radialPickerLayout.getMinutes());
		}
		dismiss();
	}

	private void showDial(int s32Index) {
		m_radialPickerLayout.setCurrentItemShowing(s32Index);
		// The dial on show is marked by a white field in the header, the other field turns light
		// grey.
		m_tvHour.setTextColor(s32Index == RadialPickerLayout.HOUR_INDEX ? Color.WHITE : Color.LTGRAY);
		m_tvMinute.setTextColor(s32Index == RadialPickerLayout.MINUTE_INDEX ? Color.WHITE : Color.LTGRAY);
		updateHeader();
	}

	private void updateHeader() {
		int s32Hour = m_radialPickerLayout.getHours();
		if (m_bIs24HourMode) {
			m_tvHour.setText(String.format("%02d", s32Hour));
		} else {
			// Hours 0 and 12 show as 12 and 13 shows as 1; getIsCurrentlyAmOrPm gives AM = 0 and
			// PM = 1, which index getAmPmStrings directly.
			m_tvHour.setText(String.valueOf(s32Hour % 12 == 0 ? 12 : s32Hour % 12));
			String[] arrayAmPm = new DateFormatSymbols(Locale.getDefault()).getAmPmStrings();
			m_tvAmPm.setText(arrayAmPm[m_radialPickerLayout.getIsCurrentlyAmOrPm()]);
		}
		m_tvMinute.setText(String.format("%02d", m_radialPickerLayout.getMinutes()));
	}

	private void tryVibrate(View view) {
		if (m_bIsVibrate) {
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	private TextView newText(Context context, int s32TextSizeSp) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, s32TextSizeSp);
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	private int dp(int s32Dp) {
		// Adding 0.5 before truncating rounds to nearest: 270dp at density 1.5 gives 405 pixels.
		return (int) (s32Dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Receives the time when the user confirms it: the dial it was picked on, the hour of the day
	 * (0 to 23) and the minute.
	 */
	public interface OnTimeSetListener {
		/**
		 * view is the RadialPickerLayout the time was picked on; the hour is 0 to 23 in both
		 * modes.
		 */
		void onTimeSet(RadialPickerLayout view, int s32HourOfDay, int s32Minute);
	}
}
