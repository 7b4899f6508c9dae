/*
 * Shows a list of message senders fetched from a web service, with each row opening that sender's
 * conversation. onCreate copies the noOfIM and lastIMId extras into static fields, and onResume
 * starts IMProgressTask only when ConnectionDetector reports a connection. The task downloads a
 * JSON array off the UI thread, turns each element into an IMModel and hands the list to
 * LazyAdapter for the ListView. The click handler reads the sender id, group id and image path
 * back from the view tags that getView sets, so tag placement in the adapter and the handler must
 * change together.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ViewIMActivity extends Activity {
	ListView lvIM;
	private IMDataSource datasource;
	Bundle bundle;
	/**
	 * Static, so these values outlive the activity and are shared by every instance; they change
	 * only when the launching intent carries noOfIM.
	 */
	private static String noOfIM = "0";
	private static String lastIMId = "0";
	/**
	 * Scratch fields overwritten by each getView call that has a non-empty date.
	 */
	int mYear, mMonth, mDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewim);

		// Only noOfIM is checked, yet lastIMId is read too; if it is absent, getString returns
		// null and the toString call throws.
		if (getIntent().hasExtra("noOfIM")) {
			bundle = getIntent().getExtras();
			noOfIM = bundle.getString("noOfIM").toString();
			lastIMId = bundle.getString("lastIMId").toString();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Looked up before the task starts so that onPostExecute has a list to bind to.
		lvIM = (ListView) findViewById(R.id.lvIM);

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();

		// Without a connection nothing is loaded and no message is shown, so the list keeps
		// whatever adapter it already had.
		if (isInternetPresent) {
			new IMProgressTask().execute();
		}
	}

	public void BackToStudentDashboad(View v) {
		finish();
	}

	public void NewMessage(View v) {
		Intent i = new Intent(ViewIMActivity.this,
				EmployeeProfileSearchActivity.class);
		i.putExtra("moveToPage", "IM");
		startActivity(i);
	}

	private class IMProgressTask extends
			AsyncTask<String, Void, ArrayList<IMModel>> {

		private ProgressDialog dialog = new ProgressDialog(ViewIMActivity.this);

		public IMProgressTask() {
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected ArrayList<IMModel> doInBackground(String... arg0) {

			// The path segments are appended in the order user name, group code and branch code,
			// for example service_url + "/GetIMSenderForPrincipal/" + userName + "/" + groupCode +
			// "/" + branchCode.
			String CompleteUrl_Login = MainModel.service_url
					+ "/GetIMSenderForPrincipal/" + MainModel.userName + "/"
					+ MainModel.groupCode + "/" + MainModel.branchCode;

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(CompleteUrl_Login);

			try {
				HttpResponse response = httpclient.execute(httpget);

				// A non-200 status skips parsing and reaches the final return null, which
				// onPostExecute treats like a connection failure.
				if (response.getStatusLine().getStatusCode() == 200) {

					String server_response = EntityUtils.toString(response
							.getEntity());
					JSONArray resJsonArry = new JSONArray(server_response);

					ArrayList<IMModel> _arrIM = new ArrayList<IMModel>();
					// Every element must carry all eight keys, because getString throws
					// JSONException on a missing one and that discards the whole list.
					for (int i = 0; i < resJsonArry.length(); i++) {
						IMModel _modelIM = new IMModel();
						_modelIM.setIMMessage(resJsonArry.getJSONObject(i)
								.getString("NT_Message"));
						_modelIM.setIMDate(resJsonArry.getJSONObject(i)
								.getString("NT_Date"));

						_modelIM.setIMFromId(resJsonArry.getJSONObject(i)
								.getString("NT_From"));

						_modelIM.setIMFromName(resJsonArry.getJSONObject(i)
								.getString("NT_FromName"));
						// NT_Responsive is stored as the message id, and getView later shows it in
						// the tvIMDate text view.
						_modelIM.setIMID(resJsonArry.getJSONObject(i)
								.getString("NT_Responsive"));

						_modelIM.setIMFromImage(resJsonArry.getJSONObject(i)
								.getString("NT_Image"));
						_modelIM.setIMStatus(resJsonArry.getJSONObject(i)
								.getString("NT_Status"));
						_modelIM.setIMGroupId(resJsonArry.getJSONObject(i)
								.getString("NT_GroupId"));

						_arrIM.add(_modelIM);

					}

					return _arrIM;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.e("CompleteUrl_Login", "" + e.getMessage());
			} catch (IOException e) {
				Log.e("CompleteUrl_Login", "" + e.getMessage());
				e.printStackTrace();
			} catch (JSONException e) {
				Log.e("CompleteUrl_Login", "" + e.getMessage());
				e.printStackTrace();

			} finally {
				// Runs on every path, including the early return of the parsed list.
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<IMModel> _mymodelIM) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// There are three outcomes: a non-empty list is bound to the view, null means the
			// request or parse failed, and an empty array means the server returned no rows.
			if (_mymodelIM != null && _mymodelIM.size() > 0) {
				LazyAdapter adapter = new LazyAdapter(ViewIMActivity.this,
						_mymodelIM);
				lvIM.setAdapter(adapter);
				lvIM.setClickable(true);
				lvIM.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// A new listener is created on each load, so the remembered highlighted row
					// starts empty every time the list is refreshed.
					View _lastColored;

					public void onItemClick(AdapterView<?> a, View v,
							int position, long id) {

						// Reset the previously highlighted row before highlighting the new one
						if (_lastColored != null) {
							_lastColored.setBackgroundColor(Color.rgb(255, 255,
									255));
							_lastColored.invalidate();
						}
						_lastColored = v;
						v.setBackgroundColor(Color.parseColor("#FFE6E6"));

						TextView _tvName = (TextView) v
								.findViewById(R.id.tvIMFrom);
						TextView _tvCount = (TextView) v
								.findViewById(R.id.tvIMCount);
						ImageView _ivImage = (ImageView) v
								.findViewById(R.id.ivIMFromImage);
						TextView _tvDate = (TextView) v
								.findViewById(R.id.tvIMDate);

						// The extras come from the tapped row's views: the name tag holds the
						// sender id, the date view's tag holds the group id and the image tag
						// holds the image path, all set in getView.
						Intent _i = new Intent(ViewIMActivity.this,
								IMDetailsActivity.class);
						_i.putExtra("imFromName", _tvName.getText().toString());
						_i.putExtra("imFromImage", _ivImage.getTag().toString());
						_i.putExtra("imFromID", _tvName.getTag().toString());
						// The count text is "0" whenever getView hid the badge.
						_i.putExtra("imCount", _tvCount.getText().toString());
						_i.putExtra("imGroupId", _tvDate.getTag().toString());

						startActivity(_i);
					}
				});
			} else if (_mymodelIM == null) {
				Toast.makeText(ViewIMActivity.this, "App is unable to connect server due to week signal.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ViewIMActivity.this, "No record found.",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class LazyAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<IMModel> data;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public LazyAdapter(Activity a, ArrayList<IMModel> d) {
			activity = a;
			data = d;

			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			// Returns the position rather than the IMModel, so callers of getItem get an Integer.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// A new row is inflated and its ViewHolder stored as the tag, while a recycled row
			// reuses its holder and only has its contents rebound below.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.im_row, null);
				holder = new ViewHolder();

				holder.fromName = (TextView) vi.findViewById(R.id.tvIMFrom);
				holder.fromName.setSelected(true);
				holder.imDate = (TextView) vi.findViewById(R.id.tvIMDate);
				holder.imMessage = (TextView) vi.findViewById(R.id.tvIMMessage);
				holder.imCount = (TextView) vi.findViewById(R.id.tvIMCount);
				holder.fromImage = (ImageView) vi
						.findViewById(R.id.ivIMFromImage);
				holder.date_view_day = (TextView) vi
						.findViewById(R.id.date_view_day);
				holder.date_view_month = (TextView) vi
						.findViewById(R.id.date_view_month);
				holder.date_view_year = (TextView) vi
						.findViewById(R.id.date_view_year);
				ImageView thumb_image = (ImageView) vi
						.findViewById(R.id.ivIMFromImage);
				thumb_image.setTag(data.get(position).getIMFromImage()
						.toString());

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			String displayName = data.get(position).getIMFromName().toString();

			holder.fromName.setText(displayName);
			holder.fromName.setTag(data.get(position).getIMFromId().toString());

			holder.imDate.setText(data.get(position).getIMID().toString());
			holder.imMessage.setText(data.get(position).getIMMessage()
					.toString());
			holder.imDate.setTag(data.get(position).getIMGroupId().toString());

			// When the date is empty, the three date views are not touched, so a recycled row
			// keeps the date text it showed before.
			if (!(data.get(position).getIMDate().toString().equals(""))) {
				Calendar cal = Calendar.getInstance();
				// The deprecated Date(String) constructor parses through Date.parse and throws
				// IllegalArgumentException on text it cannot read.
				Date dt = new Date(data.get(position).getIMDate().toString());
				cal.setTime(dt);

				mYear = cal.get(Calendar.YEAR);
				holder.date_view_year.setText("" + mYear);

				// Calendar.MONTH is zero-based, so a March date gives 2, and adding 1 passes 3 to
				// GetMonthName, which returns "Mar".
				mMonth = cal.get(Calendar.MONTH);
				holder.date_view_month.setText("" + GetMonthName(mMonth + 1));

				mDay = cal.get(Calendar.DAY_OF_MONTH);
				holder.date_view_day.setText("" + mDay);
			}

			// The status must be numeric, or parseInt throws. For example, "3" shows the badge
			// with 3, while "0" or a negative value hides it and stores "0" for the click handler.
			if (data.get(position).getIMStatus() != null
					&& Integer.parseInt(data.get(position).getIMStatus()
							.toString()) > 0) {
				holder.imCount.setVisibility(View.VISIBLE);
				holder.imCount.setText(data.get(position).getIMStatus()
						.toString());
			} else {
				holder.imCount.setVisibility(View.GONE);
				holder.imCount.setText("0");
			}

			holder.fromImage.setTag(data.get(position).getIMFromImage()
					.toString());
			imageLoader.DisplayImage(
					data.get(position).getIMFromImage().toString(),
					holder.fromImage);

			// Resets the highlight colour that the click handler may have left on a recycled view.
			vi.setBackgroundColor(Color.rgb(255, 255, 255));

			return vi;
		}

		public class ViewHolder {
			public TextView date_view_day;
			public TextView date_view_month;
			public TextView date_view_year;
			public TextView fromName;
			public TextView imDate;
			public TextView imMessage;
			public TextView imCount;
			public ImageView fromImage;
		}

	}

	/**
	 * Maps 1 to 12 onto short month names, and any other value, such as 0 or 13, falls back to the
	 * initial "Dec".
	 */
	private String GetMonthName(int monthno) {
		String res = "Dec";
		if (monthno == 1)
			res = "Jan";
		else if (monthno == 2)
			res = "Feb";
		else if (monthno == 3)
			res = "Mar";
		else if (monthno == 4)
			res = "Apr";
		else if (monthno == 5)
			res = "May";
		else if (monthno == 6)
			res = "Jun";
		else if (monthno == 7)
			res = "Jul";
		else if (monthno == 8)
			res = "Aug";
		else if (monthno == 9)
			res = "Sep";
		else if (monthno == 10)
			res = "Oct";
		else if (monthno == 11)
			res = "Nov";
		else if (monthno == 12)
			res = "Dec";

		return res;
	}

}
