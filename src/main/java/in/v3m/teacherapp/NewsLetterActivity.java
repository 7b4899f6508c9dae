/*
 * Fetches the newsletters for the current group and branch, lists them, and opens NewsLetterView
 * for a tapped row. onCreate starts GetSchoolNewsLetter only when a connection is available. The
 * task's background step fills the lstNewsLetter field from the JSON array. Its onPostExecute, on
 * the UI thread, reads that same field and shows a failure toast, an empty-result toast, or binds
 * a SchoolNewsLetter adapter. The adapter fills each row and stores the start and end values in
 * view tags, which the click listener reads back into intent extras.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsLetterActivity extends Activity {

    /**
     * Bound to the heading view, which is reused to show the item count.
     */
    TextView NoOfNews;
    ListView glstNewsLetter,glvSchoolSchedule;

    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground returns.
     */
    ArrayList<NewsLetterClass> lstNewsLetter;
    SchoolNewsLetter adapter;

    /**
     * Scratch values that each getView call overwrites; they hold whichever row was drawn last.
     */
    int mDay,mMonth,mYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsletter);

        glstNewsLetter = (ListView) findViewById(R.id.lstNewsLetter);
        NoOfNews = (TextView) findViewById(R.id.tvCHeading);
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // When offline, nothing is fetched and the list stays without an adapter.
        if (cd.isConnectingToInternet() == true) {
            new GetSchoolNewsLetter().execute("");
        } else {
            Validation.showAlertDialog(NewsLetterActivity.this, "Internet Connection",
                    "You don't have internet connection",
                    false);
        }

    }

    public void BackToStudentDashboad(View view)
    {
        this.finish();
    }

    /**
     * A plain holder for one newsletter; each getter returns "" until its setter is called.
     * EndDate is filled from the CategoryName JSON field.
     */
    public class NewsLetterClass
    {
        private String NewsletterSubject="";
        private String NewsletterText="";
        private String StartDate="";
        private String EndDate="";

        public String getNewsletterSubject() {
            return NewsletterSubject;
        }

        public void setNewsletterSubject(String newsletterSubject) {
            NewsletterSubject = newsletterSubject;
        }

        public String getNewsletterText() {
            return NewsletterText;
        }

        public void setNewsletterText(String newsletterText) {
            NewsletterText = newsletterText;
        }

        public String getStartDate() {
            return StartDate;
        }

        public void setStartDate(String startDate) {
            StartDate = startDate;
        }

        public String getEndDate() {
            return EndDate;
        }

        public void setEndDate(String endDate) {
            this.EndDate = endDate;
        }
    }

    /**
     * Maps 1-based month numbers to three-letter names; any value outside 1 to 12 also yields
     * "Dec". getView adds 1 to Calendar's 0-based month before calling it.
     */
    private String GetMonthName(int mon)
    {
        if(mon == 1)
            return "Jan";
        if(mon == 2)
            return "Feb";
        if(mon == 3)
            return "Mar";
        if(mon == 4)
            return "Apr";
        if(mon == 5)
            return "May";
        if(mon == 6)
            return "Jun";
        if(mon == 7)
            return "Jul";
        if(mon == 8)
            return "Aug";
        if(mon == 9)
            return "Sep";
        if(mon == 10)
            return "Oct";
        if(mon == 11)
            return "Nov";
        if(mon == 12)
            return "Dec";
        else
            return "Dec";
    }

    private class GetSchoolNewsLetter extends AsyncTask <String,Void,Void>
    {

        public ProgressDialog dialog = new ProgressDialog(NewsLetterActivity.this);


        @Override
        protected void onPreExecute()
        {
            this.dialog.setMessage("Fetching data...");
            this.dialog.show();

        }

        @Override
        protected Void doInBackground(String... params) {
            //Call JSON parser//
            String uri = MainModel.service_url + "/GetNewsLetterForParent/" + MainModel.groupCode + "/" + MainModel.branchCode;

            // Created before the network call; it is null only when fetching or reading failed.
            lstNewsLetter = new ArrayList<NewsLetterClass>();

            // The endpoint takes MainModel.groupCode and MainModel.branchCode as path segments.
            JsonParser jParser = new JsonParser();
            JSONArray json = jParser.getJSONFromUrl(uri);
            // Any exception while reading the array, including a null array, ends the loop and
            // drops the list, so the failure is reported rather than a short list.
            try {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject jsonObj = json.getJSONObject(i);
                    NewsLetterClass obj = new NewsLetterClass();

                    // getString throws on a missing key, so each object needs Text, Subject,
                    // SentDate and CategoryName. Values are trimmed; SentDate is stored as
                    // StartDate and CategoryName as EndDate, the names that the row tags and
                    // intent extras use.
                    obj.setNewsletterText(jsonObj.getString("Text").trim());
                    obj.setNewsletterSubject(jsonObj.getString("Subject").trim());
                    obj.setStartDate(jsonObj.getString("SentDate").trim());
                    obj.setEndDate(jsonObj.getString("CategoryName").trim());
                    lstNewsLetter.add(obj);

                }
            } catch (Exception e) {
                e.printStackTrace();
                lstNewsLetter = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {



            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            // A failed fetch or an empty result shows a toast and leaves the list without an adapter.
            if(lstNewsLetter == null) {
                Toast.makeText(NewsLetterActivity.this,"App is unable to connect server due to week signal.",Toast.LENGTH_SHORT).show();
            } else if(lstNewsLetter.size()>0) {
                // For example, three items show "News (3)".
                NoOfNews.setText("News (" + Integer.toString(lstNewsLetter.size()) + ")");
                adapter = new SchoolNewsLetter(NewsLetterActivity.this, lstNewsLetter);

                // Initialize ListView and set initialized adapter
                glstNewsLetter.setAdapter(adapter);
                glstNewsLetter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Remembers the last highlighted row so that only one row is tinted at a time.
                    View _lastColored;

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Resets the previous row to the same white that getView uses.
                        if (_lastColored != null) {
                            _lastColored.setBackgroundColor(Color.rgb(255, 255, 255));
                            _lastColored.invalidate();
                        }
                        _lastColored = view;
                        _lastColored.setBackgroundColor(Color.parseColor("#FFE6E6"));


                        // Reads the row's text and tags rather than the list item. The text view's
                        // tag holds StartDate and the title's tag holds EndDate, both set in
                        // getView.
                        TextView txtTitle = (TextView) view.findViewById(R.id.tvCircularTitle);
                        TextView txtContent = (TextView) view.findViewById(R.id.tvCircularText);
                        Intent i = new Intent(NewsLetterActivity.this, NewsLetterView.class);
                        i.putExtra("Title", txtTitle.getText());
                        i.putExtra("Content", txtContent.getText());
                        i.putExtra("StartDate", txtContent.getTag().toString());
                        i.putExtra("EndDate", txtTitle.getTag().toString());
                        startActivity(i);
                    }
                });

            }
            else
            {

                Toast.makeText(NewsLetterActivity.this,"No record found.",Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Binds NewsLetterClass items to circular_row views and reuses convertView when one is passed
     * in.
     */
    private class SchoolNewsLetter extends ArrayAdapter<NewsLetterClass>
    {

        NewsLetterClass objNewsletter;
        public  SchoolNewsLetter(Context context, ArrayList<NewsLetterClass> newsLetterClasses)
        {
            super(context,0, newsLetterClasses);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // objNewsletter is a field that each call overwrites; it holds only the item currently
            // being bound.
            objNewsletter = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.circular_row, parent, false);
            }

            TextView txtNewsLetterSubject = (TextView) convertView.findViewById(R.id.tvCircularTitle);
            ImageView btnViewAttachment = (ImageView) convertView.findViewById(R.id.ivCircularAttachment);
            TextView txtNewsLetterText = (TextView) convertView.findViewById(R.id.tvCircularText);

            TextView dateView = (TextView) convertView.findViewById(R.id.date_view_day);
            TextView month = (TextView) convertView.findViewById(R.id.date_view_month);
            TextView year = (TextView) convertView.findViewById(R.id.date_view_year);

            txtNewsLetterSubject.setText(objNewsletter.getNewsletterSubject().toString());
            // Newsletters have no attachment, so the icon is hidden but keeps its space because
            // INVISIBLE is used rather than GONE.
            btnViewAttachment.setVisibility(View.INVISIBLE);

            txtNewsLetterText.setText(objNewsletter.getNewsletterText().toString());
            txtNewsLetterText.setTag(objNewsletter.getStartDate().trim());
            Calendar curCal = Calendar.getInstance();
            // StartDate is parsed by the Date(String) constructor, which throws
            // IllegalArgumentException on text it cannot parse. A SentDate of March 5 gives MONTH
            // 2, so GetMonthName(3) shows "Mar" and the day shows 5.
            curCal.setTime(new Date(objNewsletter.getStartDate()));

            mYear = curCal.get(Calendar.YEAR);
            year.setText(""+mYear);

            mMonth =  curCal.get(Calendar.MONTH);
            month.setText(GetMonthName(mMonth+1));

            mDay = curCal.get(Calendar.DAY_OF_MONTH);
            dateView.setText(""+mDay);

            txtNewsLetterSubject.setTag(objNewsletter.getEndDate().trim());

            // Every bound row starts white, so a recycled view loses the click highlight.
            int color = Color.rgb(255, 255, 255);
            convertView.setBackgroundColor(color);

            return  convertView;
        }
    }

}
