// Lists the stored circulars of one category (marking them seen); a tap opens CircularView.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This screen must be started with a "Category" string extra and may also get a "Count" extra. It
 * reads the circulars of the signed-in user, MainModel.userName, from the local store.
 */
public class CircularDetails extends Activity {

	/**
	 * It is opened once in onCreate, before the category update and the list query, which both use
	 * it.
	 */
	private CircularsDataSource datasource;
	ListView lvCircularDetails;
	String category = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circulartype);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry a "Category" string; without it, this line throws and
		// the screen does not open.
		category = bundle.getString("Category").toString();
		datasource = new CircularsDataSource(this);
		datasource.open();
		// A non-zero count means unseen circulars: mark the category seen, which clears its badge.
		if (bundle.getString("Count") != null && !bundle.getString("Count").equals("0"))
			datasource.updateCircularCategory(category, MainModel.userName);

		// The circulars are copied into a final list so the click listener can reach them. Adapter
		// order equals list order, so a tapped position maps straight to its circular.
		final ArrayList<Circular> circulars = new ArrayList<Circular>(datasource.getAllCirculars(MainModel.userName, category));
		lvCircularDetails = (ListView) findViewById(R.id.lvCircularType);
		// The heading shows the count, as in "Exams (3)" for three rows. An empty result only
		// shows a toast, and the list gets no adapter.
		if (circulars.size() > 0) {
			((TextView) findViewById(R.id.tvCHeading)).setText(category + " (" + circulars.size() + ")");
			lvCircularDetails.setAdapter(new CircularList(this, circulars));
			lvCircularDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// Holds the row that the previous tap tinted. It is reset to white before the new
				// row is tinted, so only the latest tap keeps the highlight.
				View _lastColored;
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (_lastColored != null)
						_lastColored.setBackgroundColor(Color.rgb(255, 255, 255));
					_lastColored = view;
					view.setBackgroundColor(Color.parseColor("#FFE6E6"));
					Circular c = circulars.get(position);
					Intent i = new Intent(CircularDetails.this, CircularView.class);
					i.putExtra("Title", c.getTitle());
					i.putExtra("Content", c.getContent());
					// The extra key is spelled "CircurlarDate", and the receiving screen must read
					// this exact key.
					i.putExtra("CircurlarDate", c.getPublishDate());
					// Neither the server nor the local table carries an attachment.
					i.putExtra("Attachment", "");
					startActivity(i);
				}
			});
		} else
			Toast.makeText(this, "No circular found.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Click handler named in the layout; finishing the activity returns to the previous screen.
	 */
	public void BackToStudentDashboad(View v) {
		finish();
	}

	/**
	 * Passes resource 0 to the superclass because getView inflates circular_row itself.
	 */
	private class CircularList extends ArrayAdapter<Circular> {
		public CircularList(Context context, ArrayList<Circular> circulars) {
			super(context, 0, circulars);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Circular c = getItem(position);
			// A recycled row is reused when one is given. Every field is set below, so no value
			// from an earlier item is left behind.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.circular_row, parent, false);
			((TextView) convertView.findViewById(R.id.tvCircularTitle)).setText(c.getTitle());
			((TextView) convertView.findViewById(R.id.tvCircularText)).setText(c.getContent());
			((ImageView) convertView.findViewById(R.id.ivCircularAttachment)).setVisibility(View.INVISIBLE);
			// PublishDate comes as "dd MMM yyyy hh:mm a", which Date(String) reads.
			Date date = new Date(c.getPublishDate());
			((TextView) convertView.findViewById(R.id.date_view_day)).setText(new SimpleDateFormat("d", Locale.US).format(date));
			((TextView) convertView.findViewById(R.id.date_view_month)).setText(new SimpleDateFormat("MMM", Locale.US).format(date));
			((TextView) convertView.findViewById(R.id.date_view_year)).setText(new SimpleDateFormat("yyyy", Locale.US).format(date));
			// Resets the background so a recycled row that a tap had tinted shows white again.
			convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			return convertView;
		}
	}
}
