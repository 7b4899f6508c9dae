// Month grid of the holiday calendar: blank cells up to the first weekday, then one cell per day; holiday days are tinted.
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class EVAdapter extends BaseAdapter {

	/**
	 * One "MM/dd/yyyy" date per grid cell ("" for the leading blanks); holidays carry the same form.
	 */
	public static List<String> day_string = new ArrayList<String>();

	private Context context;
	private GregorianCalendar month;
	private ArrayList<EventHomeCollection> events;
	private SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

	public EVAdapter(Context context, GregorianCalendar month, ArrayList<EventHomeCollection> events) {
		this.context = context;
		this.month = month;
		this.events = events;
		refreshDays();
	}

	public void refreshDays() {
		day_string = new ArrayList<String>();
		GregorianCalendar day = (GregorianCalendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++)
			day_string.add("");
		int last = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= last; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			day_string.add(df.format(day.getTime()));
		}
	}

	@Override
	public int getCount() {
		return day_string.size();
	}

	@Override
	public Object getItem(int position) {
		return day_string.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Blank cells take no taps.
	@Override
	public boolean isEnabled(int position) {
		return !day_string.get(position).equals("");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView == null ? new TextView(context) : (TextView) convertView;
		String date = day_string.get(position);
		cell.setText(date.equals("") ? "" : "" + Integer.parseInt(date.substring(3, 5)));
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 16, 0, 16);
		cell.setTextColor(Color.BLACK);
		cell.setBackgroundColor(date.equals("") || getDayEvents(date).equals("") ? Color.TRANSPARENT : Color.parseColor("#FFCDD2"));
		return cell;
	}

	private String getDayEvents(String date) {
		String text = "";
		for (EventHomeCollection event : events)
			if (event.date.equals(date))
				text += event.name + " (" + event.type + ")\n" + event.remarks + "\n\n";
		return text.trim();
	}

	/**
	 * Shows the holidays of the given day in a dialog, or a toast when it has none.
	 */
	public void getPositionList(String date, Activity act) {
		String text = getDayEvents(date);
		if (text.equals(""))
			Toast.makeText(act, "No holiday on this day.", Toast.LENGTH_SHORT).show();
		else
			new AlertDialog.Builder(act).setTitle(date).setMessage(text).setPositiveButton("OK", null).show();
	}
}
