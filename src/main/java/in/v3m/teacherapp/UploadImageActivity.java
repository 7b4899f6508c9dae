/*
 * Lets a user pick one photo, preview it, add a caption and post both to the server. selectImage
 * starts either the camera, which writes into a new file, or the gallery picker, each with its own
 * request code. onActivityResult turns the result into uploadbitmap and shows it. uploadImage then
 * compresses that bitmap to JPEG, Base64-encodes it and passes the URL, the trimmed remarks and
 * the image to HttpAsyncUploadTask, which posts them as JSON off the main thread and reports the
 * outcome in a dialog. Subclasses change only uploadRoute(); uploadbitmap is the state shared
 * between picking and posting.
 */
package in.v3m.teacherapp;

// Upload screen for a student activity's images: picks a photo (camera or gallery), takes a caption and posts it.

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UploadImageActivity extends Activity {

	/**
	 * onActivityResult checks only this code; any other request code, such as 300, is read as a
	 * gallery result through data.getData().
	 */
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	private static final int CAMERA_Choose_IMAGE_REQUEST_CODE = 300;
	ImageView ivUploadImage;
	EditText etImageRemarks;
	/**
	 * Stays null until an image decodes, and uploadImage refuses to post while it is null. A
	 * cancelled or failed later pick leaves the earlier bitmap in place, because the assignment
	 * never runs.
	 */
	Bitmap uploadbitmap;
	/**
	 * imageFilePath is set only when the camera is launched, and it must still be set when request
	 * code 100 comes back, because the camera result is read from this path.
	 */
	String activityId, imageFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadimage);
		// The launching intent must carry extras, or getExtras() is null and this line throws; the
		// ActivityId read here is sent with every upload.
		activityId = getIntent().getExtras().getString("ActivityId");
		ivUploadImage = (ImageView) findViewById(R.id.ivUploadImage);
		etImageRemarks = (EditText) findViewById(R.id.etImageRemarks);
	}

	/**
	 * The service method the image is posted to; UploadDailyDaycareImage names its own.
	 */
	protected String uploadRoute() {
		return "/UploadStudentActivityImage";
	}

	public void BackToGallery(View v) {
		finish();
	}

	public void selectImage(View v) {
		// The position in this array is the item index that onClick receives: 0 is camera, 1 is
		// gallery and 2 is cancel.
		final CharSequence[] options = { "Take Photo", "Choose from Gallery", "Cancel" };
		new AlertDialog.Builder(this).setTitle("Activity Image")
				.setItems(options, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Take Photo on a device with no camera app is not item 1, so it falls
						// through to the dismiss branch and nothing is started.
						if (item == 0 && intent.resolveActivity(getPackageManager()) != null) {
							try {
								// The camera writes the photo to this file through the app's FileProvider.
								File photoFile = File.createTempFile("IMG_", ".jpg",
										getExternalFilesDir(Environment.DIRECTORY_PICTURES));
								// The path is saved before the camera starts so that
								// onActivityResult can find the file the camera writes.
								imageFilePath = photoFile.getAbsolutePath();
								intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
										UploadImageActivity.this, getPackageName() + ".provider", photoFile));
								startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
							} catch (Exception e) {
								// If the file can't be created, the camera is not started and only
								// the stack trace records the failure.
								e.printStackTrace();
							}
						} else if (item == 1) {
							Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
							galleryIntent.setType("image/*");
							startActivityForResult(galleryIntent, CAMERA_Choose_IMAGE_REQUEST_CODE);
						} else {
							dialog.dismiss();
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick keeps the previous bitmap and the preview as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			// The camera wrote into the file passed as EXTRA_OUTPUT, so that result is read from
			// imageFilePath; a gallery result carries the chosen Uri in data.
			Uri imageUri = requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE ? Uri.fromFile(new File(imageFilePath)) : data.getData();
			uploadbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
			ivUploadImage.setImageBitmap(uploadbitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void uploadImage(View v) {
		if (uploadbitmap == null) {
			Toast.makeText(this, "Please choose a photo.", Toast.LENGTH_SHORT).show();
			return;
		}
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// The image is sent as JPEG at quality 90, whatever format the picked image had.
		uploadbitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
		// The argument order (URL, remarks, Base64 image) must match params[0], params[1] and
		// params[2] in doInBackground. NO_WRAP keeps the Base64 text on one line inside the JSON
		// string.
		new HttpAsyncUploadTask().execute(MainModel.service_url + uploadRoute(),
				etImageRemarks.getText().toString().trim(),
				Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP));
	}

	private class HttpAsyncUploadTask extends AsyncTask<String, Void, String> {
		/**
		 * The progress dialog belongs to the activity; it is shown in onPreExecute and dismissed
		 * in onPostExecute.
		 */
		private ProgressDialog dialog = new ProgressDialog(UploadImageActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Uploading image...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(params[0]);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("GroupCode", MainModel.groupCode);
				jsonObject.put("BranchCode", MainModel.branchCode);
				jsonObject.put("ActivityId", activityId);
				jsonObject.put("Remarks", params[1]);
				jsonObject.put("ActivityImageFile", params[2]);
				jsonObject.put("EmployeeId", MainModel.userName);
				// Status is always sent as "1".
				jsonObject.put("Status", "1");
				httpPost.setEntity(new StringEntity(jsonObject.toString()));
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Only a 200 reply is read. Any other status, like any exception below, becomes
				// "-99".
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					InputStream inputStream = httpResponse.getEntity().getContent();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					String line;
					result = "";
					while ((line = bufferedReader.readLine()) != null)
						result += line;
					inputStream.close();
				} else {
					result = "-99";
				}
			} catch (Exception e) {
				Log.d("InputStream", "" + e.getLocalizedMessage());
				result = "-99";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// "-99" is a failed connection or status and "-1" the server's refusal; a bare "1" is success.
			boolean isSuccess = result.equalsIgnoreCase("1");
			// Any other body, such as "0" or a quoted "\"1\"", also gets the signal message.
			String message = isSuccess ? "Activity image uploaded successfully."
					: result.equalsIgnoreCase("-1") ? "Please contact administrator."
					: "App is unable to connect server due to week signal.";
			new AlertDialog.Builder(UploadImageActivity.this)
					.setIcon(isSuccess ? R.drawable.ic_action_success : R.drawable.ic_action_cancel)
					.setTitle(R.string.app_name).setMessage(message)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The screen closes after OK whatever the outcome, so after a failure
							// the user has to open it again to retry.
							dialog.cancel();
							// The gallery reloads on resume, so the new image shows there.
							finish();
						}
					}).show();
		}
	}
}
