/*
 * Screen where a teacher creates a daily activity for a whole class section, or a day-care
 * activity for one student, and posts it to the server. onCreate reads the class and section codes
 * from the launching intent. The two radio buttons switch between class mode and a student picker,
 * and onResume shows the selected student whenever studentId holds a value. Submitting checks that
 * title and description are not blank, asks for confirmation and checks connectivity, then runs
 * HttpAsyncSubmitTaskTask. That task calls the static postParentsQuery off the UI thread, which
 * reads the static fields set here, and a result dialog ends the screen.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class NewDailyActivity extends Activity {

	/**
	 * Kept as a field because the day-care click listener reads "ClassSection" from it again long
	 * after onCreate.
	 */
	Bundle bundle;
	RadioButton rdoDailyActivity, rdoDateCare;
	TextView lblSelectedStudent, tvSelectedStudent, tvCHeading;
	EditText tvActTitle, tvActDescription;
	Button btnSubmitActivity;
	/**
	 * Static so that the static postParentsQuery can read them. studentId therefore outlives this
	 * instance, so onCreate clears it.
	 */
	static String classCode, sectionCode, studentId, studentName, activityTitle,
			activityDescription, activityId;
	String classSectionName;
	/**
	 * Characters that the filter below keeps out of the title and description fields.
	 */
	private String blockCharacterSet = "'<>";

	/**
	 * Returning "" replaces the inserted text with nothing, and returning null accepts the text
	 * unchanged.
	 */
	private InputFilter filter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// The whole inserted text is checked as one substring of "'<>". A single typed "<" is
			// blocked, while a longer insertion such as "a<" is not a substring of the set and
			// passes through.
			if (source != null && blockCharacterSet.contains(("" + source))) {
				return "";
			}
			return null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newdailyactivity);
		bundle = getIntent().getExtras();
		// Stored in static fields so that postParentsQuery, which is static and runs on the
		// background thread, can put them in the request.
		classCode = bundle.getString("ClassCode");
		sectionCode = bundle.getString("SectionCode");
		// Starts every new screen in class-wide mode, even if a previous instance left a student
		// selected.
		studentId = ""; studentName = "";
		registerViews();
		tvCHeading.setText("New Activity" + " " + "("
				+ bundle.getString("ClassSection") + ")");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty studentId selects day-care mode and shows the student's name. An empty or
		// null studentId falls back to class-wide daily-activity mode.
		if (studentId != null && !studentId.equalsIgnoreCase("")) {
			lblSelectedStudent.setVisibility(View.VISIBLE);
			tvSelectedStudent.setVisibility(View.VISIBLE);
			tvSelectedStudent.setText(studentName);
			rdoDateCare.setChecked(true);
			rdoDailyActivity.setChecked(false);
		} else {
			lblSelectedStudent.setVisibility(View.GONE);
			tvSelectedStudent.setVisibility(View.GONE);
			rdoDateCare.setChecked(false);
			rdoDailyActivity.setChecked(true);
		}
	}

	public void BackToDashboad(View v) {
		// Sets DailyActivity's static flag to "0". The success dialog sets it to "1" before
		// finishing.
		DailyActivity.callOnResume = "0";
		finish();
	}

	public void registerViews() {
		lblSelectedStudent = (TextView) findViewById(R.id.lblSelectedStudent);
		tvCHeading = (TextView) findViewById(R.id.tvCHeading);
		lblSelectedStudent = (TextView) findViewById(R.id.lblSelectedStudent);
		tvSelectedStudent = (TextView) findViewById(R.id.tvSelectedStudent);

		tvActTitle = (EditText) findViewById(R.id.tvActTitle);
		tvActTitle.setFilters(new InputFilter[] { filter });

		tvActDescription = (EditText) findViewById(R.id.tvActDescription);
		tvActDescription.setFilters(new InputFilter[] { filter });

		rdoDailyActivity = (RadioButton) findViewById(R.id.rdoDailyActivity);
		rdoDateCare = (RadioButton) findViewById(R.id.rdoDateCare);
		rdoDailyActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back to class-wide mode clears the chosen student, so the request's
				// "ForStudent" value is sent empty.
				studentId = ""; studentName = "";
				lblSelectedStudent.setVisibility(View.GONE);
				tvSelectedStudent.setVisibility(View.GONE);
				rdoDateCare.setChecked(false);
				rdoDailyActivity.setChecked(true);
			}
		});
		rdoDateCare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only opens the student list and passes on the class context. The radio state and
				// the student label are set later, by onResume, from studentId.
				Intent intent = new Intent(NewDailyActivity.this,
						StudentListActivity.class);
				intent.putExtra("ClassCode", classCode);
				intent.putExtra("SectionCode", sectionCode);
				intent.putExtra("ClassSection", bundle.getString("ClassSection")
						.toString());
				startActivity(intent);
			}
		});

		btnSubmitActivity = (Button) findViewById(R.id.btnSubmitActivity);
		btnSubmitActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation stops at the first blank field, so only one toast is shown. Fields
				// that hold only spaces count as blank because of trim().
				if (tvActTitle.getText().toString().trim()
						.equalsIgnoreCase("")) {
					Toast.makeText(NewDailyActivity.this,
							"Title cannot be blank.", Toast.LENGTH_SHORT).show();
					return;
				}
				activityTitle = tvActTitle.getText().toString().trim();
				if (tvActDescription.getText().toString().trim()
						.equalsIgnoreCase("")) {
					Toast.makeText(NewDailyActivity.this,
							"Description cannot be blank.", Toast.LENGTH_SHORT).show();
					return;
				}
				// Both values go into static fields before the dialog appears, because the
				// background request reads them from there.
				activityDescription = tvActDescription.getText().toString()
						.trim();
				new AlertDialog.Builder(NewDailyActivity.this)
						.setIcon(R.drawable.ic_action_success)
						.setTitle(R.string.app_name)
						.setMessage("Are you sure, you want to create activity?")
						.setPositiveButton(R.string.possitive_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										ConnectionDetector cd = new ConnectionDetector(
												getApplicationContext());
										// When the device has no connection, an alert is shown and
										// the confirmation dialog stays open, so the user can
										// retry.
										if (cd.isConnectingToInternet()) {
											String review_url = MainModel.service_url
													+ "/CreateDailyDayCareActivity";
											new HttpAsyncSubmitTaskTask()
													.execute(review_url);
											dialog.cancel();
										} else {
											Validation
													.showAlertDialog(
															NewDailyActivity.this,
															"Internet Connection",
															"You don't have internet connection",
															false);
										}
									}
								})
						.setNegativeButton(R.string.negative_button,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
			}
		});

	}

	private class HttpAsyncSubmitTaskTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Created when the task object is constructed, so the task must be built on the UI thread,
		 * as it is in the confirmation handler.
		 */
		private ProgressDialog dialog = new ProgressDialog(NewDailyActivity.this);

		@Override
		protected void onPreExecute() {

			this.dialog.setMessage("Submitting query...");
			this.dialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			return postParentsQuery(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			boolean isSuccess = false;
			String message;
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// Maps the sentinel strings from postParentsQuery: "-9" is an empty body, "-99" is a
			// non-200 status or an exception, "-999" is a read failure, and "-1" is a value the
			// server itself returns.
			if (result.equalsIgnoreCase("-9")
					|| result.equalsIgnoreCase("-99")
					|| result.equalsIgnoreCase("-999")) {
				message = "App is unable to connect server due to week signal.";
			} else if (result.equalsIgnoreCase("-1")) {
				message = "Please contact administrator.";
			} else {
				// Any other string, including an empty body, is treated as success.
				message = "Activity created successfully.";
				isSuccess = true;
			}
			new AlertDialog.Builder(NewDailyActivity.this)
					.setIcon(
							isSuccess ? R.drawable.ic_action_success
									: R.drawable.ic_action_cancel)
					.setTitle(R.string.app_name)
					.setMessage(message)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Pressing Ok finishes the screen after either outcome.
									// studentId is cleared so that the static value does not carry
									// over into the next activity.
									studentId = "";
									dialog.cancel();
									DailyActivity.callOnResume = "1";
									finish();
								}
							}).show();
		}
	}

	/**
	 * Builds a JSON body from MainModel and the static fields, sends it as a UTF-8 POST, and
	 * returns the response body or a negative sentinel string. It never returns null, so
	 * onPostExecute can call equalsIgnoreCase on the result without a null check.
	 */
	public static String postParentsQuery(String serverPath) {
		InputStream inputStream = null;
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(serverPath);
			JSONObject jsonObject = new JSONObject();
			// The JSON key names are sent exactly as written here, including "ClassaName", and
			// must match what the service expects.
			jsonObject.put("ClassaName", MainModel.groupCode); // Set Parameter
																// values
			jsonObject.put("SectionName", MainModel.branchCode);
			jsonObject.put("ClassCode", classCode);
			jsonObject.put("SectionId", sectionCode);
			jsonObject.put("ForStudent", studentId);
			jsonObject.put("ActivityName", activityTitle);
			jsonObject.put("Description", activityDescription);
			// "ActivityId" carries MainModel.userName, not the activityId field.
			jsonObject.put("ActivityId", MainModel.userName);

			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json, "UTF-8");
			httppost.setEntity(se);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			HttpResponse response = httpclient.execute(httppost);
			// Only status 200 has its body read. Any other status becomes "-99", the same code
			// that a thrown exception produces.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();
				if (inputStream != null) {
					result = convertInputStreamToString(inputStream);
				} else {
					result = "-9";
				}
			} else {
				result = "-99";
			}

		} catch (Exception e) {
			// Any failure, including one from JSON building or the network, is reduced to "-99",
			// and only its message is logged.
			result = "-99";
			Log.d("InputStream", "" + e.getLocalizedMessage());
		}

		return result;
	}

	/**
	 * Joins the lines with no separators between them, so a body of several lines comes back as
	 * one line. A read error returns "-999" instead of throwing.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		try {
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			while ((line = bufferedReader.readLine()) != null)
				result += line;
			inputStream.close();
			return result;
		} catch (Exception e) {
			return "-999";
		}
	}

	public void BackToStudentDashboad(View v) {
		finish();
	}
}
