/*
 * Shows a month grid of events for the current April-to-March session. One GregorianCalendar,
 * cal_month, holds the month on screen. It is passed to EVAdapter at creation and moved one month
 * at a time by the previous and next buttons, after which refreshCalendar rebuilds the adapter's
 * days and the month title. Navigation stops with a toast at April of fromYear and March of
 * toYear. Tapping a cell passes that cell's date string to the adapter.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class EventActivity extends Activity {

	Bundle b;
	private String branchCode, groupCode;

	public GregorianCalendar cal_month, cal_month_copy;
	private EVAdapter calendarAdapter;
	private TextView tv_month;

	int fromYear,toYear;
	String EventDate = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventactivity);

		cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
		// Pinning the day to 1 keeps month steps exact; otherwise stepping from a 31st into a
		// 30-day month would spill over into the month after.
		cal_month.set(Calendar.DAY_OF_MONTH, 1);
		
		// A month before April belongs to the session that began the year before: in February of
		// year Y, fromYear is Y-1, while in May of Y it is Y.
		fromYear = cal_month.get(Calendar.YEAR) - (cal_month.get(Calendar.MONTH) < Calendar.APRIL ? 1 : 0);
		// The session bounds are fixed at creation from the session (April to March) that holds
		// the starting month, not from the month being shown, so they stay the same while the user navigates.
		toYear = fromYear+1;
		
		cal_month_copy = (GregorianCalendar) cal_month.clone();

		// The adapter is given cal_month itself, the same object the navigation methods change in
		// place.
		calendarAdapter = new EVAdapter(this, cal_month,
				EventHomeCollection.eventdata_collection_arr);

		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_month.setText(android.text.format.DateFormat.format("MMMM yyyy",
				cal_month));

		ImageButton previous = (ImageButton) findViewById(R.id.ib_prev);

		previous.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The session starts in April of fromYear
				if((cal_month.get(Calendar.MONTH)==Calendar.APRIL) && (cal_month.get(Calendar.YEAR)==fromYear))
					Toast.makeText(EventActivity.this, "Event Detail is available for current session only.", Toast.LENGTH_SHORT).show();
				else
				{
					setPreviousMonth();
					refreshCalendar();
				}
			}
		});

		ImageButton next = (ImageButton) findViewById(R.id.Ib_next);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The session ends in March of toYear
				if((cal_month.get(Calendar.MONTH)==Calendar.MARCH) && (cal_month.get(Calendar.YEAR)==toYear))
					Toast.makeText(EventActivity.this, "Event Detail is available for current session only.", Toast.LENGTH_SHORT).show();
				else
				{
					setNextMonth();
					refreshCalendar();
				}
			}
		});

		GridView gridview = (GridView) findViewById(R.id.gv_calendar);
		gridview.setAdapter(calendarAdapter);

		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The click position indexes EVAdapter's static day_string list, so that list must
				// be in step with the cells the grid shows.
				String selectedGridDate = EVAdapter.day_string
						.get(position);
				((EVAdapter) parent.getAdapter()).getPositionList(
						selectedGridDate, EventActivity.this);
			}
		});

	}

	/**
	 * Moves cal_month forward one month in place. In December (the actual maximum month) it sets
	 * year+1, the first month and day 1 in one call; otherwise it only raises MONTH.
	 */
	protected void setNextMonth() {
		if (cal_month.get(GregorianCalendar.MONTH) == cal_month
				.getActualMaximum(GregorianCalendar.MONTH)) {
			cal_month.set((cal_month.get(GregorianCalendar.YEAR) + 1),
					cal_month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			cal_month.set(GregorianCalendar.MONTH,
					cal_month.get(GregorianCalendar.MONTH) + 1);
		}

	}

	/**
	 * Mirror of setNextMonth: from January it goes to December of the previous year, and otherwise
	 * it lowers MONTH by one.
	 */
	protected void setPreviousMonth() {
		if (cal_month.get(GregorianCalendar.MONTH) == cal_month
				.getActualMinimum(GregorianCalendar.MONTH)) {
			cal_month.set((cal_month.get(GregorianCalendar.YEAR) - 1),
					cal_month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			cal_month.set(GregorianCalendar.MONTH,
					cal_month.get(GregorianCalendar.MONTH) - 1);
		}

	}

	/**
	 * The days are rebuilt before notifyDataSetChanged so the grid redraws from the new list; the
	 * title is then reformatted from the moved calendar.
	 */
	public void refreshCalendar() {
		calendarAdapter.refreshDays();
		calendarAdapter.notifyDataSetChanged();
		tv_month.setText(android.text.format.DateFormat.format("MMMM yyyy",
				cal_month));

	}

	/**
	 * Takes a View so it can serve as a click handler; finishing closes this screen.
	 */
	public void BackToStudentDashboad(View v) {
		this.finish();
	}

}
