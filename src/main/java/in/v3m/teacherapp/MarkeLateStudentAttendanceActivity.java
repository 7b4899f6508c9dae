// Late marking: students absent in today's submitted roll who came late are marked present at their arrival time.
package in.v3m.teacherapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picking a class-section runs ProgressTask, which loads today's roll. Taps then mark absent
 * students late or undo that mark. Submitting posts lstLate, and the confirmation dialog reloads
 * the roll afterwards.
 */
public class MarkeLateStudentAttendanceActivity extends AppCompatActivity {

    /**
     * The id given to showDialog, which onCreateDialog matches to build the time picker.
     */
    static final int TIME_DIALOG_ID = 1111;

    Spinner spnAttClassSection;
    ListView lstStuAtt;
    Button btnAttTime;
    TextView tvPresent, tvAbsent, tvSubmitted;
    StudentAttendanceAdapter adapter;
    /**
     * The current roll. Each load replaces it completely, and the position tags on the rows index
     * into it.
     */
    ArrayList<AttendanceData> lstAttData = new ArrayList<AttendanceData>();
    // Rows marked late on this screen and not yet submitted.
    ArrayList<AttendanceData> lstLate = new ArrayList<AttendanceData>();
    /**
     * presentStudent and absentStudent are the header counts; each toggle moves them by one. hour
     * and minute hold the picked time and start at the current time.
     */
    int presentStudent, absentStudent, hour, minute;
    /**
     * isSubmitted is "YES", "H" or "No", taken from the last load, and it decides what
     * setStudentAttendance allows. currDate is fixed when the screen is created and is sent both
     * in the roll URL and in every posted row.
     */
    String isSubmitted = "No", submitTime = "", currDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        getSupportActionBar().hide();

        spnAttClassSection = (Spinner) findViewById(R.id.spnAttClassSection);
        btnAttTime = (Button) findViewById(R.id.btnAttTime);
        lstStuAtt = (ListView) findViewById(R.id.lstStudentAttendance);
        tvPresent = (TextView) findViewById(R.id.tvPresent);
        tvAbsent = (TextView) findViewById(R.id.tvAbsent);
        tvSubmitted = (TextView) findViewById(R.id.tvSubmitTime);
        // This screen reuses the roll layout, but its leave button has no use here.
        findViewById(R.id.btnApplyLeave).setVisibility(View.GONE);

        currDate = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        // The button starts at the current time, so if it is never changed, late students are
        // stamped with the moment the screen opened.
        updateTime(hour, minute);
        btnAttTime.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The Activity builds this dialog once through onCreateDialog and reuses it on
                // later taps.
                showDialog(TIME_DIALOG_ID);
            }
        });

        // The "N/A" entry keeps the spinner from being empty when the teacher has no
        // class-sections, and GetStudentDetailsForAttendance loads nothing for it.
        String[] spnClassSection = new String[] {"N/A"};
        if (MainModel.teacherClassSection.size() > 0) {
            spnClassSection = new String[MainModel.teacherClassSection.size()];
            for (int i = 0; i < MainModel.teacherClassSection.size(); i++) {
                // Spinner positions equal the indexes of MainModel.teacherClassSection.
                // ProgressTask relies on this to find the section from the position.
                spnClassSection[i] = MainModel.teacherClassSection.get(i).classSectionName;
            }
        }
        ArrayAdapter<String> classSectionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spnClassSection);
        classSectionAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnAttClassSection.setAdapter(classSectionAdapter);
        // Android also calls onItemSelected for the first selection once the spinner is laid out,
        // so the first class-section loads without a tap.
        spnAttClassSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection loads that class-section's roll of today.
                GetStudentDetailsForAttendance();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Layout click handler for reloading; it does the same as picking an item in the spinner.
     */
    public void getStudentForAttendance(View v) {
        GetStudentDetailsForAttendance();
    }

    public void GetStudentDetailsForAttendance() {
        // Nothing loads for the placeholder or when offline, and the list keeps the roll it had.
        // The position is sent as a string because the task takes String parameters.
        if (!spnAttClassSection.getSelectedItem().equals("N/A") && new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
            new ProgressTask().execute(spnAttClassSection.getSelectedItemPosition() + "");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == TIME_DIALOG_ID) {
            // Passing false turns off 24-hour mode, which matches the AM/PM text that updateTime
            // writes.
            return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                    hour = hourOfDay;
                    minute = min;
                    updateTime(hour, minute);
                }
            }, hour, minute, false);
        }
        return null;
    }

    // Shows the time as "9:05 AM", as the attendance screen does.
    private void updateTime(int hours, int mins) {
        // Traced: hour 0 shows 12 AM, hour 12 shows 12 PM, and hour 13 with 5 minutes shows "1:05
        // PM". Minutes under ten get a leading zero.
        String timeSet = hours >= 12 ? "PM" : "AM";
        if (hours > 12) {
            hours -= 12;
        } else if (hours == 0) {
            hours = 12;
        }
        btnAttTime.setText(hours + ":" + (mins < 10 ? "0" + mins : String.valueOf(mins)) + " " + timeSet);
    }

    /**
     * An absent student of a submitted roll becomes present, late at the time on the time button; a
     * second tap undoes it before the submit.
     */
    public void setStudentAttendance(View v) {
        // This works whether v is the status view itself or a parent of it, because findViewById
        // also matches the view it is called on. The tag is the row position that getView stored.
        AttendanceData row = lstAttData.get((Integer) v.findViewById(R.id.btnAttStatus).getTag());
        // The checks run in order: holiday, then roll not yet submitted, then undo, then marking.
        // Undo is tested before the status, because a row marked late here already reads "P".
        if (isSubmitted.equalsIgnoreCase("H")) {
            Toast.makeText(this, "You can not mark late attendance on a holiday.", Toast.LENGTH_SHORT).show();
        } else if (!isSubmitted.equalsIgnoreCase("YES")) {
            Toast.makeText(this, "Please submit today's attendance first.", Toast.LENGTH_SHORT).show();
        } else if (lstLate.contains(row)) {
            lstLate.remove(row);
            row.setAttnStatus("A");
            row.setLateTime("0");
            presentStudent--;
            absentStudent++;
        } else if (row.getAttStatus().equals("A")) {
            lstLate.add(row);
            row.setAttnStatus("P");
            // The late time is the button text, such as "9:05 AM". postLateData later sends it
            // with the colon replaced.
            row.setLateTime(btnAttTime.getText().toString());
            presentStudent++;
            absentStudent--;
        } else {
            Toast.makeText(this, "Only an absent student can be marked late.", Toast.LENGTH_SHORT).show();
        }
        // Redraws the list so the row shows its red name, its late time and its new status image.
        adapter.notifyDataSetChanged();
        tvPresent.setText("P : " + presentStudent);
        tvAbsent.setText("A : " + absentStudent);
    }

    public void submitAttendance(View v) {
        // Nothing is sent until at least one student is marked late.
        if (lstLate.size() == 0) {
            Toast.makeText(this, "Please mark the late students first.", Toast.LENGTH_SHORT).show();
        } else if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage("Are you sure,you want to submit late attendance?")
                    .setPositiveButton(R.string.possitive_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The task reads lstLate in the background once it runs, which is
                            // after the user confirms.
                            new HttpAsyncSubmitTaskTask().execute(MainModel.service_url + "/SubmitLateStudentAttendance");
                        }
                    })
                    .setNegativeButton(R.string.negative_button, null)
                    .show();
        } else {
            Validation.showAlertDialog(this, "Internet Connection", "You don't have internet connection", false);
        }
    }

    public void BackToStudentDashboad(View v) {
        finish();
    }

    /**
     * Posts the late rows in the body shape of the roll submit: AttStatus the old "A", CurrentStatus
     * the new "P", PassengerType the arrival time with ":" as "~". Returns the body, "-99" for
     * another status, or "" on an exception.
     */
    private String postLateData(String url) {
        // Stays "" if any step below throws an exception.
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // The group, branch and submitting user come from the shared state in MainModel.
            jsonObject.put("GroupCode", MainModel.groupCode);
            jsonObject.put("BranchCode", MainModel.branchCode);
            jsonObject.put("AttendanceSubmittedBy", MainModel.userName);
            JSONArray jsonArray = new JSONArray();
            for (AttendanceData row : lstLate) {
                JSONObject item = new JSONObject();
                item.put("PassengerId", row.getStudentNo());
                item.put("AttStatus", "A");
                item.put("CurrentStatus", "P");
                item.put("AttDate", currDate);
                // For example, "9:05 AM" is sent as "9~05 AM".
                item.put("PassengerType", row.getLateTime().replace(":", "~"));
                jsonArray.put(item);
            }
            jsonObject.put("PassAttList", jsonArray);

            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new StringEntity(jsonObject.toString()));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
            // The body lines are joined without line breaks, so a body of "1" reaches the caller
            // as exactly "1".
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null)
                    result += line;
            } else {
                // "-99" stands for any status other than 200; the caller shows it as a connection
                // failure.
                result = "-99";
            }
        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Posts the late rows in the background, shows the result, and reloads the roll when the user
     * presses Ok.
     */
    private class HttpAsyncSubmitTaskTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = new ProgressDialog(MarkeLateStudentAttendanceActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Submitting attendance...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            return postLateData(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // This default message covers "", "-99" and any other body. Only "1" counts as
            // success, and "-1" asks the user to contact the administrator.
            String msg = "App is unable to connect server due to week signal.";
            if (result.equals("1")) {
                msg = "Late attendance submitted successfully.";
            } else if (result.equals("-1")) {
                msg = "Please contact administrator.";
            }
            new AlertDialog.Builder(MarkeLateStudentAttendanceActivity.this)
                    .setIcon(result.equals("1") ? R.drawable.ic_action_success : R.drawable.ic_action_cancel)
                    .setTitle(R.string.app_name)
                    .setMessage(msg)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Reloading replaces lstAttData and clears lstLate, so the screen
                            // shows the server's roll instead of the marks made here.
                            GetStudentDetailsForAttendance();
                        }
                    })
                    .show();
        }
    }

    /**
     * Loads today's roll of the class-section at the given spinner position, with the late time
     * of each student ("0" when not late).
     */
    private class ProgressTask extends AsyncTask<String, Void, ArrayList<AttendanceData>> {
        private ProgressDialog dialog = new ProgressDialog(MarkeLateStudentAttendanceActivity.this);
        /**
         * These values are gathered in the background and copied to the activity's fields only in
         * onPostExecute, which runs on the main thread.
         */
        String submitted = "No", time = "";
        int present, absent;

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Getting Data...");
            dialog.show();
        }

        @Override
        protected ArrayList<AttendanceData> doInBackground(String... id) {
            // The position string maps back to the section list, which depends on the spinner
            // keeping the same order.
            TeacherClassSection section = MainModel.teacherClassSection.get(Integer.parseInt(id[0]));
            // The URL is built as
            // service_url/GetStudentAttendanceDetail/group/branch/class/section/date.
            String uri = MainModel.service_url + "/GetStudentAttendanceDetail/" + MainModel.groupCode + "/" + MainModel.branchCode + "/" + section.classCode + "/" + section.sectionId + "/" + currDate;
            try {
                HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(uri));
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    JSONArray jsonArray = new JSONArray(EntityUtils.toString(httpResponse.getEntity()));
                    ArrayList<AttendanceData> list = new ArrayList<AttendanceData>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject row = jsonArray.getJSONObject(i);
                        AttendanceData attData = new AttendanceData();
                        attData.setStudentNo(row.getString("StudentNo"));
                        attData.setStudentName(row.getString("StudentName"));
                        attData.setAttnStatus(row.getString("AttStatus"));
                        attData.setControlNo(row.getString("ControlNo"));
                        // Defaults to "0", so rows without a LateTime count as not late.
                        attData.setLateTime(row.optString("LateTime", "0"));
                        list.add(attData);
                        // Any status other than P counts as absent. For example, statuses P, A and
                        // L give present 1 and absent 2.
                        if (row.getString("AttStatus").equalsIgnoreCase("P")) {
                            present++;
                        } else {
                            absent++;
                        }
                        // The submit flag comes with every row. A row with YES or Holiday
                        // overwrites the flag, so among several such rows the last one wins.
                        if (row.getString("IsSubmited").equalsIgnoreCase("YES")) {
                            submitted = "YES";
                            time = row.getString("SubmittedDT");
                        } else if (row.getString("IsSubmited").equalsIgnoreCase("Holiday")) {
                            submitted = "H";
                        }
                    }
                    return list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null for a status other than 200 or any parse error; onPostExecute then
            // leaves the screen as it was.
            return null;
        }

        protected void onPostExecute(ArrayList<AttendanceData> list) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (list != null) {
                lstAttData = list;
                // Pending late marks are dropped because the rows they pointed to have been
                // replaced.
                lstLate.clear();
                isSubmitted = submitted;
                adapter = new StudentAttendanceAdapter(MarkeLateStudentAttendanceActivity.this, lstAttData);
                lstStuAtt.setAdapter(adapter);
                presentStudent = present;
                absentStudent = absent;
                tvPresent.setText("P : " + presentStudent);
                tvAbsent.setText("A : " + absentStudent);
                // Shows "Submitted At : " followed by the time, or "Holiday", or "N/S" when the
                // roll is not submitted.
                tvSubmitted.setText(submitted.equals("YES") ? "Submitted At : " + time : submitted.equals("H") ? "Holiday" : "N/S");
            }
        }
    }

    // A late student's name is shown in red with the arrival time.
    private class StudentAttendanceAdapter extends ArrayAdapter<AttendanceData> {
        public StudentAttendanceAdapter(Context context, ArrayList<AttendanceData> attData) {
            super(context, 0, attData);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AttendanceData attStudent = getItem(position);
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(R.layout.attendance_row, parent, false);

            TextView studentName = (TextView) view.findViewById(R.id.tvStudentName);
            TextView studentAttStatus = (TextView) view.findViewById(R.id.btnAttStatus);
            ImageView studentAttImage = (ImageView) view.findViewById(R.id.ivAttStatus);
            // "0" is the not-late value set both by the load and by an undo.
            boolean late = !attStudent.getLateTime().equals("0");

            ((TextView) view.findViewById(R.id.tvControlNo)).setText(attStudent.getControlNo());
            ((TextView) view.findViewById(R.id.tvStudentNo)).setText(attStudent.getStudentNo());
            studentName.setText(late ? attStudent.getStudentName() + " (" + attStudent.getLateTime() + ")" : attStudent.getStudentName());
            studentName.setTextColor(late ? Color.RED : Color.BLACK);
            studentAttStatus.setText(attStudent.getAttStatus());
            // setStudentAttendance reads this position tag back to find the row.
            studentAttStatus.setTag(position);
            // "A" shows the absent image, "P" the present image, and any other status the leave
            // image.
            if (attStudent.getAttStatus().equals("A"))
                studentAttImage.setImageResource(R.drawable.ic_absentcircle);
            else if (attStudent.getAttStatus().equals("P"))
                studentAttImage.setImageResource(R.drawable.ic_presentcircle);
            else
                studentAttImage.setImageResource(R.drawable.ic_leavecircle);
            return view;
        }
    }
}
