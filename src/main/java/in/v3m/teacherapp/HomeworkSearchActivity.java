/*
 * Lets a teacher pick a class, subject, section, homework-or-assignment type and a one-week date
 * range, then stores the choices in static fields and closes the screen. onCreate fills both date
 * labels and registerView starts the class fetch, and each spinner selection starts the next fetch
 * in a cascade: class to subject to section. The three AsyncTasks share one ProgressDialog field
 * and write the class, subject and section lists. Those lists are built in parallel, so a spinner
 * position indexes the ShareDomain code directly. searchHomework runs last and finishes only once
 * a class and a subject are chosen.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkSearchActivity extends Activity {
	
	Spinner spnTeacherClass;
	Spinner spnTeacherSubject;
	Spinner spnTeacherSection;
	RadioButton rdoHomework;
	RadioButton rdoAssignment;
	/**
	 * Static so the anonymous date listener and onCreate write the same views; their tags hold the
	 * date as month-day-year numbers without zero padding.
	 */
	public static TextView selecetdFromDate;
	public static Button btnToCalendar; 
	/**
	 * Scratch date values shared by onCreate, the date listener and onCreateDialog; each date
	 * computation overwrites all three.
	 */
	int mYear;
	int mMonth;
	int mDay;
	/**
	 * Set by searchHomework just before finish: 0 when the homework button is checked, otherwise
	 * 1.
	 */
	public static int homeworkType;
	/**
	 * An empty string means nothing is chosen yet; each spinner listener clears its own code and
	 * every code below it before setting a new one.
	 */
	public static String classCode = "";
	public static String sectoinCode = "";
	public static String subjectCode = "";
	
	
	/**
	 * One dialog shared by all three fetch tasks; each task's constructor replaces it, so only the
	 * most recently created task's dialog is referenced here.
	 */
	private ProgressDialog dialog;
	/**
	 * Each ShareDomain list runs parallel to the String list of the same kind: index 0 is the
	 * placeholder, and index i+1 comes from JSON element i.
	 */
	public ArrayList<ShareDomain> lstSubject;
	public ArrayList<ShareDomain> lstSection;
	private ArrayList<ShareDomain> lstClass;

	public ArrayList<String> bindingSubjectlist;
	public ArrayList<String> bindingSectionlist;
	private ArrayList<String> bindingClasslist;

	/**
	 * Passed to showDialog by selectDate and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 111;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting a window feature has to happen before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.homeworksearch);
		
		// Runs after setContentView because it looks views up by id, and because it also starts
		// the class fetch.
		registerView();
		
		// From-date defaults to one week ago, to-date to today
		final Calendar date = Calendar.getInstance();  
    	date.add(Calendar.DATE, -7);
		mYear= date.get(Calendar.YEAR);
		mMonth = date.get(Calendar.MONTH);
		mDay = date.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is 0-based, so March gives 2; adding 1 lets GetMonthName(3) return "Mar"
		// and makes the tag read "3-…".
		mMonth = mMonth + 1;
		selecetdFromDate.setText(mDay+" "+GetMonthName(mMonth)+" "+mYear);
		selecetdFromDate.setTag(mMonth+"-"+mDay+"-"+mYear);
		
    	// Adding the seven days back returns the same Calendar to today for the to-date; here the
    	// month stays 0-based and gets +1 only inside the text and the tag.
    	date.add(Calendar.DATE, 7);
		mYear= date.get(Calendar.YEAR);
		mMonth = date.get(Calendar.MONTH);
		mDay = date.get(Calendar.DAY_OF_MONTH);
		btnToCalendar.setText(mDay+" "+GetMonthName(mMonth+1)+" "+mYear);
		btnToCalendar.setTag(mMonth+1+"-"+mDay+"-"+mYear);
		
	}
	
	/**
	 * Resets a spinner to a single "Select" entry so it shows no stale choices after an upstream
	 * placeholder is picked; the prompt text depends on whether the spinner is the subject
	 * spinner.
	 */
	private void fillSingleItem(Spinner spnItem){
		spnItem.setBackgroundResource(R.drawable.spinnerstyle);
		spnItem.setPrompt(spnItem == spnTeacherSubject ? "Select Subject" : "Select Section");
		List<String> listSignleItem = new ArrayList<String>();
		listSignleItem.add("Select");
		ArrayAdapter<String> dataAdapterClass = new ArrayAdapter<String>(HomeworkSearchActivity.this, R.layout.my_spinner, listSignleItem);
		spnItem.setAdapter(dataAdapterClass);
	}
	
	private void registerView()
	{
		selecetdFromDate = (TextView) findViewById(R.id.selecetdFromDate);
		btnToCalendar = (Button) findViewById(R.id.selectedToDate);
		spnTeacherClass = (Spinner) findViewById(R.id.spnTeacherClass);
		spnTeacherSubject = (Spinner) findViewById(R.id.spnTeacherSubject);
		spnTeacherSection = (Spinner) findViewById(R.id.spnTeacherSection);
		rdoHomework = (RadioButton) findViewById(R.id.rdoHomework);
		rdoAssignment = (RadioButton) findViewById(R.id.rdoAssignment);
		
		ConnectionDetector cd;
		Boolean isInternetPresent = false;
		// Connection detector class
		cd = new ConnectionDetector(getApplicationContext());
		
		// get Internet status
		isInternetPresent = cd.isConnectingToInternet();

		// The class fetch, which starts the whole cascade, runs only when a connection is
		// reported; otherwise the spinners keep their layout contents and an alert is shown.
		if (isInternetPresent) {
			new getClassList().execute();
		}
		else {
			Validation.showAlertDialog(HomeworkSearchActivity.this,
					"Internet Connection",
					"You don't have internet connection", false);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    // Only DATE_DIALOG_ID builds a dialog, seeded from whatever mYear, mMonth and mDay hold at
	    // that moment; any other id gives null.
	    case DATE_DIALOG_ID:
	        return new DatePickerDialog(this, pDateSetListener, mYear,mMonth,mDay);
	    }
	    return null;
	}
	
	/**
	 * Handles only the to-date choice; the from-date is always recomputed from it, so the range
	 * stays seven days wide.
	 */
	private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {

	public void onDateSet(DatePicker view, int year, int monthOfYear,
	    int dayOfMonth) {
		mYear = year;
	    mMonth = monthOfYear;
	    mMonth = mMonth + 1;
	    mDay = dayOfMonth;
	    btnToCalendar.setText(mDay+" "+GetMonthName(mMonth)+" "+mYear);
	    btnToCalendar.setTag(mMonth+"-"+mDay+"-"+mYear);
	    
	    // From-date follows as one week before the chosen to-date
	    String inputPattern = "yyyy-MM-dd";
	    // Built as year-month-day without padding, for example month 3 and day 5 give "…-3-5";
	    // SimpleDateFormat still reads one-digit fields for the MM and dd pattern.
	    String inputDate= Integer.toString(mYear)+"-"+Integer.toString(mMonth)+"-"+Integer.toString(mDay);
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		Calendar resultdate = Calendar.getInstance();
		try {
			resultdate.setTime(inputFormat.parse(inputDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Going through Calendar lets the seven-day step cross month and year ends; for example, 3
		// March becomes 24 or 25 February, depending on the year.
		resultdate.add(Calendar.DATE, -7);
		
		mYear= resultdate.get(Calendar.YEAR);
		mMonth = resultdate.get(Calendar.MONTH);
		mDay = resultdate.get(Calendar.DAY_OF_MONTH);
		mMonth = mMonth + 1;
		selecetdFromDate.setText(mDay+" "+GetMonthName(mMonth)+" "+mYear);
		selecetdFromDate.setTag(mMonth+"-"+mDay+"-"+mYear);
	    }
 	};
	
	public void selectDate(View v){
 	   showDialog(DATE_DIALOG_ID);
	}

	/**
	 * Takes the class code and the subject code, loads that teacher's sections for them, and binds
	 * them to the section spinner.
	 */
	private class getTeacherSection extends AsyncTask<String, Void, String> {
		public getTeacherSection(){
			dialog = new ProgressDialog(HomeworkSearchActivity.this);
		}
		
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Fetching section...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the class code and params[1] the subject code, as packed by the subject
			// listener.
			String url = MainModel.service_url + "/GetTeacherSubjectSection/"+ MainModel.groupCode +"/"+ MainModel.branchCode +"/"+ params[0] +"/"+ MainModel.userName +"/"+ params[1];
			JSONArray jArray;
			JsonParser jsonParser = new JsonParser();
			jArray = jsonParser.getJSONFromUrl(url);
			try {
				bindingSectionlist = new ArrayList<String>();
				bindingSectionlist.clear();
				lstSection = new ArrayList<ShareDomain>();
				lstSection.clear();
				// Sections start with "All" under code "0", so leaving it selected sets
				// sectoinCode to "0", while class and subject start with "Select".
				ShareDomain shareDomain2 = new ShareDomain();
				shareDomain2.setValueField("0");
				shareDomain2.setTextField("All");
				lstSection.add(shareDomain2);
				bindingSectionlist.add("All");
				
				JSONObject jObject;
				
				// On any exception, including a null array from the parser, the loop stops and the
				// lists keep the entries added so far, and at least the "All" entry.
				for (int i = 0; i < jArray.length(); i++) {
					jObject = jArray.getJSONObject(i);
					ShareDomain shareDomain = new ShareDomain();
					shareDomain.setValueField(jObject.getString("ValueField").trim());
					shareDomain.setTextField(jObject.getString("TextField").trim());
					lstSection.add(shareDomain);
					bindingSectionlist.add(jObject.getString("TextField").trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The class code is passed through unchanged and onPostExecute does not use it.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
	        spnTeacherSection.setPrompt("Select Section");
	        ArrayAdapter<String> dataAdapterSection =
	            new ArrayAdapter<String>(HomeworkSearchActivity.this, R.layout.my_spinner, bindingSectionlist);
	        spnTeacherSection.setAdapter(dataAdapterSection);
	        // The listener keeps the list this adapter shows; a later fetch fills a new one.
	        final ArrayList<ShareDomain> sections = lstSection;
	        
	        spnTeacherSection.setOnItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
					 if (dialog.isShowing()) {
							dialog.dismiss();
						}
					sectoinCode = "";
					// arg2 is the spinner position, which is the same index in the captured
					// ShareDomain list because both lists were filled together.
					sectoinCode = sections.get(arg2).getValueField();
				}
					
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					Toast.makeText(HomeworkSearchActivity.this, "Select section", Toast.LENGTH_SHORT).show();
					
				}  
	        	
	        });
		}
	}
	
	/**
	 * Takes the class code, loads that teacher's subjects for it, binds them to the subject
	 * spinner, and on a real subject choice starts the section fetch.
	 */
	private class getTeacherSubject extends AsyncTask<String, Void, String> {
		public getTeacherSubject(){
			dialog = new ProgressDialog(HomeworkSearchActivity.this);
		}
		
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Fetching subject...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = MainModel.service_url + "/GetTeacherSubject/"+ MainModel.groupCode +"/"+ MainModel.branchCode +"/"+ MainModel.userName+"/"+params[0];
			JSONArray jArray;
			JsonParser jsonParser = new JsonParser();
			jArray = jsonParser.getJSONFromUrl(url);
			try {
				bindingSubjectlist = new ArrayList<String>();
				bindingSubjectlist.clear();
				lstSubject = new ArrayList<ShareDomain>();
				lstSubject.clear();
				// A "Select" placeholder under code "0" at index 0 keeps the spinner from choosing
				// a real subject by default.
				ShareDomain shareDomain2 = new ShareDomain();
				shareDomain2.setValueField("0");
				shareDomain2.setTextField("Select");
				lstSubject.add(shareDomain2);
				bindingSubjectlist.add("Select");
				
				JSONObject jObject;
				
				for (int i = 0; i < jArray.length(); i++) {
					jObject = jArray.getJSONObject(i);
					ShareDomain shareDomain = new ShareDomain();
					shareDomain.setValueField(jObject.getString("ValueField").trim());
					shareDomain.setTextField(jObject.getString("TextField").trim());
					lstSubject.add(shareDomain);
					bindingSubjectlist.add(jObject.getString("TextField").trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the class code so onPostExecute can hand it on, together with the chosen
			// subject, to the section fetch.
			return params[0];
		}

		@Override
		protected void onPostExecute(final String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			spnTeacherSubject.setPrompt("Select Subject");
	        ArrayAdapter<String> dataAdapterSubject =
	            new ArrayAdapter<String>(HomeworkSearchActivity.this, R.layout.my_spinner, bindingSubjectlist);
	        spnTeacherSubject.setAdapter(dataAdapterSubject);
	        
	        spnTeacherSubject.setOnItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
					
					subjectCode = "";
					sectoinCode = "";
					// Code "0" marks the placeholder, so choosing it leaves subjectCode empty and
					// resets the section spinner instead of fetching.
					if(lstSubject.get(arg2).getValueField().equalsIgnoreCase("0") == false){
						subjectCode = lstSubject.get(arg2).getValueField();
						String[] subjectandSection = new String[2];
						subjectandSection[0] = result;
						subjectandSection[1] = lstSubject.get(arg2).getValueField();
						// A new task is needed for each fetch because an AsyncTask instance can
						// run only once.
						new getTeacherSection().execute(subjectandSection);	
					}
					else{
						fillSingleItem(spnTeacherSection);
					}
				}
					
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					Toast.makeText(HomeworkSearchActivity.this, "Select Subject", Toast.LENGTH_SHORT).show();
					
				}  
	        	
	        });
			
		}
	}
	
	/**
	 * Loads the teacher's classes and binds them to the class spinner; its result is "1" on
	 * success or "0" when reading failed.
	 */
	private class getClassList extends AsyncTask<Void, Void, String> {
		public getClassList(){
			dialog = new ProgressDialog(HomeworkSearchActivity.this);
		}
		
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Fetching class...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = MainModel.service_url + "/GetTeachersClass/"+ MainModel.groupCode +"/"+ MainModel.branchCode +"/"+ MainModel.userName;
			JSONArray jArray;
			JsonParser jsonParser = new JsonParser();
			jArray = jsonParser.getJSONFromUrl(url);
			try {
				// Lists are created inside the try, so an exception before this point leaves the
				// fields as they were before the fetch.
				lstClass = new ArrayList<ShareDomain>();
				lstClass.clear();
				bindingClasslist = new ArrayList<String>();
				bindingClasslist.clear();
				
				ShareDomain shareDomain2 = new ShareDomain();
				shareDomain2.setValueField("0");
				shareDomain2.setTextField("Select");
				lstClass.add(shareDomain2);
				bindingClasslist.add("Select");
				
				JSONObject jObject;
				for (int i = 0; i < jArray.length(); i++) {
					jObject = jArray.getJSONObject(i);
					ShareDomain shareDomain = new ShareDomain();
					shareDomain.setValueField(jObject.getString("ValueField").trim());
					shareDomain.setTextField(jObject.getString("TextField").trim());
					lstClass.add(shareDomain);
					bindingClasslist.add(jObject.getString("TextField").trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "0";
			}
			// "0" tells onPostExecute that the classes could not be read.
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// After a failed read the adapter is still set, using whatever lists exist.
			if (result.equals("0"))
				Toast.makeText(HomeworkSearchActivity.this, "App is unable to connect server due to week signal.", Toast.LENGTH_LONG).show();
			
	        spnTeacherClass.setPrompt("Select Class");
	        ArrayAdapter<String> dataAdapterClass = new ArrayAdapter<String>(HomeworkSearchActivity.this, R.layout.my_spinner, bindingClasslist);
	        spnTeacherClass.setAdapter(dataAdapterClass);
	        
	        spnTeacherClass.setOnItemSelectedListener(new OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> arg0,
						View arg1, int arg2, long arg3) {
					classCode = "";
					subjectCode = "";
					sectoinCode = "";
					// Choosing a real class clears all three codes and fetches subjects; choosing
					// the placeholder resets both lower spinners to "Select".
					if(lstClass.get(arg2).getValueField().equalsIgnoreCase("0") == false){
						classCode = lstClass.get(arg2).getValueField();
						new getTeacherSubject().execute(lstClass.get(arg2).getValueField());	
					}
					else{
						fillSingleItem(spnTeacherSubject);
						fillSingleItem(spnTeacherSection);
					}
				}
					
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					Toast.makeText(HomeworkSearchActivity.this, "Select Class", Toast.LENGTH_SHORT).show();
					
				}  
	        	
	        });			
		}
	}
	
	/**
	 * Keeps exactly one button checked by hand: the homework button's own click checks it, and a
	 * click from any other view checks assignment.
	 */
	public void checkUncheck(View v){
		if(v.getId() == R.id.rdoHomework){
			rdoHomework.setChecked(true);
			rdoAssignment.setChecked(false);
		}
		else
		{
			rdoHomework.setChecked(false);
			rdoAssignment.setChecked(true);
		}
	}
	
	public void searchHomework(View v)
	{
		// Only class and subject are required; the section code may be empty or "0" ("All").
		if(classCode.equalsIgnoreCase("")){
			Toast.makeText(this, "Please select class first.", Toast.LENGTH_SHORT).show();
		}
		else if(subjectCode.equalsIgnoreCase("")){
			Toast.makeText(this, "Please select subject first.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			if(rdoHomework.isChecked()){
				homeworkType = 0;
			}
			else
			{
				homeworkType = 1;
			}
			// Finishing returns to the previous screen with the selections kept in the static
			// fields.
			finish();			
		}
	}

	public void BackToHomeWork(View v)
	{
		finish();
	}
	
	/**
	 * Maps 1 to 12 to a short month name; any other value, including 0 or 13, falls through to
	 * "Dec".
	 */
	private String GetMonthName(int MonthNo){
		if(MonthNo == 1){return "Jan";} 
		else if(MonthNo == 2){return "Feb";} 
		else if(MonthNo == 3){return "Mar";} 
		else if(MonthNo == 4){return "Apr";} 
		else if(MonthNo == 5){return "May";} 
		else if(MonthNo == 6){return "Jun";} 
		else if(MonthNo == 7){return "Jul";} 
		else if(MonthNo == 8){return "Aug";} 
		else if(MonthNo == 9){return "Sep";} 
		else if(MonthNo == 10){return "Oct";} 
		else if(MonthNo == 11){return "Nov";} 
		else{return "Dec";}
	}
}
