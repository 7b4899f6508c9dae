/*
 * Loads the signed-in user's own staff profile from the web service and shows it on one screen.
 * onCreate binds the views and starts GetEmployeeProfile, which builds its request from
 * MainModel's static fields, parses the JSON array into a ProfileModel off the main thread, and
 * then fills the text views on the main thread. When a photo path is present, an ImageDownloader
 * task loads it into the header image. The same path is kept in proImagePath so that tapping the
 * image can download it again into a zoomable dialog.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeProfileActivity extends Activity{
	TextView tvEmployeeDesignation,tvEmployeeName,tvDateOfJoining,tvEmployeeContactNo,tvEmployeeAttendance,tvClassTeacherOf,tvAddress,tvSubjectTaughtBy,tvComplaintMadeAgainst,tvMedicalConditions,tvEmpHeight,tvEmpWeight,tvEmpBMI;
	ImageView imgEmpolyee;
	/**
	 * Shared between onPostExecute, which sets it, and the image click listener, which downloads
	 * it; it stays empty until a profile with a non-blank image path arrives.
	 */
	String proImagePath="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.employeeprofile);
		registerView();
		// The argument is ignored; doInBackground builds its URL only from MainModel.
		new GetEmployeeProfile().execute("");
		
	}
	public void registerView(){

		tvEmployeeDesignation = (TextView)findViewById(R.id.tvEmployeeDesignation);
		tvEmployeeName = (TextView)findViewById(R.id.tvEmployeeName);
		tvDateOfJoining = (TextView)findViewById(R.id.tvDateOfJoining);
		tvEmployeeContactNo = (TextView)findViewById(R.id.tvEmployeeContactNo);
		tvEmployeeAttendance = (TextView)findViewById(R.id.tvEmployeeAttendance);
		tvClassTeacherOf = (TextView)findViewById(R.id.tvClassTeacherOf);
		tvAddress = (TextView)findViewById(R.id.tvAddress);
		tvSubjectTaughtBy = (TextView)findViewById(R.id.tvSubjectTaughtBy);
		tvComplaintMadeAgainst = (TextView)findViewById(R.id.tvComplaintMadeAgainst);
		tvMedicalConditions = (TextView)findViewById(R.id.tvMedicalConditions);
		tvEmpHeight = (TextView)findViewById(R.id.tvEmpHeight);
		tvEmpWeight = (TextView)findViewById(R.id.tvEmpWeight);
		tvEmpBMI = (TextView)findViewById(R.id.tvEmpBMI);
		imgEmpolyee = (ImageView)findViewById(R.id.imgEmpolyee);
	}
	/**
	 * Takes a View so its signature fits a layout onClick handler.
	 */
	public void FinishActicity(View v){
		EmployeeProfileActivity.this.finish();
	}
	private class GetEmployeeProfile extends AsyncTask<String,Void, ProfileModel>{
		/**
		 * Created together with the task against the activity context, shown in onPreExecute and
		 * dismissed in onPostExecute.
		 */
		public ProgressDialog dialog = new ProgressDialog(EmployeeProfileActivity.this);
		public GetEmployeeProfile(){
		}
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Fetching data...");
			dialog.show();

		}
		@Override
		protected ProfileModel doInBackground(String... params) {

			// For example, group G1, branch B2 and user u7 give service_url +
			// "/GetTeachersProfile/G1/B2/u7".
			String url = MainModel.service_url + "/GetTeachersProfile/" + MainModel.groupCode + "/" + MainModel.branchCode + "/" + MainModel.userName;
			JsonParser jParser = new JsonParser();
			JSONArray json = jParser.getJSONFromUrl(url);
			ProfileModel profileModel = new ProfileModel();
			// A missing key or a null response throws and is caught below, and then no model is
			// returned.
			try {
				// Every element writes into the same model, so when the array holds several
				// records the last one's values are the ones displayed.
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsnobject = json.getJSONObject(i);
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
					profileModel.setArrivalTime(jsnobject.getString("ArrivalTime").trim());
					profileModel.setDesignation(jsnobject.getString("Designation").trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
				profileModel = null;
			}
			return profileModel;
		}
		@Override
		protected void onPostExecute(ProfileModel result) {
			// Guarded so that a dialog the user has already closed is not dismissed a second time.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if(result != null) {
				tvEmployeeName.setText(result.getStudentName());
				tvDateOfJoining.setText(result.getDOB());
				// The stored number carries no country code, so "+91 " is prefixed for display
				// only.
				tvEmployeeContactNo.setText("+91 " + result.getSMSMobileNo());
				tvEmployeeAttendance.setText(result.getAttendance());
				tvClassTeacherOf.setText(result.getClassTeacher());
				tvAddress.setText(result.getCurrentAddress());
				tvSubjectTaughtBy.setText(result.getBestSubject());
				tvComplaintMadeAgainst.setText(result.getComplaintsMade());
				tvMedicalConditions.setText(result.getMedicalCondition());
				tvEmpHeight.setText(result.getStuHeight());
				tvEmpWeight.setText(result.getStuWeight());
				tvEmpBMI.setText(result.getBMI());
				tvEmployeeDesignation.setText(result.getDesignation());

				// A non-blank path starts an asynchronous download into the image view; a blank
				// path shows the bundled ic_nopic drawable instead.
				if(result.getImagePath().trim()!=null && !result.getImagePath().trim().equals("")){
					imgEmpolyee.setVisibility(View.VISIBLE);
					new ImageDownloader(imgEmpolyee).execute(result.getImagePath().trim());
					proImagePath = result.getImagePath().trim();
				} else{
					imgEmpolyee.setVisibility(View.VISIBLE);
					Drawable drawable = getResources().getDrawable(R.drawable.ic_nopic);
					imgEmpolyee.setImageDrawable(drawable);
				}
			} else {
				Toast.makeText(EmployeeProfileActivity.this, "App is unable to connect server due to week signal.", Toast.LENGTH_SHORT).show();
			}

			// Attached after both outcomes, including a failed fetch, so the image can always be
			// tapped.
			imgEmpolyee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder imgBuilder = new AlertDialog.Builder(EmployeeProfileActivity.this);
                    View imgLayout = getLayoutInflater().inflate(R.layout.imagezoomdialog, null);
                    PhotoView imageZoomView = (PhotoView) imgLayout.findViewById(R.id.imageZoomView);
                    // The zoom dialog downloads its own copy into the PhotoView instead of reusing
                    // the bitmap already on screen.
                    ImageDownloader imgDownloader = new ImageDownloader(imageZoomView);
                    imgDownloader.execute(proImagePath);
                    imgBuilder.setView(imgLayout);
                    AlertDialog imgDialog = imgBuilder.create();
                    imgDialog.show();
                }
            });
		}

	}
	/**
	 * Downloads one image URL in the background and hands the decoded bitmap to the view it was
	 * built with.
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
				// Any failure, whether a bad URL, a network error or a stream exception, is caught
				// below, and the task then returns null.
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			// A null bitmap from a failed download or decode is passed straight to the view.
			bmImage.setImageBitmap(result);
		}
	}
}
