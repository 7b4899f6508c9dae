// Lists the members of one message group, fetched from the server, with their photos.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the members once, in onCreate, and only when a connection is present. It then shows each
 * member in a row and puts the member count in the heading.
 */
public class ViewGroupMemberActivity extends Activity {
	ListView lvGroupMember;
	TextView tvCHeading;
	/**
	 * These defaults are replaced in onCreate by the extras imGroupId and imGroupName.
	 */
	String imGroupId = "0", imGroupName = "";
	ArrayList<ProfileModel> lstMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewgroupmember);
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present; if either is missing, toString() on null throws and the
		// screen fails to open.
		imGroupId = bundle.getString("imGroupId").toString();
		imGroupName = bundle.getString("imGroupName").toString();
		tvCHeading = (TextView) findViewById(R.id.tvCHeading);
		tvCHeading.setText(imGroupName);
		lvGroupMember = (ListView) findViewById(R.id.lvGroupMember);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (cd.isConnectingToInternet()) {
			new GetGroupMember().execute();
		} else {
			// With no connection there is no fetch, so lstMember stays null and the list stays
			// empty.
			Validation.showAlertDialog(ViewGroupMemberActivity.this, "Internet Connection",
					"You don't have internet connection", false);
		}
	}

	public void BackToIMDetails(View v) {
		finish();
	}

	private class GetGroupMember extends AsyncTask<String, Void, Void> {
		private ProgressDialog dialog = new ProgressDialog(ViewGroupMemberActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// The path segments go in the order group code, branch code, group id, user name.
			String url = MainModel.service_url + "/GetIMGroupMemberForPrincipal/" + MainModel.groupCode + "/" + MainModel.branchCode + "/" + imGroupId + "/" + MainModel.userName;
			JSONArray json = new JsonParser().getJSONFromUrl(url);
			// The list is created before parsing, so onPostExecute always finds a list, even an
			// empty one.
			lstMember = new ArrayList<ProfileModel>();
			// Any exception inside the loop, including a null array or a missing key, ends it
			// early and keeps the members added so far.
			try {
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsnobject = json.getJSONObject(i);
					ProfileModel member = new ProfileModel();
					member.setStudentNo(jsnobject.getString("StudentNo").trim());
					member.setStudentName(jsnobject.getString("StudentName").trim());
					member.setImagePath(jsnobject.getString("ImagePath").trim());
					lstMember.add(member);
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
			// With three members the heading reads, for example, "Staff (3)"; with none it keeps
			// the plain group name and a toast appears.
			if (lstMember.size() > 0) {
				tvCHeading.setText(imGroupName + " (" + lstMember.size() + ")");
				lvGroupMember.setAdapter(new LazyAdapter(ViewGroupMemberActivity.this, lstMember));
			} else {
				Toast.makeText(ViewGroupMemberActivity.this, "No record found.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class LazyAdapter extends BaseAdapter {
		private ArrayList<ProfileModel> data;
		private LayoutInflater inflater;
		public ImageLoader imageLoader;

		public LazyAdapter(Activity a, ArrayList<ProfileModel> d) {
			data = d;
			inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(a.getApplicationContext());
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A recycled row is refilled in place; a new one is inflated only when there is none
			// to reuse.
			if (vi == null)
				vi = inflater.inflate(R.layout.daycare_row, null);
			((TextView) vi.findViewById(R.id.tvChildName)).setText(data.get(position).getStudentNo());
			((TextView) vi.findViewById(R.id.tvChildFatherName)).setText(data.get(position).getStudentName());
			imageLoader.DisplayImage(data.get(position).getImagePath(), (ImageView) vi.findViewById(R.id.ivChildImage));
			// Each bound row, new or reused, is set back to white.
			vi.setBackgroundColor(Color.rgb(255, 255, 255));
			return vi;
		}
	}
}
