/*
 * Shows the school's session dates, daily start and end times and a list of holidays fetched from
 * the server. onCreate binds the four labels and the list, then starts GetSchoolSchedule only when
 * ConnectionDetector reports a connection; otherwise it shows an alert and the screen stays blank.
 * The task shows a progress dialog and fetches and parses JSON on a background thread into the
 * activity's string fields and lstHoliday. It then fills the labels and attaches
 * SchoolScheduleGrid on the UI thread.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolScheduleActivity extends Activity {
	SchoolScheduleGrid adapter;
	ArrayList<ScheduleClass> lstHoliday;
	ListView glvSchoolSchedule;
	TextView gtvSessionStartDate;
	TextView gtvSessionEndDate;
	TextView gtvSchoolStartTime;
	TextView gtvSchoolEndTime;
	/**
	 * These start as empty strings, so the labels show blank text when the reply is not 200 or
	 * parsing stops before they are set.
	 */
	String sessionStartDate = "";
	String sessionEnddate = "";
	String schoolStartTime = "";
	String schoolEndTime = "";

	// ------------------------ OnCreate Method Start --------------------------//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolschedule);
		glvSchoolSchedule = (ListView) findViewById(R.id.lvSchoolSchedule);
		gtvSchoolEndTime = (TextView) findViewById(R.id.tvSchoolEndTime);
		gtvSchoolStartTime = (TextView) findViewById(R.id.tvSchoolStartTime);
		gtvSessionEndDate = (TextView) findViewById(R.id.tvSessionEndDate);
		gtvSessionStartDate = (TextView) findViewById(R.id.tvSessionStartDate);
		ConnectionDetector cd = new ConnectionDetector(
				getApplicationContext());

		// Check for internet connection
		if (cd.isConnectingToInternet()) {
			// doInBackground does not read the empty-string argument; the request is built only
			// from MainModel values.
			new GetSchoolSchedule().execute("");
		} else {
			Validation
					.showAlertDialog(SchoolScheduleActivity.this,
							"Internet Connection",
							"You don't have internet connection", false);
		}
	}

	// ------------------------ OnCreate Method End --------------------------//
	public void BackToStudentDashboad(View v) {
		// Closes this screen and returns to the one below it on the back stack. It takes a View so
		// it can serve as a click handler.
		this.finish();
	}

	// ------------------------ Inner Class Start -- ScheduleClass--------------------------//
	public class ScheduleClass {
		/**
		 * Holds one holiday's name and its start and end dates as trimmed text. Because it is an
		 * inner class, instances are created from within this activity, as the task does.
		 */
		private String HolidayName = "";
		private String StartDate = "";
		private String EndDate = "";

		public String getHolidayName() {
			return HolidayName;
		}

		public void setHolidayName(String holidayName) {
			HolidayName = holidayName;
		}

		public String getStartDate() {
			return StartDate;
		}

		public void setStartDate(String startDate) {
			StartDate = startDate;
		}

		public String getEndDate() {
			return EndDate;
		}

		public void setEndDate(String endDate) {
			EndDate = endDate;
		}
	}

	// ------------------------ Inner Class End -- ScheduleClass--------------------------//

	// ------------------------ Inner Adapter Class Start -- SchoolScheduleGrid--------------------------//
	private class SchoolScheduleGrid extends ArrayAdapter<ScheduleClass> {
		/**
		 * A scratch field reused by every getView call. It only holds the current row's item
		 * between the lookup and the binding.
		 */
		ScheduleClass objHoliday;

		public SchoolScheduleGrid(Context context, ArrayList<ScheduleClass> users) {
			super(context, 0, users);
		}

		// Setup view for this screen
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the data item for this position
			objHoliday = getItem(position);
			// Check if an existing view is being reused, otherwise inflate the
			// view
			if (convertView == null) {
				// Row views are recycled, so a new row is inflated only when none is offered.
				// Because of that, every text and background below must be set on each call.
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.schedule_row, parent, false);
			}
			// Lookup view for data population
			TextView tvHolidayName = (TextView) convertView
					.findViewById(R.id.tvHolidayName);
			TextView tvDateFrom = (TextView) convertView
					.findViewById(R.id.tvDateFrom);
			TextView tvDateTo = (TextView) convertView
					.findViewById(R.id.tvDateTo);
			// Populate the data into the template view using the data object

			tvHolidayName.setText(objHoliday.getHolidayName().toString());
			tvDateFrom.setText("From : " + objHoliday.getStartDate().toString());
			tvDateTo.setText("To : " + objHoliday.getEndDate().toString());

			// Stripes the rows: even positions (0, 2, 4) get light grey and odd ones white. Both
			// branches are needed because a recycled view keeps its old colour.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#DCDCDC"));
			} else {
				convertView.setBackgroundColor(android.graphics.Color.rgb(255,
						255, 255));
			}
			// Return the completed view to render on screen
			return convertView;
		}
	}

	// ------------------------ Inner Adapter Class End -- SchoolScheduleGrid--------------------------//

	// ------------------------ GetSchoolSchedule AsyncTask Start -------------------------//
	private class GetSchoolSchedule extends AsyncTask<String, Void, Void> {
		public ProgressDialog dialog = new ProgressDialog(
				SchoolScheduleActivity.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Fetching data...");
			this.dialog.show();
		}

		/**
		 * Runs off the UI thread and builds the URL as the service base plus
		 * /GetSchoolSchedule/{group}/{branch} from MainModel. It fills the activity's fields and
		 * returns nothing, since the results travel through those fields.
		 */
		@Override
		protected Void doInBackground(String... params) {
			// getting JSON string from URL
			String URL = MainModel.service_url + "/GetSchoolSchedule/"
					+ MainModel.groupCode + "/" + MainModel.branchCode;
			// A fresh list on each run; onPostExecute sees null only when the request or its
			// reading failed.
			lstHoliday = new ArrayList<ScheduleClass>();

			try {
				HttpGet request = new HttpGet(URL);
				HttpClient client = new DefaultHttpClient();
				HttpResponse getResponse = client.execute(request);

				final int statusCode = getResponse.getStatusLine()
						.getStatusCode();

				// Any status other than 200 leaves the list empty and the strings unchanged.
				// onPostExecute then reports no records rather than a failure.
				if (statusCode == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(getResponse
							.getEntity());
					JSONObject jobj = new JSONObject(result);
					sessionStartDate = jobj.getString("SessionStartDate")
							.trim();
					sessionEnddate = jobj.getString("SessionEndDate").trim();
					schoolStartTime = jobj.getString("SchoolStartTime").trim();
					schoolEndTime = jobj.getString("SchoolEndTime").trim();

					JSONArray jarray = new JSONArray(jobj
							.getString("lstHoliday"));
					lstHoliday.clear();
					// Each array entry must have HolidayName, HolidayStartDate and HolidayEndDate,
					// or the lookup throws and the list becomes null. Entries are appended in
					// server order, which is the order the rows appear in.
					for (int i = 0; i < jarray.length(); i++) {
						ScheduleClass objHoliday = new ScheduleClass();
						objHoliday.setHolidayName(jarray.getJSONObject(i)
								.getString("HolidayName").trim());
						objHoliday.setStartDate(jarray.getJSONObject(i)
								.getString("HolidayStartDate").trim());
						objHoliday.setEndDate(jarray.getJSONObject(i)
								.getString("HolidayEndDate").trim());
						lstHoliday.add(objHoliday);
					}
				}
			} catch (Exception ex) {
				// The labels show whatever was parsed before the error; the holidays are dropped
				// and the failure is reported.
				ex.printStackTrace();
				lstHoliday = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed first, whether or not the fetch succeeded.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// This runs on the UI thread, so the views can be touched here. Each label gets its
			// field's value as last set in the background step.
			gtvSchoolEndTime.setText(schoolEndTime);
			gtvSchoolStartTime.setText(schoolStartTime);
			gtvSessionEndDate.setText(sessionEnddate);
			gtvSessionStartDate.setText(sessionStartDate);

			// There are three outcomes. Null means the request or parsing threw, and a non-empty
			// list is shown through a new adapter. An empty list, from no holidays or a non-200
			// reply, gives the no-record message.
			if (lstHoliday == null) {
				Toast.makeText(SchoolScheduleActivity.this,
						"App is unable to connect server due to week signal.", Toast.LENGTH_SHORT).show();
			} else if (lstHoliday.size() > 0) {
				adapter = new SchoolScheduleGrid(SchoolScheduleActivity.this,
						lstHoliday);
				glvSchoolSchedule.setAdapter(adapter);
			} else {
				Toast.makeText(SchoolScheduleActivity.this,
						"No record found.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	// ------------------------ GetSchoolSchedule AsyncTask End -------------------------//
}
