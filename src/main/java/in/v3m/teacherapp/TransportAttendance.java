/*
 * Marks attendance for a transport route. It loads the route's passengers for the pickup or drop
 * leg from a web service, lists them with a toggle button each, and posts the marks back. onCreate
 * reads the route id from the intent extras, takes routeType from the radio buttons and starts
 * GetPassangerListForAttendance; each radio change starts another load. The loaded rows sit in the
 * static passengerData, which the adapter draws, SetAttendanceStatus edits by row position, and
 * postInspectionData serialises on a background thread after the user confirms a submit. A
 * non-empty SchoolAttendanceStatus from the server blocks both toggling and submitting.
 */
package in.v3m.teacherapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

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

public class TransportAttendance extends AppCompatActivity {

    Bundle bundle;
    ListView lvPassangerData;
    /**
     * Set to null when each load starts and replaced by that load's result. Its indexes match the
     * position tags that PassengerAdapter puts on each row button, so a tag picks out the same
     * passenger here.
     */
    static ArrayList<TPTRouteAtt_Model> passengerData;
    /**
     * Static so that the static postInspectionData can read it. It holds "0" until onCreate copies
     * in the "fifthValue" extra.
     */
    static String routeId = "0";
    private ProgressDialog dialog;
    TextView gtvTotalHeading;
    RadioGroup rbPickupDropGroup;
    RadioButton rbDrop,rbPickUp;
    /**
     * Either "pickup" or "drop". It is appended as the last path segment of the load URL, so it
     * must be set before a load task runs doInBackground.
     */
    static String routeType = "";
    /**
     * Holds the "SchoolAttendanceStatus" value of the last element of the latest load. It is null
     * while a load runs and when the reply had no elements; any non-empty value locks marking and
     * submission.
     */
    String SchoolAttendanceStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transportattendanceactivity);

        this.getSupportActionBar().hide();
        bundle = getIntent().getExtras();
        routeId = bundle.getString("fifthValue");

        rbPickUp = (RadioButton) findViewById(R.id.rbPickup);
        rbDrop = (RadioButton) findViewById(R.id.rbDrop);
        // The first load needs a leg before any radio change has happened, so the initial checked
        // state of the pickup button decides it.
        if (rbPickUp.isChecked()) {
            routeType = "pickup";
        }
        else {
            routeType = "drop";
        }

        lvPassangerData = (ListView) findViewById(R.id.lvPassengerAttendance);
        gtvTotalHeading = (TextView) findViewById(R.id.tvTotalHeading);
        rbPickupDropGroup = (RadioGroup) findViewById(R.id.rbPickupDropGroup);

        // The connectivity check guards only this first load; the listener below starts its loads
        // directly.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (cd.isConnectingToInternet()) {
            GetPassangerListForAttendance getPassangerListForAttendance = new GetPassangerListForAttendance();
            getPassangerListForAttendance.execute();
        } else {
            Validation.showAlertDialog(TransportAttendance.this, "Internet Connection", "You don't have internet connection", false);
        }
        // Each change writes routeType before starting a new task, because doInBackground reads
        // the static field when it builds the URL.
        rbPickupDropGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rbPickup) {
                            routeType = "pickup";
                            GetPassangerListForAttendance getPassangerListForAttendance = new GetPassangerListForAttendance();
                            getPassangerListForAttendance.execute();
                        } else {
                            routeType = "drop";
                            GetPassangerListForAttendance getPassangerListForAttendance = new GetPassangerListForAttendance();
                            getPassangerListForAttendance.execute();
                        }

                    }
                }
        );
    }

    /**
     * Closes the screen without sending anything; marks not yet submitted exist only in
     * passengerData.
     */
    public void BackToStudentDashboad(View v) {
        finish();
    }
    /**
     * Toggles one passenger between "A" and "P". The clicked view's parent TableRow is searched
     * for the row's button, and the button's tag (the adapter position) indexes passengerData. For
     * example, a row at position 3 showing "A" turns green and "P", and passengerData.get(3)
     * becomes "P", so submission sends AttStatus "1" for it. Any value other than "A", including
     * "P", becomes "A".
     */
    public void SetAttendanceStatus(View v) {
        if(SchoolAttendanceStatus!=null &&!SchoolAttendanceStatus.equalsIgnoreCase("")){
            Toast.makeText(this, "Transport route attendance already marked.", Toast.LENGTH_SHORT).show();
        }
        else{
            TableRow par = (TableRow) v.getParent();
            final Button btnPassengerAtt = (Button) par.findViewById(R.id.btnPassengerAtt);
            TPTRouteAtt_Model obj = passengerData.get(Integer.parseInt(btnPassengerAtt.getTag().toString()));
            if ("A".equals(obj.getIsAttendanceMarked())) {
                btnPassengerAtt.setBackgroundColor(Color.parseColor("#5FAD4C"));
                btnPassengerAtt.setText("P");
                passengerData.get(Integer.parseInt(btnPassengerAtt.getTag().toString())).setIsAttendanceMarked("P");
            } else {
                btnPassengerAtt.setBackgroundColor(Color.parseColor("#ff0000"));
                btnPassengerAtt.setText("A");
                passengerData.get(Integer.parseInt(btnPassengerAtt.getTag().toString())).setIsAttendanceMarked("A");
            }
        }
    }

    /**
     * Refuses when the route is already marked or nothing is loaded, and otherwise asks for
     * confirmation. Only the positive button reaches the private SubmitAttendance.
     */
    public void SubmitAttendance(View v) {
        if(SchoolAttendanceStatus!=null &&!SchoolAttendanceStatus.equalsIgnoreCase("")){
            Toast.makeText(this, "Transport route attendance already marked.", Toast.LENGTH_SHORT).show();
        }
        else if(passengerData == null || passengerData.size() == 0){
            Toast.makeText(this, "No record found.", Toast.LENGTH_SHORT).show();
        }
        else{
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_action_success)
                    .setTitle(R.string.app_name)
                    .setMessage("Are you sure, you want to submit attendance.Once submitted,you will not be able to change.")
                    .setPositiveButton(R.string.possitive_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SubmitAttendance();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * Checks connectivity, then posts to the service's "/SubmitTransportAttendance" on a
     * background task, which handles the reply in its onPostExecute.
     */
    private void SubmitAttendance() {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (cd.isConnectingToInternet()) {
            String url = MainModel.service_url + "/SubmitTransportAttendance";
            new HttpAsyncSubmitTaskTask().execute(url);
        } else {
            Validation.showAlertDialog(TransportAttendance.this, "Internet Connection", "You don't have internet connection", false);
        }
    }

    //POST THE SUBMIT TRANSPORT ATTENDANCE TO WEB SERVICE
    public static String postInspectionData(String url) {
        // Runs on the background thread and returns either the server's reply body or one of the
        // client codes described below. It reads the static passengerData and routeId, so those
        // must hold the rows being submitted.
        InputStream inputStream = null;
        String result = "";
        try {
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            // The request body carries GroupCode, BranchCode, RouteId and AttendanceSubmittedBy,
            // plus a PassAttList array with one PassengerId, PassengerType and AttStatus object
            // per row.
            JSONObject jsonPost = new JSONObject();
            jsonPost.put("GroupCode", MainModel.groupCode);
            jsonPost.put("BranchCode", MainModel.branchCode);
            jsonPost.put("RouteId", routeId);
            jsonPost.put("AttendanceSubmittedBy", MainModel.userName);
            JSONArray passAttList = new JSONArray();
            for (int i = 0; i < passengerData.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("PassengerId", passengerData.get(i).getPassengerId());
                json.put("PassengerType", passengerData.get(i).getPassengerType());
                // "A" in any case maps to "0", and every other mark maps to "1". For example, rows
                // marked P, A, P produce AttStatus "1", "0", "1".
                if (passengerData.get(i).getIsAttendanceMarked().equalsIgnoreCase("A")) {
                    json.put("AttStatus", "0");
                } else {
                    json.put("AttStatus", "1");
                }
                passAttList.put(json);
            }
            jsonPost.put("PassAttList", passAttList);

            String json = jsonPost.toString();

            StringEntity se = new StringEntity(json);
            // set httpPost Entity
            httpPost.setEntity(se);

            // Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");


            // Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // A 200 reply's body is returned as is, and HttpAsyncSubmitTaskTask compares it
                // against "1", "0" and "-1".
                inputStream = httpResponse.getEntity().getContent();

                // "-9" means a 200 reply with no body and "-99" means any other status code.
                // "-999" comes from convertInputStreamToString when reading fails. If the request
                // throws, the result is "-99" too.
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "-9";
            } else {
                result = "-99";
            }

        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
            // Any failure while building or sending the request, such as a null mark or a network
            // error, ends here.
            result = "-99";
        }
        return result;
    }

    /**
     * Reads the stream line by line and concatenates the lines with no separator, since readLine
     * drops line terminators. A reply of "1" followed by a newline therefore yields "1".
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        String line = "";
        String result = "";
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = bufferedReader.readLine()) != null)
                result += line;

            inputStream.close();
        }catch (Exception ex)
        {
            // Any read failure replaces whatever was read with "-999", which the submit task
            // treats as a connection failure.
            result="-999";

        }
        return result;

    }

    /**
     * Shows a progress dialog, posts the marks, then turns the reply into a toast. Only a "1"
     * reply closes the screen.
     */
    private class HttpAsyncSubmitTaskTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = new ProgressDialog(TransportAttendance.this);
        private boolean positive_negative = false;
        public HttpAsyncSubmitTaskTask() {
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Submitting attendance data...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            return TransportAttendance.postInspectionData(urls[0]);
        }

        // onPostExcecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // These three codes are the client-side failures from postInspectionData.
            if (result.equalsIgnoreCase("-9") || result.equalsIgnoreCase("-99") || result.equalsIgnoreCase("-999")) {
                Toast.makeText(TransportAttendance.this, "App is unable to connect server due to week signal.", Toast.LENGTH_SHORT).show();
                positive_negative = false;
            } else if (result.equalsIgnoreCase("-1") || result.equalsIgnoreCase("0")) {
                Toast.makeText(TransportAttendance.this, "Please contact administrator.", Toast.LENGTH_SHORT).show();
                positive_negative = false;
            } else if (result.equalsIgnoreCase("1")) {
                Toast.makeText(TransportAttendance.this, "Attendance Submitted successfully", Toast.LENGTH_SHORT).show();
                positive_negative = false;
                // Closing the screen here stops the user from submitting the same route again from
                // this screen.
                finish();
            }
        }
    }

    /**
     * Clears the shown data in onPreExecute, fetches and parses the passenger list in
     * doInBackground, and publishes the rows, status and totals in onPostExecute.
     */
    private class GetPassangerListForAttendance extends AsyncTask<String, Void, ArrayList<TPTRouteAtt_Model>> {
        private ProgressDialog dialog = new ProgressDialog(TransportAttendance.this);
        /** The rows and status of this load, handed to passengerData and SchoolAttendanceStatus in onPostExecute. */
        private ArrayList<TPTRouteAtt_Model> passengers;
        /**
         * Overwritten for each element parsed, so the last element's value is the one kept.
         */
        private String status;

        public GetPassangerListForAttendance() {
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Loading Data...");
            dialog.show();
            // While the load runs, a submit tap finds passengerData null and shows "No record
            // found.", and no row buttons exist to toggle.
            SchoolAttendanceStatus = null;
            // passengerData is replaced by this load, so the rows built on the old list go too.
            passengerData = null;
            lvPassangerData.setAdapter(null);
        }

        //Fetch the passenger list from the web service in background
        @Override
        protected ArrayList<TPTRouteAtt_Model> doInBackground(String... params) {
            // The URL has the form
            // service_url/GetPassangerListForAttendance/groupCode/branchCode/routeId/routeType;
            // for route "12" on the drop leg it ends "/12/drop".
            String Url = MainModel.service_url + "/GetPassangerListForAttendance" + "/" + MainModel.groupCode + "/" + MainModel.branchCode + "/" + routeId + "/" + routeType;

            try {
                // Every load builds a new list, so switching between pickup and drop discards marks
                // that have not been submitted.
                passengers = new ArrayList<>();
                //Create our httpclient and get objects, call the URL and read the response as a string
                HttpGet httpGet = new HttpGet(Url);

                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpGet);

                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // The reply must be a top-level JSON array of objects. Each object needs all
                    // eight keys read below, or getString throws a JSONException and the task
                    // returns null.
                    String jsonResult = EntityUtils.toString(httpResponse.getEntity());

                    JSONArray jsonArray = new JSONArray(jsonResult);
                    // This first instance is replaced at the start of every iteration, so only the
                    // ones created inside the loop are added.
                    TPTRouteAtt_Model passenger = new TPTRouteAtt_Model();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        //We will now move our JSON data into an array that can be sent to our list adapter
                        status=jsonArray.getJSONObject(i).getString("SchoolAttendanceStatus");
                        passenger = new TPTRouteAtt_Model();
                        passenger.setPassengerId(jsonArray.getJSONObject(i).getString("PassengerId"));
                        passenger.setPassengerControlNo(jsonArray.getJSONObject(i).getString("PassengerControlNo"));
                        passenger.setPassengerName(jsonArray.getJSONObject(i).getString("PassengerName"));
                        passenger.setPassengerType(jsonArray.getJSONObject(i).getString("PassengerType"));
                        passenger.setPassengerImage(jsonArray.getJSONObject(i).getString("PassengerImage"));
                        passenger.setIsAttendanceMarked(jsonArray.getJSONObject(i).getString("IsAttendanceMarked"));
                        passenger.setAttRouteId(jsonArray.getJSONObject(i).getString("RouteId"));
                        passengers.add(passenger);
                    }
                } else {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(TransportAttendance.this, "error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // A non-200 reply still returns the empty list, so onPostExecute also shows "No
                // record found." after the "error" toast.
                return passengers;
            }
            catch (ClientProtocolException cpe) {
                // A caught exception returns null, which onPostExecute treats like an empty reply.
                // A JSONException part way through the array still leaves status holding the last
                // element read before the failure.
                cpe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (JSONException je) {
                je.printStackTrace();
            }
            return null;
        }

        //Populate the totals and the passenger list once loading is done
        @Override
        protected void onPostExecute(ArrayList<TPTRouteAtt_Model> result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // An earlier load that ends after this one started sets its own rows first, so the
            // last load's rows and status are the ones shown and submitted.
            SchoolAttendanceStatus = status;
            passengerData = result;
            // A PassengerType of "S", in any case, counts toward the first total, and every other
            // type counts toward the second. Types S, S, E and X give "S/E : 2/2".
            if ((result != null && result.size() > 0)) {
                int s_Count = 0, e_Count = 0;
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).getPassengerType().toString().equalsIgnoreCase("S")) {
                        s_Count = s_Count + 1;
                    } else {
                        e_Count = e_Count + 1;
                    }
                }
                gtvTotalHeading.setText("S/E : " + s_Count + "/" + e_Count);
                // The adapter wraps the same list object as passengerData, so changes made through
                // passengerData show when a row is redrawn.
                PassengerAdapter passengerAdapter = new PassengerAdapter(TransportAttendance.this, result);
                lvPassangerData.setAdapter(passengerAdapter);
            } else {
                lvPassangerData.setAdapter(null);
                Toast.makeText(TransportAttendance.this, "No record found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills each row of R.layout.tptrouteatt_row from one TPTRouteAtt_Model and tags its button
     * with the row position for SetAttendanceStatus.
     */
    private class PassengerAdapter extends ArrayAdapter<TPTRouteAtt_Model> {
        /**
         * Holds the item from the most recent getView call and is overwritten on every bind.
         */
        TPTRouteAtt_Model objPassenger;

        public PassengerAdapter(Context context, ArrayList<TPTRouteAtt_Model> dataArray) {
            super(context, 0, dataArray);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            objPassenger = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // A recycled row keeps its old views, and every field below is rewritten, so no
                // earlier passenger's values stay visible.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tptrouteatt_row, parent, false);
            }
            // Lookup view for data population
            TextView tvPassengerControlNo = (TextView) convertView.findViewById(R.id.tvPassengerControlNo);
            TextView tvPassengerName = (TextView) convertView.findViewById(R.id.tvPassengerName);
            TextView tvPassengerType = (TextView) convertView.findViewById(R.id.tvPassengerType);
            ImageView ivPassengerImage = (ImageView) convertView.findViewById(R.id.ivPassengerImage);
            Button btnPassengerAtt = (Button) convertView.findViewById(R.id.btnPassengerAtt);
            // The tag is the index that SetAttendanceStatus parses to find this passenger in
            // passengerData.
            btnPassengerAtt.setTag(position);

            tvPassengerControlNo.setText(objPassenger.getPassengerControlNo().toString());
            tvPassengerName.setText(objPassenger.getPassengerName().toString());
            tvPassengerType.setText(objPassenger.getPassengerType().toString());
            // The button shows the mark exactly as stored. Only an exact "P" turns it green; every
            // other value gives red.
            btnPassengerAtt.setText(objPassenger.getIsAttendanceMarked().toString());

            if (objPassenger.getIsAttendanceMarked().toString().equals("P")) {
                btnPassengerAtt.setBackgroundColor(Color.parseColor("#5FAD4C"));
            } else {
                btnPassengerAtt.setBackgroundColor(Color.parseColor("#ff0000"));
            }
            // A fresh download starts every time a row is bound, and the image appears when that
            // task completes.
            ImageDownloader task = new ImageDownloader(ivPassengerImage);
            task.execute(objPassenger.getPassengerImage().toString());
            return convertView;
        }
    }

    /**
     * Fetches one image URL and decodes it into a Bitmap off the UI thread, then places it in the
     * ImageView given to the constructor.
     */
    class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public ImageDownloader(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // Any failure, such as a bad URL or a network error, leaves the result null.
                Log.e("Error", "" + e.getMessage());
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A null bitmap clears the ImageView rather than keeping an earlier image.
            bmImage.setImageBitmap(result);
        }
    }
}
