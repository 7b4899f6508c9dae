/*
 * Runs the teacher sign-in screen: a saved session in the TeacherLoggedIn preferences skips
 * straight to the dashboard, otherwise the form is wired up. Login is a chain of two background
 * tasks. CheckLoginServiceForTeacher resolves the school code to a service base URL stored in
 * MainModel.service_url. Only on success does it start ProgressTask, which checks the username and
 * password against that URL with the Teacher role. Both tasks report through static MainModel
 * fields, and a successful login is saved to preferences before DashboardActivity opens.
 */
package in.v3m.teacherapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity {
	private EditText uName;
	private EditText uSchoolCode;
	private EditText uPassword;
	private Button btnLogin;
	/**
	 * Set by CheckLoginServiceForTeacher's constructor to the trimmed school code; ProgressTask
	 * copies it into MainModel.schoolCode and its onPostExecute saves it, so it must be set before
	 * ProgressTask runs.
	 */
	String schoolCode;
	RelativeLayout rlLoginMainLayout;
	private TextView lblSchoolCode;
	/**
	 * Base of the school-code lookup; CheckLoginServiceForTeacher appends the URL-encoded code
	 * directly, so the trailing slash is what separates them.
	 */
	private static String url = "http://service.example/MOBLogin.svc/GetServiceValue/";

	// This list of chars represents those characters we don't want to accept.
	private String blockCharacterSet = "'<>";

	// Generate a filter that rejects input consisting of a character in the above list
	private InputFilter filter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// The whole inserted chunk must be a substring of the blocked set: typing "<" alone is
			// dropped because an empty string is returned, while pasting "a<b" is kept as is.
			// Returning null keeps the input as typed.
			if (source != null && blockCharacterSet.contains(("" + source))) {
				return "";
			}
			return null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		getSupportActionBar().hide();

		// An Exit extra of true starts a new LoginActivity, finishes this one and calls
		// System.exit(0); the return keeps the rest of onCreate from running.
		boolean isExit = getIntent().getBooleanExtra("Exit", false);

		if (isExit) {
			Intent baseIntent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(baseIntent);
			finish();
			System.exit(0);
			return;
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		TextView lblversion = (TextView) findViewById(R.id.tvVersion);
		lblversion.setText(" ("
				+ getResources().getString(R.string.version) + " )");

		String pby = getResources().getString(R.string.powered_by);
		TextView lblPby = (TextView) findViewById(R.id.tvPoweredBy);
		// Uses the fixed name when the powered_by resource is empty.
		if ((pby != null) && (!pby.equalsIgnoreCase(""))) {
			lblPby.setText(pby);
		} else {
			lblPby.setText("Acme Software");
		}

		SharedPreferences settingsE = this.getSharedPreferences(
				"TeacherLoggedIn", Context.MODE_PRIVATE);
		String uname = settingsE.getString("UserName", null);
		 String scCode = settingsE.getString("SchoolCode", null);
		
		  String serviceUrl = settingsE.getString("service_url", null);
		  
		  // A stored UserName plus service_url counts as a live session. The saved fields are
		  // copied back into MainModel so later screens see the same state as after a fresh login,
		  // and the form is never shown.
		  if(uname != null && serviceUrl != null)
		  { 
			  MainModel.userName = settingsE.getString("UserName", "");
			     MainModel.groupCode = settingsE.getString("GroupCode", ""); 
			     MainModel.branchCode = settingsE.getString("BranchCode", "");
			     MainModel.displayName = settingsE.getString("DisplayName", "");
			     MainModel.employeeImage = settingsE.getString("DisplayImage", "");
			     MainModel.loginStatus = settingsE.getString("loginStatus", "");
			     MainModel.schoolImage = settingsE.getString("SchoolLogo", ""); 
			     MainModel.schoolCode = settingsE.getString("SchoolCode", "");
			  
			  MainModel.service_url =(serviceUrl); 
			 
			  Intent intent = new Intent(LoginActivity.this,DashboardActivity.class);
			  startActivity(intent); 
			  finish();
			  
		  }else { SharedPreferences settings =
		  getSharedPreferences(getResources().getString(R.string.app_name),
		  Context.MODE_PRIVATE); SharedPreferences.Editor editor =
		  settings.edit(); editor.clear(); editor.commit();
		  // With no saved session, the preferences file named after app_name, separate from
		  // TeacherLoggedIn, is cleared just above before the form is wired up.
		  registerViews(scCode); }
		 

	}

	/**
	 * Opens the powered_byurl resource in a browser through ACTION_VIEW, falling back to the fixed
	 * vendor site when it is empty; the local url shadows the static lookup URL.
	 */
	public void OpenWebsite(View view) {
		String pbyurl = getResources().getString(R.string.powered_byurl);
		String url = "http://vendor.example";

		if ((pbyurl != null) && (!pbyurl.equalsIgnoreCase(""))) {
			url = pbyurl;
		} else {
			url = "http://vendor.example";
		}

		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Binds the form, applies the character filter to all three inputs, and attaches a watcher to
	 * each field plus the login click handler.
	 */
	private void registerViews(String scCode) {
		lblSchoolCode = (TextView) findViewById(R.id.evUserName);
		uSchoolCode = (EditText) findViewById(R.id.evSchoolCode);
		// setFilters replaces the field's whole filter array, so this filter is the only one on
		// each field.
		uSchoolCode.setFilters(new InputFilter[] { filter });
		uName = (EditText) findViewById(R.id.evUserName);
		uName.setFilters(new InputFilter[] { filter });
		uPassword = (EditText) findViewById(R.id.evPassword);
		uPassword.setFilters(new InputFilter[] { filter });
		btnLogin = (Button) findViewById(R.id.btnLogin);
		
		// add text watcher

		uSchoolCode.addTextChangedListener(new TextWatcher() {

			// after every change has been made to this editText, we would like
			// to check validity
			@Override
			public void afterTextChanged(Editable s) {
				// The result is ignored here; the same check runs after each edit, and
				// checkValidation repeats it on click.
				Validation.hasText(uSchoolCode);
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Do Nothing. Have to implement since we implements
				// TextWatcher.
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Do Nothing. Have to implement since we implements
				// TextWatcher.
			}
		});

		uName.addTextChangedListener(new TextWatcher() {

			// after every change has been made to this editText, we would like
			// to check validity
			@Override
			public void afterTextChanged(Editable s) {
				Validation.hasText(uName);
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Do Nothing. Have to implement since we implements
				// TextWatcher.
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Do Nothing. Have to implement since we implements
				// TextWatcher.
			}
		});

		uPassword.addTextChangedListener(new TextWatcher() {

			// after every change has been made to this editText, we would like
			// to check validity
			@Override
			public void afterTextChanged(Editable s) {
				Validation.hasText(uPassword);
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Do Nothing. Have to implement since we implements
				// TextWatcher.
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Do Nothing. Have to implement since we implements
				// TextWatcher.
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Order matters: local validation, then a connectivity check, then the school-code
				// lookup. The credential check is started only by that lookup's onPostExecute.
				if (checkValidation()) {
					ConnectionDetector cd = new ConnectionDetector(
							getApplicationContext());
					Boolean isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						CheckLoginServiceForTeacher task = new CheckLoginServiceForTeacher(
								uSchoolCode.getText().toString().trim());
						task.execute();
					} else {
						Validation.showAlertDialog(LoginActivity.this,
								"Internet Connection",
								"You don't have internet connection", false);
					}
				}

			}
		});
	}

	/**
	 * Separate ifs instead of && make all three fields get checked even after one fails; the
	 * result is true only when every field passes.
	 */
	private boolean checkValidation() {
		boolean ret = true;

		if (!Validation.hasText(uSchoolCode))
			ret = false;
		if (!Validation.hasText(uName))
			ret = false;
		if (!Validation.hasText(uPassword))
			ret = false;

		return ret;
	}

	/**
	 * Checks credentials against MainModel.service_url, which CheckLoginServiceForTeacher must
	 * already have set, and returns a status string for onPostExecute to map. Credentials come in
	 * through the constructor.
	 */
	private class ProgressTask extends AsyncTask<String, String, String> {
		private ProgressDialog dialog;
		String lUserName, lUserPassword;

		public ProgressTask(String userName, String password) {
			lUserName = userName;
			lUserPassword = password;
			dialog = new ProgressDialog(LoginActivity.this);
		}

		protected void onPreExecute() {

			dialog.setMessage("Validating login...");
			dialog.show();

		}

		protected String doInBackground(final String... args) {
			String service_url = MainModel.service_url;

			HttpClient httpclient = new DefaultHttpClient();
			// With a base S, user "a b" and password "p/q", this gives
			// S/V3M_Mob_ValidateUserWithRole/a%20b/p%2Fq/Teacher; Uri.encode keeps spaces and
			// slashes from breaking the path.
			String urlCheck = service_url
					+ "/V3M_Mob_ValidateUserWithRole/"
					+ Uri.encode(lUserName)
					+ "/"
					+ Uri.encode(lUserPassword)
					+ "/Teacher";

			HttpGet httpget = new HttpGet(urlCheck);
			HttpResponse response;

			try {
				response = httpclient.execute(httpget);

				// Checking response
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils
							.toString(response.getEntity());
					JSONObject responseOBJ=new JSONObject(res);

					// Defaults are reset only on an HTTP 200 reply. loginStatus 999999 survives an
					// empty JSON object and ends in the Contact administrator message. On a
					// non-200 reply or an exception, these other fields keep their earlier values.
					MainModel.groupCode = "0";
					MainModel.branchCode = "0";
					MainModel.loginStatus = "999999";
					MainModel.userName = "";
					MainModel.displayName = "";
					MainModel.employeeImage = "";
					MainModel.schoolImage = "";
					MainModel.schoolCode = "";
					if (responseOBJ.length() > 0) {
						// Result 1 means success; any other value is stored as is for
						// onPostExecute to map. A missing Result or other key throws JSONException
						// and becomes 999.
						if (responseOBJ.getString("Result").equalsIgnoreCase("1")) {
							MainModel.groupCode = responseOBJ.getString("GroupCode");
							MainModel.branchCode = responseOBJ.getString("BranchCode");
							MainModel.userName = responseOBJ.getString("EmployeeId");
							MainModel.loginStatus = responseOBJ.getString("Result");
							MainModel.displayName = responseOBJ.getString("DisplayName");
							MainModel.employeeImage = responseOBJ.getString("DisplayImage");
							MainModel.schoolImage = responseOBJ.getString("SchoolLogo");
							// Comes from the outer field set when the lookup task was built, not
							// from the response.
							MainModel.schoolCode = schoolCode;
						} else
							MainModel.loginStatus = responseOBJ.getString("Result");
					}

				} else {
					// A non-200 reply maps to 99, which is shown as App service is down.
					MainModel.loginStatus = "99";
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Network and parse failures share 999, which falls through to the Contact
				// administrator branch.
				MainModel.loginStatus = "999";
			} catch (IOException e) {
				e.printStackTrace();
				MainModel.loginStatus = "999";
			} catch (JSONException e) {
				MainModel.loginStatus = "999";
				e.printStackTrace();
			}

			return MainModel.loginStatus;
		}

		protected void onPostExecute(final String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Both branches below write the same nine keys to TeacherLoggedIn. With UserName and
			// service_url then present, onCreate skips the form on the next launch.
			if (result.equalsIgnoreCase("1")) {
				SharedPreferences setes = getSharedPreferences(
						"TeacherLoggedIn", Context.MODE_PRIVATE);
				String uname = setes.getString("UserName", null);
				if (uname != null) {
					SharedPreferences.Editor settingsEditor = setes.edit();
					settingsEditor.putString("UserName", MainModel.userName);
					settingsEditor.putString("GroupCode", MainModel.groupCode);
					settingsEditor.putString("BranchCode",
							MainModel.branchCode);
					settingsEditor.putString("DisplayName",
							MainModel.displayName);
					settingsEditor.putString("DisplayImage",
							MainModel.employeeImage);
					settingsEditor
							.putString("loginStatus", MainModel.loginStatus);
					settingsEditor
							.putString("SchoolLogo", MainModel.schoolImage);
					settingsEditor.putString("SchoolCode", schoolCode);
					settingsEditor
							.putString("service_url", MainModel.service_url);
					settingsEditor.commit(); // Commit changes
				}
				if (uname == null) {
					SharedPreferences.Editor settingsEditor = setes.edit();
					settingsEditor.putString("UserName", MainModel.userName);
					settingsEditor.putString("GroupCode", MainModel.groupCode);
					settingsEditor.putString("BranchCode",
							MainModel.branchCode);
					settingsEditor.putString("DisplayName",
							MainModel.displayName);
					settingsEditor.putString("DisplayImage",
							MainModel.employeeImage);
					settingsEditor
							.putString("loginStatus", MainModel.loginStatus);
					settingsEditor
							.putString("SchoolLogo", MainModel.schoolImage);
					settingsEditor.putString("SchoolCode", schoolCode);
					settingsEditor
							.putString("service_url", MainModel.service_url);
					settingsEditor.commit(); // Commit changes
				}

				Intent intent = new Intent(LoginActivity.this,
						DashboardActivity.class);
				startActivity(intent);
			} else if (result.equalsIgnoreCase("2")) {
				// Codes 2 to 5 come from the server's Result. 99 is set locally for a non-200
				// reply, and 999, 999999 or any other value reach the final branch.
				Validation.showAlertDialog(LoginActivity.this,
						"Unsuccessful login", "User validity expired.", false);
			} else if (result.equalsIgnoreCase("3")) {
				Validation.showAlertDialog(LoginActivity.this,
						"Unsuccessful login", "Invalid User.", false);
			} else if (result.equalsIgnoreCase("4")) {
				Validation.showAlertDialog(LoginActivity.this,
						"Unsuccessful login", "Wrong password.", false);
			} else if (result.equalsIgnoreCase("5")) {
				Validation.showAlertDialog(LoginActivity.this,
						"Unsuccessful login", "User does not exist.", false);
			} else if (result.equalsIgnoreCase("99")) {
				Validation.showAlertDialog(LoginActivity.this,
						"Unsuccessful login", "App service is down.", false);
			} else {
				Validation.showAlertDialog(LoginActivity.this,
						"Unsuccessful login", "Contact administrator.", false);
			}

		}
	}

	/**
	 * Resolves the school code to the service base URL that the credential check needs and leaves
	 * it in MainModel.service_url; the constructor also stores the code in the outer schoolCode
	 * field.
	 */
	private class CheckLoginServiceForTeacher extends
			AsyncTask<String, String, String> {
		private ProgressDialog dialog;

		public CheckLoginServiceForTeacher(String uschoolCode) {
			schoolCode = uschoolCode;
			dialog = new ProgressDialog(LoginActivity.this);
		}

		protected void onPreExecute() {

			dialog.setMessage("Validating user...");
			dialog.show();

		}

		protected String doInBackground(final String... args) {

			HttpClient httpclient = new DefaultHttpClient();
			String urlCheck = url + Uri.encode(schoolCode);

			HttpGet httpget = new HttpGet(urlCheck);
			HttpResponse response;

			try {
				response = httpclient.execute(httpget);

				// Checking response
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils
							.toString(response.getEntity());
					JSONObject responseOBJ=new JSONObject(res);
					if (responseOBJ.length() > 0) {

							// Any non-empty object must contain ServiceURL, otherwise the
							// JSONException handler sets 999.
							MainModel.service_url=responseOBJ.getString("ServiceURL");
					} else {
						// An empty object and a non-200 reply both yield an empty URL, which
						// onPostExecute treats as the service being down.
						MainModel.service_url = "";
					}

				} else {
					MainModel.service_url="";
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				MainModel.service_url = "999";
			} catch (IOException e) {
				e.printStackTrace();
				MainModel.service_url = "999";
			} catch (JSONException e) {
				MainModel.service_url = "999";
				e.printStackTrace();
			}

			return MainModel.service_url;
		}

		protected void onPostExecute(final String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
// Goes on only with a real URL; a blank value or the 999 failure marker shows the service-down
// alert instead. Username and password are read untrimmed when the lookup finishes, so edits made
// while waiting are included.
if(!(result.trim().equalsIgnoreCase("")) && !result.equals("999"))
{
			new ProgressTask(uName.getText().toString(), uPassword.getText()
					.toString()).execute();
}
else
{
	Validation.showAlertDialog(LoginActivity.this,
			"Unsuccessful login", "App service is down.", false);
}
			

		}
	}
}
