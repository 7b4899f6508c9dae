/*
 * Shows the images attached to one daily activity as a list and lets the user upload or delete
 * them. onCreate reads the activity id, status and title from the launching intent. onResume
 * fetches the gallery in the background with GetDailyActivityGallery, which fills
 * lstActivityGalleryClass and binds LazyAdapter. Tapping a row stores that image's id and path in
 * static fields. Deleting first asks for confirmation, then HttpDeleteActivityImage posts those
 * statics through DeleteDailyDayCareActivityImage, and the OK button clears the selection and
 * reloads the gallery.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DailyActivityImageActivity  extends Activity{
	
	/**
	 * Kept static so the static request method DeleteDailyDayCareActivityImage can read it along
	 * with the other static selection fields; static values persist across instances of this
	 * screen.
	 */
	static String activityId;
	/**
	 * SeedId of the tapped row, taken from the remarks TextView tag; an empty string means no
	 * image is selected, which deleteActivityImage checks.
	 */
	static String imageId = "";
	/**
	 * ActivityImage value of the tapped row, taken from the thumbnail tag and sent to the server
	 * as SectionName.
	 */
	static String imagePath = "";
	int selectedNews=-1;
	LazyAdapter adapter;
	/**
	 * Replaced with a new list on a background thread by each gallery load; it stays null until
	 * the first load runs, which uploadImage checks.
	 */
	ArrayList<ActivityGalleryClass> lstActivityGalleryClass;
	ListView lvActivityGallery;
	Bundle bundle;
	TextView NoOfPhotos; 
	/**
	 * Numeric string from the intent; values below 2 allow upload and delete, and 2 or more get
	 * the "already published" messages.
	 */
	static String activityStatus;
	/**
	 * Set to "1" or "0" when a delete is confirmed, sent as ActivityStatus, and cleared once the
	 * result dialog is dismissed.
	 */
	static String setStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailyactivityimage);
		
		bundle = getIntent().getExtras();		
		activityStatus = bundle.getString("ActivityStatus");
		activityId = bundle.getString("ActivityId");
		NoOfPhotos = (TextView) findViewById(R.id.tvCHeading);
		NoOfPhotos.setText(bundle.getString("ActivityTitle"));
		// Cleared because static values survive from an earlier visit to this screen, and a stale
		// id would let a delete go through without a tap here.
		imageId = "";		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		// Loading in onResume rather than onCreate means the list is fetched again on return from
		// UploadDailyDaycareImage, so new uploads appear.
		if (cd.isConnectingToInternet()) {
			new GetDailyActivityGallery().execute("");
		} else {
			Validation.showAlertDialog(DailyActivityImageActivity.this,
					"Internet Connection",
					"You don't have internet connection", false);
		}		
	}
	
	public void BackToStudentDashboad(View v)
	{
		// The same flag is set on both exit paths, this button and the system back key.
		DailyActivity.callOnResume = "1";
		finish();
	}
	
	@Override
	public void onBackPressed() {
		DailyActivity.callOnResume = "1";
		super.onBackPressed();
	}
	
	/**
	 * Delete Activity Image
	 */
	public void deleteActivityImage(View v)
	{
		// Selection is checked before status; for example, status "2" with an image selected shows
		// the published message, and no selection shows the select message whatever the status.
		if(!imageId.equalsIgnoreCase(""))
		{
			if(Integer.parseInt(activityStatus)<2)
			{
				DeleteActivityImage();
			}
			else
			{
				Toast.makeText(DailyActivityImageActivity.this, "You cannot delete activity image as it is already published.", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(DailyActivityImageActivity.this, "Please select an activity image.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Ask for confirmation, then delete the selected activity image
	 */
	private void DeleteActivityImage()
	{
		AlertDialog.Builder alertDialogDel = new AlertDialog.Builder( DailyActivityImageActivity.this );  
		alertDialogDel.setIcon(R.drawable.ic_action_success);  
		alertDialogDel.setTitle(R.string.app_name);  
		alertDialogDel.setMessage("Are you sure, you want to delete activity image?");  
		alertDialogDel.setPositiveButton(R.string.possitive_button, new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int id) {  
			// True when more than one image exists before the delete: with 3 images, 3-1=2>0 gives
			// "1"; with 1 image, 0>0 is false and gives "0".
			if((lstActivityGalleryClass.size())-1>0)
			{
				setStatus = "1";
			}
			else
			{
				setStatus = "0";
			}
			String url = MainModel.service_url+"/DeleteActivityImage";
			// The request sends whatever the static selection fields hold when the task starts.
			new HttpDeleteActivityImage().execute(url);
			dialog.cancel();
		}	    
		});  
		     	  
		alertDialogDel.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {  
		public void onClick(DialogInterface dialog, int id) {  
		dialog.cancel();  
		    }  
		});
		alertDialogDel.show();
	}
	
	/**
	 * Http delete activity image
	 */
	private class HttpDeleteActivityImage extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog = new ProgressDialog(DailyActivityImageActivity.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Deleting activity image...");
			this.dialog.show();
		}

		protected String doInBackground(String... urls) {
			String URL = urls[0];
			String resultStr = "";
			resultStr = DeleteDailyDayCareActivityImage(URL);
			return resultStr;
		}

		@Override
		protected void onPostExecute(final String result) {
			String msg = "";
			int resultVal = 0;
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// -9, -99 and -999 come from the request code below, and -1 comes from the server. Any
			// other result is reported as success.
			if (result.equalsIgnoreCase("-9") || result.equalsIgnoreCase("-99")
					|| result.equalsIgnoreCase("-999")) {
				msg = "App is unable to connect server due to week signal.";
			} else if (result.equalsIgnoreCase("-1")) {
				msg = "Please contact administrator.";
			} else {
				msg = "Activity image deleted successfully.";
				resultVal = 1;
			}
			// Showing Alert Message
			AlertDialog.Builder builder = new AlertDialog.Builder(
					DailyActivityImageActivity.this);
			final int isSuccess = resultVal;

			builder.setIcon(isSuccess == 1 ? R.drawable.ic_action_success
					: R.drawable.ic_action_cancel)
					.setTitle(R.string.app_name)
					.setMessage(msg)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									// Clearing the selection means a further delete needs a new
									// tap; the reload builds a new list and adapter.
									imageId = "";
									imagePath = "";
									setStatus = "";
									new GetDailyActivityGallery().execute("");
								}
							}).show();
		}
	}
	
	/**
	 * Runs on a background thread and reads the static selection fields. It returns the response
	 * body, "-9" when there is no stream, or "-99" for a non-200 status or when an exception is
	 * thrown.
	 */
	public static  String DeleteDailyDayCareActivityImage(String URL) {
		String restring = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL);
			JSONObject jsonObject = new JSONObject();
			
			// Field names differ from their sources: imagePath goes out as SectionName, imageId as
			// SectionId, and the logged-in user name as ForStudent.
			jsonObject.put("ActivityStatus", setStatus);
			jsonObject.put("ForStudent", MainModel.userName);
			jsonObject.put("ActivityId", activityId);
			jsonObject.put("SectionName", imagePath);
			jsonObject.put("SectionId", imageId);
			
			// Convert JSONObject to JSON to String
			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json);
			httppost.setEntity(se);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			

			// Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httppost);
			// Get POST response status code
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// receive response as inputStream
				InputStream inputStream = httpResponse.getEntity().getContent();
				if (inputStream != null) {
					restring = convertInputStreamToString(inputStream);
				} else {
					restring = "-9";
				}
			} else {
				restring = "-99";
			}
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
			restring = "-99";
		}
		return restring;
	}
	/**
	 * Convert input stream to string
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = null;
		// Lines are appended with no separator, so line breaks in the body are dropped; any
		// exception returns "-999" and discards text already read.
		String restult = "";
		try {

			bufferedReader = new BufferedReader(new InputStreamReader(
					inputStream));
			String line = "";
			while ((line = bufferedReader.readLine()) != null)
				restult += line;
			inputStream.close();
		} catch (Exception ex) {
			restult = "-999";
		}
		return restult;
	}
	
	
	/**
	 * Upload activity image
	 */
	public void uploadImage(View v)
	{
		// Five loaded images allow one more upload, and six are rejected. If the gallery has not
		// loaded yet (null list), the else branch runs too.
		if(lstActivityGalleryClass != null && lstActivityGalleryClass.size()<6)
		{
			if(Integer.parseInt(activityStatus)<2)
			{
				Intent openime = new Intent(this, UploadDailyDaycareImage.class);
				openime.putExtra("ActivityId", activityId);
				startActivity(openime);
			}
			else
			{
				Toast.makeText(DailyActivityImageActivity.this, "You cannot upload activity image as it is already published.", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(DailyActivityImageActivity.this, "You cannot upload more than six images.", Toast.LENGTH_SHORT).show();
		}
	}	
	
	private class GetDailyActivityGallery extends AsyncTask<String, Void, Void> {
		public ProgressDialog dialog = new ProgressDialog(DailyActivityImageActivity.this);

	    @Override
	    protected void onPreExecute() {			
	    	dialog.setMessage("Loading...");
			dialog.show();
	    }

	    @Override
	    protected Void doInBackground(String... params) {
	    	// Group code and activity id are appended as path segments, so the activity id from
	    	// onCreate must be set before the task runs.
	    	String	URL=MainModel.service_url+"/GetDailyActivityImages/"+MainModel.groupCode+"/"+activityId;
	    	JsonParser jsonParser = new JsonParser();
			// A new list is assigned, so the adapter from the last load keeps its own list until
			// onPostExecute binds a new adapter.
			lstActivityGalleryClass = new ArrayList<ActivityGalleryClass>();
			lstActivityGalleryClass.clear();
			JSONArray json = jsonParser.getJSONFromUrl(URL);				
			// Any exception, including one from a null array, ends the loop; rows added before it
			// stay in the list and the rest are skipped.
			try {
				for (int i = 0; i < json.length(); i++) {
					JSONObject c = json.getJSONObject(i);
					ActivityGalleryClass activityGalleryClass = new ActivityGalleryClass();
					activityGalleryClass.setSeedId(c.getString("SeedId").trim());
					activityGalleryClass.setRemarks(c.getString("Remarks").trim());
					activityGalleryClass.setActivityImage(c.getString("ActivityImage").trim());
					lstActivityGalleryClass.add(activityGalleryClass);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}  
	        return null;
	    }

	    @Override
	    protected void onPostExecute(final Void unused) {
	 
	    if (dialog.isShowing()) {
			dialog.dismiss();
		}
	         
		{
			lvActivityGallery = (ListView) findViewById(R.id.lstActivityGallery);
			adapter = new LazyAdapter(DailyActivityImageActivity.this, lstActivityGalleryClass);
			lvActivityGallery.setAdapter(adapter);
			lvActivityGallery.setClickable(true);   
			lvActivityGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> parent,
						final View v, int position, long id) {
					selectedNews = position;
					// The selection comes from the view tags that getView sets: the remarks tag
					// holds SeedId and the thumbnail tag holds the image path.
					imageId = ((TextView) v.findViewById(R.id.activityRemarks)).getTag().toString();
					imagePath = ((ImageView) v.findViewById(R.id.activityThumb)).getTag().toString();						
				}			
			});
		}
		// An empty result still binds an empty adapter first, so any old rows are cleared before
		// the toast shows.
		if (lstActivityGalleryClass.size()==0)
		{
			Toast.makeText(DailyActivityImageActivity.this, "No record found.", Toast.LENGTH_SHORT).show();
		}		
	  }
	}
	
	private class LazyAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<ActivityGalleryClass> data;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public LazyAdapter(Activity a, ArrayList<ActivityGalleryClass> d) {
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
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// create or reuse a row view for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.activitygallery_row, null);
				holder = new ViewHolder();
				holder.text = (TextView) vi.findViewById(R.id.activityRemarks);
				holder.image = (ImageView) vi.findViewById(R.id.activityThumb);
				((ImageView) vi.findViewById(R.id.activityThumb)).setTag(data.get(position).getActivityImage().toString());
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			holder.text.setText(data.get(position).getRemarks().toString());
			holder.text.setTag(data.get(position).getSeedId().toString());
			holder.image.setTag(data.get(position).getActivityImage().toString());
			// The image path is passed to ImageLoader together with the target view; the row
			// returns before loading is known to finish.
			imageLoader.DisplayImage(data.get(position).getActivityImage().toString(),
					holder.image);
			return vi;
		}

		public class ViewHolder {
			public TextView text;
			public ImageView image;
		}
	}
	
	/**
	 * A value holder for one gallery row; every field starts as an empty string and is filled from
	 * the JSON keys SeedId, Remarks and ActivityImage.
	 */
	public class ActivityGalleryClass {
		private String SeedId = "";
		private String Remarks = "";
		private String ActivityImage = "";
		
		
		
		public String getActivityImage() {
			return ActivityImage;
		}

		public void setActivityImage(String activityImage) {
			ActivityImage = activityImage;
		}

		public String getRemarks() {
			return Remarks;
		}

		public void setRemarks(String remarks) {
			Remarks = remarks;
		}

		public String getSeedId() {
			return SeedId;
		}

		public void setSeedId(String seedId) {
			SeedId = seedId;
		}
	}
	
}
