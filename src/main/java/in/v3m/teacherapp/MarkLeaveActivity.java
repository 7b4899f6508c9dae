/*
 * Collects and submits a leave request for one student. The intent extras supply the student and
 * the session end date, a background task loads leave types from the service into the spinner, and
 * two date pickers set the from and to dates. Each date button holds its date twice: as display
 * text "d Mon yyyy", which calculateDateOnCalendarchange parses into an inclusive day count, and
 * as a "M-d-yyyy" tag, which is sent to the server. SubmitLeave checks the leave type, the date
 * order, the session limit and the remarks, asks for confirmation, then starts the upload task.
 * The request values travel through static fields that SubmitLeave writes on the UI thread and the
 * static postInspectionData reads on the background thread, so they must be set before the task
 * executes.
 */
package in.v3m.teacherapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * registerview must run before any handler, because every listener and calculation reads the views
 * it looks up.
 */
public class MarkLeaveActivity extends AppCompatActivity {
    static String GroupCode="",BranchCode="";
    static String StudentNo="";
    /**
     * These are static so the static postInspectionData can read them. Because they belong to the
     * class, values from an earlier instance stay until overwritten. An empty totalLeaveDays marks
     * an invalid range for SubmitLeave.
     */
    static String totalLeaveDays="0",fromDate="",toDate="",leaveType="",leaveReason="";
    Bundle bundle;
    Button btnFromDate,btnToDate,btnTotalDays,btnApplyStudentLeave;
    /**
     * Scratch date parts, overwritten by each step that parses or picks a date. mMonth is 1-based
     * after the session-date parse, the picker listeners and SubmitLeave, but 0-based right after
     * the Calendar read in registerview.
     */
    int mYear,mMonth,mDay;
    TextView tvCHeading;
    /**
     * After registerview this holds the session end as "yyyy-M-d" without zero padding, the form
     * SubmitLeave parses with the yyyy-MM-dd pattern.
     */
    String SessionEndDate="";
    Spinner spnLeaveType;
    EditText evLeaveRemarks;
    ArrayList<TwoFieldValue> lstLeaveType;
    ArrayList<String> bindingLeaveType;
    /**
     * Characters the remarks field refuses to take as typed input.
     */
    private String blockCharacterSet = "'<>";
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Returning "" drops the inserted text and returning null keeps it as typed. A single
            // typed ', < or > is a substring of the set, so it is dropped.
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerview needs the content view set first, since it looks up every widget by id.
        setContentView(R.layout.markleaveactivity);
        getSupportActionBar().hide();
        registerview();
    }

    /**
     * Scratch string that SubmitLeave uses to reformat the to date for the session comparison.
     */
    String toDateForDiffCount="";
    public void registerview()
    {

        // Expects the extras StudentName, ControlNo, StudentNo and SessionEndDate from the
        // starting intent.
        bundle=getIntent().getExtras();
        tvCHeading=(TextView)findViewById(R.id.tvCHeading);
        tvCHeading.setText(bundle.getString("StudentName").toString() + " (" + bundle.getString("ControlNo") + ")");
        StudentNo=bundle.getString("StudentNo");
        SessionEndDate=bundle.getString("SessionEndDate");
        // The dashboard has no session end date while none of its refreshes has reached the
        // server; the leave can't be checked against the session then.
        if (SessionEndDate.length() < 10) {
            Toast.makeText(MarkLeaveActivity.this, "App is unable to connect server due to week signal.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Only the first ten characters, the date part, are kept. Dashes become slashes, and the
        // tokens are read as month, day and year in that order.
        SessionEndDate=SessionEndDate.substring(0,10);
        String textMonth = String.valueOf(SessionEndDate.trim());
        if(textMonth.contains("-")){
            textMonth = textMonth.replace("-", "/");
        }
        StringTokenizer stt = new StringTokenizer(textMonth.trim(), "/");
        // parseInt drops leading zeros, so a month token "09" becomes 9 and the rebuilt date is
        // unpadded.
        mMonth = Integer.parseInt(stt.nextToken());
        mDay = Integer.parseInt(stt.nextToken());
        mYear = Integer.parseInt(stt.nextToken());
        SessionEndDate=(mYear + "-" + mMonth + "-" + mDay);
        btnTotalDays=(Button)findViewById(R.id.btnTotalDays);
        btnToDate=(Button)findViewById(R.id.btnToDate);
        btnFromDate=(Button)findViewById(R.id.btnFromDate);
        btnApplyStudentLeave=(Button)findViewById(R.id.btnApplyStudentLeave);
        spnLeaveType=(Spinner)findViewById(R.id.spnLeaveType);
        evLeaveRemarks=(EditText)findViewById(R.id.evLeaveRemarks);
        // Applies the character filter, so remarks never contain a typed quote or angle bracket.
        evLeaveRemarks.setFilters(new InputFilter[]{filter});
        // Leave types load in the background. The spinner stays empty until onPostExecute sets its
        // adapter, and until then SubmitLeave refuses because the spinner has no selected item.
        new FillLeaveType().execute("1");
        {
            // Both buttons start on today. Calendar months are 0-based, hence the +1 for both the
            // name and the tag.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 0);
            mYear = cal.get(Calendar.YEAR);
            mMonth = cal.get(Calendar.MONTH);
            mDay = cal.get(Calendar.DAY_OF_MONTH);
            btnFromDate.setText(mDay + " " + GetMonthName(mMonth + 1) + " " + mYear);
            btnFromDate.setTag((mMonth + 1) + "-" + mDay + "-" + mYear);
            btnToDate.setText(mDay + " " + GetMonthName(mMonth + 1) + " " + mYear);
            btnToDate.setTag((mMonth + 1) + "-" + mDay + "-" + mYear);
        }
        btnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePickerFromDate();
            }
        });
        btnToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePickerToDate();
            }
        });

        // With both dates equal the difference is 0, so the total starts at 1.
        calculateDateOnCalendarchange();
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    Calendar cal1;
    /**
     * The picker opens on today. setMinDate of now minus one second keeps today selectable and
     * blocks past days. The from date is not bounded by the to date here;
     * calculateDateOnCalendarchange catches a reversed range.
     */
    public void showDateTimePickerFromDate() {
        final Calendar cal = Calendar.getInstance();
        cal1 = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                cal1.set(year, monthOfYear, dayOfMonth);
                mYear = year;
                mMonth = monthOfYear;
                // The picker reports a 0-based month, so mMonth is incremented before it is used
                // for the name and the tag.
                mMonth++;
                mDay = dayOfMonth;
                btnFromDate.setText(mDay + " " + GetMonthName(mMonth) + " " + mYear);
                btnFromDate.setTag(mMonth + "-" + mDay + "-" + mYear);
                String selectedDate = Integer.toString(mYear) + "-" + Integer.toString(mMonth) + "-" + Integer.toString(mDay);
                String pattern = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                // This must follow the setText calls, because the day count is computed from the
                // buttons' display text.
                calculateDateOnCalendarchange();
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(sdf.parse(selectedDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            }};

        DatePickerDialog dpDialog=new DatePickerDialog(this, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
        dpDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dpDialog.show();
    }

    /**
     * Works like showDateTimePickerFromDate, with the same minimum date, but writes btnToDate.
     */
    public void showDateTimePickerToDate() {
        final Calendar cal = Calendar.getInstance();
        cal1 = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                cal1.set(year, monthOfYear, dayOfMonth);
                mYear = year;
                mMonth = monthOfYear;
                mMonth++;
                mDay = dayOfMonth;
                btnToDate.setText(mDay + " " + GetMonthName(mMonth) + " " + mYear);
                btnToDate.setTag(mMonth + "-" + mDay + "-" + mYear);
                String selectedDate = Integer.toString(mYear) + "-" + Integer.toString(mMonth) + "-" + Integer.toString(mDay);
                String pattern = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                Calendar c = Calendar.getInstance();
                // Recomputes from the updated button text, as the from-date listener does.
                calculateDateOnCalendarchange();
                try {
                    c.setTime(sdf.parse(selectedDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            }};

        DatePickerDialog dpDialog=new DatePickerDialog(this, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
        dpDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dpDialog.show();
    }
    /**
     * Recomputes the inclusive day count from the two buttons' display text, not from their tags.
     */
    public void calculateDateOnCalendarchange() {
        String dt1 = btnFromDate.getText().toString();
        // Splitting "d Mon yyyy" into at most three parts and rejoining with a trailing space
        // leaves the year part as "yyyy " after the second split. parse reads from the start and
        // ignores the trailing space.
        String[] arrOfStr1 = dt1.split(" ", 3);
        dt1 = "";
        for (String a : arrOfStr1) {
            dt1 = dt1 + a + " ";
        }

        String dt2 = btnToDate.getText().toString();
        String[] arrOfStr2 = dt2.split(" ", 3);
        dt2 = "";
        for (String a : arrOfStr2) {
            dt2 = dt2 + a + " ";
        }
        arrOfStr1 = dt1.split(" ", 3);
        arrOfStr2 = dt2.split(" ", 3);


        // GetMonthId turns the short name back into 1 to 12, giving "d/M/yyyy". The pattern
        // dd/M/yyyy parses this with one- or two-digit days.
        String dateStart = arrOfStr1[0] + "/" + GetMonthId(arrOfStr1[1]) + "/" + arrOfStr1[2];
        String dateStop = arrOfStr2[0] + "/" + GetMonthId(arrOfStr2[1]) + "/" + arrOfStr2[2];


        SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy");
        Date d1 = null;
        Date d2 = null;

            try {
                d1 = format.parse(dateStart);
                d2 = format.parse(dateStop);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }


        int totalDays = printDifference(d1, d2);
        // A negative difference means the to date is before the from date. The empty
        // totalLeaveDays is what SubmitLeave checks in order to refuse.
        if(totalDays<0)
        {
            totalLeaveDays = "";
            Toast.makeText(this, "Please select appropriate from and to date.", Toast.LENGTH_SHORT).show();
            btnTotalDays.setText("0");
            return;
        }
        else {
            // Both ends count. From equal to to gives 0 + 1 = 1 day; a to date three days after
            // the from date gives 3 + 1 = 4.
            totalLeaveDays = Integer.toString(totalDays+1);
            btnTotalDays.setText(totalLeaveDays);
        }

    }
    /**
     * Returns the whole days from startDate to endDate, negative when endDate is earlier. Both
     * callers pass dates parsed without a time, so they fall at midnight.
     */
    public int printDifference(Date startDate, Date endDate) {

        long different = endDate.getTime() - startDate.getTime();


        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        // 1000 × 60 × 60 × 24 = 86,400,000 milliseconds per day.
        long daysInMilli = hoursInMilli * 24;

        // Long division truncates toward zero, so only complete days count; a date one day back
        // gives -1.
        long elapsedDays = different / daysInMilli;

        return (int)elapsedDays;
    }
    /**
     * Runs the checks in order and returns at the first failure with a toast. When there is no
     * connection, it returns without any message.
     */
    public void SubmitLeave(View view)
    {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if(cd.isConnectingToInternet()) {
            // getIndex falls back to position 0 when the text is not found. An entry whose
            // ValueField is "0", or an empty spinner, counts as no leave type chosen.
            int SpinnerValue = getIndex(spnLeaveType, String.valueOf(spnLeaveType.getSelectedItem()));
            if (lstLeaveType != null && spnLeaveType.getSelectedItem() != null && !(lstLeaveType.get(SpinnerValue).ValueField.toString().equalsIgnoreCase("0"))) {
            } else {
                Toast.makeText(MarkLeaveActivity.this, "Please select leave type.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The tags carry month-day-year, the form sent to the server as FromDate and ToDate.
            fromDate = (btnFromDate.getTag().toString());
            toDate = (btnToDate.getTag().toString());
            if (totalLeaveDays.toString().equalsIgnoreCase("")) {
                Toast.makeText(this, "Please select appropriate from and to date.", Toast.LENGTH_SHORT).show();
                return;
            }
            {
                // Rebuilds the to date as "yyyy-M-d", the same form as SessionEndDate, so both
                // parse with one pattern. A to date equal to the session end gives 0 days and
                // passes; one day later gives -1 and is refused.
                Date d1 = null, d2 = null;
                toDateForDiffCount=(toDate);
                StringTokenizer stt = new StringTokenizer(toDateForDiffCount, "-");
                mMonth = Integer.parseInt(stt.nextToken());
                mDay = Integer.parseInt(stt.nextToken());
                mYear = Integer.parseInt(stt.nextToken());
                toDateForDiffCount=(mYear + "-" + mMonth + "-" + mDay);
                String pattern = "yyyy-MM-dd";
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(pattern);
                try {
                    d1 = sdf.parse(toDateForDiffCount);
                    d2 = sdf.parse(SessionEndDate);
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
                long diff = d2.getTime() - d1.getTime();
                long seconds = diff / 1000, minutes = seconds / 60, hours = minutes / 60, days = hours / 24;
                if (days < 0) {
                    Toast.makeText(MarkLeaveActivity.this, "Please select appropriate to date under session date.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The ValueField, not the shown text, is sent, under the key LeaveTypeName.
            leaveType = lstLeaveType.get(SpinnerValue).ValueField.toString();
            leaveReason = evLeaveRemarks.getText().toString().trim();
            if (leaveReason.equals("")) {
                Toast.makeText(MarkLeaveActivity.this, "Please enter the leave remarks.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Nothing is sent until the user confirms. Connectivity is checked again at that
            // moment, before the task starts.
            new AlertDialog.Builder(MarkLeaveActivity.this)
                    .setIcon(R.drawable.ic_action_alert)
                    .setTitle(R.string.app_name)
                    .setMessage("Are you sure, you want to submit leave?")
                    .setPositiveButton(R.string.possitive_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                                    if(cd.isConnectingToInternet()) {
                                        String url = MainModel.service_url + "/ApplyForNewLeave";
                                        new HttpAsyncSubmitTaskTask().execute(url);
                                    }
                                    else
                                    {
                                        Toast.makeText(MarkLeaveActivity.this,"You don't have internet connection.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                    )
                    .setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();

        }
    }
    /**
     * Posts the request built from the static fields and handles the reply on the UI thread.
     */
    private class HttpAsyncSubmitTaskTask extends AsyncTask<String, Void, String> {
        private boolean positive_negative = false;
        private ProgressDialog saveDialog = new ProgressDialog(MarkLeaveActivity.this);
        public HttpAsyncSubmitTaskTask() {
        }
        @Override
        protected String doInBackground(String... url) {
            // The returned string, either the server's reply or a local code, is handed to
            // onPostExecute.
            String result= postInspectionData(url[0]);
            return result;
        }
        @Override
        protected void onPreExecute() {
            saveDialog.setMessage("Submitting...");
            // While the request runs, a tap outside the progress dialog does not dismiss it.
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.show();
        }
        @Override
        protected void onPostExecute(String result) {
            if (saveDialog.isShowing()) {
                saveDialog.dismiss();
            }
            // -9, -99 and -999 are set on this side: -9 for a null response stream, -99 for a
            // status other than 200 or an exception, and -999 for a failed read. Any other result
            // only dismisses the dialog.
            if (result.equalsIgnoreCase("-9") || result.equalsIgnoreCase("-99") || result.equalsIgnoreCase("-999"))
            {
                Toast.makeText(MarkLeaveActivity.this, "App is unable to connect server due to week signal.", Toast.LENGTH_SHORT).show();
                positive_negative = false;
            }
            else if(result.equalsIgnoreCase("-1") || result.equalsIgnoreCase("0")) {
                Toast.makeText(MarkLeaveActivity.this,"Please contact administrator.", Toast.LENGTH_SHORT).show();
                positive_negative = false;
            }
            else if(result.equalsIgnoreCase("1")) {
                evLeaveRemarks.setText("");
                int position=0;
                String SpinnerValue=lstLeaveType.get(position).ValueField.toString();
                Toast.makeText(MarkLeaveActivity.this,"Leave submitted successfully.",Toast.LENGTH_SHORT).show();
                positive_negative = true;
                finish();
            }
        }
    }
    /**
     * Runs on the background thread and reads the static request fields, so SubmitLeave must have
     * set them before the task starts.
     */
    public static String postInspectionData(String url) {
        InputStream inputStream = null;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            JSONObject json = new JSONObject();
            json.put("GroupCode", MainModel.groupCode);
            json.put("BranchCode", MainModel.branchCode);
            json.put("StudentNo",StudentNo);
            json.put("TotalLeaveDays",totalLeaveDays);
            json.put("FromDate",fromDate);
            json.put("ToDate",toDate);
            json.put("LeaveTypeName",leaveType);
            json.put("StudentComments",leaveReason);
            // LeaveStatus is always sent as "1"; the remaining values come from the static fields
            // and MainModel.
            json.put("LeaveStatus","1");
            String se = json.toString();
            // The body is encoded as UTF-8, so remarks outside ASCII survive, and the headers
            // declare JSON for both the request and the expected reply.
            httpPost.setEntity(new StringEntity(se, "UTF-8"));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // Only status 200 reads the body. Any other status, and any exception including JSON
            // or network failures, becomes "-99".
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                }
                else
                    result = "-9";
            } else
                result = "-99";
        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
            result = "-99";
        }
        return result;
    }
    /**
     * Reads the body line by line and joins the lines with no separator, so a reply of "1"
     * followed by a newline still equals "1". Any failure while reading replaces the partial text
     * with "-999".
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        String result="",line;
        try {
            // No charset is given, so the reader decodes with the platform default.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = bufferedReader.readLine()) != null)
                result += line;
            inputStream.close();
        } catch (Exception ex) {
            result="-999";
        }
        return result;
    }
    /**
     * Closes the screen without submitting anything.
     */
    public void BackToStudentDashboad(View view)
    {
        finish();
    }
    /**
     * Pairs a leave type's server value with its display text. lstLeaveType holds these at the
     * same positions as the strings in bindingLeaveType, which lets a spinner position index
     * lstLeaveType. The outer class reads ValueField directly.
     */
    public class TwoFieldValue {
        private String ValueField = "", TextField = "";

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

    // Returns the position of the spinner item equal to the given text, or 0 if none matches.
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;

        // Items are compared with equals against the spinner's strings, so among leave types with
        // the same text the first position wins and its ValueField is used.
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * Fetches leave types from GetLeaveType and binds their display texts to the spinner.
     */
    private class FillLeaveType extends AsyncTask<String, Void, String> {
        public ProgressDialog bDialog = new ProgressDialog(MarkLeaveActivity.this);
        public FillLeaveType() {
        }
        @Override
        protected void onPreExecute() {
            bDialog.setMessage("Loading...");
            bDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = MainModel.service_url + "/GetLeaveType";
            JsonParser jsonParser = new JsonParser();
            // This call is outside the try. Inside it, a null array would make json.length()
            // throw, which is caught and turned into "-99".
            JSONArray json = jsonParser.getJSONFromUrl(url);
            try {
                // Both lists are replaced before the loop runs, so onPostExecute always has a list
                // for the adapter.
                lstLeaveType = new ArrayList<TwoFieldValue>();
                lstLeaveType.clear();
                bindingLeaveType = new ArrayList<String>();
                bindingLeaveType.clear();
                // If an exception is thrown partway through, the entries added so far stay in both
                // lists, and the task returns "-99".
                for (int i = 0; i < json.length(); i++) {
                    JSONObject ob = null;
                    ob = json.getJSONObject(i);
                    TwoFieldValue tfv = new TwoFieldValue();
                    // Every element must have both keys. A missing key throws JSONException and
                    // stops the loop.
                    tfv.setValueField(ob.getString("ValueField").trim());
                    tfv.setTextField(ob.getString("TextField").trim());
                    lstLeaveType.add(tfv);
                    bindingLeaveType.add(ob.getString("TextField").trim());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return "-99";
            }
            return "1";
        }
        @Override
        protected void onPostExecute(String result) {
            if (bDialog.isShowing()) {
                bDialog.dismiss();
            }
            // The adapter is set even on failure, so the spinner shows whatever entries were read,
            // and its first item starts selected.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(MarkLeaveActivity.this, android.R.layout.simple_dropdown_item_1line, bindingLeaveType);
            spnLeaveType.setAdapter(adapter);
            if (result.equalsIgnoreCase("-99")) {
                Toast.makeText(MarkLeaveActivity.this, "App is unable to connect server due to week signal.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Maps the three-letter names made by GetMonthName back to 1 to 12. Matching is exact and
     * case-sensitive, and any other text yields 12.
     */
    private int GetMonthId(String monthName) {
        int monthId = 12;
        if (monthName.equals("Jan")) {
            monthId = 1;
        } else if (monthName.equals("Feb")) {
            monthId = 2;
        } else if (monthName.equals("Mar")) {
            monthId = 3;
        } else if (monthName.equals("Apr")) {
            monthId = 4;
        } else if (monthName.equals("May")) {
            monthId = 5;
        } else if (monthName.equals("Jun")) {
            monthId = 6;
        } else if (monthName.equals("Jul")) {
            monthId = 7;
        } else if (monthName.equals("Aug")) {
            monthId = 8;
        } else if (monthName.equals("Sep")) {
            monthId = 9;
        } else if (monthName.equals("Oct")) {
            monthId = 10;
        } else if (monthName.equals("Nov")) {
            monthId = 11;
        } else if (monthName.equals("Dec")) {
            monthId = 12;
        }
        return monthId;
    }
    /**
     * Takes a 1-based month and returns its three-letter English name; a value outside 1 to 12
     * yields "Dec". The names must match GetMonthId's, because button text is parsed back through
     * it.
     */
    private String GetMonthName(int mM) {
        String month = "Dec";
        if (mM == 1) {
            month = "Jan";
        } else if (mM == 2) {
            month = "Feb";
        } else if (mM == 3) {
            month = "Mar";
        } else if (mM == 4) {
            month = "Apr";
        } else if (mM == 5) {
            month = "May";
        } else if (mM == 6) {
            month = "Jun";
        } else if (mM == 7) {
            month = "Jul";
        } else if (mM == 8) {
            month = "Aug";
        } else if (mM == 9) {
            month = "Sep";
        } else if (mM == 10) {
            month = "Oct";
        } else if (mM == 11) {
            month = "Nov";
        } else if (mM == 12) {
            month = "Dec";
        }
        return month;
    }
}
