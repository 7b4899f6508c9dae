/*
 * Loads the members of one fire drill group from the web service and shows them as rows with a P/A
 * button. Each tap on a button is posted as a single attendance change. onCreate reads the drill
 * and group ids from the intent, then FireDrillAttendanceTask fills attList and hands that same
 * list to LazyAdapter, so a row's position is also its index in attList. A tap runs
 * SetAttendanceStatus, then SubmitAttendance, then HttpAsyncSubmitTaskTask, then
 * postInspectionData. The change travels through the static attStatus and memberId fields, which
 * must be set before the task starts and are reverted and cleared when it fails.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FireDrillAttendanceActivity extends Activity {

	TextView tvFireDrillHeading;
	ListView lvFireDrillAttendance;
	Button btnSubmitFireDrillAttendance;
	Bundle bundle;
	/**
	 * fireDrillId and groupId are static so the static postInspectionData can read them; onCreate
	 * sets them from the intent extras before any request runs.
	 */
	static String fireDrillId;
	static String groupId;
	/**
	 * attStatus and memberId hold the one pending change, the new mark and the member's
	 * PassengerId, from the tap until the submit task ends; they are "" once a change succeeds.
	 */
	static String attStatus;
	static String memberId;
	/**
	 * Passed to LazyAdapter as its data list, so a mark changed here shows in the row after
	 * notifyDataSetChanged.
	 */
	ArrayList<AttendanceData> attList = new ArrayList<AttendanceData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firedrillattendance);
		bundle = getIntent().getExtras();
		fireDrillId = bundle.getString("FireDrillId");
		groupId = bundle.getString("FireDrillGroupId");
		RegisterView();
	}

	private void RegisterView() {
		tvFireDrillHeading = (TextView) findViewById(R.id.tvFireDrillHeading);
		lvFireDrillAttendance = (ListView) findViewById(R.id.lvFireDrillAttendance);

		// Without a connection the member list is simply not loaded, and no alert is shown.
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		// Check for internet connection
		if (cd.isConnectingToInternet()) {
			new FireDrillAttendanceTask().execute();
		}
	}

	public void SetAttendanceStatus(View v) {

		// Marks can change only when the drill status extra parses to 1; any other number leaves
		// the tap with no effect.
		switch (Integer.parseInt(bundle.getString("FireDrillStatus"))) {
		case 1:
			TableRow parent_row = (TableRow) v.getParent();
			Button selStudent = (Button) parent_row.findViewById(R.id.btnPassengerAtt);
			// The button's tag is the row position set in getView, which indexes attList directly.
			// A trimmed "A" in any case flips to "P"; every other value, including "P" and an
			// empty string, flips to "A". The list and button change before the server answers,
			// and the submit task puts the old mark back if it fails.
			if (attList.get(Integer.parseInt(selStudent.getTag().toString())).getAttStatus().trim().equalsIgnoreCase("A")) {
				selStudent.setText("P");
				attList.get(Integer.parseInt(selStudent.getTag().toString())).setAttnStatus("P");
				// attStatus and memberId must be set before SubmitAttendance, since
				// postInspectionData reads them on the worker thread.
				attStatus = "P";
				memberId = attList.get(Integer.parseInt(selStudent.getTag().toString())).getStudentNo();
				SubmitAttendance();
			} else {
				selStudent.setText("A");
				attList.get(Integer.parseInt(selStudent.getTag().toString())).setAttnStatus("A");
				attStatus = "A";
				memberId = attList.get(Integer.parseInt(selStudent.getTag().toString())).getStudentNo();
				SubmitAttendance();
			}
			break;
		default:
			break;
		}
	}
	private void SubmitAttendance() {
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		// Offline, nothing is sent, but the mark already changed on screen stays changed and
		// attStatus and memberId keep the pending values.
		if (cd.isConnectingToInternet()) {
			final String url = MainModel.service_url + "/SubmitFireDrillAttendance";
			new HttpAsyncSubmitTaskTask().execute(url);
		} else {
			Validation.showAlertDialog(FireDrillAttendanceActivity.this,
					"Internet Connection",
					"You don't have internet connection", false);
		}
	}

	/**
	 * Returns the server body on HTTP 200. Returns "-9" when there is no content stream, "-99" for
	 * any other status and after any exception. The initial "-1" is always overwritten, so
	 * "-1" reaches the caller only if the server itself sends it.
	 */
	public static String postInspectionData(String url) {
		String responseBody = "-1";
		InputStream inputStream = null;
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			// The body carries ActivityId as groupId, Remarks as fireDrillId, ActivityImageFile as
			// MainModel.userName, EmployeeId as the member's PassengerId and Status as "P" or "A".
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("GroupCode", MainModel.groupCode);
			jsonObject.put("BranchCode", MainModel.branchCode);
			jsonObject.put("ActivityId", groupId);

			jsonObject.put("Remarks", fireDrillId);
			jsonObject.put("ActivityImageFile", MainModel.userName);
			jsonObject.put("EmployeeId", memberId);
			jsonObject.put("Status", attStatus);
			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json);
			httppost.setEntity(se);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httppost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				if (inputStream != null) {
					result = convertInputStreamToString(inputStream);
					responseBody = result;
				} else {
					result = "-9";
					responseBody = result;
				}
			} else {
				result = "-99";
				responseBody = result;
			}
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
			result = "-99";
			responseBody = result;
		}
		return responseBody;
	}

	/**
	 * Lines are joined without separators, so line breaks in the body are lost. Any read error
	 * returns "-999". The stream is closed either way.
	 */
	private static String convertInputStreamToString(InputStream inputStream)throws IOException {
		try {
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			while ((line = bufferedReader.readLine()) != null)
				result += line;

			inputStream.close();
			return result;
		} catch (Exception ex) {
			inputStream.close();
			return "-999";
		}
	}

	private class HttpAsyncSubmitTaskTask extends
			AsyncTask<String, Void, String> {

		/**
		 * Built when the task object is created, which happens on the UI thread in
		 * SubmitAttendance.
		 */
		private ProgressDialog dialog = new ProgressDialog(
				FireDrillAttendanceActivity.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Submitting...");
			this.dialog.show();
		}

		@Override
		protected String doInBackground(final String... urls) {
			// Runs off the UI thread; only the first URL is used.
			return postInspectionData(urls[0]);
		}

		@Override
		protected void onPostExecute(final String result) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			// Only "-9", "-99", "-999" and "-1" raise an alert, and put back the mark that the tap
			// changed. Every other result clears the pending member and status.
			boolean status = false;
			String alertMessage = "";
			if (result.equalsIgnoreCase("-9")
					|| result.equalsIgnoreCase("-99")
					|| result.equalsIgnoreCase("-999")) {
				alertMessage = "AQL App is unable to connect server due to week signal.";
			} else if (result.equalsIgnoreCase("-1")) {
				alertMessage = "Please contact administrator.";
			} else {
				status = true;
				attStatus = "";
				memberId = "";
			}

			if (!status) {
				// memberId and attStatus still hold the failed change here, so the matching member
				// gets the opposite mark: a failed "P" becomes "A" again. notifyDataSetChanged
				// then redraws the buttons from attList.
				for (AttendanceData member : attList) {
					if (member.getStudentNo().equals(memberId)) member.setAttnStatus(attStatus.equals("P") ? "A" : "P");
				}
				((BaseAdapter) lvFireDrillAttendance.getAdapter()).notifyDataSetChanged();
				// status is always false inside this block, so the cancel icon is the one shown;
				// after a failure only the OK button clears the pending change.
				new AlertDialog.Builder(FireDrillAttendanceActivity.this)
				.setIcon(
						status ? R.drawable.ic_action_success
								: R.drawable.ic_action_cancel)
				.setTitle(R.string.app_name)
				.setMessage(alertMessage)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
								attStatus = "";
								memberId = "";
							}
						}).show();
			}
		}
	}

	public void CloseFireDrillAttenance(View v) {
		finish();
	}

	private class FireDrillAttendanceTask extends
			AsyncTask<String, Void, ArrayList<AttendanceData>> {

		private ProgressDialog dialog = new ProgressDialog(
				FireDrillAttendanceActivity.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Loading...");
			this.dialog.show();
		}

		@SuppressWarnings("static-access")
		protected ArrayList<AttendanceData> doInBackground(final String... urls) {
			final String baseUrl = MainModel.service_url;

			HttpClient client = new DefaultHttpClient();
			// Path is
			// /GetMemberForFireDrillAttendance/{groupCode}/{branchCode}/{fireDrillId}/{groupId}.
			String completeUrl = baseUrl
					+ "/GetMemberForFireDrillAttendance/"
					+ MainModel.groupCode
					+ "/"
					+ MainModel.branchCode + "/"
					+ fireDrillId + "/"
					+ groupId;

			HttpGet httpGet = null;
			httpGet = new HttpGet(completeUrl);
			HttpResponse crunchifyResponse;

			try {
				crunchifyResponse = client.execute(httpGet);

				int statusCode = crunchifyResponse.getStatusLine()
						.getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity responseEntity = crunchifyResponse.getEntity();
					String output = EntityUtils.toString(responseEntity);

					// The body must be a JSON array and each element needs all seven keys read
					// below, or getString throws JSONException and the task returns null.
					JSONArray arr = new JSONArray(output);
					// A body that is not an array leaves attList as it was; an element missing a
					// key leaves it cleared and partly refilled.
					attList.clear();
					for (int i = 0; i < arr.length(); i++) {
						AttendanceData attendanceData = new AttendanceData();
						// PassengerId is kept as the student number and later sent as EmployeeId;
						// IsAttendanceMarked becomes the button text, and AttendanceDate is kept
						// as the late time that colours the name.
						attendanceData.setStudentNo(arr.getJSONObject(i)
								.getString("PassengerId"));
						attendanceData.setControlNo(arr.getJSONObject(i)
								.getString("PassengerControlNo"));
						attendanceData.setStudentName(arr.getJSONObject(i)
								.getString("PassengerName"));
						attendanceData.setMemberType(arr.getJSONObject(i)
								.getString("PassengerType"));
						attendanceData.setImagePath(arr.getJSONObject(i)
								.getString("PassengerImage"));
						attendanceData.setAttnStatus(arr.getJSONObject(i)
								.getString("IsAttendanceMarked"));
						attendanceData.setLateTime(arr.getJSONObject(i)
								.getString("AttendanceDate"));
						attList.add(attendanceData);
					}
					// Returns the activity's own attList, so feed and attList are one list.
					return attList;
				}
			} catch (ClientProtocolException e) {
				// writing exception to log
				e.printStackTrace();
				Log.e("CompleteUrl_Login", e.getMessage());
			} catch (IOException e) {
				Log.e("CompleteUrl_Login", e.getMessage());
				// writing exception to log
				e.printStackTrace();
			} catch (JSONException e) {
				Log.e("CompleteUrl_Login", e.getMessage());
				// writing exception to log
				e.printStackTrace();
			}
			// Reached on a non-200 status or a caught error. onPostExecute then leaves the list
			// and heading unchanged and raises an alert.
			return null;
		}

		@Override
		protected void onPostExecute(final ArrayList<AttendanceData> feed) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			// An empty array gives a non-null empty feed, which sets no heading, no adapter and no
			// alert. Example: group name "Blue" with 12 members gives the heading "Blue (12)".
			if (feed != null && feed.size() > 0) {
				tvFireDrillHeading.setText(bundle.getString("FireDrillGroupName")
						+ " (" + Integer.toString(feed.size()) + ")");
				LazyAdapter adapter = new LazyAdapter(
						FireDrillAttendanceActivity.this, feed);
				lvFireDrillAttendance.setAdapter(adapter);
			} else if (feed == null) {
				Validation.showAlertDialog(FireDrillAttendanceActivity.this, "Fire Drill",
						"AQL App is unable to connect server due to week signal.", false);
			}

		}
	}

	/**
	 * Binds each AttendanceData to an attendancelist row and reuses rows through the ViewHolder
	 * stored in the row's tag.
	 */
	private class LazyAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<AttendanceData> data;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public LazyAdapter(Activity a, ArrayList<AttendanceData> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position itself, not the AttendanceData; code that needs the data indexes
		 * the list.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View vi, ViewGroup parent) {
			final ViewHolder holder;
			if (vi == null) {
				vi = inflater.inflate(R.layout.attendancelist, null);
				holder = new ViewHolder();
				holder.gtvPassengerControlNo = (TextView) vi
						.findViewById(R.id.tvPassengerControlNo);
				holder.gtvPassengerName = (TextView) vi
						.findViewById(R.id.tvPassengerName);
				holder.gtvPassengerType = (TextView) vi
						.findViewById(R.id.tvPassengerType);
				holder.gtvPassengerAtt = (Button) vi
						.findViewById(R.id.btnPassengerAtt);
				holder.givPassengerImage = (ImageView) vi
						.findViewById(R.id.ivPassengerImage);

				ImageView imageView = (ImageView) vi
						.findViewById(R.id.ivPassengerImage);
				imageView.setTag(data.get(position).getImagePath().toString());
				holder.givPassengerImage = imageView;
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			// Text, tag and colours are set on every call because a recycled row still carries the
			// values of the position it last showed.
			holder.gtvPassengerControlNo.setText(data.get(position)
					.getControlNo().trim());
			holder.gtvPassengerName.setText(data.get(position).getStudentName()
					.toString());
			holder.gtvPassengerType.setText(data.get(position).getMemberType()
					.toString());
			holder.gtvPassengerAtt
					.setText(data.get(position).getAttStatus().toString());
			// SetAttendanceStatus reads this tag back as the attList index.
			holder.gtvPassengerAtt.setTag(position);

			// DisplayImage function from ImageLoader Class
			imageLoader.DisplayImage(data.get(position).getImagePath()
					.toString(), holder.givPassengerImage);

			// A name shows red whenever the late time is anything other than "0", including an
			// empty string.
			if (!data.get(position).getLateTime().equalsIgnoreCase("0")) {
				holder.gtvPassengerName.setTextColor(Color.RED);
			} else {
				holder.gtvPassengerName.setTextColor(Color.BLACK);
			}

			// alternate row background
			if (position % 2 == 0) {
				vi.setBackgroundColor(Color.parseColor("#DCDCDC"));
			} else {
				vi.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			return vi;
		}

		public class ViewHolder {

			public TextView gtvPassengerControlNo;
			public TextView gtvPassengerName;
			public TextView gtvPassengerType;
			public Button gtvPassengerAtt;
			public ImageView givPassengerImage;

		}
	}

	/**
	 * Downloads one image URL off the UI thread and decodes it; any error is logged and yields
	 * null, which onPostExecute then sets on the ImageView, clearing it.
	 */
	class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public ImageDownloader(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", "" + e.getMessage());
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}
}
