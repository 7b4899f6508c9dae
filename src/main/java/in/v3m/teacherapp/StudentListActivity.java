/*
 * Lists the students of the class and section named in the intent extras ClassSection, ClassCode
 * and SectionCode, loading them from the web service. A tap hands the student back through
 * NewDailyActivity's static studentId and studentName and closes the screen. onCreate clears those
 * statics first, so a caller that gets empty values knows no student was picked.
 * getStudentClassSectionWise fills studentList off the UI thread. Its onPostExecute calls
 * fillStudentList only when the list is non-empty, and that method sets the heading, the adapter
 * and the tap handler.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class StudentListActivity extends Activity{
	ListView glvStudentView;
	TextView gtvWelcome;
	Bundle bundle;
	private ProgressDialog dialog;
	ImageView givStatus;
	/**
	 * Position of the last tapped row; -1 until a row is tapped.
	 */
	int selectedStudent = -1;
	LazyAdapter adapter;
	ArrayList<ProfileModel> studentList = new ArrayList<ProfileModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {        
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.studentlist);
    	gtvWelcome = (TextView) findViewById(R.id.tvCHeading);
    	
    	bundle = getIntent().getExtras();
        
        NewDailyActivity.studentId = "";
		NewDailyActivity.studentName = "";
    	
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
    	// Without a connection only the alert appears, and the list is never loaded.
    	if(cd.isConnectingToInternet()){
        	new getStudentClassSectionWise().execute();
        }else{
        	Validation.showAlertDialog(StudentListActivity.this, "Internet Connection","You don't have internet connection", false);
        }
    	
    	
    }
	
	private void fillStudentList(){
		glvStudentView = (ListView) findViewById(R.id.lvStudentView);		
		// Needs the ClassSection extra. A section named "5A" with 32 students shows "5A- Student
		// (32)".
		gtvWelcome.setText(bundle.getString("ClassSection").toString() + "- Student (" + studentList.size() + ")");
		
		adapter = new LazyAdapter(StudentListActivity.this, studentList);
		glvStudentView.setAdapter(adapter);
		
		glvStudentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The previously tapped row. It is whitened before the new row is tinted, so at most
			// one row stays highlighted.
			View _lastColored;
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				if(_lastColored != null){
					_lastColored.setBackgroundColor(Color.rgb(255, 255, 255));
		        	_lastColored.invalidate();
				}
				
				_lastColored = arg1;				
	        	_lastColored.setBackgroundColor(Color.parseColor("#FFE6E6"));				
	        
	        	selectedStudent = arg2;
	        	
	        	TextView tvCName = (TextView) arg1.findViewById(R.id.tvChildName);
				// pass the selected student back
				NewDailyActivity.studentId = tvCName.getTag().toString();
				NewDailyActivity.studentName = tvCName.getText().toString();
				// Closes right after the pick, so the caller reads the statics on its return.
				finish();  
	        	
			}
		});
	}
	
	public void BackToStudentSearch(View view){
		finish();
	}
	
	/**
	 * Reads the activity's own studentList directly. getItem returns the position, not the
	 * ProfileModel.
	 */
	private class LazyAdapter extends BaseAdapter                                                       {
		 
	    private Activity activity;
	    private ArrayList<ProfileModel> data; 
	    private LayoutInflater inflater = null;
	    public ImageLoader imageLoader; 
	    
	    public LazyAdapter(Activity a, ArrayList<ProfileModel> d) {
	        activity = a;
	        data = d;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        imageLoader=new ImageLoader(activity.getApplicationContext());
	    }
	 
	    public int getCount() {
	        return data.size();
	    }
	 
	    public Object getItem(int position) {
	        return position;
	    }
	 
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    public class ViewHolder{
	        public TextView childName;
	        public TextView childeFatherName;
	        public ImageView imageURL;
	    }
	 
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi = convertView;
	        ViewHolder holder;
	        // The ViewHolder kept in the row's tag lets recycled rows skip the findViewById
	        // lookups.
	        if(convertView == null){
	            vi = inflater.inflate(R.layout.daycare_row, null);
	            holder = new ViewHolder();
	 
	            holder.childName = (TextView)vi.findViewById(R.id.tvChildName); // childeName
	            holder.childeFatherName = (TextView)vi.findViewById(R.id.tvChildFatherName); // father name
	            holder.imageURL=(ImageView)vi.findViewById(R.id.ivChildImage); // image
	 
	            vi.setTag(holder);
	        }
	        else
	            holder = (ViewHolder) vi.getTag();
	        
	        holder.childName.setText(data.get(position).getStudentName().toString());
	        // The click listener reads this tag as the student number it passes back.
	        holder.childName.setTag(data.get(position).getStudentNo().toString());
	        holder.childeFatherName.setText(data.get(position).getFatherName().toString());
	        imageLoader.DisplayImage(data.get(position).getImagePath().toString(), holder.imageURL);
	        // A recycled row may still carry the pink tap highlight, so each bind resets it to
	        // white.
	        vi.setBackgroundColor(Color.rgb(255, 255, 255));
	        return vi;
	    }
	} 

	/******** HttpAsyncTask to get students List Start *********/	
	private class getStudentClassSectionWise extends AsyncTask<Void, Void, String> {
	    
		/**
		 * Creates the activity's shared dialog field, which onPostExecute later dismisses.
		 */
		public getStudentClassSectionWise() {
		   dialog = new ProgressDialog(StudentListActivity.this);
	    }
	    
		@Override
		protected void onPreExecute() {
		     //start the progress dialog
		     dialog.setMessage("Loading...");
		     dialog.show();
		}
	
		@Override
		protected String doInBackground(Void... params) {
			String result = "1";
			// Needs the ClassCode and SectionCode extras, each added to the path unencoded.
			String getURL = MainModel.service_url + "/GetStudentForDailyDayCareActivity/" + MainModel.groupCode + "/" + MainModel.branchCode + "/" + bundle.getString("ClassCode").toString() + "/" + bundle.getString("SectionCode").toString();
			
			try {
				// Cleared before the request, so a failed load leaves an empty list and a reload
				// never duplicates rows.
				studentList.clear();
				
				
				HttpGet httppost = new HttpGet(getURL); 
				
		    	HttpClient httpclient = new DefaultHttpClient();
		    	HttpResponse execute = httpclient.execute(httppost);
		    	
		    	if(execute.getStatusLine().getStatusCode() == 200){
		    		
		    		String jsonData = EntityUtils.toString(execute.getEntity());
	    			JSONArray jo = new JSONArray(jsonData);
	    			for(int i=0; i < jo.length(); i++){
			    				ProfileModel _profile = new ProfileModel();
			    				_profile.setStudentName(jo.getJSONObject(i).getString("StudentName"));
			    				_profile.setFatherName(jo.getJSONObject(i).getString("FatherName"));
			    				_profile.setStudentNo(jo.getJSONObject(i).getString("StudentNo"));
			    				_profile.setImagePath(jo.getJSONObject(i).getString("ImagePath"));
			    				
			    				studentList.add(_profile);
			    			}
	    			
	    			
	    		}				
		    	else{
		    		result = "-99";
		    	}
		    	httpclient.getConnectionManager().shutdown();
		
	    	} catch (Exception err) {		
	    		err.printStackTrace();		
	    		result = "-99";
	    	}
	    	
	    	// "1", or "-99" when the status is not 200 or anything throws. onPostExecute shows
	    	// the students loaded, and the failure.
	    	return result;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	
	    	if (dialog.isShowing()) {
	            dialog.dismiss();
	        }			
	    	
	    	// An empty result sets no adapter and keeps the heading as the layout has it. A
	    	// failure additionally shows the toast below.
	    	if(studentList.size() > 0){				
	    		fillStudentList();				
	        }
	    	if(result.equals("-99")){
	    		Toast.makeText(StudentListActivity.this, "App is unable to connect server due to week signal.", Toast.LENGTH_SHORT).show();
	    	}
	    }
	}		
	/******** HttpAsyncTask to get students List End *********/
}
