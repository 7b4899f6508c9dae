/*
 * Shows one newsletter whose title, text and two date fields arrive as intent extras from
 * NewsLetterActivity, and closes on the back action.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class NewsLetterView extends Activity {

    TextView gtvNLEndDate,gtvNLStartDate,gtvNLText,gtvNLTitle;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsletterview);

        gtvNLText = (TextView) findViewById(R.id.tvNLText);
        gtvNLEndDate = (TextView) findViewById(R.id.tvNLEndDate);
        gtvNLStartDate = (TextView) findViewById(R.id.tvNLStartDate);
        gtvNLTitle = (TextView) findViewById(R.id.tvNLTitle);



        bundle = this.getIntent().getExtras();

        bundle = this.getIntent().getExtras();

        // All four extras must be present. EndDate carries the category name that
        // NewsLetterActivity stored under that key, and StartDate carries the sent date.
        gtvNLTitle.setText(bundle.getString("Title").toString());
        gtvNLText.setText(bundle.getString("Content").toString());
        gtvNLStartDate.setText(bundle.getString("StartDate").toString());
        gtvNLEndDate.setText(bundle.getString("EndDate").toString());

    }

    public void BackToStudentDashboad(View view)
    {
        this.finish();
    }

}
