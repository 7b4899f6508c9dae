/*
 * Shows one fire drill's details passed in by the caller, lets the user choose a group, then opens
 * FireDrillAttendanceActivity for that group. onCreate fills the text views from intent extras
 * and, when online, starts getGroupList. That task fetches the groups into the parallel lists
 * lstGroup and bindingGrouplist and binds the second to the spinner. ViewMemberDetails maps the
 * chosen spinner text back to lstGroup and forwards the drill id, group id, group name and drill
 * status; the attendance screen needs that status to be "1" before marks can change.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FireDrillDetailsActivity extends Activity {

	
	TextView tvDetFDName;
	TextView tvDetFDDate;
	TextView tvDetFDStartTime;
	TextView tvDetFDEndTime;
	TextView tvDetFDActualEndTime;
	Spinner spnDetFDGroup;
	Bundle bundle;
	private ProgressDialog dialog;
	/**
	 * Passed through unchanged as FireDrillStatus; onCreate overwrites the default with the intent
	 * extra.
	 */
	String fdStatus = "0";
	/**
	 * Same order and length as bindingGrouplist, which holds just the text shown in the spinner.
	 */
	ArrayList<TwoFieldValue> lstGroup;
  ArrayList<String> bindingGrouplist;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firedrilldetails);
		bundle = getIntent().getExtras();
		tvDetFDName = (TextView) findViewById(R.id.tvDetFDName);
		tvDetFDName.setText(bundle.getString("FireDrill"));
		tvDetFDDate = (TextView) findViewById(R.id.tvDetFDDate);
		tvDetFDDate.setText(bundle.getString("FireDrillDate"));
		tvDetFDStartTime = (TextView) findViewById(R.id.tvDetFDStartTime);
		tvDetFDStartTime.setText(bundle.getString("FireDrillStartTime"));
		tvDetFDEndTime = (TextView) findViewById(R.id.tvDetFDEndTime);
		tvDetFDEndTime.setText(bundle.getString("FireDrillEndTime"));
		tvDetFDActualEndTime = (TextView) findViewById(R.id.tvDetFDActualEndTime);
		tvDetFDActualEndTime.setText(bundle.getString("ActualEndTime"));
		
		fdStatus = bundle.getString("FireDrillStatus");
		
		spnDetFDGroup = (Spinner) findViewById(R.id.spnDetFDGroup);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (cd.isConnectingToInternet()) {
			new getGroupList().execute();
		} else {
			Validation.showAlertDialog(FireDrillDetailsActivity.this, "Internet Connection",
					"You don't have internet connection", false);
		}
		
	}
	/**
	 * Matches the spinner text back to lstGroup by index, so bindingGrouplist and lstGroup must
	 * keep the same order. Picking the "0" placeholder, or an empty spinner, asks for a group.
	 */
	public void ViewMemberDetails(View v) {
			
			int iSelP = getIndex(spnDetFDGroup, String.valueOf(spnDetFDGroup.getSelectedItem()));
			if (spnDetFDGroup.getSelectedItem() != null && !lstGroup.get(iSelP).getValueField().toString().equalsIgnoreCase("0")) {

				Intent in = new Intent(FireDrillDetailsActivity.this,
						FireDrillAttendanceActivity.class);
				in.putExtra("FireDrill", tvDetFDName.getText().toString());
				in.putExtra("FireDrillId", bundle.getString("FireDrillId"));
				in.putExtra("FireDrillGroupName", lstGroup.get(iSelP)
						.getTextField().toString());
				in.putExtra("FireDrillGroupId", lstGroup.get(iSelP).getValueField()
						.toString());
				in.putExtra("FireDrillStatus", fdStatus.toString());
				startActivity(in);
			} else {
				Validation.showAlertDialog(FireDrillDetailsActivity.this, "Fire Drill",
						"Please select a group.", false);
			}
		}

	/**
	 * Returns the last position whose item equals myString, or 0 when none does. With two groups
	 * of the same name the later one wins: items [Select Group, A, A] and "A" give 2.
	 */
	private int getIndex(Spinner spinner, String myString) {
	int index = 0;
	for (int i = 0; i < spinner.getCount(); i++) {
		if (spinner.getItemAtPosition(i).equals(myString)) {
			index = i;
			}
		}
		return index;
	}
	
	public void BackToFireDrill(View v) {
		finish();
	}
	
	private class getGroupList extends AsyncTask<Void, Void, String> {
		/**
		 * Creates the activity's shared dialog field, so the task must be constructed on the UI
		 * thread before execute.
		 */
		public getGroupList() {
			dialog = new ProgressDialog(FireDrillDetailsActivity.this);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Path is /GetFireDrillGroup/{userName}/{FireDrillId}.
			String url = MainModel.service_url + "/GetFireDrillGroup/"
					+ MainModel.userName + "/"
					+ bundle.getString("FireDrillId");
			JSONArray arr = new JsonParser().getJSONFromUrl(url);

			try {
				TwoFieldValue tw = null;
				lstGroup = new ArrayList<TwoFieldValue>();
				lstGroup.clear();
				bindingGrouplist = new ArrayList<String>();
				bindingGrouplist.clear();
				tw = new TwoFieldValue();
				// The "0" placeholder is added only for two or more groups. With one group, that
				// group comes first, is selected by default and can be opened directly. Zero
				// groups leave both lists empty.
				if(arr.length()>1){
				tw.setValueField("0");
				tw.setTextField("Select Group");
				lstGroup.add(tw);
				bindingGrouplist.add("Select Group");
				}
				for (int i = 0; i < arr.length(); i++) {
					final JSONObject c = arr.getJSONObject(i);
					tw = new TwoFieldValue();
					tw.setValueField(c.getString("ValueField").trim());
					tw.setTextField(c.getString("TextField").trim());
					lstGroup.add(tw);
					bindingGrouplist.add(c.getString("TextField").trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "-99";
			}
			// Returns "1" once the groups are read; a failure returns "-99", which raises an alert.
			return "1";
		}

		@Override
		protected void onPostExecute(final String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			spnDetFDGroup.setPrompt("Select Group");
			// The adapter is set on success and failure alike.
			spnDetFDGroup.setAdapter(new ArrayAdapter<String>(FireDrillDetailsActivity.this,R.layout.my_spinner, bindingGrouplist));
			if (result.equalsIgnoreCase("-99")) {
				Validation.showAlertDialog(FireDrillDetailsActivity.this, "Fire Drill",
						"App is unable to connect server due to week signal.", false);
			}
			
			
		}
	}
	/**
	 * Pairs a group's id (ValueField) with its display name (TextField); a ValueField of "0" marks
	 * the placeholder entry.
	 */
	public class TwoFieldValue {
		private String ValueField = "";
		private String TextField = "";

		public String getValueField() {
			return ValueField;
		}

		public void setValueField(String valueField) {
			ValueField = valueField;
		}

		public String getTextField() {
			return TextField;
		}

		public void setTextField(String textField) {
			TextField = textField;
		}
	}

}
