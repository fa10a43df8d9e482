/*
 * Builds the whole date-picker view in code: a header, a seven-column grid of days, and a year
 * list that takes the grid's place while open, plus Cancel and Done. The chosen date lives in
 * m_calendar, while m_s32ShowYear and m_s32ShowMonth name the page of days on show.
 * setSelectedDate moves both and calls updateDisplay; moveMonth moves only the page. Both adapters
 * read these fields directly, so every change is followed by notifyDataSetChanged through
 * updateDisplay. Settings and the chosen date go into the Bundle and come back in onCreate, but
 * the listener does not, so deliverDate can fall back to the target fragment, the parent fragment
 * or the activity.
 */
package com.tech.custom.DateTimePicker.date;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker shown as a dialog: a header with the chosen year and date, a month page of days
 * (arrows to the previous and next month) and a list of years opened by tapping the year. Done
 * hands the chosen date to the OnDateSetListener, with the month counted from 0 as in Calendar.
 */
public class DatePickerDialog extends DialogFragment {

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; each key must match in
	 * both places.
	 */
	private static final String KEY_YEAR = "year";
	private static final String KEY_MONTH = "month";
	private static final String KEY_DAY = "day";
	private static final String KEY_MIN_YEAR = "min_year";
	private static final String KEY_MAX_YEAR = "max_year";
	private static final String KEY_VIBRATE = "vibrate";
	private static final String KEY_CLOSE_ON_SINGLE_TAP = "close_on_single_tap";

	/**
	 * Column count of the day grid, and also the number of weekday-name cells at the start of
	 * DayAdapter's positions.
	 */
	private static final int DAYS_PER_WEEK = 7;

	/**
	 * Set by newInstance or setOnDateSetListener but not saved in the Bundle, so it is null after
	 * recreation and deliverDate then looks for a listener elsewhere.
	 */
	private OnDateSetListener m_onDateSetListener;
	/**
	 * Cleared before every set, so no time of day from getInstance carries over into the date.
	 */
	private final Calendar m_calendar = Calendar.getInstance();
	/** Year and month of the page of days on show; the chosen date may lie on another page. */
	private int m_s32ShowYear;
	private int m_s32ShowMonth;
	/**
	 * Inclusive range used by the year list, by moveMonth and by setYearRange; row i of
	 * YearAdapter is year m_s32MinYear + i.
	 */
	private int m_s32MinYear = 1900;
	private int m_s32MaxYear = 2100;
	private boolean m_bIsVibrate = true;
	/**
	 * False by default, so a day tap only marks the date and Done delivers it.
	 */
	private boolean m_bIsCloseOnSingleTapDay;

	private TextView m_tvYear;
	private TextView m_tvDate;
	private TextView m_tvMonthTitle;
	private LinearLayout m_layoutMonth;
	private ListView m_lvYears;
	private DayAdapter m_dayAdapter;
	private YearAdapter m_yearAdapter;

	public DatePickerDialog() {
	}

	/**
	 * The month is counted from 0 (Calendar.MONTH). With bIsVibrate each tap gives haptic
	 * feedback.
	 */
	public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int s32Year, int s32Month,
			int s32Day, boolean bIsVibrate) {
		DatePickerDialog datePickerDialog = new DatePickerDialog();
		datePickerDialog.m_onDateSetListener = onDateSetListener;
		// clear drops the time of day that getInstance filled in; the calendar is lenient by
		// default, so a day such as 32 rolls over into the next month.
		datePickerDialog.m_calendar.clear();
		datePickerDialog.m_calendar.set(s32Year, s32Month, s32Day);
		datePickerDialog.m_bIsVibrate = bIsVibrate;
		return datePickerDialog;
	}

	public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
		m_onDateSetListener = onDateSetListener;
	}

	public void setVibrate(boolean bIsVibrate) {
		m_bIsVibrate = bIsVibrate;
	}

	/**
	 * Limits the years offered; a chosen date outside the range moves to its nearest end.
	 */
	public void setYearRange(int s32MinYear, int s32MaxYear) {
		// Equal ends are accepted and give a list with a single year.
		if (s32MaxYear < s32MinYear) {
			throw new IllegalArgumentException("Year end must be larger than year start");
		}
		m_s32MinYear = s32MinYear;
		m_s32MaxYear = s32MaxYear;
		// Only the year is pulled into range; setSelectedDate keeps month and day but cuts the
		// day, so 29 Feb 2024 with max year 2023 becomes 28 Feb 2023.
		if (m_calendar.get(Calendar.YEAR) < m_s32MinYear) {
			setSelectedDate(m_s32MinYear, m_calendar.get(Calendar.MONTH), m_calendar.get(Calendar.DAY_OF_MONTH));
		} else if (m_calendar.get(Calendar.YEAR) > m_s32MaxYear) {
			setSelectedDate(m_s32MaxYear, m_calendar.get(Calendar.MONTH), m_calendar.get(Calendar.DAY_OF_MONTH));
		}
		// The adapter exists only after onCreateView; before that only the fields change and the
		// list reads them when built.
		if (m_yearAdapter != null) {
			m_yearAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * When set, tapping a day already hands the date over and closes the dialog.
	 */
	public void setCloseOnSingleTapDay(boolean bIsCloseOnSingleTapDay) {
		m_bIsCloseOnSingleTapDay = bIsCloseOnSingleTapDay;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header built in onCreateView replaces the dialog title bar.
		setStyle(STYLE_NO_TITLE, 0);
		// Only on recreation; a fresh instance keeps what newInstance and the setters stored.
		if (savedInstanceState != null) {
			m_calendar.clear();
			m_calendar.set(savedInstanceState.getInt(KEY_YEAR), savedInstanceState.getInt(KEY_MONTH),
					savedInstanceState.getInt(KEY_DAY));
			m_s32MinYear = savedInstanceState.getInt(KEY_MIN_YEAR);
			m_s32MaxYear = savedInstanceState.getInt(KEY_MAX_YEAR);
			m_bIsVibrate = savedInstanceState.getBoolean(KEY_VIBRATE);
			m_bIsCloseOnSingleTapDay = savedInstanceState.getBoolean(KEY_CLOSE_ON_SINGLE_TAP);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page on show is not saved; onCreateView resets it to the chosen date's month.
		outState.putInt(KEY_YEAR, m_calendar.get(Calendar.YEAR));
		outState.putInt(KEY_MONTH, m_calendar.get(Calendar.MONTH));
		outState.putInt(KEY_DAY, m_calendar.get(Calendar.DAY_OF_MONTH));
		outState.putInt(KEY_MIN_YEAR, m_s32MinYear);
		outState.putInt(KEY_MAX_YEAR, m_s32MaxYear);
		outState.putBoolean(KEY_VIBRATE, m_bIsVibrate);
		outState.putBoolean(KEY_CLOSE_ON_SINGLE_TAP, m_bIsCloseOnSingleTapDay);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		// The first page shown is the month of the chosen date.
		m_s32ShowYear = m_calendar.get(Calendar.YEAR);
		m_s32ShowMonth = m_calendar.get(Calendar.MONTH);

		LinearLayout layoutRoot = new LinearLayout(context);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		layoutRoot.setBackgroundColor(Color.WHITE);

		// Header: year above the date, both tappable to switch between year list and days.
		LinearLayout layoutHeader = new LinearLayout(context);
		layoutHeader.setOrientation(LinearLayout.VERTICAL);
		layoutHeader.setGravity(Gravity.CENTER);
		layoutHeader.setBackgroundColor(Color.rgb(0x33, 0x99, 0xDD));
		layoutHeader.setPadding(0, dp(12), 0, dp(12));
		m_tvYear = newText(context, 18, Color.WHITE);
		m_tvYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				// Tapping the year opens the year list; tapping the date below it returns to the
				// days.
				showYears(true);
			}
		});
		m_tvDate = newText(context, 26, Color.WHITE);
		m_tvDate.setTypeface(Typeface.DEFAULT_BOLD);
		m_tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				showYears(false);
			}
		});
		layoutHeader.addView(m_tvYear);
		layoutHeader.addView(m_tvDate);
		layoutRoot.addView(layoutHeader);

		// Page of days with its month title and arrows.
		m_layoutMonth = new LinearLayout(context);
		m_layoutMonth.setOrientation(LinearLayout.VERTICAL);
		LinearLayout layoutMonthBar = new LinearLayout(context);
		layoutMonthBar.setOrientation(LinearLayout.HORIZONTAL);
		layoutMonthBar.setGravity(Gravity.CENTER_VERTICAL);
		TextView tvPrev = newText(context, 20, Color.DKGRAY);
		tvPrev.setText("<");
		tvPrev.setPadding(dp(16), dp(8), dp(16), dp(8));
		tvPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				// Going back from January wraps to December of the year before, unless that leaves
				// the year range.
				moveMonth(-1);
			}
		});
		m_tvMonthTitle = newText(context, 16, Color.DKGRAY);
		TextView tvNext = newText(context, 20, Color.DKGRAY);
		tvNext.setText(">");
		tvNext.setPadding(dp(16), dp(8), dp(16), dp(8));
		tvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				moveMonth(1);
			}
		});
		layoutMonthBar.addView(tvPrev);
		layoutMonthBar.addView(m_tvMonthTitle, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layoutMonthBar.addView(tvNext);
		m_layoutMonth.addView(layoutMonthBar);

		GridView gvDays = new GridView(context);
		gvDays.setNumColumns(DAYS_PER_WEEK);
		gvDays.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		m_dayAdapter = new DayAdapter();
		gvDays.setAdapter(m_dayAdapter);
		gvDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getDay is 0 for weekday names and blanks, so taps on them are ignored here as
				// well as disabled by isEnabled.
				int s32Day = m_dayAdapter.getDay(position);
				if (s32Day > 0) {
					tryVibrate(view);
					onDayTapped(s32Day);
				}
			}
		});
		// Fixed height of seven 40dp rows: one row of weekday names plus up to six weeks.
		m_layoutMonth.addView(gvDays, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(7 * 40)));
		layoutRoot.addView(m_layoutMonth);

		// List of years, in place of the days while open.
		m_lvYears = new ListView(context);
		m_yearAdapter = new YearAdapter();
		m_lvYears.setAdapter(m_yearAdapter);
		m_lvYears.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tryVibrate(view);
				// Row position maps to year m_s32MinYear + position; month and day are kept, with
				// the day cut to the new month, so 29 Feb picked into 2023 gives 28 Feb.
				setSelectedDate(m_s32MinYear + position, m_calendar.get(Calendar.MONTH),
						m_calendar.get(Calendar.DAY_OF_MONTH));
				// Picking a year closes the list and shows that year's page of days.
				showYears(false);
			}
		});
		// Hidden until the year in the header is tapped.
		m_lvYears.setVisibility(View.GONE);
		layoutRoot.addView(m_lvYears, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				dp(7 * 40 + 40)));

		// Cancel and Done.
		LinearLayout layoutButtons = new LinearLayout(context);
		layoutButtons.setOrientation(LinearLayout.HORIZONTAL);
		layoutButtons.setGravity(Gravity.END);
		Button btnCancel = new Button(context);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				// Cancel closes without calling any listener.
				dismiss();
			}
		});
		Button btnDone = new Button(context);
		btnDone.setText(android.R.string.ok);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryVibrate(v);
				deliverDate();
			}
		});
		layoutButtons.addView(btnCancel);
		layoutButtons.addView(btnDone);
		layoutRoot.addView(layoutButtons);

		// First fill of header, title and grid; updateDisplay returned early until the views above
		// existed.
		updateDisplay();
		return layoutRoot;
	}

	/**
	 * The tapped number belongs to the page on show, so the chosen date moves to that page's year
	 * and month, not the previous chosen month.
	 */
	private void onDayTapped(int s32Day) {
		setSelectedDate(m_s32ShowYear, m_s32ShowMonth, s32Day);
		if (m_bIsCloseOnSingleTapDay) {
			deliverDate();
		}
	}

	/**
	 * Listener lookup order is the field, then the target fragment, then the parent fragment, then
	 * the activity; with none found the dialog still dismisses without delivering.
	 */
	private void deliverDate() {
		OnDateSetListener onDateSetListener = m_onDateSetListener;
		if (onDateSetListener == null) {
			if (getTargetFragment() instanceof OnDateSetListener) {
				onDateSetListener = (OnDateSetListener) getTargetFragment();
			} else if (getParentFragment() instanceof OnDateSetListener) {
				onDateSetListener = (OnDateSetListener) getParentFragment();
			} else if (getActivity() instanceof OnDateSetListener) {
				onDateSetListener = (OnDateSetListener) getActivity();
			}
		}
		if (onDateSetListener != null) {
			// Month is 0-based as in Calendar, so March arrives as 2.
			onDateSetListener.onDateSet(this, m_calendar.get(Calendar.YEAR), m_calendar.get(Calendar.MONTH),
					m_calendar.get(Calendar.DAY_OF_MONTH));
		}
		dismiss();
	}

	/**
	 * The day is cut to the length of the month, so 31 March moved to February gives its last
	 * day; the page of days follows the chosen month.
	 */
	private void setSelectedDate(int s32Year, int s32Month, int s32Day) {
		// A separate calendar set to the 1st gives the month length without rolling over; setting
		// day 31 of February on the lenient m_calendar would land in March. For February 2023 the
		// maximum is 28, so min(31, 28) = 28.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(s32Year, s32Month, 1);
		int s32MaxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		m_calendar.clear();
		m_calendar.set(s32Year, s32Month, Math.min(s32Day, s32MaxDay));
		m_s32ShowYear = s32Year;
		m_s32ShowMonth = s32Month;
		updateDisplay();
	}

	/**
	 * Called with -1 or +1 from the arrows; only the page moves, the chosen date stays. Month 0 -
	 * 1 becomes 11 of the year before, month 11 + 1 becomes 0 of the next, and a move outside the
	 * year range does nothing.
	 */
	private void moveMonth(int s32Step) {
		int s32Month = m_s32ShowMonth + s32Step;
		int s32Year = m_s32ShowYear;
		if (s32Month < 0) {
			s32Month = 11;
			s32Year--;
		} else if (s32Month > 11) {
			s32Month = 0;
			s32Year++;
		}
		if (s32Year < m_s32MinYear || s32Year > m_s32MaxYear) {
			return;
		}
		m_s32ShowYear = s32Year;
		m_s32ShowMonth = s32Month;
		updateDisplay();
	}

	private void showYears(boolean bIsShow) {
		// Guard for calls before onCreateView built the views.
		if (m_lvYears == null) {
			return;
		}
		m_lvYears.setVisibility(bIsShow ? View.VISIBLE : View.GONE);
		m_layoutMonth.setVisibility(bIsShow ? View.GONE : View.VISIBLE);
		if (bIsShow) {
			m_yearAdapter.notifyDataSetChanged();
			// Scrolls so the chosen year sits two rows below the top, clamped at 0: chosen year
			// 2024 with min year 1900 selects position 122.
			m_lvYears.setSelection(Math.max(0, m_calendar.get(Calendar.YEAR) - m_s32MinYear - 2));
		}
	}

	private void updateDisplay() {
		// setYearRange and setSelectedDate can run before onCreateView; then only the fields
		// change and the display is filled later.
		if (m_tvYear == null) {
			return;
		}
		m_tvYear.setText(String.valueOf(m_calendar.get(Calendar.YEAR)));
		m_tvDate.setText(new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(m_calendar.getTime()));
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// The month title comes from the page on show, which may differ from the chosen date in
		// the header.
		calendar.set(m_s32ShowYear, m_s32ShowMonth, 1);
		m_tvMonthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
		// Both adapters compute their cells from the fields on each call, so notifying is what
		// makes grid and list redraw.
		m_dayAdapter.notifyDataSetChanged();
		m_yearAdapter.notifyDataSetChanged();
	}

	private void tryVibrate(View view) {
		if (m_bIsVibrate) {
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	private TextView newText(Context context, int s32TextSizeSp, int s32Color) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, s32TextSizeSp);
		textView.setTextColor(s32Color);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	private int dp(int s32Dp) {
		// Adding 0.5 before truncating rounds to nearest: 12dp at density 2.625 gives 31.5 + 0.5 =
		// 32 pixels.
		return (int) (s32Dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Cells of the page on show: a row of weekday names, blanks up to the first day's weekday,
	 * then the days of the month.
	 */
	private class DayAdapter extends BaseAdapter {

		/**
		 * Blanks before the 1st are its weekday counted from the locale's first day of the week;
		 * +7 keeps the value non-negative before the modulo. 1 March 2024 is a Friday (6):
		 * Sunday-first (1) gives (6 - 1 + 7) % 7 = 5, Monday-first (2) gives 4.
		 */
		private int getLeadingBlanks() {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(m_s32ShowYear, m_s32ShowMonth, 1);
			return (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + DAYS_PER_WEEK) % DAYS_PER_WEEK;
		}

		/**
		 * Length of the month on show, not of the chosen month.
		 */
		private int getDaysInMonth() {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(m_s32ShowYear, m_s32ShowMonth, 1);
			return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		/**
		 * Day of the month in the cell, or 0 for a weekday name or a blank.
		 */
		int getDay(int position) {
			// Subtracts the seven name cells and the blanks: for March 2024 with 5 blanks,
			// position 12 gives 12 - 7 - 5 + 1 = 1.
			int s32Day = position - DAYS_PER_WEEK - getLeadingBlanks() + 1;
			return (s32Day >= 1 && s32Day <= getDaysInMonth()) ? s32Day : 0;
		}

		@Override
		public int getCount() {
			// For March 2024 with Sunday first: 7 + 5 + 31 = 43 cells.
			return DAYS_PER_WEEK + getLeadingBlanks() + getDaysInMonth();
		}

		@Override
		public Object getItem(int position) {
			return getDay(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the grid ask isEnabled per cell, which disables names and
			// blanks.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return getDay(position) > 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every cell this adapter makes is a TextViewWithCircularIndicator, so a recycled view
			// can be cast.
			TextViewWithCircularIndicator tvDay = (TextViewWithCircularIndicator) convertView;
			if (tvDay == null) {
				tvDay = new TextViewWithCircularIndicator(parent.getContext(), null);
				tvDay.setGravity(Gravity.CENTER);
				tvDay.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36)));
			}
			if (position < DAYS_PER_WEEK) {
				// Weekday names start at the locale's first day of the week.
				Calendar calendar = Calendar.getInstance();
				// Maps column to a Calendar weekday 1 to 7: with Monday first (2), position 0
				// gives (2 - 1 + 0) % 7 + 1 = 2 and position 6 gives (1 + 6) % 7 + 1 = 1, Sunday;
				// getShortWeekdays is indexed by these constants.
				int s32WeekDay = (calendar.getFirstDayOfWeek() - 1 + position) % DAYS_PER_WEEK + 1;
				tvDay.setText(new DateFormatSymbols(Locale.getDefault()).getShortWeekdays()[s32WeekDay]);
				tvDay.setTextColor(Color.GRAY);
				tvDay.drawIndicator(false);
			} else {
				int s32Day = getDay(position);
				tvDay.setText(s32Day > 0 ? String.valueOf(s32Day) : "");
				tvDay.setTextColor(Color.DKGRAY);
				// Circled only when the page is the chosen year and month, so the same day number
				// on other months stays plain.
				tvDay.drawIndicator(s32Day > 0 && m_s32ShowYear == m_calendar.get(Calendar.YEAR)
						&& m_s32ShowMonth == m_calendar.get(Calendar.MONTH)
						&& s32Day == m_calendar.get(Calendar.DAY_OF_MONTH));
			}
			// Forces a redraw, since a recycled cell may have held another indicator state.
			tvDay.invalidate();
			return tvDay;
		}
	}

	/**
	 * One row per year of the range; the chosen year is circled.
	 */
	private class YearAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Inclusive count: the default 1900 to 2100 gives 201 rows.
			return m_s32MaxYear - m_s32MinYear + 1;
		}

		@Override
		public Object getItem(int position) {
			return m_s32MinYear + position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextViewWithCircularIndicator tvYear = (TextViewWithCircularIndicator) convertView;
			if (tvYear == null) {
				tvYear = new TextViewWithCircularIndicator(parent.getContext(), null);
				tvYear.setGravity(Gravity.CENTER);
				tvYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tvYear.setTextColor(Color.DKGRAY);
				tvYear.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
			}
			int s32Year = m_s32MinYear + position;
			tvYear.setText(String.valueOf(s32Year));
			tvYear.drawIndicator(s32Year == m_calendar.get(Calendar.YEAR));
			tvYear.invalidate();
			return tvYear;
		}
	}

	/**
	 * Receives the date when the user confirms it.
	 */
	public interface OnDateSetListener {
		/**
		 * The month is 0-based as in Calendar.
		 */
		void onDateSet(DatePickerDialog datePickerDialog, int s32Year, int s32MonthOfYear, int s32DayOfMonth);
	}
}
