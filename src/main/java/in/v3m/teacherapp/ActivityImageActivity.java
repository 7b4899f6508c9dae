/*
 * Lists the images attached to one student activity. onCreate reads the activity's id and status
 * from the intent. Each onResume checks connectivity and, if online, runs GetActivityGallery in
 * the background. That task downloads a JSON array, turns it into ActivityGalleryClass rows and
 * binds them to the list through LazyAdapter. The upload and delete buttons are allowed only while
 * the numeric status is below 4.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityImageActivity extends Activity {

	ListView lvActivityGallery;
	ArrayList<ActivityGalleryClass> lstActivityGalleryClass;
	LazyAdapter adapter;
	TextView NoOfPhotos;
	/**
	 * Holds -1 until a row is tapped. The item click listener then stores that row's position.
	 */
	int selectedNews = -1;
	Bundle b;
	private String activityStatus;
	private String activityId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activityimageactivity);
	b = getIntent().getExtras();
	// Kept as a string and parsed on each button press. A null or non-numeric value makes
	// Integer.parseInt throw a NumberFormatException there.
	activityStatus = b.getString("ActivityStatus");
	activityId = b.getString("ActivityId");
	NoOfPhotos = (TextView)  findViewById(R.id.tvCHeading);
	}
	
    @Override
	protected void onResume() {    	
    	// Loading here rather than in onCreate reloads the gallery every time the screen returns
    	// to the front. For example, coming back from UploadImageActivity shows the newly uploaded
    	// image.
    	super.onResume();
    	ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {
			GetActivityGallery objGetActivityGallery = new GetActivityGallery();
			objGetActivityGallery.execute("");			
		} else {
			Validation.showAlertDialog(ActivityImageActivity.this, "Internet Connection",
			"You don't have internet connection", false);
		}	
    }

	public void BackToStudentDashboad(View v) {
		finish();
		return;
	}

	public void deleteActivityImage(View v) {
		// A status below 4 just returns. A status of 4 or more shows the "submitted" toast
		// instead.
		if (Integer.parseInt(activityStatus) < 4){		
			return;
		} else {
			Toast.makeText(ActivityImageActivity.this, "You cannot delete activity image as it is submitted.", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	public void uploadImage(View v) {
		// For example, status "2" opens UploadImageActivity for the same ActivityId, while "5"
		// only shows the toast.
		if (Integer.parseInt(activityStatus) < 4){
			Intent i = new Intent(ActivityImageActivity.this,UploadImageActivity.class);
			i.putExtra("ActivityId", activityId);
			startActivity(i);
		} else {
			Toast.makeText(ActivityImageActivity.this, "You cannot upload activity image as it is submitted.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * One gallery row. Each field starts as "" so the adapter's toString calls never hit null
	 * unless a setter is given null.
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

		public void setSeedId(String sedId) {
			SeedId = sedId;
		}
		
	}	
	
	/**
	 * Runs in three steps: onPreExecute shows the dialog, doInBackground fills
	 * lstActivityGalleryClass off the UI thread, and onPostExecute dismisses the dialog and binds
	 * the list on the UI thread.
	 */
	private class GetActivityGallery extends AsyncTask<String, Void, Void> {
		public ProgressDialog dialog = new ProgressDialog(
				ActivityImageActivity.this);

		public GetActivityGallery() {

		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.show();

		}

		@Override
		protected Void doInBackground(String... param) {
			
			String service_url = MainModel.service_url + "/GetStudentActivityImages/"+MainModel.groupCode + "/"+activityId;			
			// Each run builds a new list, and onPostExecute reads it only after this method
			// returns.
			lstActivityGalleryClass = new ArrayList<ActivityGalleryClass>();
			lstActivityGalleryClass.clear();
			JsonParser jParser = new JsonParser();			
			
			JSONArray jsonObject = jParser.getJSONFromUrl(service_url);
			// If the parser returns null, length() throws inside this try. The exception is caught
			// and the list stays empty, which triggers the "No record found." toast.
			try{
				for (int i = 0; i < jsonObject.length(); i++) {
					
					JSONObject c = jsonObject.getJSONObject(i);
					ActivityGalleryClass mydata = new ActivityGalleryClass();	
					// getString throws when a key is missing, which ends the loop. Rows added
					// before that object are kept.
					mydata.setSeedId(c.getString("SeedId").trim());	
					mydata.setRemarks(c.getString("Remarks").trim());
					mydata.setActivityImage(c.getString("ActivityImage").trim());
					lstActivityGalleryClass.add(mydata);
				}	
				
			}catch(Exception ex){
				ex.printStackTrace();
			}		

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismiss the progress dialog
			if (dialog.isShowing())
				dialog.dismiss();

			// The list is always rebound, so an empty reload clears it; zero rows also get the toast.
			{
				lvActivityGallery = (ListView) findViewById(R.id.lstActivityGallery);
				// A new adapter is created on every load rather than the old one being updated.
				adapter = new LazyAdapter(ActivityImageActivity.this, lstActivityGalleryClass);
				lvActivityGallery.setAdapter(adapter);
				lvActivityGallery.setClickable(true);
				lvActivityGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							final View view, int position, long id) {
						selectedNews = position;

					}
				});
			}
			if (lstActivityGalleryClass.size() == 0) {
				Toast.makeText(ActivityImageActivity.this, "No record found.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
private class LazyAdapter extends BaseAdapter {
		
		
		private Activity activity;
		private ArrayList<ActivityGalleryClass> data;
		private LayoutInflater inflater=null;
		public ImageLoader imageLoader; 
		
		/**
		 * Keeps a reference to the caller's list, not a copy. One ImageLoader serves every row of
		 * this adapter.
		 */
		public LazyAdapter(Activity a, ArrayList<ActivityGalleryClass> d) {
		    activity = a;
		    data=d;
		    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    imageLoader=new ImageLoader(activity.getApplicationContext());
		}
		
		public int getCount() {
		    return data.size();
		}
		
		/**
		 * Returns the position index itself, not the ActivityGalleryClass record.
		 */
		public Object getItem(int position) {
		    return position;
		}
		
		public long getItemId(int position) {
		    return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
		    View vi=convertView;
		    ViewHolder holder;		    
		    // A new row is inflated only when there is no view to recycle. Recycled rows reuse the
		    // ViewHolder stored in their tag, so findViewById is skipped for them.
		    if(convertView==null) {	        
		        vi = inflater.inflate(R.layout.activitygallery_row, null);	        
		        holder=new ViewHolder();		        
		        holder.text=(TextView)vi.findViewById(R.id.activityRemarks);
		        holder.image=(ImageView)vi.findViewById(R.id.activityThumb);
		        ((ImageView)vi.findViewById(R.id.activityThumb)).setTag( data.get(position).getActivityImage().toString());
		        vi.setTag(holder);
		    }
		    else{
		    	holder=(ViewHolder)vi.getTag();
		    }	    
		    // Text, tag and image are set on every call, because a recycled row still shows the
		    // previous row's data.
		    holder.text.setText( data.get(position).getRemarks().toString());
		    holder.image.setTag            (data.get(position).getActivityImage().toString());
		    imageLoader.DisplayImage(data.get(position).getActivityImage().toString(), holder.image);
		    // Positions 0, 2, 4 get the light gray fill and 1, 3 get white. Both branches set a
		    // color so a recycled view never keeps its old background.
		    if (position % 2 == 0) {
				vi.setBackgroundColor(Color.parseColor("#DCDCDC"));
			} else {
				vi.setBackgroundColor(Color.rgb(255, 255, 255));
			}
		    return vi;
		}
		
		public class ViewHolder{
		    public TextView text;		   
		    public ImageView image;
		}
		
}
	
	
}
