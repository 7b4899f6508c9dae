/*
 * Lists staff profiles already loaded into EmployeeProfileSearchActivity.lstProfile and acts on a
 * tapped row according to the moveToPage extra. onCreate reads the extra and calls fillStaffList,
 * which puts the count in the heading, binds LazyAdapter and installs a click listener that
 * highlights the tapped row. Only the "IM" mode leaves the screen, opening NewIMActivity with the
 * row's number and name.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class StaffListActivity extends Activity {
	ListView glvStaffView;
	LazyAdapter adapter;
	int selectedStaff = -1;
	TextView gtvWelcome;
	Bundle bundle;
	ImageView givStatus;
	String moveToPage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stafflist);
		gtvWelcome = (TextView) findViewById(R.id.tvCHeading);
		bundle = getIntent().getExtras();
		// The launching intent must carry a moveToPage string; if the extras bundle or the key is
		// missing, this line throws.
		moveToPage = bundle.getString("moveToPage").toString();
		fillStaffList();
	}

	private void fillStaffList() {
		glvStaffView = (ListView) findViewById(R.id.lvStaffView);

		// With an empty shared list no adapter or listener is set, and the heading keeps its
		// layout text. With three profiles the heading reads "Staff (3)".
		if (EmployeeProfileSearchActivity.lstProfile.size() > 0) {
			gtvWelcome.setText("Staff ("
					+ EmployeeProfileSearchActivity.lstProfile.size() + ")");
			adapter = new LazyAdapter(StaffListActivity.this,
					EmployeeProfileSearchActivity.lstProfile);
			glvStaffView.setAdapter(adapter);

			glvStaffView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// Remembers the last highlighted row so only one row is pink at a time.
						View _lastColored;

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (_lastColored != null) {
								_lastColored.setBackgroundColor(Color.rgb(255,
										255, 255));
								_lastColored.invalidate();
							}
							_lastColored = view;

							view.setBackgroundColor(Color.parseColor("#FFE6E6"));
							selectedStaff = position;
							// LazyAdapter fills these views from getStudentNo and getStudentName,
							// so the id and name sent on come from the profile's number and name.
							TextView tvStaffID = (TextView) view
									.findViewById(R.id.tvChildName);
							TextView tvStaffName = (TextView) view
									.findViewById(R.id.tvChildFatherName);

							// Matching is case-insensitive. For Locate, Profile or any other
							// value, a tap only highlights the row.
							if (moveToPage.equalsIgnoreCase("Locate")) {
								// no action for this page
							} else if (moveToPage.equalsIgnoreCase("Profile")) {
								// no action for this page
							} else if (moveToPage.equalsIgnoreCase("IM")) {
								Intent i = new Intent(StaffListActivity.this,
										NewIMActivity.class);
								i.putExtra("imFromID", tvStaffID.getText()
										.toString());
								i.putExtra("imFromName", tvStaffName.getText()
										.toString());
								startActivity(i);
								// Finishing here removes the list from the back stack, so leaving
								// the message screen skips it.
								finish();
							}
						}
					});
		}
	}

	public void BackToStaffSearch(View v) {
		this.finish();
	}

	public void GetDetails(View v) {
	}

	// ------------------------ Inner Lazy Adapter Class Day Care --------------------------//
	private class LazyAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<ProfileModel> data;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public LazyAdapter(Activity a, ArrayList<ProfileModel> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ProfileModel; the click listener reads the
			// row's text instead of calling getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// A new row is inflated, and its views cached in a ViewHolder tag, only when no
			// recycled view is offered.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.daycare_row, null);
				holder = new ViewHolder();
				holder.employeeNo = (TextView) vi
						.findViewById(R.id.tvChildName);
				holder.employeeName = (TextView) vi
						.findViewById(R.id.tvChildFatherName);
				holder.imageURL = (ImageView) vi
						.findViewById(R.id.ivChildImage);
				/************ Store the holder on the row view ************/
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			holder.employeeNo.setText(data.get(position).getStudentNo()
					.toString());
			holder.employeeName.setText(data.get(position).getStudentName()
					.toString());
			imageLoader.DisplayImage(data.get(position).getImagePath()
					.toString(), holder.imageURL);
			// The row is reset to white on every bind, so a recycled view does not carry another
			// row's pink selection.
			vi.setBackgroundColor(android.graphics.Color.rgb(255, 255, 255));

			return vi;
		}

		public class ViewHolder {

			public ImageView imageURL;
			public TextView employeeNo;
			public TextView employeeName;

		}
	}
}
