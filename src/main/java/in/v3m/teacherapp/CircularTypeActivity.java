/*
 * Shows the signed-in user's circulars grouped by category, with a badge for each category's
 * unseen count, read from the local SQLite store. On every resume, if a connection is reported, a
 * background task may fetch newer circulars from the service and store them, and then fills the
 * list; with no connection the list is filled straight from the store. The static noOfNotification
 * and lastCircularId are shared by every instance of the screen, and no request is made while
 * noOfNotification is "0". Tapping a category opens CircularDetails with that category's name and
 * unseen count.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class CircularTypeActivity extends Activity  {

	/**
	 * Replaced on each onResume; FillCirculars and ProgressTask.onPostExecute both read it, so
	 * they depend on onResume having opened it first.
	 */
	private CircularsDataSource datasource;
	
	TextView NoOfCircular;	
	ListView lvCircularType;
	
	/**
	 * Static, so the values outlive this screen. "0" for noOfNotification means there is nothing
	 * to fetch, and lastCircularId is sent as the last path segment of the request.
	 */
	private static String noOfNotification = "0", lastCircularId="0";
	Bundle bundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circulartype);		
		
		NoOfCircular = (TextView)findViewById(R.id.tvCHeading);
		
		// Only an intent carrying the extra replaces the static values, and only on the first
		// creation (a re-created screen has already stored its fetch). Otherwise the last known
		// values are kept.
		if (savedInstanceState == null && getIntent().hasExtra("noOfCircularNotifications")) {
			bundle = getIntent().getExtras();
			// Both extras must be present as strings; only the count extra is checked before both
			// are read.
			noOfNotification = bundle.getString("noOfCircularNotifications").toString();
			lastCircularId = bundle.getString("lastCircularId").toString();
		}
		
					
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new data source is opened on every resume, before either path below reads from it. The
		// one the last resume opened is closed first; a task still running reads the new one.
		if (datasource != null) datasource.close();
		datasource = new CircularsDataSource(this);
		datasource.open();
		// Looked up again on each resume, before either path below uses it.
		lvCircularType = (ListView)findViewById(R.id.lvCircularType);
		
		
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		
		if(cd.isConnectingToInternet())
			new ProgressTask().execute();
		else
			FillCirculars();
	}

	public void FillCirculars() {
		// Each returned row is one category: Title holds its unseen count and Content its total
		// count, both as strings.
		List<Circular> circularLists = datasource.getGroupByCircularType(MainModel.userName);
		ArrayList<Circular> circularArr = new ArrayList<Circular>();
		Circular objC = null;
		// Copies only those three fields into fresh objects. For example, a category "Exam" with 5
		// stored rows, 2 of them unseen, becomes Title "2", Content "5", Category "Exam".
		for(int i = 0;i < circularLists.size();i++) {
			objC = new Circular();
			
			objC.setTitle(circularLists.get(i).getTitle()); // New Count
			objC.setCategory(circularLists.get(i).getCategory());
			objC.setContent(circularLists.get(i).getContent()); // All Count
			circularArr.add(objC);
		}
		
		// Populate the listview using this circularArr array list

		if(circularArr.size() > 0) {
			StudentCircularTypeList objForm=new StudentCircularTypeList(CircularTypeActivity.this,circularArr);
			lvCircularType.setAdapter(objForm);
			
			lvCircularType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            // Tracks the row highlighted by the last tap so it can be reset to white. A new
	            // listener is set on each fill, so the tracking starts over then.
	            View _lastColored;
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	                if(_lastColored != null)
	                {
	                	_lastColored.setBackgroundColor(Color.rgb(255, 255, 255));
	                	_lastColored.invalidate();
	                }
	                _lastColored = view;
	                view.setBackgroundColor(Color.parseColor("#FFE6E6"));
	                
	                TextView tvCircularCategory = (TextView)view.findViewById(R.id.tvCircularCategory);
	                // Reset so that coming back to this screen does not send another request.
	                noOfNotification="0";
	                Intent i = new Intent(CircularTypeActivity.this, CircularDetails.class);
					i.putExtra("Category", tvCircularCategory.getText().toString());
					// The tag holds the category's unseen count, which getView copied from Title.
					i.putExtra("Count", tvCircularCategory.getTag().toString());
					startActivity(i);
	            }
	        });
			
			
		} else
			Toast.makeText(CircularTypeActivity.this, "No circular found.", Toast.LENGTH_SHORT).show();
	}
	
	public void BackToStudentDashboad(View v) {
		finish();
	}
	
	private class StudentCircularTypeList extends ArrayAdapter<Circular>  {
				
		/**
		 * Overwritten by each getView call; it only ever holds the item being bound at that
		 * moment.
		 */
		Circular objCircular;
		public StudentCircularTypeList(Context context,ArrayList<Circular> arrListNotifications) {
			super(context,0,arrListNotifications);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			objCircular = getItem(position);
			
			if(convertView==null) {
				convertView=LayoutInflater.from(getContext()).inflate(R.layout.circulartype_row, parent, false);
			}
		
			TextView tvCircularCategory = (TextView)convertView.findViewById(R.id.tvCircularCategory);
			TextView tvCircularCount = (TextView)convertView.findViewById(R.id.tvCircularCount);
			
			tvCircularCategory.setText(objCircular.getCategory().toString());
			tvCircularCategory.setTag(objCircular.getTitle().toString());
			// Title is the unseen count from the COUNT query, so it parses as a whole number. "3"
			// shows a badge reading 3, while "0" hides the badge.
			if(Integer.parseInt(objCircular.getTitle()) > 0) {
				tvCircularCount.setVisibility(View.VISIBLE);
				tvCircularCount.setText(objCircular.getTitle().toString());
			} else
				tvCircularCount.setVisibility(View.GONE);
			// To set Background color
			convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			
			return convertView;
		}
	}

	private class ProgressTask extends AsyncTask<String,Void,List<Circular>> {

		/**
		 * Created when the task is constructed, with the activity as its context.
		 */
		private ProgressDialog dialog = new ProgressDialog(CircularTypeActivity.this);
		
		public ProgressTask() {
		
		}
		
		protected void onPreExecute() {		
			
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected List<Circular> doInBackground(String... urls) {
			
			String completeUrl;
			HttpResponse httpResponse;
			List<Circular> circularList = null;
			
			// When noOfNotification is "0" no request is made, and null is returned so that
			// onPostExecute only refills the list from the store.
			if(!noOfNotification.equals("0")) {
				
				String serviceUrl = MainModel.service_url;
				HttpClient httpClient = new DefaultHttpClient();
	
				// With lastCircularId "120" the path ends in
				// ".../<groupCode>/<branchCode>/<userName>/120".
				completeUrl = serviceUrl + "/FIN_GetSentCircularsForTeacher/" + MainModel.groupCode + "/"+  MainModel.branchCode +"/" + MainModel.userName + "/" + lastCircularId;
				HttpGet httpget = new HttpGet(completeUrl);
	
				try {			
					
				httpResponse = httpClient.execute(httpget);
				
				// A status other than 200 falls through to the final return null, as does any
				// caught exception.
				if(httpResponse.getStatusLine().getStatusCode() == 200) {
					String response = EntityUtils.toString(httpResponse.getEntity());
					JSONArray jsonArrayResponse = new JSONArray(response);
					
					Circular circularNotification = null;
					circularList = new ArrayList<Circular>();
					// Maps Subject to Title, Text to Content and SentDate to PublishDate. Every
					// record gets userName as its student number, so the local grouping query for
					// that user finds it.
					for(int i=0;i<jsonArrayResponse.length();i++) {
						
						circularNotification = new Circular();
						
						circularNotification.setStudentno(MainModel.userName);
						circularNotification.setCircularId(jsonArrayResponse.getJSONObject(i).getString("CircularId"));
						circularNotification.setCategory(jsonArrayResponse.getJSONObject(i).getString("CategoryName"));
						circularNotification.setCircularFor(jsonArrayResponse.getJSONObject(i).getString("ForWhom"));
						circularNotification.setStudentClass(jsonArrayResponse.getJSONObject(i).getString("Class"));
						circularNotification.setTitle(jsonArrayResponse.getJSONObject(i).getString("Subject"));
						circularNotification.setContent(jsonArrayResponse.getJSONObject(i).getString("Text"));
						circularNotification.setPublishDate(jsonArrayResponse.getJSONObject(i).getString("SentDate"));
						
						circularList.add(circularNotification);
					}
					return circularList;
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
					// Runs on every path, including the return from inside the try block.
					httpClient.getConnectionManager().shutdown();
				}
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread. Null or an empty list stores nothing, and the list is refilled
		 * from the store either way.
		 */
		protected void onPostExecute(List<Circular> circularArray) {
			
			// Store the server records into the local sql-database
			if (dialog.isShowing()) { dialog.dismiss(); }
			
			if(circularArray != null && circularArray.size() > 0) {
				// Stored now, so the next onResume does not fetch and store them again.
				noOfNotification="0";
				for(int i= 0; i < circularArray.size(); i++) {
					// Stored with Status 0, meaning unseen, so each new row raises its category's
					// badge count.
					datasource.createCircular(circularArray.get(i).getStudentNo(), circularArray.get(i).getCircularId(), circularArray.get(i).getCategory(), circularArray.get(i).getCircularFor(), circularArray.get(i).getStudentClass(), circularArray.get(i).getTitle(), circularArray.get(i).getContent(), circularArray.get(i).getPublishDate(), 0);
				}
			}
			
			FillCirculars();
		}		
	}
}
