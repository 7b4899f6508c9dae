/*
 * Composes and sends one internal message to a single recipient or to a group, then closes.
 * onCreate reads the recipient from the launching intent into static fields. SendInterMessage
 * checks the text and asks for confirmation; when a connection is available, it copies the trimmed
 * text into the static imMessage and starts HttpAsyncSubmitTaskTask. The task's background step
 * calls postParentsQuery, which reads those static fields, posts them as JSON and returns either
 * the response body or a negative code. onPostExecute maps that string to a message and finishes
 * the activity once the user taps Ok.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class NewIMActivity extends Activity {

    /**
     * These are static so the static postParentsQuery can read them from the worker thread. They
     * hold the last values any instance assigned, so they must be set before the task starts.
     */
    static String imMessage,imFromID="";
    /**
     * "0" means no group, in which case the message is addressed to imFromID.
     */
    static String imGroupId = "0";
    Bundle bundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newim);
        bundle = this.getIntent().getExtras();

        // The launching intent must carry imFromID and imFromName; imGroupId is optional.
        imFromID = bundle.getString("imFromID").toString();
        tvCHeading = (TextView) findViewById(R.id.tvCHeading);
        tvCHeading.setText(bundle.getString("imFromName").toString());

        // An absent imGroupId becomes "0", which postParentsQuery treats as a direct message to
        // imFromID.
        imGroupId = bundle.getString("imGroupId")==null ? "0" : bundle.getString("imGroupId").toString();
        tvIMText = (EditText) findViewById(R.id.tvIMText);
        tvIMText.setFilters(new InputFilter[] { filter });
        tvIMText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-runs the same check that checkValidation uses after every edit; the boolean
                // it returns is not kept here.
                Validation.hasText(tvIMText);
            }
        });

    }
    public void BackToViewIM(View view)
    {
        this.finish();
    }

    private String blockCharacterSet = "'<>";
    /**
     * Android calls filter for each inserted chunk of text; returning "" drops the chunk and
     * returning null keeps it as typed. The test is whether the whole chunk is a substring of
     * "'<>", so typing a single quote or angle bracket inserts nothing.
     */
    private InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };
    EditText tvIMText;
    TextView tvCHeading;

    /****************************************************
     * Validation block
     ****************************************************/
    private boolean checkValidation() {
        // Returns true only when Validation.hasText accepts the message field; when it is false,
        // SendInterMessage shows no dialog.
        boolean ret = true;
        if (!Validation.hasText(tvIMText)) ret = false;
        return ret;
    }


    /**
     * Nothing is sent until the user confirms. Connectivity is checked inside the positive button,
     * so it reflects the moment of confirmation, not the first tap.
     */
    public void SendInterMessage(View view)
    {
        if (checkValidation() == true)
        {
            new AlertDialog.Builder(this).setIcon(R.drawable.ic_action_success).setTitle(
                    R.string.app_name)
                    .setMessage("Are you sure, you want to send message?")
                    .setPositiveButton(
                            R.string.possitive_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                                    if (cd.isConnectingToInternet() == true) {
                                        // Must be assigned before execute, because
                                        // postParentsQuery reads the static imMessage on the
                                        // worker thread.
                                        imMessage = tvIMText.getText().toString().trim();
                                        String uri = MainModel.service_url + "/SubmitInternalMessage";
                                        new HttpAsyncSubmitTaskTask().execute(uri);
                                        // Closes the confirmation while the progress dialog from
                                        // onPreExecute takes over.
                                        dialog.cancel();
                                    } else {
                                        Validation.showAlertDialog(NewIMActivity.this, "Internet Connection",
                                                "You don't have internet connection",
                                                false);
                                    }

                                }
                            })
                    .setNegativeButton(
                            R.string.negative_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.cancel();
                                }
                            }).show();
        }
    }

    /**
     * Runs postParentsQuery off the UI thread and reports its result string in a dialog. The
     * progress dialog is created with the activity as its context when the task object is built.
     */
    private class HttpAsyncSubmitTaskTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = new ProgressDialog(
                NewIMActivity.this);

        @Override
        protected void onPreExecute()
        {
            this.dialog.setMessage("Submitting message...");
            this.dialog.show();

        }

        @Override
        protected String doInBackground(String... urls) {
            return postParentsQuery(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            boolean pResult=true;

            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            String strMSG="Message submitted successfully.";

            // These codes come from postParentsQuery and convertInputStreamToString: -9 means no
            // content stream, -99 a non-200 status or any exception, and -999 a read failure.
            if (result.equalsIgnoreCase("-9") || result.equalsIgnoreCase("-99") || result.equalsIgnoreCase("-999")) {

                strMSG = "App is unable to connect server due to week signal.";
                pResult = false;
            }
            else if (result.equalsIgnoreCase("-1")) {
                // "-1" is the only response body treated as a refusal by the server.
                strMSG = "Please contact administrator.";
                pResult = false;
            }
            else
            {
                // Any other body, including an empty one, counts as success.
                strMSG = "Message submitted successfully.";
                pResult = true;

            }

            new AlertDialog.Builder(NewIMActivity.this).setIcon(pResult == true ? R.drawable.ic_action_success : R.drawable.ic_action_cancel).setTitle(
                    R.string.app_name)
                    .setMessage(strMSG)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.cancel();
                                    // Ok closes this screen whatever the outcome.
                                    NewIMActivity.this.finish();
                                }
                            }).show();

        }
    }

    /**
     * Builds the JSON body from the static fields and MainModel.userName, posts it, and returns
     * the response body on HTTP 200. A group id other than "0" addresses the group and sets
     * NT_GroupId to "1"; otherwise the message goes to imFromID with NT_GroupId "0". For example,
     * imGroupId "12" sends NT_For "12" and NT_GroupId "1".
     */
    public static String postParentsQuery(String url)
    {
        InputStream inputStream = null;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            // Build the request parameters //
            JSONObject jsonObj = new JSONObject();

            //Message Details//
            jsonObj.put("NT_Message", imMessage);
            jsonObj.put("NT_From", MainModel.userName);
            jsonObj.put("NT_For", imGroupId != null && !imGroupId.equalsIgnoreCase("0") ? imGroupId : imFromID);
            jsonObj.put("NT_GroupId", imGroupId != null && !imGroupId.equalsIgnoreCase("0") ? "1" : "0");

            String json = jsonObj.toString();
            // The body is encoded as UTF-8 so non-ASCII message text survives, and the
            // Content-type header below labels it as JSON.
            httpPost.setEntity(new StringEntity(json, "UTF-8"));

            //Set header information//
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // Making HTTP Post Request //
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // Only status 200 reads the body; any other status returns "-99" without reading it.
            int statusCode = httpResponse.getStatusLine().getStatusCode();

            if (statusCode == 200)
            {
                // receive response as inputStream//
                inputStream = httpResponse.getEntity().getContent();

                // convert inputstream to string //
                if (inputStream != null) {
                    result = convertInputStreamToString(inputStream);
                }
                else
                {
                    result = "-9";//  Did not work//
                }
            }
            else
            {
                result = "-99"; // connection problem //
            }
            httpclient.getConnectionManager().shutdown();
        }

        catch (Exception e) {
            // Any exception, from building the JSON to executing the request, is logged and mapped
            // to "-99".
            Log.d("InputStream", "" + e.getLocalizedMessage());
            result = "-99"; // connection problem //
        }
        return result;
    }

    /**
     * Lines are joined with no separator, so "a\nb" becomes "ab". Any read error closes the stream
     * and returns "-999"; only that close can throw.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String result = "";
            String Line = "";
            // read string until last line //
            while ((Line = bufferedReader.readLine()) != null)
            {
                result += Line;
            }
            // Close input stream and return result //
            inputStream.close();
            return result;
        }
        catch (Exception ex)
        {
            inputStream.close();
            return  "-999";
        }
    }
}
