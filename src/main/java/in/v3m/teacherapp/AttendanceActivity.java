/*
 * Shows the teacher's class sections in a spinner and loads the students of the chosen section for
 * today's date through ProgressTask. The teacher can tap a row's status to toggle it between P and
 * A, and the P/A counters follow each toggle. HttpAsyncSubmitTaskTask then posts the whole list
 * through postInspectionData. The list, date, submit state and time button are static, because
 * that static method reads them and AsyncTask results are written back into them. onCreate must
 * run first, since it sets currDate and btnAttTime. Picking a class clears the screen and onResume
 * reloads it. A row picked by click is handed to MarkLeaveActivity.
 */
package in.v3m.teacherapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends AppCompatActivity {

    Spinner spnAttClassSection;
    ListView lstStuAtt;
    Button btnApplyLeave;

    /**
     * Id passed to showDialog and matched in onCreateDialog to build the time picker.
     */
    static final int TIME_DIALOG_ID = 1111;

    /**
     * Time in 24-hour form (hour 0-23). It seeds the time picker and is rendered by updateTime
     * into the button text.
     */
    private int hour;
    private int minute;

    /**
     * Static because postInspectionData sends this button's text as the time of every record.
     */
    public static Button btnAttTime;

    StudentAttendanceAdapter adapter;

    /**
     * Static so that static postInspectionData can read it. ProgressTask builds a new list and
     * onPostExecute puts it here with the adapter, so toggles and the submit payload act on the
     * same objects.
     */
    static ArrayList<AttendanceData> lstAttData;

    TextView tvPresent,tvAbsent,tvSubmitted;

    /**
     * Counted in ProgressTask from each row's AttStatus and then moved by one on each toggle. On
     * load, any status other than P counts as absent.
     */
    private int presentStudent;
    private int absentStudent;
    /**
     * SubmittedDT of the last row the server marked as submitted. A class change sets it to "N/S".
     */
    private static String submitTime = "";
    /**
     * isSubmitted is "No", "YES" or "H" after a load and blocks toggling, submit and leave when
     * YES or H. currDate has the form MM-dd-yyyy and goes into both the GET path and each posted
     * AttDate.
     */
    private static String isSubmitted,currDate;

    /**
     * Filled by a row click. Empty strings mean no student is selected, which submitLeave rejects.
     */
    String studentNoForLeave="",studentNameForLeave="",ControlNo ="";

    ConnectionDetector cd;

    Bundle bundle;

    /**
     * Read from the launch extras and passed on unchanged to MarkLeaveActivity.
     */
    String SessionEndDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        getSupportActionBar().hide();

        // The launching intent must carry extras, since getExtras returns null otherwise and the
        // next line would throw.
        bundle = getIntent().getExtras();

        SessionEndDate = bundle.getString("SessionEndDate");

        spnAttClassSection = (Spinner) findViewById(R.id.spnAttClassSection);
        btnAttTime = (Button) findViewById(R.id.btnAttTime);
        lstStuAtt = (ListView) findViewById(R.id.lstStudentAttendance);
        tvPresent = (TextView) findViewById(R.id.tvPresent);
        tvAbsent = (TextView) findViewById(R.id.tvAbsent);
        tvSubmitted = (TextView) findViewById(R.id.tvSubmitTime);

        // get the current time
        final Calendar c = Calendar.getInstance();

        // Month first, then day, each two digits, then a four-digit year. This is the shape the
        // server path and payload receive.
        SimpleDateFormat formatterr = new SimpleDateFormat("MM-dd-yyyy");

        Date date = new Date();

        currDate = formatterr.format(date).toString(); //Setting the date

        // HOUR_OF_DAY gives 0-23, which is the form updateTime expects.
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        // set current time into textview
        updateTime(hour, minute);

        // add a click listener to the button
        addButtonClickListener();

        // Spinner entries are built in the same order as MainModel.teacherClassSection, so a
        // spinner position doubles as an index into that list in ProgressTask. "N/A" marks an
        // empty list and makes GetStudentDetailsForAttendance skip loading.
        String[] spnClassSection = null;
        if(MainModel.teacherClassSection.size() > 0) {
            spnClassSection = new String[MainModel.teacherClassSection.size()];
            for (int i=0;i<MainModel.teacherClassSection.size();i++) {
                spnClassSection[i] = MainModel.teacherClassSection.get(i).classSectionName;
            }
        }else{
            spnClassSection = new String[] {"N/A"};
        }
        ArrayAdapter<String> classSectionSpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spnClassSection);
        classSectionSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnAttClassSection.setAdapter(classSectionSpinnerArrayAdapter);

        spnAttClassSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the list, the counters and the submit label for the new class. This does
                // not reload; loading happens in onResume or getStudentForAttendance.
                // A student picked for leave belongs to the old class.
                studentNameForLeave="";
                studentNoForLeave="";
                ControlNo ="";
                lstAttData = new ArrayList<AttendanceData>();
                adapter = new StudentAttendanceAdapter(AttendanceActivity.this, lstAttData );
                lstStuAtt.setAdapter(adapter);

                presentStudent = 0;
                absentStudent = 0;
                submitTime = "N/S";

                tvPresent.setText("P : "+presentStudent);
                tvAbsent.setText("A : "+absentStudent);
                tvSubmitted.setText("Submitted At : "+submitTime);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onResume() {
        // Clears any leave selection and reloads, so returning from MarkLeaveActivity shows the
        // statuses as the server now has them.
        studentNameForLeave="";
        studentNoForLeave="";
        ControlNo ="";
        GetStudentDetailsForAttendance();
        super.onResume();
    }

    /**
     * The View parameter fits the signature of a layout onClick handler and is ignored.
     */
    public void getStudentForAttendance(View v){
        GetStudentDetailsForAttendance();
    }

    public void GetStudentDetailsForAttendance(){
        // "N/A" means the teacher has no sections, so nothing is requested.
        if (spnAttClassSection.getSelectedItem().equals("N/A")) {
        }
        else {
            cd = new ConnectionDetector(getApplicationContext());

            // When offline the load is skipped with no message shown.
            if (cd.isConnectingToInternet()) {
                // The spinner position is sent as a string and parsed back into an index in
                // doInBackground.
                new ProgressTask().execute(spnAttClassSection.getSelectedItemPosition() + "");
            }
        }
    }
    // open the time picker when the time button is tapped
    public void addButtonClickListener() {

        btnAttTime = (Button) findViewById(R.id.btnAttTime);

        btnAttTime.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View arg0) {
                // This is a managed dialog: the activity calls onCreateDialog the first time this
                // id is shown and keeps the dialog for later calls.
                showDialog(TIME_DIALOG_ID);
            }

        });
    }

    // Handle button click to show time picker dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:
                // Seeded with the current hour and minute. The final false selects the 12-hour
                // display.
                return new TimePickerDialog(this, timePickerListener, hour, minute,
                        false);
        }
        // Unknown ids yield no dialog.
        return null;
    }

    // the callback received when the user "sets" the time in the dialog
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        // The parameter minute hides the field, which is why the field is written through
        // AttendanceActivity.this.
        public void onTimeSet(TimePicker view, int hour1, int minute) {
            hour = hour1;
            AttendanceActivity.this.minute = minute;

            // set current time into textview
            updateTime(hour, minute);
        }
    };

    /**
     * Pads to two digits, so 7 becomes "07" and 12 stays "12".
     */
    private static String utilTime(int value) {

        if (value < 10)
            return "0" + String.valueOf(value);
        else
            return String.valueOf(value);
    }

    // Used to convert 24hr format to 12hr format with AM/PM values
    private void updateTime(int hours, int mins) {

        // Maps 0 to 12 AM, 1-11 to AM, 12 to PM and 13-23 to hour minus 12 PM. For example, 14:05
        // gives "2:05 PM" and 0:30 gives "12:30 AM". Only the minutes are padded, so 9:05 stays
        // "9:05 AM".
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";


        String minutes ="";

        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();

        // This exact text is what postInspectionData later sends.
        btnAttTime.setText(aTime);
    }

    /**
     * v is the status view or its row. findViewById also matches a view's own id, so either works.
     * The found view's tag is the row position set in getView. Status "p" in any case becomes A
     * and everything else becomes P. For example, P:10 A:2 becomes P:9 A:3 after tapping a present
     * student.
     */
    public void setStudentAttendance(View v) {

        TextView tvStudentAttStatus = (TextView)v.findViewById(R.id.btnAttStatus);

        // A day already submitted or marked as a holiday cannot be edited locally.
        if(isSubmitted != null && isSubmitted.equalsIgnoreCase("YES")){
            Toast.makeText(AttendanceActivity.this, "Already marked.",Toast.LENGTH_SHORT).show();
        } else {
            if(isSubmitted != null && isSubmitted.equalsIgnoreCase("H")){
                Toast.makeText(AttendanceActivity.this, "You can not update attendance because holiday already marked.",Toast.LENGTH_SHORT).show();
            } else {
                if (lstAttData.get((Integer) tvStudentAttStatus.getTag()).getAttStatus().toString().equalsIgnoreCase("p")) {
                    lstAttData.get((Integer) tvStudentAttStatus.getTag()).setAttnStatus("A");
                    adapter.notifyDataSetChanged();

                    absentStudent++;
                    presentStudent--;

                    tvPresent.setText("P : " + presentStudent);
                    tvAbsent.setText("A : " + absentStudent);
                } else {
                    lstAttData.get((Integer) tvStudentAttStatus.getTag()).setAttnStatus("P");
                    adapter.notifyDataSetChanged();

                    // A non-P status, leave included, was counted as absent on load, so turning it
                    // to P moves one count back.
                    absentStudent--;
                    presentStudent++;

                    tvPresent.setText("P : " + presentStudent);
                    tvAbsent.setText("A : " + absentStudent);
                }
            }
        }
    }

    /**
     * Guards run in order: already submitted, holiday, empty list, then connectivity. Only then
     * does the confirm dialog start the post.
     */
    public void submitAttendance(View v){

        if(isSubmitted != null && isSubmitted.equalsIgnoreCase("YES")){
            Validation.showAlertDialog(AttendanceActivity.this, "Attendance", "Attendance is already marked.", false);
        }
        else {
            if(isSubmitted != null && isSubmitted.equalsIgnoreCase("H")){
                Validation.showAlertDialog(AttendanceActivity.this, "Attendance", "You can not mark attendance because holiday already marked.", false);
            }else {
                // The count is zero after a class change or when a load returned no rows.
                if(lstStuAtt.getCount() > 0) {
                    if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {

                        new AlertDialog.Builder(AttendanceActivity.this)
                                .setTitle(R.string.app_name)
                                .setMessage("Are you sure,you want to submit attendance?")
                                .setPositiveButton(R.string.possitive_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        String url = MainModel.service_url + "/SubmitAllStudentAttendance";

                                        new HttpAsyncSubmitTaskTask().execute(url);
                                    }
                                })
                                .setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                })
                                .show();
                    } else {
                        Validation.showAlertDialog(AttendanceActivity.this, "Internet Connection", "You don't have internet connection", false);
                    }
                }else{
                    Validation.showAlertDialog(AttendanceActivity.this, "No Student", "Either class is not selected or there is no student for attendance.", false);
                }
            }
        }
    }

    /**
     * Posts the whole list and maps the result: "-9", "-99" and "-999" come from
     * postInspectionData, "" from an exception there, and "-1" from the server. Any other string is
     * reported as success.
     */
    private class HttpAsyncSubmitTaskTask extends AsyncTask<String, Void, String> {
        /**
         * Created when the task object is constructed, so the task must be built on the UI thread
         * with a live activity.
         */
        private ProgressDialog dialog = new ProgressDialog(AttendanceActivity.this);
        @Override
        protected void onPreExecute() {
            dialog.setMessage("Submitting attendance...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs off the UI thread and reads the static lstAttData, currDate and btnAttTime.
            return postInspectionData(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            String msg ="";
            int flag =0;

            // For example, a non-200 reply yields "-99" and a thrown exception yields "". Both
            // show the connection message, while "-1" asks the user to contact the administrator.
            if(result.equalsIgnoreCase("-9") || result.equalsIgnoreCase("-99") || result.equalsIgnoreCase("-999") || result.equals("")){
                msg = "App is unable to connect server due to week signal.";
                flag = 0;
            }
            else {
                if (result.equalsIgnoreCase("-1")) {
                    msg = "Please contact administrator.";
                    flag = 0;
                } else {
                    msg = "Attendance submitted successfully.";
                    flag = 1;
                }
            }

            new AlertDialog.Builder(AttendanceActivity.this)
                    .setIcon(flag == 1 ? R.drawable.ic_action_success : R.drawable.ic_action_cancel)
                    .setTitle(R.string.app_name)
                    .setMessage(msg)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            // Reloads the same section after OK, so isSubmitted and submitTime
                            // come from the server again. If the server now reports the day as
                            // submitted, further edits are blocked.
                            if (spnAttClassSection.getSelectedItem().equals("N/A")) {

                            }
                            else {
                                cd = new ConnectionDetector(getApplicationContext());

                                if (cd.isConnectingToInternet()) {
                                    new ProgressTask().execute(spnAttClassSection.getSelectedItemPosition() + "");
                                }
                            }

                        }
                    })
                    .show();
        }
    }

    /**
     * Takes the spinner position as a string. It returns the parsed rows, or null on a non-200
     * reply or any HTTP or JSON exception.
     */
    private class ProgressTask extends AsyncTask<String, Void, ArrayList<AttendanceData>> {

        private ProgressDialog dialog = new ProgressDialog(AttendanceActivity.this);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Getting Data...");
            this.dialog.show();
        }

        @Override
        protected ArrayList<AttendanceData> doInBackground(String... id) {
            // Valid only while the spinner order matches MainModel.teacherClassSection.
            int index = Integer.parseInt(id[0]);

            String classCode = MainModel.teacherClassSection.get(index).classCode;
            String sectionCode = MainModel.teacherClassSection.get(index).sectionId;

            // Path segments are group, branch, class, section and date, in that order.
            String uri = MainModel.service_url + "/GetStudentAttendanceDetail/" + MainModel.groupCode + "/" + MainModel.branchCode+"/"+classCode+"/"+sectionCode+"/"+currDate;

            HttpGet httpGet = new HttpGet(uri);
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = httpclient.execute(httpGet);

                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String strResponse = EntityUtils.toString(httpResponse.getEntity());
                    JSONArray jsonArray = new JSONArray(strResponse);

                    // Counters and isSubmitted are reset only after a 200 reply, just before
                    // parsing.
                    presentStudent = 0;
                    absentStudent = 0;
                    isSubmitted = "No";

                    ArrayList<AttendanceData> lstData = new ArrayList<AttendanceData>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        AttendanceData attData = new AttendanceData();

                        attData.setStudentNo(jsonArray.getJSONObject(i).getString("StudentNo"));
                        attData.setStudentName(jsonArray.getJSONObject(i).getString("StudentName"));
                        attData.setAttnStatus(jsonArray.getJSONObject(i).getString("AttStatus"));
                        attData.setControlNo(jsonArray.getJSONObject(i).getString("ControlNo"));
                        lstData.add(attData);

                        // Only P counts as present. Absent and any leave code count as absent.
                        if(jsonArray.getJSONObject(i).getString("AttStatus").equalsIgnoreCase("P")){
                            presentStudent++;
                        }
                        else{
                            absentStudent++;
                        }

                        // If both YES and Holiday rows appear, the later row decides isSubmitted.
                        // submitTime comes from the last YES row.
                        if(jsonArray.getJSONObject(i).getString("IsSubmited").equalsIgnoreCase("YES")){
                            isSubmitted = "YES";
                            submitTime = jsonArray.getJSONObject(i).getString("SubmittedDT");
                        }

                        if(jsonArray.getJSONObject(i).getString("IsSubmited").equalsIgnoreCase("Holiday")){
                            isSubmitted = "H";
                        }
                    }
                    // An empty JSON array gives an empty list, which onPostExecute does not
                    // display.
                    return lstData;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            // Reached on a non-200 reply or after a caught exception.
            return null;
        }

        /**
         * Only a non-empty result replaces the list, adapter and labels. Otherwise the screen
         * keeps what it showed before, such as the empty list left by a class change.
         */
        protected void onPostExecute(ArrayList<AttendanceData> arrayList) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if(arrayList != null && arrayList.size() > 0) {
                // Sharing this one list means toggles, the adapter and the submit payload all use
                // the same objects.
                lstAttData = arrayList;
                adapter = new StudentAttendanceAdapter(AttendanceActivity.this, arrayList);
                lstStuAtt.setAdapter(adapter);

                lstStuAtt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Tracks the highlighted row so the previous one can be reset to white when
                    // another is tapped.
                    View _lastColored;

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                        if(_lastColored != null)
                        {
                            _lastColored.setBackgroundColor(Color.rgb(255,255,255));
                            _lastColored.invalidate();
                        }
                        _lastColored = view;

                        view.setBackgroundColor(Color.parseColor("#FFE6E6"));

                        //Getting values from selected ListItem
                        TextView tvStudentNo = (TextView) view.findViewById(R.id.tvStudentNo);
                        TextView tvStudentName = (TextView) view.findViewById(R.id.tvStudentName);
                        TextView tvControlNo = (TextView) view.findViewById(R.id.tvControlNo);

                        // These three values become the extras sent by submitLeave.
                        studentNoForLeave = tvStudentNo.getText().toString();
                        studentNameForLeave = tvStudentName.getText().toString();
                        ControlNo = tvControlNo.getText().toString();
                    }
                });

                tvPresent.setText("P : "+presentStudent);
                tvAbsent.setText("A : "+absentStudent);

                // An empty or "NA" time shows "N/S" without the "Submitted At" prefix.
                if(submitTime.equals("") || submitTime.equals("NA")){
                    tvSubmitted.setText("N/S");
                }
                else{
                    tvSubmitted.setText("Submitted At : "+submitTime);
                }
            }
        }
    }

    /**
     * Posts GroupCode, BranchCode and AttendanceSubmittedBy together with PassAttList, one object
     * per student. It returns the response body, "-9" for a missing entity stream, "-99" for a
     * non-200 status and "-999" for a read failure. It returns "" when an exception is thrown
     * before any of these is set.
     */
    public static String postInspectionData(String urlToHit) {
        InputStream inputStream = null;
        String result = "";
        try {

            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(urlToHit);

            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("GroupCode", MainModel.groupCode);
            jsonObject.put("BranchCode", MainModel.branchCode);
            jsonObject.put("AttendanceSubmittedBy", MainModel.userName);

            JSONArray jsonArray = new JSONArray();
            // lstAttData must be non-null here. submitAttendance only gets this far when the list
            // view has rows.
            for(int i=0;i<lstAttData.size();i++){
                JSONObject itemJsonObject = new JSONObject();

                // PassengerId carries the student number. AttStatus and CurrentStatus both get the
                // same status.
                itemJsonObject.put("PassengerId", lstAttData.get(i).getStudentNo());
                itemJsonObject.put("AttStatus", lstAttData.get(i).getAttStatus());
                itemJsonObject.put("CurrentStatus", lstAttData.get(i).getAttStatus());
                itemJsonObject.put("AttDate", currDate);
                // PassengerType carries the time button text with ":" replaced by "~", so "2:05
                // PM" is sent as "2~05 PM".
                itemJsonObject.put("PassengerType",btnAttTime.getText().toString().replace(":","~"));

                jsonArray.put(itemJsonObject);
            }

            jsonObject.put("PassAttList", jsonArray);
            String json = "";

            // 4. convert JSONObject to JSON to String
            json = jsonObject.toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json);

            // 6. set httpPost Entity
            httpPost.setEntity(se);

            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                inputStream = httpResponse.getEntity().getContent();

                // 10. convert inputstream to string
                if (inputStream != null)

                    result = convertInputStreamToString(inputStream);

                else
                    result = "-9";
            }
            else {
                result = "-99";
            }
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            // Every failure is only logged, and the caller sees whatever result held at that
            // point.
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Lines are joined with no separator, so the lines "[1" and "]" become "[1]". "-999" is
     * returned if reading throws.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            String result = "";
            while ((line = bufferedReader.readLine()) != null)
                result += line;

            inputStream.close();
            return result;
        }
        catch(Exception ex){
            inputStream.close();
        }
        return "-999";
    }

    /**
     * The layout id passed to super is 0 because getView inflates attendance_row itself and reuses
     * any recycled view.
     */
    private class StudentAttendanceAdapter extends ArrayAdapter<AttendanceData> {
        AttendanceData attStudent;

        public StudentAttendanceAdapter(Context context, ArrayList<AttendanceData> attData) {
            super(context, 0, attData);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Kept as a field but set afresh for each row before use.
            attStudent = getItem(position);

            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.attendance_row, parent, false);

            TextView controlNo = (TextView) view.findViewById(R.id.tvControlNo);
            TextView studentNo = (TextView) view.findViewById(R.id.tvStudentNo);
            TextView studentName = (TextView) view.findViewById(R.id.tvStudentName);
            TextView studentAttStatus = (TextView) view.findViewById(R.id.btnAttStatus);
            ImageView studentAttImage = (ImageView) view.findViewById(R.id.ivAttStatus);

            controlNo.setText(attStudent.getControlNo());
            studentNo.setText(attStudent.getStudentNo());
            studentName.setText(attStudent.getStudentName());
            studentAttStatus.setText(attStudent.getAttStatus());
            // The position tag is how setStudentAttendance finds the row's object in lstAttData.
            studentAttStatus.setTag(position);


            // A shows the absent icon and P the present icon. Every other code shows the leave
            // icon.
            if (attStudent.getAttStatus().equals("A"))
                studentAttImage.setImageResource(R.drawable.ic_absentcircle);
            else if(attStudent.getAttStatus().equals("P"))
                studentAttImage.setImageResource(R.drawable.ic_presentcircle);
            else
                studentAttImage.setImageResource(R.drawable.ic_leavecircle);

            return view;
        }
    }

    public void BackToStudentDashboad(View v)
    {
        finish();
    }

    /**
     * Leave is blocked for a submitted or holiday day and needs a row picked by click first. The
     * picked student and SessionEndDate go to MarkLeaveActivity as extras.
     */
    public void submitLeave(View v){

        if(isSubmitted != null && isSubmitted.equalsIgnoreCase("YES")) {
            Toast.makeText(AttendanceActivity.this, "You can not mark leave because attendance has been already marked.",Toast.LENGTH_SHORT).show();
        }else{
            if(isSubmitted != null && isSubmitted.equalsIgnoreCase("H")){
                Toast.makeText(AttendanceActivity.this, "You can not mark leave because holiday already marked.",Toast.LENGTH_SHORT).show();
            }else {
                if (studentNameForLeave.equals("") || studentNoForLeave.equals("")) {
                    Toast.makeText(AttendanceActivity.this, "Please select student first.",Toast.LENGTH_SHORT).show();
                } else {
                    Intent home = new Intent(AttendanceActivity.this, MarkLeaveActivity.class);
                    home.putExtra("StudentNo",studentNoForLeave);
                    home.putExtra("StudentName",studentNameForLeave);
                    home.putExtra("ControlNo",ControlNo);
                    home.putExtra("SessionEndDate",SessionEndDate);
                    startActivity(home);
                }
            }
        }
    }
}
