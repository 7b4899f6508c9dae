/*
 * Lets a teacher pick one of their class-sections, lists that section's day-care activities
 * grouped by month, and acts on the chosen activity: open its details, upload images, create a new
 * one, or publish it. Loading runs as a chain of AsyncTasks: getTeacherClassSection fills the
 * spinner, choosing a real entry starts GetStudentMessage, and its result becomes groupMonth,
 * which MyExpandableListAdapter reads. A tap on a row copies that row's view tags into activityId
 * and the act* fields, and every button handler reads those fields, with activityId "0" meaning
 * nothing is picked. Publishing posts through HttpAsyncPublishActivity and then reloads the list,
 * and the static callOnResume flag makes onResume reload it too.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DailyActivity extends Activity {

	/**
	 * Static flag read in onResume: "1" asks for a reload of the activity list for the chosen
	 * class-section, after which it is set back to "0".
	 */
	public static   String  callOnResume="0";
	private ProgressDialog dialog;
	ExpandableListView elvActivitylist;
	ArrayList<GroupModel> groupMonth;
	ArrayList<GroupDetailModel> childMonth;
	/**
	 * Written by onChildClick and by getGroupId.
	 */
	private int ParentClickStatus = -1;
	/**
	 * Starting value of the expand listener's previousGroup, so the first expansion has no earlier
	 * group equal to it.
	 */
	private int defaultOpenGroup = -1;
	Spinner spTeacherClass;
	/**
	 * Spinner labels, index for index with lstTeacherClassSection, so one spinner position picks
	 * the matching entry in both; index 0 is the "Select" placeholder.
	 */
	public static ArrayList<String> bindingTeacherClassSection;
	ArrayList<TwoFieldValue> lstTeacherClassSection;
	/**
	 * Static so the static publishDailyDayCareActivity can read it; "0" means no activity is
	 * selected, and each action handler checks for that.
	 */
	private static  String activityId="0";
	String actForStudent="";
	String actTitle="";
	String actDescription="";
	String actDate="";
	/**
	 * Selected activity's status as the handlers read it: "0" no image uploaded yet, "1" ready to
	 * publish, "2" already published.
	 */
	String actStatus="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailyactivity);
		RegisterViews();
		// Reset on each creation because the static value outlives this instance and would
		// otherwise carry an earlier selection.
		activityId="0";
		super.onResume();
		  // The class-section list is requested only when a connection is present; without one the
		  // spinner never gets an adapter and the alert is shown instead.
		  ConnectionDetector cd = new  ConnectionDetector(getApplicationContext());
          if (cd.isConnectingToInternet()) {
        	  new getTeacherClassSection().execute();
          }
          else
          {
        	  Validation.showAlertDialog(DailyActivity.this, "Internet Connection","You don't have internet connection", false);
          } 
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads only when the flag is "1" and a real class-section (position above 0) is chosen;
		// otherwise the flag stays "1" until a later resume finds one.
		if(callOnResume.equalsIgnoreCase("1")){
			String spinnerValue[]=null;
			if( spTeacherClass.getSelectedItemPosition()>0)
			{
				spinnerValue=new String[]{
						lstTeacherClassSection.get(spTeacherClass.getSelectedItemPosition()).getClassCode().toString(),
						lstTeacherClassSection.get(spTeacherClass.getSelectedItemPosition()).getSectionCode().toString()	
				};
				new GetStudentMessage().execute(spinnerValue);
				// Clearing the flag and the selection after starting the reload keeps a stale
				// activity from being acted on once the list is rebuilt.
				callOnResume="0";
				activityId="0";
				actStatus="0";
			}
		}
	
	}
	private void RegisterViews() {

		spTeacherClass=(Spinner)findViewById(R.id.spTeacherClass);
		elvActivitylist = (ExpandableListView) findViewById(R.id.elvActivitylist);
		
	}
	
	public void BackToDashboad(View v)
	{
		finish();
	}
	
	public void NewActivity(View v)
	{
		// Position 0 is the "Select" placeholder, so a real class-section is needed before a new
		// activity can be made.
		if(spTeacherClass.getSelectedItemPosition()==0)
		{
			Toast.makeText(DailyActivity.this,"Please select a class-section", Toast.LENGTH_SHORT).show();
		}
		else
		{
			ConnectionDetector cd = new  ConnectionDetector(getApplicationContext());
			if (cd.isConnectingToInternet()) {
							
				Intent newActivity= new Intent(DailyActivity.this,NewDailyActivity.class);  
				// activityId is passed as it stands, so it is "0" unless an activity row is
				// currently selected.
				newActivity.putExtra("ActivityId",activityId);
				newActivity.putExtra("ClassCode",lstTeacherClassSection.get(spTeacherClass.getSelectedItemPosition()).getClassCode().toString());
				newActivity.putExtra("SectionCode",lstTeacherClassSection.get(spTeacherClass.getSelectedItemPosition()).getSectionCode().toString());
				newActivity.putExtra("ClassSection",lstTeacherClassSection.get(spTeacherClass.getSelectedItemPosition()).getTextField().toString());
				startActivity(newActivity);
			}
			else
			{
				Validation.showAlertDialog(DailyActivity.this, "Internet Connection","You don't have internet connection", false);
			}
			
		}
		
	}
	
	public void detailActivity(View v)
	{
		// Passes the fields copied from the tapped row; TeacherNote is always sent empty.
		if(!activityId.equalsIgnoreCase("0"))
		{
			Intent detailActivity= new Intent(DailyActivity.this,ActivityDetails.class);  
			detailActivity.putExtra("Title",actTitle);
			detailActivity.putExtra("Date",actDate);
			detailActivity.putExtra("Description",actDescription);
			detailActivity.putExtra("TeacherNote","");
			startActivity(detailActivity);
		}
		else
		{
			Toast.makeText(DailyActivity.this,"Please select an activity.", Toast.LENGTH_SHORT).show();
		}
		
	}
	public void uploadImage(View v)
	{
		if(!activityId.equalsIgnoreCase("0"))
		{
			ConnectionDetector cd = new  ConnectionDetector(getApplicationContext());
			  if (cd.isConnectingToInternet()) {
				  Intent imageUpload= new Intent(DailyActivity.this, DailyActivityImageActivity.class);  
					imageUpload.putExtra("ActivityId", activityId);
					imageUpload.putExtra("ActivityStatus", actStatus);
					imageUpload.putExtra("ActivityTitle", actTitle);
					startActivity(imageUpload);
			  }
			else
			{
				Validation.showAlertDialog(DailyActivity.this, "Internet Connection","You don't have internet connection", false);
			}
			
		}
		else
		{
			Toast.makeText(DailyActivity.this,"Please select an activity.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void submiteActivity(View v)
	{
		if(!activityId.equalsIgnoreCase("0"))
		{
			// Only status "1" leads to publishing; a status other than "0", "1" or "2" falls
			// through with no message.
			if(actStatus.equalsIgnoreCase("1"))
			{
				publishActivity();
			}
			else if(actStatus.equalsIgnoreCase("0"))
			{
				Toast.makeText(DailyActivity.this,"You cannot publish activity as image has not been uploaded.", Toast.LENGTH_SHORT).show();
			}
			else if(actStatus.equalsIgnoreCase("2"))
			{
				Toast.makeText(DailyActivity.this,"Activity is already published.", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(DailyActivity.this,"Please select an activity.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void publishActivity(){
		
		
		// Publishing needs confirmation; only the positive button starts HttpAsyncPublishActivity
		// on the PublishDailyDayCareActivity endpoint.
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_action_success)
		.setTitle(R.string.app_name)
		.setMessage("Are you sure, you want to publish activity ?")
		.setPositiveButton(R.string.possitive_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String url = MainModel.service_url + "/PublishDailyDayCareActivity";
				HttpAsyncPublishActivity publishActivity=	new HttpAsyncPublishActivity();
				publishActivity.execute(url);
				dialog.cancel();
				
			}
		})
		.setNegativeButton(R.string.negative_button,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
		
	}
	
	private class HttpAsyncPublishActivity extends AsyncTask<String, Void, String> {
		/**
		 * Its own progress dialog, separate from the activity's dialog field used by
		 * getTeacherClassSection.
		 */
		private ProgressDialog dialog = new ProgressDialog(DailyActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Publishing activity...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Runs off the UI thread; the request body takes the static activityId as it is when
			// this runs.
			return publishDailyDayCareActivity(params[0]);
		}

		@Override
		protected void onPostExecute(String output) {

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			int flagSignal = 0;
			String message = "";
			// Maps the codes from publishDailyDayCareActivity and convertInputStreamToString:
			// "-9", "-99" and "-999" are connection or read failures, "-1" asks for the
			// administrator, and any other text, an empty body included, counts as success.
			if (output.equalsIgnoreCase("-9") || output.equalsIgnoreCase("-99") || output.equalsIgnoreCase("-999")) {
				message = "App is unable to connect server due to week signal.";

			} else if (output.equalsIgnoreCase("-1")) {

				message = "Please contact administrator.";

			} else {
				flagSignal = 1;
				message = "Activity published successfully.";
			}

			// The icon shows success or failure, but either way pressing Ok clears the selection
			// and reloads the list for the current spinner position, so each row's status is
			// fetched again.
			new AlertDialog.Builder(DailyActivity.this)

					.setIcon((flagSignal == 1) ? R.drawable.ic_action_success : R.drawable.ic_action_cancel)
					.setTitle(R.string.app_name).setMessage(message)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activityId="0";
							actForStudent="";
							actTitle="";
							actDescription="";
							actDate="";
							actStatus="0";
							String spinnerValue[]=null;
							spinnerValue=new String[]{
									lstTeacherClassSection.get(spTeacherClass.getSelectedItemPosition()).getClassCode().toString(),
									lstTeacherClassSection.get(spTeacherClass.getSelectedItemPosition()).getSectionCode().toString()	
							};

							new GetStudentMessage().execute(spinnerValue);
							dialog.cancel();
						}
					}).show();
		}//OnPostExecute
		}//HttpAsyncPublishActivity

	/**
	 * Posts JSON to url and returns the response body on HTTP 200, "-9" if the entity has no
	 * content stream, "-99" for any other status, and "-999" if reading the body fails. The body
	 * sets ActivityStatus to "2", the value shown as published, with the activity id and
	 * MainModel.userName as ForStudent.
	 */
	public static String publishDailyDayCareActivity(String url) {
		String result = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			JSONObject jsonPostData = new JSONObject();
			jsonPostData.put("ActivityStatus", "2");
			jsonPostData.put("ForStudent", MainModel.userName);
			jsonPostData.put("ActivityId", activityId);
			String json = jsonPostData.toString();
 
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpClient.execute(httpPost);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {

				InputStream inputStream = httpResponse.getEntity().getContent();
				if (inputStream != null) {
					result = convertInputStreamToString(inputStream);
				} else {
					result = "-9";
				}
			} else {
				result = "-99";
			}

		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
			// Any exception, including a failed connect, counts as a failed connection.
			result = "-99";
		}
		return result;
	}

	/**
	 * Joins all lines of the stream with no separator, so a body "ab" newline "cd" comes back as
	 * "abcd". The stream is closed only when reading completes, and any failure returns "-999".
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			String result = "";

			while ((line = bufferedReader.readLine()) != null) {
				result += line;
			}
			inputStream.close();
			return result;
		} catch (Exception e) {
			return "-999";
		}
	}

	public void BackToStudentDashboad(View v)
	{
		finish();
	}

	
	
	/**
	 * One spinner entry: the class and section codes sent to the server and the label shown; the
	 * placeholder uses "0" for both codes.
	 */
	public class TwoFieldValue {
		
		private String ClassCode = "";
		private String SectionCode = "";
		private String TextField = "";

		public String getClassCode() {
			return ClassCode;
		}

		public void setClassCode(String classCode) {
			this.ClassCode = classCode;
		}
		public String getSectionCode() {
			return SectionCode;
		}

		public void setSectionCode(String sectionCode) {
			this.SectionCode = sectionCode;
		}

		public String getTextField() {
			return TextField;
		}

		public void setTextField(String textField) {
			this.TextField = textField;
		}
	}
	/**
	 * Fetches the teacher's class-sections, fills the spinner, then wires its selection to loading
	 * that section's activities.
	 */
	private class getTeacherClassSection extends AsyncTask<Void, Void, String> 
	{  
	    @Override  
	    protected void onPreExecute() 
	    {  
	    	
	        dialog.setMessage("Loading...");  
	        dialog.show();  
	    } 
	    
	    /**
	     * Creates the outer activity's dialog field so onPreExecute and onPostExecute share the
	     * same dialog.
	     */
	    public getTeacherClassSection()
	    { dialog = new ProgressDialog(DailyActivity.this);}
	    protected String doInBackground(Void... urls) 
	    {  
	  
	    	String result="";
	    	String urlString=MainModel.service_url;  
	        urlString += "/GetMotherTeacherClassSectionDetails";
	        // URL path is
	        // service_url/GetMotherTeacherClassSectionDetails/groupCode/branchCode/userName.
	        urlString+=  "/" + MainModel.groupCode + "/" + MainModel.branchCode + "/" + MainModel.userName;
	        JsonParser sh = new JsonParser();
	        JSONArray jarray=sh.getJSONFromUrl(urlString);  
			try{
				// Both lists are replaced on the background thread and bound to the spinner in
				// onPostExecute.
				lstTeacherClassSection=new ArrayList<TwoFieldValue>();
				lstTeacherClassSection.clear();
				bindingTeacherClassSection=new ArrayList<String>();
				bindingTeacherClassSection.clear();
				TwoFieldValue twoFieldValue;
				twoFieldValue=new TwoFieldValue();
				twoFieldValue.setClassCode("0");
				twoFieldValue.setSectionCode("0");
				twoFieldValue.setTextField("Select");
				// The placeholder is added first so that spinner position 0 is always "Select".
				lstTeacherClassSection.add(twoFieldValue);
				bindingTeacherClassSection.add("Select");   
			        // If jarray is null or an entry lacks a key, the exception is caught and the
			        // entries added before it stay, so the spinner can show only "Select".
			        for(int i=0;i<jarray.length();i++){
			      
			            JSONObject jsonObject=jarray.getJSONObject(i);
			            
			              twoFieldValue = new TwoFieldValue();
			              twoFieldValue.setClassCode(jsonObject.getString("ClassCode").trim());
			              twoFieldValue.setSectionCode(jsonObject.getString("SectionId").trim());
			              twoFieldValue.setTextField(jsonObject.getString("ClassSectionName").trim());
			              lstTeacherClassSection.add(twoFieldValue);
			              bindingTeacherClassSection.add(jsonObject.getString("ClassSectionName").trim());
			        }
		
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// Always "1"; onPostExecute ignores the value and binds whatever was loaded.
			result="1";

	        return result;  
	    }  
	    @Override
	    protected void onPostExecute(String response) 
	    {
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	        spTeacherClass.setPrompt("Select Class-Section");
			spTeacherClass.setAdapter(new ArrayAdapter<String>(DailyActivity.this,R.layout.my_spinner, bindingTeacherClassSection));
			spTeacherClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
					// arg2 is the spinner position, which indexes lstTeacherClassSection; a class
					// code of "0" marks the placeholder, which clears the list and the selection
					// instead of loading.
					if (!lstTeacherClassSection.get(arg2).getClassCode().equalsIgnoreCase("0"))
					{	
						String spinnerValue[]=null;
						spinnerValue=new String[]{
								lstTeacherClassSection.get(arg2).getClassCode(),
								lstTeacherClassSection.get(arg2).getSectionCode()	
						};

						new GetStudentMessage().execute(spinnerValue);
					}else 
					{
						elvActivitylist.setAdapter((BaseExpandableListAdapter)null);
						activityId="0";
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					Toast.makeText(DailyActivity.this,
							"Select Class-Section", Toast.LENGTH_SHORT).show();
				}
	        } );
	    }  
}
	
/**
 * Downloads one class-section's activities grouped by month; urls holds the class code, then the
 * section code.
 */
private class GetStudentMessage extends AsyncTask<String, Void, Void> 
	{  
	    public  ProgressDialog dialog;
	    /** The months of this load, handed to groupMonth in onPostExecute; null if it failed. */
	    ArrayList<GroupModel> loadedMonth;

		public GetStudentMessage()
	    { dialog = new ProgressDialog(DailyActivity.this);}
	    @Override  
	    protected void onPreExecute() 
	    {  
	        dialog.setMessage("Fetching data...");  
	        dialog.show();
	    } 
	    
	    protected Void doInBackground(String... urls) 
	    {  
    		try {
	        	 String urlString=MainModel.service_url;  
	        	 urlString += "/GetDailyDayCareActivity";
	        	 // URL path is
	        	 // service_url/GetDailyDayCareActivity/groupCode/branchCode/classCode/sectionCode/userName.
	        	 urlString += "/"+ MainModel.groupCode + "/" + MainModel.branchCode + "/" +urls[0]+ "/" +urls[1] + "/" +MainModel.userName;
	        
	        	HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(urlString);

				HttpResponse response = client.execute(request);
				int status = response.getStatusLine().getStatusCode();
				if (status == 200) {
					String data = EntityUtils.toString(response.getEntity());
					JSONObject jb = new JSONObject(data);
					
					
					GroupModel group;
					GroupDetailModel child;
					// The list is built only on a 200 response. On any other status, or an exception
					// partway through, loadedMonth stays or becomes null.
					loadedMonth = new ArrayList<GroupModel>();
					loadedMonth.clear();
					
					// Months sit under "lstDDCAM" and each month's activities under "lstDDCAMD";
					// getString yields the JSON text, which is then parsed again as an array.
					JSONArray jArrayActivity = new JSONArray(jb.getString("lstDDCAM"));
					for (int actMnthCnt = 0; actMnthCnt < jArrayActivity.length(); actMnthCnt++) {
						// A fresh list per month, so each group keeps its own children even though
						// childMonth is a field of the outer activity.
						childMonth = new ArrayList<GroupDetailModel>();
						childMonth.clear();
						
						group = new GroupModel();
						group.setMonthName(jArrayActivity.getJSONObject(actMnthCnt).getString("MonthName").trim());
						group.setMonthYear(jArrayActivity.getJSONObject(actMnthCnt).getString("MonthYear").trim());
						// IsCurrentMonth is stored through setTotalPresent; the adapter does not
						// display it.
						group.setTotalPresent(jArrayActivity.getJSONObject(actMnthCnt).getString("IsCurrentMonth").trim());
						
						JSONArray lstActivityDetailClass = new JSONArray(jArrayActivity.getJSONObject(actMnthCnt).getString("lstDDCAMD"));
						for (int actDetailCnt = 0; actDetailCnt < lstActivityDetailClass.length(); actDetailCnt++) {
							child = new GroupDetailModel();
							// Model fields carry activity data: EndDate holds the name, AttDate
							// the date, Remarks the description, TeacherNote ForStudent, AttStatus
							// the id and Status the publish status; getChildView reads them back
							// the same way.
							child.setEndDate(lstActivityDetailClass.getJSONObject(actDetailCnt).getString("ActivityName"));
							child.setAttDate(lstActivityDetailClass.getJSONObject(actDetailCnt).getString("ActivityDate"));
							child.setRemarks(lstActivityDetailClass.getJSONObject(actDetailCnt).getString("Description"));
							child.setTeacherNote(lstActivityDetailClass.getJSONObject(actDetailCnt).getString("ForStudent"));
							child.setAttStatus(lstActivityDetailClass.getJSONObject(actDetailCnt).getString("ActivityId"));
							child.setStatus(lstActivityDetailClass.getJSONObject(actDetailCnt).getString("ActivityStatus"));
							
							childMonth.add(child);
						}
						group.setChildren(childMonth);
						loadedMonth.add(group);
					}
					
				}
            }
	        catch (Exception ex)
	        {  
	            ex.printStackTrace();
	            loadedMonth = null;
	        }
	        return null;  
	    }
	    
	    @Override  
	    protected void onPostExecute(Void result) 
	    { 
	        if (dialog.isShowing()) 
	        {
	        	dialog.dismiss(); 
	        }
	        
	    	if (dialog.isShowing()) {
				dialog.dismiss();
			}
	    	// With no months, or a failed load, the list is cleared, so no activity of another
	    	// class-section stays selectable.
	    	groupMonth = loadedMonth;
	    	if(groupMonth != null && groupMonth.size()>0)
	    	{
	    		// The adapter reads groupMonth directly, so groupMonth has to be assigned before
	    		// this.
	    		MyExpandableListAdapter expListAdapter = new MyExpandableListAdapter();
				elvActivitylist.setAdapter(expListAdapter);
				elvActivitylist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					// Remembers the last expanded month for this adapter; it starts at -1, so the
					// first expansion never matches it.
					int previousGroup=defaultOpenGroup;
					
					@Override
					public void onGroupExpand(int groupPosition) {
						
						// Expanding any month clears the selected activity, so the buttons need a
						// fresh tap on a row.
						activityId="0";
						actForStudent="";
						actTitle="";
						actDescription="";
						actDate="";
						actStatus="0";
						
						// keep only one month expanded at a time
						if (groupPosition != previousGroup)
							elvActivitylist.collapseGroup(previousGroup);
						previousGroup = groupPosition;

					}
				});
			
				elvActivitylist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					
					View _lastColored;
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						
						ParentClickStatus = groupPosition;
						// _lastColored remembers the highlighted row so only one is tinted;
						// getChildView rebuilds rows with a white background, so a redraw can drop
						// the tint.
						if (_lastColored != null) {
							_lastColored.setBackgroundColor(Color.rgb(255, 255, 255)); // white
							_lastColored.invalidate();
						}
						_lastColored = v;
						v.setBackgroundColor(Color.parseColor("#FFE6E6"));
					
						// Reads back the tags set in getChildView: the date view's tag is the
						// description, the title view's tag is ForStudent, the status view's tag
						// is the activity id and the detail view's tag is the publish status.
						TextView tvActivityText=(TextView)v.findViewById(R.id.tvActivityDate);
						
						actDate=tvActivityText.getText().toString();
						actDescription=tvActivityText.getTag().toString();
						tvActivityText=(TextView)v.findViewById(R.id.tvActivityText);
						actTitle=tvActivityText.getText().toString();
						actForStudent=tvActivityText.getTag().toString();
						tvActivityText=(TextView)v.findViewById(R.id.ivActivityStatus);
						activityId=tvActivityText.getTag().toString();
						tvActivityText=(TextView)v.findViewById(R.id.imgDetailView);
						actStatus=tvActivityText.getTag().toString();
						// Returning false leaves the click to the list's default handling.
						return false;
					}
				});
	    	}
	    	else
	    	{
	    		elvActivitylist.setAdapter((BaseExpandableListAdapter)null);
	    		activityId="0";
	    		// A null list means the load failed and earns a message; an empty month list just
	    		// clears the view.
	    		if(groupMonth == null)
	    			Toast.makeText(DailyActivity.this, "App is unable to connect server due to week signal.", Toast.LENGTH_SHORT).show();
	    	}
	    	
	    			
	    
	    } 

		/**
		 * Serves months as groups and their activities as children, reading groupMonth on every
		 * call.
		 */
		private class MyExpandableListAdapter extends BaseExpandableListAdapter{
			private LayoutInflater inflater;

			public MyExpandableListAdapter() {
				// Create Layout Inflator
				inflater = LayoutInflater.from(DailyActivity.this);
			}

			// This Function used to inflate parent rows view

			@Override
			public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
					final ViewGroup parent) {
				// A new row is inflated on every call; convertView is not reused.
				final GroupModel parentModel = groupMonth.get(groupPosition);
				final View itemRow = inflater.inflate(R.layout.group_item, parent, false);
				
				TextView tvMonth = (TextView) itemRow.findViewById(R.id.tvMonth);
				if (parentModel.getChildren() != null) 
				{
					// Label is MonthName-MonthYear followed by the count of activities in
					// brackets; a month with no child list shows 0, matching getChildrenCount.
					tvMonth.setText(parentModel.getMonthName() + "-" + parentModel.getMonthYear() + "  (" + Integer.toString(parentModel.getChildren().size())+ ")");
				}
				else
				{
					tvMonth.setText(parentModel.getMonthName() + "-" + parentModel.getMonthYear() + "  (" + Integer.toString(0)+ ")");
				}
				TextView tvMonthTotalDays = (TextView) itemRow.findViewById(R.id.tvMonthTotalDays);
				// The four counters in group_item are hidden, leaving only the month label.
				tvMonthTotalDays.setVisibility(View.GONE);
				TextView tvMonthPresent = (TextView) itemRow.findViewById(R.id.tvMonthPresent);
				tvMonthPresent.setVisibility(View.GONE);
				TextView tvMonthAttMarked = (TextView) itemRow.findViewById(R.id.tvMonthAttMarked);
				tvMonthAttMarked.setVisibility(View.GONE);
				TextView tvMonthAbsent = (TextView) itemRow.findViewById(R.id.tvMonthAbsent);
				tvMonthAbsent.setVisibility(View.GONE);
				
				return itemRow;
			}

			// This Function used to inflate child rows view
			@Override
			public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
					View convertView, final ViewGroup parent) {
				final GroupDetailModel childModel = groupMonth.get(groupPosition).getChildren().get(childPosition);
				final View itemRow = inflater.inflate(R.layout.activity_row, parent, false);
				
				TextView tvActivityText = (TextView) itemRow.findViewById(R.id.tvActivityText);
				tvActivityText.setText(childModel.getEndDate());
				tvActivityText.setTag(childModel.getTeacherNote());
				TextView tvActivityDate = (TextView) itemRow.findViewById(R.id.tvActivityDate);
				tvActivityDate.setText(childModel.getAttDate());
				tvActivityDate.setTag(childModel.getRemarks());
				TextView imgActivityStatus = (TextView) itemRow.findViewById(R.id.ivActivityStatus);
				imgActivityStatus.setTag(childModel.getAttStatus());
				TextView imgDetailView = (TextView) itemRow.findViewById(R.id.imgDetailView);
				imgDetailView.setTag(childModel.getStatus().toString());
				// Status "2" shows as Published in green; any other value shows Not Published in
				// black.
				if(childModel.getStatus().toString().equalsIgnoreCase("2"))
				{
					imgDetailView.setText("Published");
					imgDetailView.setTextColor(Color.parseColor("#00FF00")); // green
					imgDetailView.setBackgroundColor(Color.parseColor("#ffffff"));
					imgDetailView.setPadding(5, 0, 5, 0);
					
				}
				else
				{
					imgDetailView.setText("Not Published");	
					imgDetailView.setTextColor(Color.parseColor("#000000")); // black
					imgDetailView.setBackgroundColor(Color.parseColor("#ffffff"));
					imgDetailView.setPadding(5, 0, 5, 0);
					
				}
				// The status view shows the ForStudent text on green when it is non-empty, and is
				// blank otherwise.
				if (childModel.getTeacherNote() != null && !childModel.getTeacherNote().equalsIgnoreCase(""))
				{	
					imgActivityStatus.setText(childModel.getTeacherNote().toString()); 
					imgActivityStatus.setBackgroundColor(Color.GREEN);
				}
				else 
					imgActivityStatus.setText("");

				itemRow.setBackgroundColor(Color.rgb(255, 255, 255));
				return itemRow;
			}

			@Override
			public int getGroupCount() {
				return groupMonth.size();
			}

			@Override
			public int getChildrenCount(final int groupPosition) {
				// A month with a null child list counts as having no children.
				if (groupMonth.get(groupPosition).getChildren() != null)
					return groupMonth.get(groupPosition).getChildren().size();
				else
					return 0;
			}

			@Override
			public Object getGroup(final int groupPosition) {
				return groupMonth.get(groupPosition);
			}

			@Override
			public Object getChild(final int groupPosition, final int childPosition) {
				return groupMonth.get(groupPosition).getChildren().get(childPosition);
			}

			@Override
			public long getGroupId(final int groupPosition) {

				if (groupPosition == 2) {
					final int status = ParentClickStatus;
				}
				// Records the position in ParentClickStatus, storing 0 as -1, and returns the
				// position itself as the id.
				ParentClickStatus = groupPosition;
				if (ParentClickStatus == 0) ParentClickStatus = -1;
				return groupPosition;
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
			}

			@Override
			public long getChildId(final int groupPosition, final int childPosition) {
				// Ids are positions, and hasStableIds reports them as stable.
				return childPosition;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public boolean isChildSelectable(final int groupPosition, final int childPosition) {
				return true;
			}

			@Override
			public boolean isEmpty() {
				// Null-safe, so an adapter built before groupMonth is set reports empty.
				return (groupMonth == null) || groupMonth.isEmpty();
			}

			@Override
			public boolean areAllItemsEnabled() {
				return true;
			}
		}
	} 

}
