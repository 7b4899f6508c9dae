/*
 * Lists fire drills for the user's group and branch and opens a detail screen for a tapped one.
 * When a connection is detected, onCreate starts FireDrillProgressTask. The task fetches a JSON
 * array off the UI thread, maps each object into a NotificationModel whose notification fields are
 * reused, and hands the list to onPostExecute. That method fills the ListView through
 * FireDrillBinding, which stores drill values as texts and tags on the row views. The click
 * listener reads those values back from the views to build the extras for
 * FireDrillDetailsActivity.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class FireDrillActivity extends Activity {

	/**
	 * Filled by the background task and returned from it, so onPostExecute receives this same
	 * list.
	 */
	ArrayList<NotificationModel> ntList=new ArrayList<NotificationModel>();
	ListView lvFireDrill;
	TextView  pageHeading ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firedrill);

		pageHeading = (TextView) findViewById(R.id.tvCHeading);
		lvFireDrill = (ListView) findViewById(R.id.lvFireDrill);
		
		ConnectionDetector cd=new ConnectionDetector(getApplicationContext());
		
		// With no connection no task runs, so the list stays empty and no message is shown.
		if(cd.isConnectingToInternet()){
			new FireDrillProgressTask().execute();
		}
	}
	
	public void BackToDashboad(View v) {
		this.finish();
	}
	
	
	/**
	 * Puts the reused NotificationModel fields back onto one row: the name with its id as tag, the
	 * date with the drill end time as tag, the start time with the group id, and the end time with
	 * the status.
	 */
	private class FireDrillBinding extends ArrayAdapter<NotificationModel> {

		NotificationModel objFireDrill;
		
		public FireDrillBinding(Context context, ArrayList<NotificationModel> notificationList) {
			super(context, 0, notificationList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TextView tvFireDrillName,tvFireDrillDate,tvFireDrillSTime,tvFireDrillETime;
			ImageView imgFireDrillStatus;
			
			objFireDrill = getItem(position);
			
			// Reuses a recycled row when the list offers one and inflates firedrill_row otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.firedrill_row, parent, false);
			}

			tvFireDrillName = (TextView)convertView.findViewById(R.id.tvFireDrillName);
			tvFireDrillDate = (TextView)convertView.findViewById(R.id.tvFireDrillDate);
			tvFireDrillSTime = (TextView)convertView.findViewById(R.id.tvFireDrillStartTime);
			tvFireDrillETime = (TextView)convertView.findViewById(R.id.tvFireDrillEndTime);
			imgFireDrillStatus = (ImageView)convertView.findViewById(R.id.imgFireDrillStatus);

			tvFireDrillName.setText(objFireDrill.getMessage().toString());
			tvFireDrillName.setTag(objFireDrill.getNotificationId().toString());
	         
			tvFireDrillDate.setText(objFireDrill.getNotificationDate().toString());
			tvFireDrillDate.setTag(objFireDrill.getFromName().toString());
			
			tvFireDrillSTime.setText(objFireDrill.getCategory().toString());
			tvFireDrillSTime.setTag(objFireDrill.getForWhome().toString());

			tvFireDrillETime.setText(objFireDrill.getFrom().toString());
			tvFireDrillETime.setTag(objFireDrill.getForName().toString());
			
			// DrillStatus must parse as an integer: 1 shows the partial icon, 2 the success icon,
			// and any other number the cancel icon.
			if(Integer.parseInt(objFireDrill.getForName()) == 1)
			{
				imgFireDrillStatus.setImageResource(R.drawable.ic_action_partial);			
			}
			else if(Integer.parseInt(objFireDrill.getForName()) == 2)
			{
				imgFireDrillStatus.setImageResource(R.drawable.ic_action_success);	
			}
			else 
			{
				imgFireDrillStatus.setImageResource(R.drawable.ic_action_cancel);
			} 
			
			// Rows are recycled, so a row tinted by an earlier click is reset to white here before
			// it is shown again.
			convertView.setBackgroundColor((Color.rgb(255, 255, 255)));
			return convertView;
		}
	}
	
	private class FireDrillProgressTask extends AsyncTask<String, Void, ArrayList<NotificationModel>> {

		private ProgressDialog dialog = new ProgressDialog(FireDrillActivity.this);
	       
		@Override
	     protected void onPreExecute() {
	        dialog.setMessage("Loading...");
	        dialog.show();
	    }
		
		@Override
		protected ArrayList<NotificationModel> doInBackground(String... params) {
			
			String ServiceURL = MainModel.service_url;
			
			HttpClient client = new DefaultHttpClient();
			
			// The path is the service base, then /GetFireDrill/, then group code, branch code and
			// user name, each as its own segment.
			String CompleteUrl = ServiceURL + "/GetFireDrill/" + MainModel.groupCode + "/"+ MainModel.branchCode+ "/" + MainModel.userName;
			
			HttpGet request = new HttpGet(CompleteUrl);
			
			HttpResponse httpResponse;
			try {
				httpResponse = client.execute(request);
				// Any status other than 200 skips parsing and falls through to return null.
				if(httpResponse.getStatusLine().getStatusCode() == 200){
					String server_response = EntityUtils.toString(httpResponse.getEntity());					
					JSONArray nt = new JSONArray(server_response);
					
					// Clearing first keeps a later run from adding duplicates to the shared list.
					ntList.clear();
					
					for (int i = 0; i < nt.length(); i++) {
						
						// Each JSON key goes into a field of another name: DrillManagerId as
						// notification id, DrillManagerName as message, DrillDate as date,
						// StartTime as category, EndTime as from, DrillEndTime as from name,
						// GroupId as for-whom and DrillStatus as for-name. A missing key makes
						// getString throw JSONException, which ends the whole parse.
						NotificationModel fireDrill = new NotificationModel();
						
							fireDrill.setNotificationId(nt.getJSONObject(i).getString("DrillManagerId").toString());
							fireDrill.setMessage(nt.getJSONObject(i).getString("DrillManagerName").toString());
							fireDrill.setNotificationDate(nt.getJSONObject(i).getString("DrillDate").toString());
							fireDrill.setCategory(nt.getJSONObject(i).getString("StartTime").toString());
							fireDrill.setFrom(nt.getJSONObject(i).getString("EndTime").toString());
							fireDrill.setFromName(nt.getJSONObject(i).getString("DrillEndTime").toString());
							fireDrill.setForWhome(nt.getJSONObject(i).getString("GroupId").toString());
							fireDrill.setForName(nt.getJSONObject(i).getString("DrillStatus").toString());
						
							ntList.add(fireDrill);
							
						}
					return ntList;
				}				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.e("CompleteUrl_Login", e.getMessage());
			} catch (IOException e) {
				Log.e("CompleteUrl_Login", e.getMessage());
				e.printStackTrace();
			} catch (JSONException e) {				Log.e("CompleteUrl_Login", e.getMessage());
				e.printStackTrace();
			} finally {
				// Runs on every exit, including the return inside the try, so the client's
				// connections are shut down whatever the outcome.
				client.getConnectionManager().shutdown();
			}
			// Reached after a non-200 response or a caught exception; onPostExecute handles null
			// the same way as an empty list.
			return null;
		}
		
	    protected void onPostExecute(final ArrayList<NotificationModel> ntlist) {
	    	
	        // The dialog is dismissed for every outcome, before the result is checked.
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	        // Only a non-empty result updates the screen; with three drills the heading reads Fire
	        // Drill (3). A null or empty result leaves the heading and list as they were.
	        if(ntlist !=null && ntlist.size() >0) {
	        	pageHeading.setText("Fire Drill "+"(" +  Integer.toString(ntlist.size()) + ")");
		        FireDrillBinding adapter = new FireDrillBinding(FireDrillActivity.this, ntlist);
		        lvFireDrill.setAdapter(adapter);
		        lvFireDrill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                // Remembers the last tinted row so that only one row is highlighted at a time.
	                View _lastColored;

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
	                         
		                if (_lastColored != null) {
		                    _lastColored.setBackgroundColor(Color.rgb(255, 255, 255));
		                    _lastColored.invalidate();
		                }

		                _lastColored = arg1;
		               arg1.setBackgroundColor(Color.parseColor("#FFE6E6"));
		                
		                TextView tvFireDrillName = (TextView)arg1.findViewById(R.id.tvFireDrillName);
		    			TextView tvFireDrillDate = (TextView)arg1.findViewById(R.id.tvFireDrillDate);
		    			TextView tvFireDrillSTime = (TextView)arg1.findViewById(R.id.tvFireDrillStartTime);
		    			TextView tvFireDrillETime = (TextView)arg1.findViewById(R.id.tvFireDrillEndTime);
		    					    			
		    			// The extras are read from the tapped row's views, not from the model:
		    			// ActualEndTime comes from the date view's tag and FireDrillStatus from
		    			// the end-time view's tag, while the group id on the start-time tag is not
		    			// sent.
		    			Intent intent = new Intent(FireDrillActivity.this,FireDrillDetailsActivity.class);
		    			intent.putExtra("FireDrill", tvFireDrillName.getText().toString());
		    			intent.putExtra("FireDrillId", tvFireDrillName.getTag().toString());
		    			intent.putExtra("FireDrillDate", tvFireDrillDate.getText().toString());
		    			intent.putExtra("ActualEndTime", tvFireDrillDate.getTag().toString());
		    			intent.putExtra("FireDrillStartTime", tvFireDrillSTime.getText().toString());
		    			intent.putExtra("FireDrillEndTime", tvFireDrillETime.getText().toString());
		    			intent.putExtra("FireDrillStatus", tvFireDrillETime.getTag().toString());
		    		    			
		    			startActivity(intent);
		                
					}
	            });
	        }	        
	    }
	}
}
