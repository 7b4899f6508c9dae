/*
 * Shows the full details of one activity in a read-only screen. All four texts come from string
 * extras on the launching intent. The Close button simply finishes the screen.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ActivityDetails extends Activity {

    Bundle b;
	TextView tvActTitle;
	TextView tvActDate;
	TextView tvActDescription;
	TextView tvActTeacherNote;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activitydetails);
	tvActTitle = (TextView)  findViewById(R.id.tvActTitle);
	tvActDate  = (TextView)  findViewById(R.id.tvActDate);
	tvActDescription = (TextView)  findViewById(R.id.tvActDescription);
	tvActTeacherNote = (TextView)  findViewById(R.id.tvActTeacherNote);
	// The intent must carry extras, or getExtras() returns null and the setText calls below throw.
	// The keys read are Title, Date, Description and TeacherNote.
	b = getIntent().getExtras();
	tvActTitle.setText(b.getString("Title"));
	tvActDate.setText(b.getString("Date"));
	tvActDescription.setText(b.getString("Description"));
	tvActTeacherNote.setText(b.getString("TeacherNote"));
	}
	
	/**
	 * Has the public (View) signature that a layout onClick attribute needs. Finishing returns to
	 * whatever screen launched this one.
	 */
	public void CloseThePage(View v) {
		finish();
	}
	
	
}
