/*
 * Collects a homework or assignment entry from a teacher and posts it to the school web service,
 * with an optional image. On start the screen fetches the teacher's classes. Picking a class
 * fetches its subjects, and picking a subject fetches the sections for that class and subject.
 * Each step runs in its own AsyncTask that fills a spinner and clears the codes chosen below it.
 * submitHomework validates the form and copies it into static fields that both sending paths read:
 * without an image the form goes as JSON through an AsyncTask and HttpClient, and with a camera or
 * gallery image it goes as a Base64 JPEG through an enqueued Retrofit call.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.BitmapCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewHomeworkActivity  extends Activity {

	/**
	 * Static, so these values are shared by every instance of the activity and outlive it. The
	 * spinner listeners write the three codes, submitHomework writes the rest, and the static
	 * postParentsQuery reads them all, which is why they cannot be instance fields while that
	 * method stays static. homeworkType is 0 for homework and 1 for assignment.
	 */
	private static int homeworkType=0;
	private static String homeworkTitle="",homeworkDescription="",classCode="",sectionCode="",subjectCode="",homeworkDate="",homeworkId="";
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * Class and subject are single-choice spinners; sections use a multi-select spinner, so one
	 * homework can target several sections at once.
	 */
	Spinner spnHomeworkClass,spnHomeworkSubject;
	MultiSelectSpinner spnHomeworkSection;
	EditText evHomeworkTitle,evHomeworkDescription;
	Button btnHomeworkDate;
	/**
	 * Shared progress dialog: each fetch task's constructor replaces it with a new one, and
	 * uploadHomeWorkWithFile does the same, so it always refers to the most recently created
	 * dialog.
	 */
	ProgressDialog dialog;
	RadioButton rdoHomeworkType,rdoAssignmentType;
	ImageView ivHomeworkImage;
	/**
	 * Currently chosen date, with mMonth zero-based as Calendar and DatePicker use it.
	 */
	int mYear, mMonth, mDay;
	/**
	 * bitmap holds a camera photo and uploadbitmap a gallery image; when both are set, the upload
	 * sends bitmap.
	 */
	Bitmap bitmap,uploadbitmap;
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	private static final int CAMERA_Choose_IMAGE_REQUEST_CODE = 300;
	private static final String IMAGE_DIRECTORY_NAME = "Homework";
	/**
	 * Absolute path of the file the camera writes into; set by createImageFile and read back in
	 * onActivityResult.
	 */
	private String imageFilePath = "";
	private ArrayList<String> bindingClasslist,bindingSectionlist,bindingSubjectlist;
	Bundle bundle;
	Intent intent;
	/**
	 * Each list runs parallel to its binding list of display names, so spinner position i maps to
	 * element i here, whose value field is the code sent to the server.
	 */
	private ArrayList<ShareDomain> lstClass,lstSection,lstSubject;
	private TextView mResponseTv;
	byte[] byteArray = null;
	/**
	 * Set to MEDIA_TYPE_IMAGE for the camera and 3 for the gallery in selectImage.
	 */
	public int MEDIA_TYPE = MEDIA_TYPE_IMAGE;
	public String fileExt="";
	String fileName = "";
	private Uri fileUri = null;
	/**
	 * Allocation size in bytes of whichever image was loaded last; it picks the JPEG quality at
	 * upload time.
	 */
	int bitmapByteCount;
	
	@Override
     protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		    	
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.newhomework);		 	    		   		
	    registerView();
	    
	    // The date defaults to today. The button shows it as "d Mon yyyy" and keeps "M-d-yyyy" in
	    // its tag, which is the value submitted; mMonth+1 converts the zero-based month, so index
	    // 0 gives month 1 and the name Jan.
	    final Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 0);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);		
		btnHomeworkDate.setText(mDay+" "+GetMonthName(mMonth+1)+" "+mYear);
		btnHomeworkDate.setTag((mMonth+1)+"-"+mDay+"-"+mYear);
	}
	
	/**
	 * Click handler wired from the layout; it opens the camera or gallery chooser.
	 */
	public void selectAttachmentType(View view){
		selectImage();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DATE_DIALOG_ID:
	        return new DatePickerDialog(this,
        		    pDateSetListener,mYear, mMonth, mDay);	       
	    }
	    return null;
	}
	
	public void selectDate(View v){
		showDialog(DATE_DIALOG_ID);

	}
	
	/**
	 * Checks are made in order (title, class, subject, sections) and the first failure shows a
	 * toast and stops, so nothing is sent until all pass. Class and subject codes come from the
	 * spinner listeners and are "" until a real item is picked.
	 */
	public void submitHomework(View v){
		
		
		if (evHomeworkTitle.getText().toString().trim().length()==0) {
			Toast.makeText(NewHomeworkActivity.this, "Please enter title first.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		else{
			homeworkTitle=  evHomeworkTitle.getText().toString().trim();
		}
		
		if (classCode.equalsIgnoreCase("")) {
			Toast.makeText(NewHomeworkActivity.this, "Please select class first.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (subjectCode.equalsIgnoreCase("")) {
			Toast.makeText(NewHomeworkActivity.this, "Please select subject first.",
					Toast.LENGTH_SHORT).show();
			return;
		}
	
		// The multi-select spinner returns display names, so they are mapped back to codes below.
		List<String> selectedsection = spnHomeworkSection.getSelectedStrings();
		
		if (selectedsection.size()==0) {
			Toast.makeText(NewHomeworkActivity.this, "Please select section first.",
					Toast.LENGTH_SHORT).show();
			return;
		}		
		
		// Every selected name is matched against every loaded section; each match appends ",code",
		// and a name that appears twice in lstSection contributes both codes. For selections "A"
		// and "B" with codes 5 and 7 the string becomes ",5,7".
		sectionCode="";
		for (int s = 0; s < selectedsection.size(); s++) {
			for (int i = 0; i < lstSection.size(); i++) {
				if (selectedsection.get(s).toString().equals(lstSection.get(i).getTextField())){
					sectionCode += ","+lstSection.get(i).getValueField();
				}
			}
		}
		
		
		// The leading comma is stripped, so ",5,7" becomes "5,7", the list sent as the section
		// parameter.
		String Substr = sectionCode;
	    if (Substr != null && Substr != "") {
	        if (Substr.startsWith(",")) {
	        	sectionCode = Substr.substring(1);
	        }
	    }		
	    
		// A lone section code of "0" is treated as no section selected.
		if (sectionCode.equalsIgnoreCase("0")) {
		Toast.makeText(NewHomeworkActivity.this, "Please select section first.",
				Toast.LENGTH_SHORT).show();
		return;
	}
		
		// The two radio buttons are kept exclusive by checkUncheck, so testing one is enough:
		// homework gives 0 and anything else gives 1.
		if (rdoHomeworkType.isChecked()){
			homeworkType=0;
		}
		else{
			homeworkType=1;
		}
		
		homeworkDescription=evHomeworkDescription.getText().toString().trim();
		// The tag, not the button text, carries the date in "M-d-yyyy" form for the server.
		homeworkDate = btnHomeworkDate.getTag().toString().trim();	
		
		new AlertDialog.Builder(NewHomeworkActivity.this)
		.setIcon(R.drawable.ic_action_success)
		.setTitle(R.string.app_name)
		.setMessage("Are you sure,you want to submit homework?")
		.setPositiveButton(R.string.possitive_button,
				new DialogInterface.OnClickListener() {
					// Here dialog is the confirmation AlertDialog passed in, which shadows the
					// progress dialog field.
					public void onClick(DialogInterface dialog,int whichButton) {
						ConnectionDetector cd;
						cd = new ConnectionDetector(getApplicationContext());
						Boolean isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							// With no image from either source, the plain JSON endpoint is used;
							// otherwise the Retrofit upload carries the image with the same
							// fields.
							if(bitmap==null && uploadbitmap==null){
								String URL = MainModel.service_url + "/SubmitHomeWorkFromMobileWithoutAttachment";							
								HttpAsyncSubmitTaskTask postTask = new HttpAsyncSubmitTaskTask();							
								postTask.execute(URL);
								// The confirmation is closed right after the task starts; the task
								// shows its own progress dialog.
								dialog.cancel();
							}
							else{
								uploadHomeWorkWithFile();
							}
						
							
						} 
						else {
							Validation
							.showAlertDialog(NewHomeworkActivity.this,
									"Internet Connection",
									"You don't have internet connection",
									false);
						}
					}
				})
		.setNegativeButton(R.string.negative_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.cancel();
					}
				}).show();		

	}
	
	/**
	 * Runs on the background thread of HttpAsyncSubmitTaskTask and builds its JSON only from the
	 * static fields and MainModel, so submitHomework must have filled them first. Param1 to
	 * Param11 are positional keys the endpoint expects in this order. It returns the response body
	 * on status 200, "-9" if the body stream is null, "-99" for any other status, and "" if
	 * anything throws.
	 */
	public static String postParentsQuery(String URL)
    {
        String result = "";                       
        try
        {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(URL);
            JSONObject json = new JSONObject();
            json.put("Param1", MainModel.groupCode);
			json.put("Param2", MainModel.branchCode);
            json.put("Param3", homeworkTitle.trim());
            json.put("Param4", classCode);
            json.put("Param5", subjectCode);
            json.put("Param6", Integer.toString(homeworkType));
            json.put("Param7", homeworkDescription.trim());
            json.put("Param8", homeworkDate);
            json.put("Param9", MainModel.userName);            
            json.put("Param10", homeworkId);            
            json.put("Param11", sectionCode);
            String empsettings = json.toString();
            
            // The body is sent as UTF-8 JSON and a JSON reply is requested.
            StringEntity se = new StringEntity(empsettings, "UTF-8");
            post.setEntity(se);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            
            HttpResponse response = client.execute(post);
            String resultString = "";
            int statusCode = response.getStatusLine().getStatusCode();
            
            if (statusCode == 200) {
               HttpEntity e = response.getEntity();
               InputStream inputStream = e.getContent();
               if(inputStream != null)
                   resultString = convertInputStreamToString(inputStream);
               else
                   resultString = "-9";
            }
            else{
                resultString = "-99";
            }
            
            result = resultString;
        }
        catch (Exception e)
        {
            // Any exception, including a failed connection, is logged and turned into "", which
            // the caller treats as a failure.
            Log.d("InputStream", e.getLocalizedMessage());
            result = ""; 
        }
        return result;
    }
	
	
	/**
	 * Lines are joined with no separator between them, so a multi-line body becomes one string; a
	 * read error yields "-999" instead of propagating.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException
    {
        String result = "";
        try
        {        
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            for (String line = bufferedReader.readLine();(line != null) ;line = bufferedReader.readLine())
            result += line;

            inputStream.close();
        }
        catch (Exception e)
        {
            result = "-999";
        }            
        return result;
    }
	
/**
 * Resets a spinner to a lone "Select" entry, used when the class choice returns to its
 * placeholder.
 */
private void fillSingleItem(Spinner spn) {
		spn.setBackgroundResource(R.drawable.spinnerstyle);
		spn.setPrompt("Select Subject");	
		List<String> listClass = new ArrayList<String>();
		listClass.add("Select");		
		ArrayAdapter<String> dataAdapter =new ArrayAdapter<String>(this,R.layout.my_spinner,listClass);
		spn.setAdapter(dataAdapter);
	}

/**
 * Resets the section multi-select to a lone "Select" entry.
 */
private void fillSingleSectionItem(MultiSelectSpinner spn) {
	List<String> listClass = new ArrayList<String>();
	listClass.add("Select");
	spn.setItems(listClass);
}

private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
    // Stores the picked date and refreshes both the button label and the "M-d-yyyy" tag that
    // submitHomework sends; monthOfYear is zero-based, hence the +1.
    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
    	mYear = year;
	    mMonth = monthOfYear;
	    mDay = dayOfMonth;
	    btnHomeworkDate.setText(mDay+" "+GetMonthName(mMonth+1)+" "+mYear);
	    btnHomeworkDate.setTag((mMonth+1)+"-"+mDay+"-"+mYear);
	    
	  //change to sql string format
		String date_sql_str = Integer.toString(mYear) + "-"
					+ Integer.toString(mMonth + 1) + "-"
					+ Integer.toString(mDay);
			// Change string to date for proper format
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar date = Calendar.getInstance();
		try {
				date.setTime(sdf.parse(date_sql_str));
			} catch (ParseException e) {
				e.printStackTrace();
			}	
    }
};

/**
 * Binds the views, gives both text fields the character filter defined at the end of the class,
 * and starts the class fetch, which begins the class, subject and section cascade. Without a
 * connection only an alert is shown, and the class spinner stays empty.
 */
private void registerView() {
	
	evHomeworkTitle =(EditText)findViewById(R.id.evHomeworkTitle);
	evHomeworkTitle.setFilters(new InputFilter[] { filter });
	
	evHomeworkDescription =(EditText)findViewById(R.id.evHomeworkDescription);
	evHomeworkDescription.setFilters(new InputFilter[] { filter });
	
	btnHomeworkDate=(Button)findViewById(R.id.btnHomeworkDate);
	spnHomeworkSubject=(Spinner)findViewById(R.id.spnHomeworkSubject);
	spnHomeworkSection=(MultiSelectSpinner)findViewById(R.id.spnHomeworkSection);
	spnHomeworkClass=(Spinner)findViewById(R.id.spnHomeworkClass);
	rdoHomeworkType=(RadioButton)findViewById(R.id.rdoHomeworkType);
	rdoAssignmentType=(RadioButton)findViewById(R.id.rdoAssignmentType);
	ivHomeworkImage=(ImageView)findViewById(R.id.ivHomeworkImage);
	
	ConnectionDetector cd;
	cd = new ConnectionDetector(getApplicationContext());
	Boolean isInternetPresent = cd.isConnectingToInternet();
	if (isInternetPresent) {
		new getClassList().execute();
	} 
	else {
		Validation
		.showAlertDialog(NewHomeworkActivity.this,
				"Internet Connection",
				"You don't have internet connection",
				false);
	}
}

public void BackToHomeWork(View v){
	finish();
}

/**
 * Clicking either radio button checks it and unchecks the other, so exactly one of them is checked
 * after any click.
 */
public void checkUncheck(View v){
	if (v.getId()==R.id.rdoHomeworkType){
			rdoHomeworkType.setChecked(true);
			rdoAssignmentType.setChecked(false);
	}
	else{
			rdoHomeworkType.setChecked(false);
			rdoAssignmentType.setChecked(true);
	}
}



/**
 * Offers camera, gallery or cancel. Each choice starts an activity with a different request code,
 * and onActivityResult reads the result.
 */
private void selectImage() {
    final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };
    AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeworkActivity.this);
    
    builder.setTitle("Homework File!");
    builder.setItems(options, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int item) {
        	
        	// The capture intent is built for every choice but is only launched for "Take Photo".
        	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (options[item].equals("Take Photo"))
            {
                MEDIA_TYPE = MEDIA_TYPE_IMAGE;
                // The camera is only launched when some app can handle the capture intent; if none
                // can, tapping the option does nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        // Creating the file also records its path in imageFilePath, which
                        // onActivityResult reads once the camera returns; if creation fails the
                        // camera is not started.
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        ex.printStackTrace();
                        return;
                    }
                    // The authority is the package name plus ".provider", so it must match a
                    // FileProvider declared with that authority or getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(NewHomeworkActivity.this,
                    		NewHomeworkActivity.this.getPackageName() + ".provider",
                            photoFile);                             
                    fileUri = photoURI;             
                    // With EXTRA_OUTPUT set, the camera writes the full photo into the given file
                    // instead of returning it in the result intent.
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);                    
                    startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);                
                }
            }
            else if (options[item].equals("Choose from Gallery"))
            {  	
            	// Gallery picks are marked with media type 3.
            	MEDIA_TYPE = 3;	
            	Intent galleryIntent = new Intent();
				galleryIntent.setType("image/*");                                  
				galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(galleryIntent, CAMERA_Choose_IMAGE_REQUEST_CODE);
            }
            else if (options[item].equals("Cancel")) {
                dialog.dismiss();
            }
        }
    });
    builder.show();
}

@Override
protected void onSaveInstanceState(Bundle outState) {
    //save file_uri
    super.onSaveInstanceState(outState);
    // fileUri and the photo's path are kept across activity recreation, which can happen while
    // the camera app is in front.
    outState.putParcelable("file_uri", fileUri);
    outState.putString("image_path", imageFilePath);
}

@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
    //restore file_uri
    super.onRestoreInstanceState(savedInstanceState);
    fileUri = savedInstanceState.getParcelable("file_uri");
    imageFilePath = savedInstanceState.getString("image_path");
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) 
{
	// Camera results ignore the returned intent and decode the file at imageFilePath, because the
	// photo was written there through EXTRA_OUTPUT.
	if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
	{
		if (resultCode == RESULT_OK) {
			// Check which request it is that we're responding to
	        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
	            try {
	            	
	                File imgFile = new  File(imageFilePath);             
	                // The photo replaces bitmap but leaves uploadbitmap alone; since the upload
	                // prefers bitmap, the camera photo is what gets sent.
	                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(imgFile));                

	                if(bitmap!=null){
	                	ivHomeworkImage.setImageBitmap(bitmap);
	                	// The allocation size recorded here decides the JPEG quality at upload.
	                	bitmapByteCount = BitmapCompat.getAllocationByteCount(bitmap);	                	
	                }
	                
	            } catch (Exception e) {
	                e.printStackTrace();
	            }                
	        }
		} 
		else if (resultCode == RESULT_CANCELED) {
			// user cancelled Image capture
			
			Toast.makeText(getApplicationContext(),
					"User cancelled image capture", Toast.LENGTH_SHORT)
					.show();
		} 
		else {
			// failed to capture image
			Toast.makeText(getApplicationContext(),
					"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
					.show();
		}
	}
	else if(requestCode == CAMERA_Choose_IMAGE_REQUEST_CODE)
	{
		// A gallery result is only used when it succeeded and carries an intent whose data is the
		// chosen image's Uri.
		if (resultCode == RESULT_OK && data != null) {
			chooseImageOrVideo(data);
		} 
		else if (resultCode == RESULT_CANCELED) {
			// user cancelled gallery selection
			
			Toast.makeText(getApplicationContext(),
					"User cancelled select from gallery", Toast.LENGTH_SHORT)
					.show();
		} 
		else {
			// failed to select from gallery
			Toast.makeText(getApplicationContext(),
					"Sorry! Failed to select from gallery", Toast.LENGTH_SHORT)
					.show();
		}
	}
}





/**
 * Decodes the chosen image through the content resolver, shows it and records its size; if
 * decoding fails the previous image state stays as it was.
 */
private void chooseImageOrVideo(Intent data) {
    Uri mImageUri = data.getData();
    try {
        uploadbitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageUri);
        // The chosen image replaces an earlier camera photo, which would otherwise be uploaded.
        bitmap = null;
        ivHomeworkImage.setImageBitmap(uploadbitmap);        
        bitmapByteCount = BitmapCompat.getAllocationByteCount(uploadbitmap);        
    } catch (IOException e) {
        e.printStackTrace();
    }
}

/**
 * Reads the whole response body, keeping line breaks between lines and trimming the ends.
 */
public static String getContent(HttpResponse response) throws IOException {
    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
    String body = "";
    String content = "";

    while ((body = rd.readLine()) != null) 
    {
    	content += body + "\n";
    }
    return content.trim();
}

/**
 * Creates a uniquely named empty JPEG in the app's external pictures folder; createTempFile adds a
 * random part after the "IMG_<timestamp>_" prefix, so two calls within the same second still get
 * different files.
 */
private File createImageFile() throws IOException {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
            Locale.getDefault()).format(new Date());
    String imageFileName = "IMG_" + timeStamp + "_";
    File storageDir = getExternalFilesDir(
            Environment.DIRECTORY_PICTURES);
    File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
    );

    // Stored so onActivityResult can find the photo after the camera app returns.
    imageFilePath = image.getAbsolutePath();
    return image;
}
   
/**
 * Returns "" when there is no camera photo, which uploadHomeWorkWithFile takes as the signal to
 * encode the gallery image instead.
 */
private String ImageToString() {
	
    if(bitmap!=null){
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    	// Quality follows the recorded allocation size: above 20155392 bytes it is 20, below it
    	// 100, and exactly 20155392 gives 90.
    	if(bitmapByteCount>20155392){
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
    	}
    	else if (bitmapByteCount<20155392)
    	{
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
    	}
    	else {
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
		}
                
    	byte[] imgbyte = byteArrayOutputStream.toByteArray();
    	// Base64.DEFAULT inserts line breaks into the encoded text.
    	String encodedString = Base64.encodeToString(imgbyte,Base64.DEFAULT);
    	return encodedString;
    }
    
    return "";
}

/**
 * Same encoding as ImageToString but for the gallery image; it assumes uploadbitmap is non-null,
 * which holds when the caller reaches it because bitmap was null and at least one image was set.
 */
private String UpImageToString() {

    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    
    if(bitmapByteCount>20155392){
		uploadbitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
	}
	else if (bitmapByteCount<20155392)
	{
		uploadbitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
	}
	else {
		uploadbitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
	}
    
	byte[] imgbyte = byteArrayOutputStream.toByteArray();
	String encodedString = Base64.encodeToString(imgbyte,Base64.DEFAULT);
	return encodedString;
    
}

/**
 * Shows a progress dialog, encodes whichever image is present and sends it with the form fields
 * through Retrofit. Callers enter it only when an image exists.
 */
private void uploadHomeWorkWithFile()
{		
	dialog = new ProgressDialog(NewHomeworkActivity.this);
	dialog.setTitle("File Uploading !!");
	dialog.setMessage("Please wait.......");
	dialog.setIcon(R.drawable.ic_launcher);
	dialog.show();
	
	String param = "";
		// Camera photo first; only if that yields "" is the gallery image encoded.
		if(bitmap!=null || uploadbitmap!=null){
			param=ImageToString();
			if(param.equals("")){
				param =UpImageToString();
			}
		}
	
	  // Arguments go in the order the interface method declares, with the encoded image first; the
	  // remaining values are the same ones postParentsQuery sends.
	  Call<ImageClass> call=HomeWorkApi.getClient().create(ApiInterface.class).uploadImage(param,
	            MainModel.groupCode, MainModel.branchCode,
	            homeworkTitle.trim(),
	            classCode,
	            subjectCode,
	            String.valueOf(homeworkType),
	            homeworkDescription.trim(),
	            homeworkDate,
	            MainModel.userName,
	            homeworkId,
	            sectionCode);
	  // enqueue runs the request off the main thread, and Retrofit on Android delivers the
	  // callbacks on the main thread, so they can touch views and dialogs.
	  call.enqueue(new Callback<ImageClass>() {
	        @Override
	        public void onResponse(Call<ImageClass> call, Response<ImageClass> response) {

				// Only a body whose response field equals "1" counts as success; a null body, any
				// other value and a failure all show an error toast, and every outcome dismisses
				// the dialog and closes the screen.
				if (response.body() != null && "1".equals(response.body().getResponse())) {
					Toast.makeText(NewHomeworkActivity.this, "Homework submitted successfully.", Toast.LENGTH_LONG).show();
					dialog.dismiss();
					finish();
				} else {
					Toast.makeText(NewHomeworkActivity.this, "App is unable to connect server due to week signal.", Toast.LENGTH_LONG).show();
					dialog.dismiss();
					finish();
				}
            }

	        @Override
	        public void onFailure(Call<ImageClass> call, Throwable t) {
				Toast.makeText(NewHomeworkActivity.this, "App is unable to connect server due to week signal.Please contact administrator.", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				finish();
	        }
	    });
			
}

/**
 * Posts the form without an image: it shows its own progress dialog, calls postParentsQuery in the
 * background and reports the outcome in an alert.
 */
private class HttpAsyncSubmitTaskTask extends AsyncTask<String, Void, String>
{
	/**
	 * This dialog belongs to the task and shadows the activity's shared dialog field.
	 */
	private ProgressDialog dialog = new ProgressDialog(NewHomeworkActivity.this);

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Submitting homework...");
		dialog.show();
	}

	@Override
	protected String doInBackground(String... uri) { 
		return postParentsQuery(uri[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}       
		
		String strTitle = "";
		int icon=0;
		// Quotes are stripped because the service may return the result as a JSON string, for
		// example "\"1\"", which becomes "1"; any other value, including the -9, -99, -999 and ""
		// codes, is reported as a failure.
		result= result.replace("\"", "");
		if (result.replace("\"", "").equalsIgnoreCase("1")) {
			strTitle="Homework submitted successfully.";
			icon=1;
		}
		else{
			strTitle="App is unable to connect server due to week signal.";
		}
		new AlertDialog.Builder(NewHomeworkActivity.this)
				.setIcon(icon==1 ? R.drawable.ic_action_success : R.drawable.ic_action_cancel)
				.setTitle(R.string.app_name)
				.setMessage(strTitle)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								// Pressing Ok closes the screen whether or not the submission
								// succeeded.
								finish();
							}
						}).show();
	
	}
}

/**
 * Loads the teacher's classes, puts a "Select" placeholder with value "0" at position 0, and binds
 * the class spinner whose listener starts the subject fetch.
 */
private class getClassList extends AsyncTask<Void, Void, String> {
	
	public getClassList() {
		dialog = new ProgressDialog(NewHomeworkActivity.this);
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Fetching class...");
		dialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {
		// The path is groupCode/branchCode/userName, with no query parameters.
		String URL = MainModel.service_url + "/GetTeachersClass/"
				+ MainModel.groupCode + "/"
				+ MainModel.branchCode + "/"
				+ MainModel.userName;
		JsonParser jParser = new JsonParser();
		JSONArray jArray = jParser.getJSONFromUrl(URL);
		try {
			// If parsing throws partway through, the lists keep what was added so far (at least
			// the placeholder), and the task still returns "1".
			lstClass = new ArrayList<ShareDomain>();
			lstClass.clear();

			bindingClasslist = new ArrayList<String>();
			bindingClasslist.clear();

			ShareDomain classObject = new ShareDomain();
			classObject.setValueField("0");
			classObject.setTextField("Select");
			lstClass.add(classObject);
			bindingClasslist.add("Select");

			// Each array item supplies ValueField as the code and TextField as the display name;
			// both are trimmed.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonChildNode = jArray.getJSONObject(i);
				ShareDomain domain = new ShareDomain();
				domain.setValueField(jsonChildNode.getString("ValueField")
						.trim());
				domain.setTextField(jsonChildNode.getString("TextField")
						.trim());
				lstClass.add(domain);
				bindingClasslist.add(jsonChildNode.getString("TextField").trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "1";
	}

	@Override
	protected void onPostExecute(String result) {

		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		

		spnHomeworkClass.setPrompt("Select Class");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				NewHomeworkActivity.this, R.layout.my_spinner,
				bindingClasslist);
		spnHomeworkClass.setAdapter(dataAdapter);

		spnHomeworkClass
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						
						// Any new class choice first clears all three codes, so a stale subject or
						// section from the previous class cannot be submitted.
						classCode = "";
						subjectCode = "";
						sectionCode = "";
						// Choosing the placeholder (value "0") resets the subject and section
						// spinners instead of fetching.
						if (!lstClass.get(arg2).getValueField().equalsIgnoreCase("0")) {
							classCode = lstClass.get(arg2).getValueField();
							new getTeacherSubject()
									.execute(lstClass.get(arg2)
											.getValueField());
						} else {
							fillSingleItem(spnHomeworkSubject);
							fillSingleSectionItem(spnHomeworkSection);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						Toast.makeText(NewHomeworkActivity.this,
								"Select Class", Toast.LENGTH_SHORT).show();
					}
				});

	}
}

/**
 * Loads the subjects for the class code passed as params[0]. There is no placeholder, so position
 * i maps directly to the i-th server item; the task returns the class code so the subject listener
 * can pass it on to the section fetch.
 */
private class getTeacherSubject extends AsyncTask<String, Void, String> {
	
	public getTeacherSubject() {
		dialog = new ProgressDialog(NewHomeworkActivity.this);
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Fetching subject...");
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String URL = MainModel.service_url + "/GetTeacherSubject/"
				+ MainModel.groupCode + "/"
				+ MainModel.branchCode + "/"
				+ MainModel.userName + "/"
				+ params[0];
		JsonParser jParser = new JsonParser();
		JSONArray jArray = jParser.getJSONFromUrl(URL);
		try {
			lstSubject = new ArrayList<ShareDomain>();
			lstSubject.clear();
			
			bindingSubjectlist = new ArrayList<String>();
			bindingSubjectlist.clear();
			
			ShareDomain subject = new ShareDomain();			
			
			// As with classes, an exception while parsing keeps whatever was added before it.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonChildNode = jArray.getJSONObject(i);
				subject = new ShareDomain();
				subject.setValueField(jsonChildNode.getString("ValueField").trim());
				subject.setTextField(jsonChildNode.getString("TextField").trim());
				lstSubject.add(subject);
				bindingSubjectlist.add(jsonChildNode.getString("TextField").trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return params[0];
	}

	@Override
	protected void onPostExecute(String result) {

		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
		spnHomeworkSubject.setPrompt("Select Subject");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				NewHomeworkActivity.this, R.layout.my_spinner,bindingSubjectlist);
		spnHomeworkSubject.setAdapter(dataAdapter);

		spnHomeworkSubject
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Picking a subject clears both codes, then sets the subject and fetches
						// its sections unless the value is a single space.
						subjectCode = "";
						sectionCode = "";
						if (!lstSubject.get(arg2).getValueField().equalsIgnoreCase(" ")) {
							subjectCode = lstSubject.get(arg2).getValueField();

							// The section fetch needs both the class code, carried through as this
							// task's result, and the subject code.
							String arg[] = { result,
									lstSubject.get(arg2).getValueField() };

							new getTeacherSection().execute(arg);
						} 
						else {							
							fillSingleSectionItem(spnHomeworkSection);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						Toast.makeText(NewHomeworkActivity.this,
								"Select Subject", Toast.LENGTH_SHORT).show();
					}
				});
		
	}
}

/**
 * Loads the sections for a class (params[0]) and subject (params[1]) and fills the multi-select
 * spinner; submitHomework later maps the chosen names back through lstSection.
 */
private class getTeacherSection extends
		AsyncTask<String, Void, String> {

	public getTeacherSection() {
		dialog = new ProgressDialog(NewHomeworkActivity.this);
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Fetching section...");
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		// The path order is groupCode/branchCode/class/userName/subject, with the user name
		// between the class and the subject.
		String URL = MainModel.service_url + "/GetTeacherSubjectSection/"
				+ MainModel.groupCode + "/"
				+ MainModel.branchCode + "/"
				+ params[0] + "/"
				+ MainModel.userName + "/"
				+ params[1] ;
		JsonParser jParser = new JsonParser();
		JSONArray jArray = jParser.getJSONFromUrl(URL);
		try {
			bindingSectionlist = new ArrayList<String>();
			bindingSectionlist.clear();
			
			lstSection = new ArrayList<ShareDomain>();
			lstSection.clear();
			
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonChildNode = jArray.getJSONObject(i);
				ShareDomain domain = new ShareDomain();
				domain.setValueField(jsonChildNode.getString("ValueField").trim());
				domain.setTextField(jsonChildNode.getString("TextField").trim());
				jsonChildNode.getString("TextField").trim();
				lstSection.add(domain);
				bindingSectionlist.add(jsonChildNode.getString("TextField").trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params[0];
	}

	@Override
	protected void onPostExecute(String result) {

		if (dialog.isShowing()) {
			dialog.dismiss();
		}		
		
		// Replaces the multi-select items, so sections chosen for an earlier subject are no longer
		// listed.
		spnHomeworkSection.setItems(bindingSectionlist); 
	}
}

/**
 * Maps a one-based month (1 to 12) to its three-letter English abbreviation; any other number
 * falls through to the "Dec" default.
 */
private String GetMonthName(int mont){
	
	 String MonthName="Dec";
	
	 switch (mont) {
	    case 1:
	    	MonthName="Jan";
	     break;
	    
	    case 2:
	    	MonthName="Feb";
		     break;
	    case 3:
	    	MonthName="Mar";
		     break;
	    case 4:
	    	MonthName="Apr";
		    break;
	    case 5:
	    	MonthName="May";
		     break;
	    case 6:
	    	MonthName="Jun";
		     break;
	    case 7:
	    	MonthName="Jul";
		     break;
	    case 8:
	    	MonthName="Aug";
		     break;
	    case 9:
	    	MonthName="Sep";
		     break;
	    case 10:
	    	MonthName="Oct";
		     break;
	    case 11:
	    	MonthName="Nov";
		     break;
	    case 12:
	    	MonthName="Dec";
		    break;
	}
	  return MonthName;
}

/**
 * Characters that the text filter removes from input in the title and description fields.
 */
private String blockCharacterSet = "'<>";

/**
 * Every ' < or > in inserted text is dropped, whether typed alone or inside longer text such as
 * "a'b", which becomes "ab". Returning null keeps the input as typed.
 */
private InputFilter filter = new InputFilter() {

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Only the inserted range from start to end is checked; text already in the field (dest)
        // is not re-examined.
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (blockCharacterSet.indexOf(source.charAt(i)) < 0)
                kept.append(source.charAt(i));
        }
        return kept.length() == end - start ? null : kept;
    }
};

}
