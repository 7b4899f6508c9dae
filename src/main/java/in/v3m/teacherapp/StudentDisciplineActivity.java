/*
 * Lets a teacher pick one of their class sections, load that section's students with today's
 * defaulter status from the web service, and flip each student between "DF" and "OK", posting
 * every flip back to the server. onCreate fills the spinner from MainModel.teacherClassSection,
 * and each selection change empties the list and counters. A search click runs
 * getStudentForDefaulter, which stamps today's date and starts ProgressTask; ProgressTask fetches
 * a JSON array and installs a new list and adapter. A row click runs setStudentAttendance, which
 * flips the status locally and then starts HttpAsyncSubmitTaskTask. That task posts the static
 * studentId, DefaulterStatus and currDate through postInspectionData, so currDate comes from the
 * last search.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class StudentDisciplineActivity extends Activity {
	Spinner spnAttClassSection;
	ListView lstStudentDefaulter;
    ConnectionDetector cd;
    /**
     * Backs the "Total" and "Defaulter" labels. Spinner changes reset both, ProgressTask
     * recomputes both, and each status flip moves defaulterStudent by one.
     */
    int totalStudent = 0;
    int defaulterStudent = 0;
    /**
     * Static so the static postInspectionData can read them. studentId and DefaulterStatus are set
     * per flip ("1" marks a defaulter, "0" clears one), and currDate is set per search.
     */
    static String studentId = "";
    static String currDate = "";
    static String DefaulterStatus = "-1";
    TextView tvTotal; 
    TextView tvDefaulter;
    /**
     * Also assigned by ProgressTask, which hands over a freshly filled list in onPostExecute.
     */
    static ArrayList<AttendanceData> lstDefaulterData;
    StudentAttendanceAdapter adapter; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.studentdiscipline);
    	spnAttClassSection = (Spinner) findViewById(R.id.spnAttClassSection);
    	spnAttClassSection.setPrompt("Select Class");
    	lstStudentDefaulter = (ListView) findViewById(R.id.lstStudentDefaulter); 
    	tvDefaulter=(TextView)findViewById(R.id.tvDefaulter);
    	tvTotal=(TextView)findViewById(R.id.tvTotal);
    	
         
        String[] lstClassSec;
        
        // With no sections the spinner holds the single entry "N/A", which getStudentForDefaulter
        // treats as nothing to search.
        if(MainModel.teacherClassSection.size() > 0){
        	lstClassSec = new String[MainModel.teacherClassSection.size()];    		
    		for(int i=0;i<MainModel.teacherClassSection.size();i++){
    			// Array index i matches list index i, so ProgressTask can turn the spinner
    			// position back into the same section's classCode and sectionId.
    			lstClassSec[i] = MainModel.teacherClassSection.get(i).classSectionName;
    		}
        }else{
        	lstClassSec = new String[] { "N/A" };
        }
                
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, lstClassSec);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnAttClassSection.setAdapter(dataAdapter);
        
        spnAttClassSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Any selection, including the spinner's first item when it is first shown, starts
				// from an empty list and zero counts until a search is run.
				lstDefaulterData=new ArrayList<AttendanceData>();
				adapter = new StudentAttendanceAdapter(StudentDisciplineActivity.this, lstDefaulterData);
				lstStudentDefaulter.setAdapter(adapter);
				totalStudent=0;
				defaulterStudent=0;
				tvTotal.setText("Total : " + totalStudent);
	    		tvDefaulter.setText("Defaulter : " + defaulterStudent);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
    	
    	
    }
    
    /**
     * Has the View parameter of a layout click handler, and ignores it.
     */
    public void searchDefaulter(View view){
    	getStudentForDefaulter();
    }
    
    private void getStudentForDefaulter(){
    	studentId="";
    	currDate="";
    	DefaulterStatus="-1";
    	Calendar c = Calendar.getInstance();
		
		// Month, day and four-digit year joined by dashes. The value goes unescaped into the
		// ProgressTask URL and into the posted CurrentDate.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
		currDate = df.format(new Date());
    	
    	String selectedSec = spnAttClassSection.getSelectedItem().toString();
    	
    	// "N/A" means the teacher has no sections. Without a connection the search also does
    	// nothing and shows no message, unlike setStudentAttendance.
    	if(selectedSec.equals("N/A")){    		
    	}else{    		
    		cd = new ConnectionDetector(getApplicationContext());
                
            if (cd.isConnectingToInternet()){    		    		
            	// The position travels as a string, and ProgressTask parses it back with
            	// Integer.parseInt.
            	new ProgressTask().execute(spnAttClassSection.getSelectedItemPosition() + "");    		
            }
    	}
    }
    
    /**
     * The clicked view must contain btnAttStatus, whose tag is the row position set in the
     * adapter's getView. For example, tag 2 selects the third entry of lstDefaulterData.
     */
    public void setStudentAttendance(View view){
    	
    	TextView tv=(TextView) view.findViewById(R.id.btnAttStatus);    	
    	studentId=lstDefaulterData.get((Integer) tv.getTag()).getStudentNo();
    	   	
    	// "DF" in any case becomes "OK", lowers the count and sends "0". Any other status becomes
    	// "DF", raises the count and sends "1". The list and labels change before the post, and a
    	// failed post does not revert them.
    	if(lstDefaulterData.get((Integer) tv.getTag()).getAttStatus().toString().equalsIgnoreCase("DF")){
    		lstDefaulterData.get((Integer) tv.getTag()).setAttnStatus("OK");
    		adapter.notifyDataSetChanged();    	    	
    		defaulterStudent=defaulterStudent-1;
    		tvDefaulter.setText("Defaulter : " + defaulterStudent);
    		DefaulterStatus="0";
    	}else{
    		lstDefaulterData.get((Integer) tv.getTag()).setAttnStatus("DF");
    		adapter.notifyDataSetChanged(); 
    		DefaulterStatus="1";
    		defaulterStudent=defaulterStudent+1;
    		tvDefaulter.setText("Defaulter : " + defaulterStudent);
    	}    	
    	
    	cd = new ConnectionDetector(getApplicationContext());
        
        if (cd.isConnectingToInternet()){
        	// The post body is built from the static fields just set here and from currDate of the
        	// last search.
        	String postUrl = MainModel.service_url + "/SubmitDefaulterStudents";
        	new HttpAsyncSubmitTaskTask().execute(postUrl);
        }else{
            Validation.showAlertDialog(StudentDisciplineActivity.this, "Internet Connection", "You don't have internet connection", false);
        }       
    	
    }
    
    /* HttpAsyncSubmitTaskTask sends the defaulter status of a student to the web service */
	private class HttpAsyncSubmitTaskTask extends AsyncTask<String, Void, String> {
	    
		/** progress dialog shown while the details are submitted. */
		private ProgressDialog dialog = new ProgressDialog(StudentDisciplineActivity.this);
	   
	    @Override
	    protected void onPreExecute() {
		     //start the progress dialog
		     this.dialog.setMessage("Submitting details...");
		     this.dialog.show();
	    }
	    
	    @Override
	    protected String doInBackground(String... urls) {
	    	// Runs off the UI thread. It returns the response body, or one of the codes "-9",
	    	// "-99", "-999" or "".
	    	return  postInspectionData(urls[0]);
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	    	
	    	// Any of these codes shows a failure instead of the success toast. "-9", "-99", "-999"
	    	// and "" (an exception) come from postInspectionData and convertInputStreamToString.
	    	if(result.equalsIgnoreCase("-9") || result.equalsIgnoreCase("-99") || result.equalsIgnoreCase("-999") || result.equalsIgnoreCase("-1") || result.equals("")){			
				// postInspectionData never produces "-1" itself, so it can only be the server's
				// body. It gets the administrator message, and every other listed code gets the
				// connection message.
				Toast.makeText(StudentDisciplineActivity.this, result.equals("-1") ? "Please contact administrator." : "App is unable to connect server due to week signal.", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(StudentDisciplineActivity.this,"Details submitted sucessfully", Toast.LENGTH_SHORT).show();
			}			
			
			
	    }
	}
	
	/**
	 * Posts one JSON object with six fields from MainModel and the static fields. It returns the
	 * body on HTTP 200, "-9" when the entity has no content stream, "-99" for any other status,
	 * and "" when any step throws.
	 */
	public static String postInspectionData(String postURL){
		// Create a new HttpClient and Post Header
    	InputStream inputStream = null;
    	String result = ""; 
	    try {
	    	HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost(postURL);
		
			JSONObject obj = new JSONObject();						
			obj.put("GroupCode", MainModel.groupCode);
			obj.put("BranchCode", MainModel.branchCode);
			obj.put("StudentNo", studentId);
			obj.put("DefaulterStatus", DefaulterStatus); 
			obj.put("CurrentDate", currDate);
			obj.put("CreatedBy", MainModel.userName);
			
			String jString = obj.toString();
			
			StringEntity se = new StringEntity(jString); 
			httppost.setEntity(se);
		  	
		    // Declares both the request and the expected reply as JSON.
		    httppost.setHeader("Accept", "application/json");
		    httppost.setHeader("Content-type", "application/json");
		    //Handles what is returned from the page 
		    HttpResponse response = httpclient.execute(httppost);
		    if (response.getStatusLine().getStatusCode() == 200) {
            	
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "-9";
            } else {
                result = "-99";
            }
		  
		} catch (Exception e) {
			// JSON, encoding and network exceptions all end here and collapse to the empty string.
			Log.d("InputStream", "" + e.getLocalizedMessage());
			result = "";
		}
		
		return result;
	}
	
	/**
	 * Joins lines with no separator, so a body of "a" and "b" on two lines yields "ab". A read
	 * failure returns "-999", and the stream is closed only on the success path.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        try {
	        String line = "";
	        while ((line = bufferedReader.readLine()) != null)
	            result += line;
	
	        inputStream.close();
	        
	        return result;
        } catch (Exception e) {
            result = "-999";
        }
        return result;
 
    }
	
	/**
	 * Wraps the list it is given without copying, so setStudentAttendance's edits plus
	 * notifyDataSetChanged redraw the rows. The resource id 0 is unused because getView inflates
	 * attendance_row itself.
	 */
	private class StudentAttendanceAdapter extends ArrayAdapter<AttendanceData> {
	    
    	/**
    	 * Overwritten on every getView call, so it only ever holds the most recently drawn row's
    	 * item.
    	 */
    	AttendanceData attStudent;
    	
	    public StudentAttendanceAdapter(Context context, ArrayList<AttendanceData> users) {
	    	super(context, 0, users);
	    	
    	}
	     
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// Get the data item for this position
	    	attStudent = getItem(position);

	        
	        // Check if an existing view is being reused, otherwise inflate the view
	        if (convertView == null) {
	            // Inflates only when the ListView offers no recycled row. A recycled row has every
	            // field and its tag rewritten below.
	            convertView = LayoutInflater.from(getContext()).inflate(R.layout.attendance_row, parent, false);
	        }
	        
	        // Lookup view for data population
	        TextView tvControlNo = (TextView) convertView.findViewById(R.id.tvControlNo);
	        TextView tvStudentNo = (TextView) convertView.findViewById(R.id.tvStudentNo);
	        TextView tvStudentName = (TextView) convertView.findViewById(R.id.tvStudentName);
	        TextView btnAttStatus = (TextView) convertView.findViewById(R.id.btnAttStatus);
	        ImageView ivAttStatus = (ImageView) convertView.findViewById(R.id.ivAttStatus);
	        
	        
	        // Populate the data into the template view using the data object
	        tvControlNo.setText(attStudent.getControlNo());
	        tvStudentNo.setText(attStudent.getStudentNo());
	        tvStudentName.setText(attStudent.getStudentName());
	        btnAttStatus.setText(attStudent.getAttStatus());
	        // setStudentAttendance reads this tag back to find which list entry to flip.
	        btnAttStatus.setTag(position);
	        // Only the exact, case-sensitive "OK" gets the present icon. "DF" or any other value
	        // gets the absent icon.
	        if(attStudent.getAttStatus().equals("OK")){
	        	ivAttStatus.setImageResource (R.drawable.ic_presentcircle);
	        }else{
	        	ivAttStatus.setImageResource (R.drawable.ic_absentcircle);
	        }
	        	        
	        // Return the completed view to render on screen
	        return convertView;
	     }
	 }
	
	/**
	 * Loads one section's students for currDate. Results are kept in lstData and the counters, and
	 * reach the screen only in onPostExecute.
	 */
	private class ProgressTask extends AsyncTask<String, Void, String>{

	    /** progress dialog shown while the data is loading. */
	    private ProgressDialog dialog;
	    /** The rows of this load, handed to lstDefaulterData in onPostExecute. */
	    private ArrayList<AttendanceData> lstData;
	    public ProgressTask() {
	       dialog = new ProgressDialog(StudentDisciplineActivity.this);
	    }        
		    
		    @Override
		    protected void onPreExecute() {
		       //start the progress dialog
		       this.dialog.setMessage("Getting Data...");
		       this.dialog.show();
		    }       
		    @Override
		    protected String doInBackground(final String... args) {
			    String id = args[0];
			    // args[0] is the spinner position, which indexes teacherClassSection in the same
			    // order the spinner was filled.
			    String classCode = MainModel.teacherClassSection.get(Integer.parseInt(id)).classCode;
			    String sectionTag = MainModel.teacherClassSection.get(Integer.parseInt(id)).sectionId; 
			    
		    	HttpClient httpclient = new DefaultHttpClient();
		    	// The path segments are service_url, then GetStudentDefaulterDetail, group,
		    	// branch, class code, section id and the date, all unencoded.
		    	String getURL = MainModel.service_url + "/GetStudentDefaulterDetail/" + MainModel.groupCode + "/" + MainModel.branchCode + "/" + classCode + "/" +sectionTag + "/" +currDate;
		    	HttpGet httppost = new HttpGet(getURL); 
		    	try {
		    		HttpResponse execute = httpclient.execute(httppost);
		    		if(execute.getStatusLine().getStatusCode() == 200){
		    			String jsonData = EntityUtils.toString(execute.getEntity());
		    			JSONArray jo = new JSONArray(jsonData);
		    			// Set on the background thread and read in onPostExecute. For example, 30
		    			// rows of which 4 have AttStatus "DF" give "Total : 30" and "Defaulter :
		    			// 4".
		    			totalStudent = 0;
		    			defaulterStudent=0;
		    			lstData = new ArrayList<AttendanceData>(); 
		    			totalStudent = jo.length();
		    			for(int i=0; i < jo.length(); i++){
		    				AttendanceData _student = new AttendanceData();
		    				_student.setStudentNo(jo.getJSONObject(i).getString("StudentNo"));
		    				_student.setStudentName(jo.getJSONObject(i).getString("StudentName"));
		    				_student.setAttnStatus(jo.getJSONObject(i).getString("AttStatus"));
		    				_student.setControlNo(jo.getJSONObject(i).getString("ControlNo"));
		    				lstData.add(_student);
		    				
		    				if(jo.getJSONObject(i).getString("AttStatus").equalsIgnoreCase("DF")){
		    					defaulterStudent = defaulterStudent +1;
		    				}
		    			}
		    			
		    			// "1" means the list was built. A non-200 status or any caught exception
		    			// yields "0", which leaves the screen unchanged and shows no message.
		    			return "1";				
		    		}else{					
		    			return "0";
		    		}
		    	} catch (ClientProtocolException e) {
		    		e.printStackTrace();    		
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	} catch (JSONException jerr){					
		    		jerr.printStackTrace();
		    	}				
		    	
		    	return "0";
		    }
		    @Override
		    protected void onPostExecute(final String success) {
		        //dismiss the progress dialog and show the loaded list
		        if (dialog.isShowing()) {
		            dialog.dismiss();
		        }

		        // Compares references. It matches because doInBackground returns the same string
		        // literal "1".
		        if(success == "1"){
		        	// From here on, setStudentAttendance indexes this new list by row position.
		        	lstDefaulterData = lstData;
		        	adapter = new StudentAttendanceAdapter(StudentDisciplineActivity.this, lstDefaulterData);
		    		lstStudentDefaulter.setAdapter(adapter);
		    		tvTotal.setText("Total : " + totalStudent);
		    		tvDefaulter.setText("Defaulter : " + defaulterStudent);
		        }
		       
		    }    

	}
	    	
	/**
	 * Closes the screen without saving anything else; each flip was already posted.
	 */
	public void BackToStudentDashboad(View view){
		finish();
	}
}
