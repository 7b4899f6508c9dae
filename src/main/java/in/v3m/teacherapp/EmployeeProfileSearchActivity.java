/*
 * Lets a user search staff by number, first name and last name, then sends the matches on to
 * another screen. Each text field has an input filter that rejects the characters in
 * blockCharacterSet. searchEmployee checks connectivity, and searchValidation packs the three
 * fields into a path suffix. GetEmployeeProfile sends that suffix to the service and stores every
 * match in the static lstProfile. Several matches open StaffListActivity. A single match opens
 * NewIMActivity, but only when moveToPage is "IM".
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeProfileSearchActivity  extends Activity{
	Spinner spnClass;
	EditText evStaffNo,evFirstName,evLastName;
	String searchParam="";
	/**
	 * Public and static, so it can be reached from other classes; each search run replaces it with
	 * a new list.
	 */
	public static ArrayList<ProfileModel> lstProfile ;
	String moveToPage="";
	Bundle bundle;
	/**
	 * Characters the filter blocks from being typed into any of the three search fields.
	 */
	private String blockCharacterSet = "'<>";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.employeeprofilesearch);
		 evStaffNo = (EditText)findViewById(R.id.evStaffNo);
		 evStaffNo.setFilters(new InputFilter[]{filter});
		 evFirstName = (EditText)findViewById(R.id.evFirstName);
		 evFirstName.setFilters(new InputFilter[]{filter});
		 evLastName = (EditText)findViewById(R.id.evLastName);
		 evLastName.setFilters(new InputFilter[]{filter});
		 bundle = getIntent().getExtras();
		 // The launching intent must carry a "moveToPage" string extra; it decides where a single
		 // match leads.
		 moveToPage = bundle.getString("moveToPage").toString();
	}
	public void BackToDashboad(View v){
		EmployeeProfileSearchActivity.this.finish();
	}
	public void searchEmployee(View v){
		ConnectionDetector detector = new ConnectionDetector(getApplicationContext());
		// The search runs only when the detector reports a connection; otherwise an alert is shown
		// and no request is made.
		if (detector.isConnectingToInternet()) {
			searchParam = searchValidation();
			// "/0/0/0" means all three fields were blank. A field whose trimmed text is "0"
			// produces the same segment as a blank one.
			if(!searchParam.equals("/0/0/0")){
				new GetEmployeeProfile().execute("");
			}
			else{
				Toast.makeText(EmployeeProfileSearchActivity.this, "Please select at least one search conditoin.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Validation.showAlertDialog(EmployeeProfileSearchActivity.this, "Internet Connection",
					"You don't have internet connection", false);
		}
	}
	/**
	 * Always yields three path segments, using "0" for a blank field and encoding the others. For
	 * example, staff number 12 with both names blank gives "/12/0/0".
	 */
	private String searchValidation() {
		String param;
		if(evStaffNo.getText().toString().trim().length()>0){
			param = "/" + Uri.encode(evStaffNo.getText().toString().trim());
		}else{
			param = "/0";
		}
		if(evFirstName.getText().toString().trim().length()>0){
			param = param +"/" +Uri.encode(evFirstName.getText().toString().trim());
		}
		else{
			param = param +"/0";
		}
		if(evLastName.getText().toString().trim().length()>0){
			param = param +"/" +Uri.encode(evLastName.getText().toString().trim());
		}
		else{
			param = param +"/0";
		}
		return  param;
	}
	private class GetEmployeeProfile extends AsyncTask<String,Void, Void> {
		public ProgressDialog dialog = new ProgressDialog(EmployeeProfileSearchActivity.this);

		public GetEmployeeProfile() {

		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Fetching data...");
			dialog.show();

		}
		@Override
		protected Void doInBackground(String... params) {
			// searchParam falls between the branch code and the user name, e.g.
			// ".../GetEmployeeProfileForPrincipal/G1/B2/12/0/0/u7".
			String url = MainModel.service_url + "/GetEmployeeProfileForPrincipal/" + MainModel.groupCode + "/" + MainModel.branchCode + searchParam + "/" + MainModel.userName;
			JsonParser jParser = new JsonParser();
			JSONArray json = jParser.getJSONFromUrl(url);
			// A null response or a bad element throws inside the try below. Records parsed before
			// the failure stay in the list, and a failure on the first element leaves it empty.
			lstProfile  = new ArrayList<>();
			lstProfile.clear();
			try {
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsnobject = json.getJSONObject(i);
					ProfileModel profileModel = new ProfileModel();
					profileModel.setAttendance(jsnobject.getString("Attendance").trim());
					profileModel.setBestSubject(jsnobject.getString("BestSubject").trim());
					profileModel.setBMI(jsnobject.getString("BMI").trim());
					profileModel.setClassTeacher(jsnobject.getString("ClassTeacher").trim());
					profileModel.setComplaintsMade(jsnobject.getString("ComplaintsMade").trim());
					profileModel.setCurrentAddress(jsnobject.getString("CurrentAddress").trim());
					profileModel.setDiscipline(jsnobject.getString("Discipline").trim());
					profileModel.setDOB(jsnobject.getString("DOB").trim());
					profileModel.setImagePath(jsnobject.getString("ImagePath").trim());
					profileModel.setMedicalCondition(jsnobject.getString("MedicalCondition").trim());
					profileModel.setSMSMobileNo(jsnobject.getString("SMSMobileNo").trim());
					profileModel.setStudentNo(jsnobject.getString("StudentNo").trim());
					profileModel.setStudentName(jsnobject.getString("StudentName").trim());
					profileModel.setStuHeight(jsnobject.getString("StuHeight").trim());
					profileModel.setStuWeight(jsnobject.getString("StuWeight").trim());
					profileModel.setOutTime(jsnobject.getString("OutTime").trim());
					// Unlike the single-profile screen, Designation is not read from these
					// records.
					profileModel.setArrivalTime(jsnobject.getString("ArrivalTime").trim());
					lstProfile.add(profileModel);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}
		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Exactly one match routes by moveToPage. More than one goes to the list screen, which
			// receives the same moveToPage.
			if(lstProfile.size() > 0) {
				if(lstProfile.size() > 1) {
					Intent staffIntent = new Intent(EmployeeProfileSearchActivity.this,StaffListActivity.class);
					staffIntent.putExtra("moveToPage",moveToPage);
					startActivity(staffIntent);
				} else {
					// The "Locate" and "Profile" branches take no action, so a single match for
					// either leaves the user on this screen.
					if(moveToPage.equalsIgnoreCase("Locate")){

					} else if (moveToPage.equalsIgnoreCase("Profile")) {

					} else if (moveToPage.equalsIgnoreCase("IM")) {
						Intent imIntent = new Intent(EmployeeProfileSearchActivity.this,NewIMActivity.class);
						// The record's StudentNo and StudentName fields serve as the message
						// counterpart's id and name.
						imIntent.putExtra("imFromID", lstProfile.get(0).StudentNo.toString());
						imIntent.putExtra("imFromName", lstProfile.get(0).StudentName.toString());
						startActivity(imIntent);
					}
				}
			} else {
				Toast.makeText(EmployeeProfileSearchActivity.this, "No record found so far.", Toast.LENGTH_SHORT).show();
			}

		}
	}
	private InputFilter filter = new InputFilter() {

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// Rejects an insertion only when the whole inserted text is a substring of "'<>".
			// Typing "<" is dropped by returning "", while pasting "a<" is kept because "a<" is
			// not such a substring. Returning null accepts the input unchanged.
			if (source != null && blockCharacterSet.contains(("" + source))) {
				return "";
			}
			return null;
		}
	};
}
