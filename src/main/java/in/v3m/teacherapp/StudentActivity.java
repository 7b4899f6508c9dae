/*
 * Shows a teacher's student activities grouped by month in an expandable list loaded from a web
 * service, and lets the user pick one activity to view its details, upload an image, or move its
 * status forward. GetActivityDetails fetches months and activity rows in the background, attaches
 * each row to its month by name, and binds an adapter whose row views carry the activity's values
 * in view tags. A child click copies those tags into fields; activityId and activityStatus are
 * static because the static postActivityStatus builds its POST body from them. After a status
 * post, the OK button clears the selection and reloads the list, so the flow is load, select,
 * confirm, post, reload.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class StudentActivity extends Activity {
	
	/**
	 * Month groups bound to the list; onPostExecute replaces this only when a load got as far as
	 * parsing months.
	 */
	ArrayList<GroupModel> groupMonth;
	/**
	 * Flat list of every activity row from the last parse; onPostExecute distributes it into the
	 * month groups.
	 */
	ArrayList<GroupDetailModel> childMonth;
	ExpandableListView expListView;
	
	TextView gtvYTDDays, gtvYTDPresent,  gtvCurrentStatus, gtvTotalPercentage;
	/**
	 * defaultOpenGroup seeds the expand listener's previousGroup, with -1 meaning no month has
	 * been opened yet.
	 */
	private int ParentClickStatus = -1, ChildClickStatus=-1, defaultOpenGroup=-1;
	
	/**
	 * activityId "0" means nothing is selected, and status "0" is below every real status code, so
	 * any requested status passes the upward check until a row is picked.
	 */
	private static String activityStatus="0", activityId="0";
	
	Map<String, List<String>> laptopCollection;
	/**
	 * Filled from the selected row's views on a child click and passed to ActivityDetails; all
	 * four are cleared whenever a month expands.
	 */
	String TeacherNote="", Title="", Description="", ActDate="";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentactivity);
		// The statics may still hold a selection from an earlier visit of this screen.
		activityId="0";
		activityStatus="0";
		
		expListView = (ExpandableListView) findViewById(R.id.elvActivitylist);
		
		// The list is only loaded when a connection is detected; otherwise just the alert is shown
		// and the list stays empty.
		ConnectionDetector cnDetector=new ConnectionDetector(getApplicationContext());
		if (cnDetector.isConnectingToInternet()) 
		{
			new GetActivityDetails().execute();
		}
		else
		{
			Validation.showAlertDialog(this, "Internet Connection", "You don't have internet connection", false);
		}
	}

	@Override
    protected void onResume()
	{
		super.onResume();

	}
	
	public void BackToStudentDashboad(View v)
	{
		finish();
	}
	
	/**
	 * Shared guard for activate and submit: it requires a selection and only lets a status move to
	 * a higher code before asking for confirmation.
	 */
	private void ChangeActivityStatus(String status, String message)
	{
		if(activityId.equalsIgnoreCase("0"))
		{
			Toast.makeText(this, "Please select an activity.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Compared as integers. Example: selected "2", requested "3": 3 > 2, so the confirm dialog
		// opens. Selected "4", requested "3": 3 > 4 fails, so the else branch shows "already
		// submitted".
		if(!activityStatus.equalsIgnoreCase(status) && Integer.parseInt(status)>Integer.parseInt(activityStatus))
		{
			ConnectionDetector cnDetector=new ConnectionDetector(getApplicationContext());
			if (cnDetector.isConnectingToInternet()) 
			{
				updateActivityStatus(status, message);
			}
			else
			{
				Validation.showAlertDialog(this, "Internet Connection", "You don't have internet connection", false);
			}
		}
		else
		{
			// Reached for an equal or lower request; the message depends only on the current
			// status, so any selected status other than "3" gets the "already submitted" text.
			if(activityStatus.equalsIgnoreCase("3"))
				Toast.makeText(this, "Selected activity is already activated.", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "Selected activity is already submitted.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Layout click handler; "3" is the Activated code used by the row labels.
	 */
	public void activateActivity(View v)
	{
		ChangeActivityStatus("3", "Are you sure, you want to activate selected activity?");
	}
	
	public void detailActivity(View v)
	{
		if(activityId.equalsIgnoreCase("0"))
		{
			Toast.makeText(this, "Please select an activity.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Only the strings captured by the last child click are passed; Description holds the
		// row's Remarks value.
		Intent intentDetail = new Intent(this, ActivityDetails.class);
		intentDetail.putExtra("Title", Title);
		intentDetail.putExtra("Date", ActDate);
		intentDetail.putExtra("Description", Description);
		intentDetail.putExtra("TeacherNote", TeacherNote);
		startActivity(intentDetail);
	}
	
	public void uploadImage(View v)
	{
		if(activityId.equalsIgnoreCase("0"))
		{
			Toast.makeText(this, "Please select an activity.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		ConnectionDetector cnDetector=new ConnectionDetector(getApplicationContext());
		if (cnDetector.isConnectingToInternet()) 
		{
			// Hands over the selected id and current status as strings.
			Intent intentdetail = new Intent(this, ActivityImageActivity.class);
			intentdetail.putExtra("ActivityId", activityId);
			intentdetail.putExtra("ActivityStatus", activityStatus);
			startActivity(intentdetail);
		}
		else
		{
			Validation.showAlertDialog(this, "Internet Connection", "You don't have internet connection", false);
		}
	}
	
	/**
	 * Layout click handler; "4" is the Submitted code used by the row labels.
	 */
	public void submiteActivity(View v)
	{
		ChangeActivityStatus("4", "Are you sure, you want to submit selected activity?");
	}

	/**
	 * On No nothing is sent and activityStatus keeps its old value, so a repeated tap is checked
	 * against the same status again.
	 */
	private void updateActivityStatus(final String status, String message)
	{
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_action_success)
		.setTitle(R.string.app_name)
		.setMessage(message)
		.setPositiveButton(R.string.possitive_button, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// Set only on "Yes": postActivityStatus reads the static field to build the POST body.
				activityStatus=status;
				String url=MainModel.service_url+"/SubmitActivityStatus";
				
				// The post runs on a background task; this dialog is closed right after the task
				// starts.
				new HttpAsyncSubmitTaskTask().execute(url);
				dialog.cancel();
			}
		})
		.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	dialog.cancel();
		    }
		})
		.show();
		
	}
	
	/**
	 * Returns the server body on HTTP 200. Otherwise it returns "-9" for a missing content stream,
	 * "-99" for any other status code or if an exception is thrown. onPostExecute relies on
	 * these codes.
	 */
	public static String postActivityStatus(String url)
    {
    	InputStream inputStream = null;
    	String result = "";
    	try 
		{
    		// A new client per call; the JSON body combines the static selection with the
    		// logged-in user name.
    		HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httpPost = new HttpPost(url);
		    
		    JSONObject postJSONObject = new JSONObject();
		    postJSONObject.put("Status", activityStatus);
			postJSONObject.put("EmployeeId", MainModel.userName);
			postJSONObject.put("ActivityId", activityId);
			
			StringEntity se = new StringEntity(postJSONObject.toString());
			httpPost.setEntity(se);
	        httpPost.setHeader("Accept", "application/json");
	        httpPost.setHeader("Content-type", "application/json");
			
			HttpResponse response = httpclient.execute(httpPost);
			int httpresult=response.getStatusLine().getStatusCode();
			
			// Only a 200 reads the body; the body text itself, for example "-1", is interpreted by
			// onPostExecute.
			if(httpresult==200)
			{
				HttpEntity entity=response.getEntity();
				inputStream = entity.getContent();
				
				if(inputStream!=null)
					result = convertInputStreamToString(inputStream);
				else
					result="-9";
			}
			else
			{
				result="-99";
			}
		} 
		catch (Exception e) 
		{
			Log.d("InputStream", "" + e.getLocalizedMessage());
			result="-99";
		}
		
		return result;
    }
	
	/**
	 * Joins all lines with no separator, so line breaks in the body are dropped; any read failure
	 * returns "-999" instead of throwing, and onPostExecute treats that like a connection error.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException
	{
		try
		{
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			
			while ((line = bufferedReader.readLine()) != null)
				result += line;
	
			inputStream.close();
			
			return result;
		}
		catch(Exception ex)
		{
			return "-999";
		}
	}
	
	private class HttpAsyncSubmitTaskTask extends AsyncTask<String, Void, String> 
    {
		/**
		 * Built with the activity as its context when the task object is constructed.
		 */
		private ProgressDialog dialog = new ProgressDialog(StudentActivity.this);
		
		public HttpAsyncSubmitTaskTask() 
		{

		}

		@Override
        protected void onPreExecute() 
		{
			dialog.setMessage("Submitting status...");
			dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) 
        {
            // Runs off the UI thread; the result string goes to onPostExecute.
            return postActivityStatus(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) 
        {
        	if (dialog.isShowing()) 
    		    dialog.dismiss();
        	
        	int resultStatus=0;
        	String msg="";
        	// The three negative codes come from postActivityStatus and
        	// convertInputStreamToString, "-1" is a server answer, and any other body counts as
        	// success. Example: body "1" with activityStatus "3" gives resultStatus 1 and the
        	// "marked as active" message.
        	if(result.equalsIgnoreCase("-9") || result.equalsIgnoreCase("-99") || result.equalsIgnoreCase("-999"))
        	{
        		msg="App is unable to connect server due to week signal.";
        	}
        	else if(result.equalsIgnoreCase("-1"))
        	{
        		msg="Please contact administrator.";
        	}
        	else
        	{
        		resultStatus=1;
        		// activityStatus already holds the requested status here, since the confirm
        		// listener set it before starting this task.
        		if(activityStatus.equalsIgnoreCase("3"))
        			msg="Activity marked as active successfully.";
        		else
        			msg="Activity submitted successfully.";
        	}
        	
    		AlertDialog.Builder alert = new AlertDialog.Builder(StudentActivity.this);
    		alert.setIcon(resultStatus==1?R.drawable.ic_action_success:R.drawable.ic_action_cancel);
    		alert.setTitle(R.string.app_name);
    		alert.setMessage(msg);
    		alert.setPositiveButton("Ok", new AlertDialog.OnClickListener() 
    		{
    			@Override
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				dialog.cancel();
    				// On either outcome the selection is cleared before reloading, so the action
    				// buttons need a fresh pick and the list shows the server's current statuses.
    				activityId="0";
    				activityStatus="0";
    				ChildClickStatus = -1;
    				new GetActivityDetails().execute();
    			}
    		});
    		alert.show();
        }
    }
	
	private class GetActivityDetails extends AsyncTask<String, Void, Void> 
	{
		public  ProgressDialog dialog = new ProgressDialog(StudentActivity.this);
		/** The months of this load, handed to groupMonth in onPostExecute. */
		ArrayList<GroupModel> loadedMonth;
		
		public GetActivityDetails() 
		{
			
		}

		@Override
		protected void onPreExecute() 
		{
			dialog.setMessage("Loading...");
			dialog.show();
		}
			

		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				// Path segments come from MainModel in the order group code, branch code, user
				// name.
				String url=MainModel.service_url + "/GetEmployeeStudentActivityForMobileApp/" +  MainModel.groupCode + "/" + MainModel.branchCode + "/" + MainModel.userName;
				HttpGet httpGet = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// On any non-200 status or exception before the months, groupMonth and childMonth
				// keep their earlier values. If nothing ever loaded, groupMonth stays null and
				// onPostExecute binds no adapter.
				if (httpResponse.getStatusLine().getStatusCode() == 200)
	            {
					String jsonResponse = EntityUtils.toString(httpResponse.getEntity());
					
					JSONObject jsonObjectMain = new JSONObject(jsonResponse);
					
					// If parsing fails after this point, onPostExecute still adopts whatever
					// months were added, while childMonth keeps its earlier list unless its own
					// parse was reached.
					loadedMonth = new ArrayList<GroupModel>();
					loadedMonth.clear();
					
					// Reading with getString and then parsing accepts the field either as a nested
					// array or as a string that holds one.
					JSONArray jsonArM = new JSONArray(jsonObjectMain.getString("AttMonth"));
					for (int i = 0; i < jsonArM.length(); i++)
					{
						GroupModel groupModel = new GroupModel();
						
						groupModel.setMonthYear(jsonArM.getJSONObject(i).getString("MonthYear").trim());
						groupModel.setMonthName(jsonArM.getJSONObject(i).getString("MonthName").trim());
						// IsCurrentMonth is stored through setAttMarkedDays; getGroupView does not
						// display it.
						groupModel.setAttMarkedDays(jsonArM.getJSONObject(i).getString("IsCurrentMonth").trim());
						
						loadedMonth.add(groupModel);
					}
					
					childMonth = new ArrayList<GroupDetailModel>();
					childMonth.clear();
					
					JSONArray jsonArD = new JSONArray(jsonObjectMain.getString("AttMonthDetails"));
					for (int i = 0; i < jsonArD.length(); i++)
					{
						GroupDetailModel groupDetailModel = new GroupDetailModel();
						
						groupDetailModel.setMonthName(jsonArD.getJSONObject(i).getString("MonthName").trim());		//This is month name
						
						groupDetailModel.setAttDate(jsonArD.getJSONObject(i).getString("StartDate").trim());		//Activity start date
						groupDetailModel.setEndDate(jsonArD.getJSONObject(i).getString("EndDate").trim());			//Activity end date
						groupDetailModel.setAttStatus(jsonArD.getJSONObject(i).getString("Activity").trim());		//Activity title
						groupDetailModel.setStatus(jsonArD.getJSONObject(i).getString("Status").trim());				//Activity status. 1-New, 2-Scheduled, 3-Activated, 4-Submitted, 5-Published
						groupDetailModel.setTeacherNote(jsonArD.getJSONObject(i).getString("TeacherNote").trim());		//Teacher note
						groupDetailModel.setRemarks(jsonArD.getJSONObject(i).getString("Remarks").trim());
						
						childMonth.add(groupDetailModel);
					}
	            
	            }
	         }
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	        return null;
		}
		
		@Override
		protected void onPostExecute(Void v)
		{
			if (dialog.isShowing()) 
			    dialog.dismiss();
			
			// A failed request leaves loadedMonth null, so the earlier months stay on screen under
			// a new adapter.
			if(loadedMonth != null)
				groupMonth = loadedMonth;
			if(groupMonth != null && groupMonth.size()>0)
			{
				// Rows are matched to months by name, ignoring case, and a row whose month name is
				// "-99" is added to every month. Example: months Jan and Feb with rows Jan, -99,
				// Feb give each month two children.
				for(GroupModel gr:groupMonth)
				{
					int t=0;
					for(GroupDetailModel ch:childMonth)
					{
						if(gr.getMonthName().equalsIgnoreCase(ch.getMonthName()) || ch.getMonthName().toString().equalsIgnoreCase("-99"))
						{
							t++;
							// Replacing the list on the first match keeps a second pass over the
							// same groupMonth from duplicating rows; a month with no match keeps
							// its earlier children, or null.
							if(t==1)
								gr.setChildren(new ArrayList<GroupDetailModel>());
							
							 gr.getChildren().add(ch);
						}
					}
				}
				
				// Adapter and listeners are recreated on each load, so listener state such as the
				// previous group and the last highlighted row starts fresh.
				MyExpandableListAdapter expListAdapter = new MyExpandableListAdapter();
				expListView.setAdapter(expListAdapter);
				
				//Group expand: clear the selection and collapse the previously open group
				expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
				{
					// Remembers the open month so expanding another one collapses it.
					int previousGroup = defaultOpenGroup;
	                @Override
	                public void onGroupExpand(int groupPosition)
	                {
	                	// Expanding any month drops the selection, so the buttons ask for a pick
	                	// again.
	                	activityId="0";
	    				activityStatus="0";
	    				TeacherNote="";
	    				Title="";
	    				Description="";
	    				ActDate="";
	    				
	                	if (groupPosition != previousGroup)
	                		expListView.collapseGroup(previousGroup);
	                     previousGroup = groupPosition;
	                }
	            });
				
				//Child click: highlight the row and remember the selected activity
				expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
				{
					View _lastColored;
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id)
					{
						ParentClickStatus = groupPosition;
						
						// Only the last clicked row is reset to white; rows rebuilt by
						// getChildView start white anyway.
						if(_lastColored != null)
						{
							_lastColored.setBackgroundColor(Color.rgb(255, 255, 255));
							_lastColored.invalidate();
						}
						_lastColored = v;
						v.setBackgroundColor(Color.parseColor("#FFE6E6"));
						
						TextView activityStartDate=(TextView) v.findViewById(R.id.tvActivityDate);
						// Row values come back from tags set in getChildView: this date view's tag
						// holds the row's EndDate value, the image view's tag its Status, the
						// title's tag its TeacherNote and the status label's tag its Remarks.
						activityId=activityStartDate.getTag().toString();
						
						View imDetail=v.findViewById(R.id.imgDetailView);
						activityStatus=imDetail.getTag().toString();
				        
						TextView activityTitle=(TextView) v.findViewById(R.id.tvActivityText);
						Title=activityTitle.getText().toString();
						TeacherNote=activityTitle.getTag().toString();
						ActDate=activityStartDate.getText().toString();
						
						TextView activityDescription=(TextView) v.findViewById(R.id.ivActivityStatus);
						Description=activityDescription.getTag().toString();
				        
				        return false;
					}
				});
			}
		}

		private class MyExpandableListAdapter extends BaseExpandableListAdapter 
		{
			private LayoutInflater inflater;
			
			public MyExpandableListAdapter() 
			{
				inflater = LayoutInflater.from(StudentActivity.this);
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
			{
				// A new view is inflated on every call; convertView is not reused.
				GroupModel gr = groupMonth.get(groupPosition);
				convertView = inflater.inflate(R.layout.group_item, parent, false);
	            
				TextView grMonthHeader = (TextView) convertView.findViewById(R.id.tvMonth);
				
				//Month Name
				
	            if(gr.getChildren()!=null)
	            	grMonthHeader.setText(gr.getMonthName() + "-" + gr.getMonthYear() + "  (" + Integer.toString(gr.getChildren().size())  + ")");
	            else
	            	grMonthHeader.setText(gr.getMonthName() + "-" + gr.getMonthYear() + "  (" + Integer.toString(0)  + ")");
	            
	            // The four count fields of group_item are hidden; only the header text is shown on
	            // this screen.
	            TextView grMonthTotalDays = (TextView) convertView.findViewById(R.id.tvMonthTotalDays);
	            grMonthTotalDays.setVisibility(View.GONE);
	            
	            TextView grMonthPresent = (TextView) convertView.findViewById(R.id.tvMonthPresent);
	            grMonthPresent.setVisibility(View.GONE);
	            
	            TextView grMonthAttMarked = (TextView) convertView.findViewById(R.id.tvMonthAttMarked);
	            grMonthAttMarked.setVisibility(View.GONE);
	            
	            TextView grMonthAbsent = (TextView) convertView.findViewById(R.id.tvMonthAbsent);
	            grMonthAbsent.setVisibility(View.GONE);
	            
				return convertView;
			}
			
			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild,	View convertView, ViewGroup parent) 
			{
				//Details activity
				GroupDetailModel detailChild = groupMonth.get(groupPosition).getChildren().get(childPosition);

	            convertView = inflater.inflate(R.layout.activity_row, parent, false);
	            
	            //Title
	            TextView activityTitle=(TextView) convertView.findViewById(R.id.tvActivityText);
	            activityTitle.setText(detailChild.getAttStatus());
	            activityTitle.setTag(detailChild.getTeacherNote());
	            
	            
	            //Date
	            TextView activityStartDate=(TextView) convertView.findViewById(R.id.tvActivityDate);
	            activityStartDate.setText(detailChild.getAttDate());
	            // The click listener reads this tag back as the activity id.
	            activityStartDate.setTag(detailChild.getEndDate());
	            
	            //Status
	            TextView activityDescription=(TextView) convertView.findViewById(R.id.ivActivityStatus);
	            activityDescription.setTag(detailChild.getRemarks());
	            
	            View imDetail=convertView.findViewById(R.id.imgDetailView);
	            // The raw status code goes in the tag for the click listener; codes outside 1 to 5
	            // leave the label's text and color as inflated.
	            imDetail.setTag(detailChild.getStatus());
	            if(detailChild.getStatus().equalsIgnoreCase("1"))
	            {
	            	activityDescription.setText("New");
	            	activityDescription.setBackgroundColor(Color.BLUE);
	            }
	            else if(detailChild.getStatus().equalsIgnoreCase("2"))
	            {
	            	activityDescription.setBackgroundColor(Color.CYAN);
	            	activityDescription.setText("Scheduled");
	            }
	            else if(detailChild.getStatus().equalsIgnoreCase("3"))
	            {
	            	activityDescription.setBackgroundColor(Color.YELLOW);
	            	activityDescription.setText("Activated");
	            }
	            else if(detailChild.getStatus().equalsIgnoreCase("4"))
	            {
	            	activityDescription.setBackgroundColor(Color.MAGENTA);
	            	activityDescription.setText("Submitted");
	            }
	            else if(detailChild.getStatus().equalsIgnoreCase("5"))
	            {
	            	activityDescription.setBackgroundColor(Color.GREEN);
	            	activityDescription.setText("Published");
	            }
	            
	            // Same white the click listener uses to clear the previous highlight.
	            convertView.setBackgroundColor(Color.rgb(255, 255, 255));

	            return convertView;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) 
			{
				return groupMonth.get(groupPosition).getChildren().get(childPosition);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) 
			{
				// Child ids are the position within the month.
				return childPosition;
			}

			@Override
			public int getChildrenCount(int groupPosition) 
			{

				if (groupMonth.get(groupPosition).getChildren() != null)
	                return groupMonth.get(groupPosition).getChildren().size();
	            else
	                return 0;
			}

			@Override
			public Object getGroup(int groupPosition) 
			{
				return groupMonth.get(groupPosition);
			}

			@Override
			public int getGroupCount() 
			{
				return groupMonth.size();
			}

			@Override
			public long getGroupId(int groupPosition)
			{
				// Besides returning the position, this records it in ParentClickStatus, storing
				// position 0 as -1.
				if(groupPosition==2)
					ParentClickStatus=groupPosition;
				
				ParentClickStatus=groupPosition;
				
				if(ParentClickStatus==0)
                	ParentClickStatus=-1;
	            
	            return groupPosition;
			}

			@Override
			public void notifyDataSetChanged()
			{
				super.notifyDataSetChanged();
			}
			
			@Override
			public boolean isEmpty()
			{
	            // Reports empty for a null or empty month list.
	            return groupMonth == null || groupMonth.isEmpty();
	        }
			
			@Override
			public boolean areAllItemsEnabled()
			{
	   	         return true;
	   	    }

			@Override
			public boolean hasStableIds() 
			{
	            return true;
	        }

			@Override
			public boolean isChildSelectable(int arg0, int arg1)
			{
				return true;
			}
		}
	}
}
