/*
 * Screen that fetches the school's activity events from the server and shows the events whose
 * start date matches the day picked on a calendar. Each onResume clears the date state and, when
 * the device is online, starts GetEventActivityDetails. That task parses the "AttMonthDetails"
 * array into AttMonthDetailModel rows and then attaches the calendar listener. Each date pick
 * formats the chosen day into calenderClickDate and binds the whole event list through
 * EventAdapter. EventAdapter shows a row only when its start date matches the picked day.
 */
package in.v3m.teacherapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewEventActivity extends ActionBarActivity {

	ArrayList<AttMonthDetailModel> childMonth;
	ArrayList<AttMonthModel> groupMonth;
	private int ParentClickStatus = -1, defaultOpenGroup = -1;
	private int  ChildClickStatus=-1;
	CalendarView calendar;
	ListView lvEventView = null;
	/**
	 * calenderClickDate holds the picked day as "dd/MMM/yyyy hh:mm". CSelectedDate and EventDate
	 * hold the 11-character day parts that the adapter compares.
	 */
	String calenderClickDate=null, EventDate=null, CSelectedDate=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
			setContentView(R.layout.activity_new_event);
			lvEventView = (ListView) findViewById(R.id.lvEventDetails);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The state is reset and the data reloaded on every return to the screen, so a date picked
		// earlier does not stay applied.
		calenderClickDate=null; EventDate=null; CSelectedDate=null; 
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (cd.isConnectingToInternet()) {
			new GetEventActivityDetails().execute();
		} else {
			Validation.showAlertDialog(NewEventActivity.this,
					"Internet Connection",
					"You don't have internet connection", false);
		}
	}
	
	public void BackToStudentDashboad(View v){	
			finish();
    }

	private class GetEventActivityDetails extends
			AsyncTask<String, Void, ArrayList<AttMonthDetailModel>> {

		public ProgressDialog dialog = new ProgressDialog(NewEventActivity.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Loading...");
			this.dialog.show();
		}

		@Override
		protected ArrayList<AttMonthDetailModel> doInBackground(
				String... params) {

			try {
				int i;
				ArrayList<AttMonthDetailModel> list = new ArrayList<AttMonthDetailModel>();
				String service_url = MainModel.service_url;
				// The school's group and branch codes are path segments of the URL, so both must
				// be set in MainModel before the request runs.
				HttpGet httpget = new HttpGet(service_url
						+ "/GetSchoolActivityEvent/" + MainModel.groupCode + "/" + MainModel.branchCode);
				HttpClient httpclient = new DefaultHttpClient();

				HttpResponse response = httpclient.execute(httpget);
				int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == 200) {
					String EventData = EntityUtils.toString(response
							.getEntity());
					JSONObject jobj = new JSONObject(EventData);

					childMonth = new ArrayList<AttMonthDetailModel>();
					childMonth.clear();

					// The list comes from a field that holds a JSON array inside the response
					// object. StartDate is stored through setAttDate, and the activity text
					// through setAttStatus.
					JSONArray jAttDetailModel = new JSONArray(
							jobj.getString("AttMonthDetails"));

					for (i = 0; i < jAttDetailModel.length(); i++) {
						AttMonthDetailModel arrayCategory = new AttMonthDetailModel();
						arrayCategory.setMonthName(jAttDetailModel
								.getJSONObject(i).getString("MonthName")
								.trim());

						arrayCategory.setAttDate(jAttDetailModel
								.getJSONObject(i).getString("StartDate")
								.trim());
						
						arrayCategory.setEndDate(jAttDetailModel
								.getJSONObject(i).getString("EndDate").trim());
						
						arrayCategory.setAttStatus(jAttDetailModel
								.getJSONObject(i).getString("Activity")
								.trim());
						list.add(arrayCategory);
					}
					return list;
				} else {
					// Toasts must be shown on the UI thread, and doInBackground runs on a worker
					// thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(NewEventActivity.this, "error",
									Toast.LENGTH_SHORT).show();
						}
					});
					// For a non-200 status the list is empty, while a thrown exception makes the
					// method return null. onPostExecute treats both cases as "No record found.".
					return list;
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final ArrayList<AttMonthDetailModel> data) {

			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			// The listener is attached only after loading ends, so picking a date before then does
			// not bind any rows.
			calendar = (CalendarView) findViewById(R.id.evCalendarView); // get reference to the CalendarView
			calendar.setOnDateChangeListener (new CalendarView.OnDateChangeListener () {				
				  @Override 
				  public void onSelectedDayChange(CalendarView view, int year, final int month, int dayOfMonth) {
					  Calendar ca = Calendar.getInstance();
					  ca.set(year, month, dayOfMonth);
					  // For example, a picked day with hour 10 and minute 30 formats as
					  // "dd/MMM/yyyy 10:30", and the adapter keeps only the "dd/MMM/yyyy" part.
					  SimpleDateFormat format = new SimpleDateFormat("dd/MMM/yyyy hh:mm");
					  calenderClickDate = format.format(ca.getTime());

						// Every pick builds a new adapter over the full list, and getView then
						// hides the rows for other days.
						if (data != null && data.size() > 0) {
							 EventAdapter adapter = new EventAdapter(
										NewEventActivity.this, data);
								lvEventView.setAdapter(adapter);
						} else {
							Toast.makeText(NewEventActivity.this,
									"No record found.", Toast.LENGTH_SHORT)
									.show();
						}					  
				  } 
			}); 
		}
		
		/**
		 * Binds every event row, but a row stays visible only when its start date matches the
		 * picked day. The model field is overwritten on each getView call.
		 */
		private class EventAdapter extends ArrayAdapter<AttMonthDetailModel> {

			AttMonthDetailModel attMonthDetailModel;

			public EventAdapter(Context context, ArrayList<AttMonthDetailModel> users) {
				super(context, 0, users);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Get the data item for this position
				attMonthDetailModel = getItem(position);
				// Check if an existing view is being reused, otherwise inflate the view
				if (convertView == null) {
					// Inflated without attaching to the parent, because the ListView attaches the
					// row itself.
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_child, parent, false);
				}
				// Lookup view for data population
				TextView evTitle = (TextView) convertView.findViewById(R.id.tvEventText);
				TextView evFromDate = (TextView) convertView.findViewById(R.id.tvEventStartDate);
				TextView evEndDate = (TextView) convertView.findViewById(R.id.tvEventEndDate);
				ImageView evIcon = (ImageView) convertView.findViewById(R.id.ivIconImage);
				RelativeLayout rlMainLayout = (RelativeLayout) convertView.findViewById(R.id.rlMainLayout); 
				
				evTitle.setText(attMonthDetailModel.getAttStatus());
				evFromDate.setText(attMonthDetailModel.getAttDate());
				evEndDate.setText(attMonthDetailModel.getEndDate());
				// The first 11 characters of the start date are compared with the picked day after
				// its "/" separators become spaces. "dd/MMM/yyyy" becomes "dd MMM yyyy", so only a
				// start date that begins with "dd MMM yyyy" can match. Compared ignoring case.
				EventDate = attMonthDetailModel.getAttDate().substring(0, 11);
			      CSelectedDate=calenderClickDate.substring(0,11).replaceAll("/", " ");

				if(CSelectedDate.toString().equalsIgnoreCase(EventDate)){
					// A recycled row may have been hidden for an earlier item, so a matching row
					// sets its container and children visible again.
					rlMainLayout.setVisibility(View.VISIBLE);
					evTitle.setVisibility(View.VISIBLE);
					evFromDate.setVisibility(View.VISIBLE);
					evEndDate.setVisibility(View.VISIBLE);
					evIcon.setVisibility(View.VISIBLE);
			      }else{
			    	  // INVISIBLE hides the row's content, but the row still takes up its space in
			    	  // the list.
			    	  rlMainLayout.setVisibility(View.INVISIBLE);
			      }
				return convertView;
			}
		}
	}
}
