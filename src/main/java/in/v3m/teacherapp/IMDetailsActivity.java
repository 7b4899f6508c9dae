/*
 * Shows one message conversation, either direct or group, and loads its messages from a web
 * service. onCreate reads the intent extras, fills the heading, shows the group icon unless the
 * group id is "0", and starts a sender-picture download. Each onResume, when a connection is
 * available, runs IMDetailsProgressTask, which issues an HTTP GET, maps the JSON array to IMModel
 * objects and binds them to the list through IMDetailAdapter. The group id and MainModel.userName
 * are shared by the request URL and the row rendering, and updateStatus is sent as a URL path
 * segment.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class IMDetailsActivity extends Activity {

    /**
     * Holds the intent extras, read once in onCreate.
     */
    Bundle bundle;
    String imFromID = "";
    String imFromName = "";
    /**
     * Stays "0" unless the optional imCount extra parses above zero, and is passed to the service
     * as a path segment.
     */
    String updateStatus = "0";
    /**
     * The value "0" controls three things: the group icon is hidden, the URL form changes, and
     * sender names are hidden in rows.
     */
    String imGroupId = "0";
    ListView lvIMDetails;
    TextView tvCHeading;
    ImageView ivShowSenderImage, imgGroupMesage;

    private String blockCharacterSet = "'<>";
    /**
     * Drops an edit only when the whole inserted text is a substring of blockCharacterSet, so
     * typing "<" or "<>" is removed, while pasting "x<" is kept because "'<>" does not contain it.
     */
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }
            return null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imdetails);

        this.bundle = getIntent().getExtras();
        // These three extras must be present, because toString is called on each result.
        imFromID = this.bundle.getString("imFromID").toString();
        imFromName = this.bundle.getString("imFromName").toString();
        imGroupId = this.bundle.getString("imGroupId").toString();
        // imCount is optional but must be an integer when given, so "3" sets updateStatus to "1"
        // and "0" leaves it at "0".
        if (this.bundle.getString("imCount") != null) {
            if (Integer.parseInt(this.bundle.getString("imCount").toString()) > 0) {
                this.updateStatus = "1";
            }
        }

        imgGroupMesage = (ImageView) findViewById(R.id.imgGroupMesage);


        ivShowSenderImage = (ImageView) findViewById(R.id.ivShowSenderImage);
        tvCHeading = (TextView) findViewById(R.id.tvCHeading);
        tvCHeading.setSelected(true);
        tvCHeading.setText(imFromName);

        if (imGroupId != null && imGroupId.equalsIgnoreCase("0")) {
            imgGroupMesage.setVisibility(View.INVISIBLE);
        } else {
            imgGroupMesage.setVisibility(View.VISIBLE);
        }

        // A non-empty picture URL is downloaded in the background; otherwise the placeholder
        // drawable is shown at once.
        if (this.bundle.getString("imFromImage") != null && !this.bundle.getString("imFromImage").toString().equalsIgnoreCase("")) {
            new ImageDownloader(ivShowSenderImage).execute(this.bundle.getString("imFromImage").toString());
        } else {
            Drawable draw = getResources().getDrawable(R.drawable.ic_nopic);
            ivShowSenderImage.setImageDrawable(draw);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        lvIMDetails = (ListView) findViewById(R.id.lvIMDetails);

        // When offline, no task runs and no message is shown, so the list keeps whatever adapter
        // it already had.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (cd.isConnectingToInternet()) {
            new IMDetailsProgressTask().execute();
        }

    }


    public void BackToIM(View v) {
        this.finish();
    }

    /**
     * Passes the same three identifiers so the new-message screen targets this conversation.
     */
    public void NewMessage(View v) {
        Intent mIntent = new Intent(IMDetailsActivity.this, NewIMActivity.class);
        mIntent.putExtra("imFromID", imFromID);
        mIntent.putExtra("imFromName", imFromName);
        mIntent.putExtra("imGroupId", imGroupId);
        startActivity(mIntent);
    }

    public void GroupMember(View v) {
        Intent mIntent = new Intent(IMDetailsActivity.this, ViewGroupMemberActivity.class);
        // Falls back to "0" and a fixed label when either value is null.
        mIntent.putExtra("imGroupId", imGroupId == null ? "0" : imGroupId);
        mIntent.putExtra("imGroupName", imFromName == null ? "View Member(s)" : imFromName);
        startActivity(mIntent);
    }


    /**
     * Renders one message per row; the imModel field is overwritten on every getView call and only
     * holds the row currently being bound.
     */
    private class IMDetailAdapter extends ArrayAdapter<IMModel> {
        IMModel imModel;

        public IMDetailAdapter(Context context, ArrayList<IMModel> imModel) {
            // Resource id 0 is passed because getView inflates its own layout.
            super(context, 0, imModel);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            imModel = getItem(position);
            // Recycled rows keep their old state, so every text, visibility and colour below is
            // set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.imdetails_row, parent, false);
            }
            TextView tvIMDMessage = (TextView) convertView.findViewById(R.id.tvIMDMessage);
            TextView tvIMDNotificationFrom = (TextView) convertView.findViewById(R.id.tvIMDNotificationFrom);
            TextView tvIMDDate = (TextView) convertView.findViewById(R.id.tvIMDDate);
            ImageView ivIMDStatus = (ImageView) convertView.findViewById(R.id.ivIMDStatus);

            tvIMDMessage.setText(imModel.getIMMessage());

            tvIMDDate.setText(imModel.getIMDate());

            // Cleared first so a recycled row never shows the previous sender's name.
            tvIMDNotificationFrom.setText("");

            // The sender name appears only in group chats, and only for messages not sent by the
            // current user.
            if (imGroupId != null && imGroupId.equalsIgnoreCase("0")) {
                tvIMDNotificationFrom.setVisibility(View.INVISIBLE);
            } else {
                if (!MainModel.userName.equalsIgnoreCase(imModel.getIMFromId())) {
                    tvIMDNotificationFrom.setVisibility(View.VISIBLE);
                    tvIMDNotificationFrom.setText(imModel.getIMFromName());
                } else {
                    tvIMDNotificationFrom.setVisibility(View.INVISIBLE);
                }
            }


            // Status
            if (imModel.getIMFromId().toString().equalsIgnoreCase(MainModel.userName)) {
                ivIMDStatus.setVisibility(View.VISIBLE);
                if (imModel.getIMStatus().toString().equalsIgnoreCase("1")) {
                    ivIMDStatus.setImageResource(R.drawable.ic_received);
                } else if (imModel.getIMStatus().toString().equalsIgnoreCase("2")) {
                    ivIMDStatus.setImageResource(R.drawable.ic_read);
                }
            } else {
                ivIMDStatus.setVisibility(View.GONE);
            }

            // The user's own messages get a tinted background and all others get white, with the
            // id compared ignoring case.
            if (imModel.getIMFromId().toString().equalsIgnoreCase(MainModel.userName)) {
                convertView.setBackgroundColor(Color.parseColor("#AAD4BF"));
            } else {
                convertView.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            return convertView;
        }
    }


    /**
     * The progress dialog is tied to the activity and stays up from onPreExecute until
     * onPostExecute.
     */
    private class IMDetailsProgressTask extends AsyncTask<String, Void, ArrayList<IMModel>> {
        private ProgressDialog dialog = new ProgressDialog(IMDetailsActivity.this);

        public IMDetailsProgressTask() {
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Loading...");
            this.dialog.show();
        }


        /**
         * As an example, with service_url S, imFromID "T1", userName "P1", updateStatus "1" and
         * group "0", the URL is S/GetIMDetailsForPrincipal/T1/P1/1/0; with group "G5" it becomes
         * S/GetIMDetailsForPrincipal/P1/P1/1/G5.
         */
        protected ArrayList<IMModel> doInBackground(final String... args) {
            // HTTP Get
            String service_url = MainModel.service_url;
            HttpClient httpClient = new DefaultHttpClient();
            // Direct chats are fetched by sender id, group chats by the current user
            String GetIMDetailsForPrincipal_Url =  (imGroupId != null && imGroupId.equalsIgnoreCase("0"))? service_url + "/GetIMDetailsForPrincipal/" + imFromID + "/" + MainModel.userName + "/" + updateStatus + "/" + imGroupId : service_url + "/GetIMDetailsForPrincipal/" + MainModel.userName + "/" + MainModel.userName + "/" + updateStatus + "/" + imGroupId;

            HttpGet httpGet = new HttpGet(GetIMDetailsForPrincipal_Url);
            try {
                // Making HTTP Request
                HttpResponse response = httpClient.execute(httpGet);
                // Any status other than 200 falls through to the null return.
                if (response.getStatusLine().getStatusCode() == 200) {
                    // Success
                    String jsonString = EntityUtils.toString(response.getEntity());
                    JSONArray array = new JSONArray(jsonString);
                    ArrayList<IMModel> imModels = new ArrayList<IMModel>();
                    // A missing key in any object throws JSONException, and the whole result
                    // becomes null; note that NT_Category is stored as the time and NT_Responsive
                    // as the sender image.
                    for (int i = 0; i < array.length(); i++) {
                        IMModel imModel = new IMModel();
                        imModel.setIMMessage(array.getJSONObject(i).getString("NT_Message"));
                        imModel.setIMDate(array.getJSONObject(i).getString("NT_Date"));
                        imModel.setIMTime(array.getJSONObject(i).getString("NT_Category"));
                        imModel.setIMFromId(array.getJSONObject(i).getString("NT_From"));
                        imModel.setIMFromName(array.getJSONObject(i).getString("NT_FromName"));
                        imModel.setIMFromImage(array.getJSONObject(i).getString("NT_Responsive"));
                        imModel.setIMForId(array.getJSONObject(i).getString("NT_For"));
                        imModel.setIMForName(array.getJSONObject(i).getString("NT_ForName"));
                        imModel.setIMForImage(array.getJSONObject(i).getString("NT_Image"));
                        imModel.setIMStatus(array.getJSONObject(i).getString("NT_Status"));
                        imModels.add(imModel);
                    }
                    return imModels;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Log.e("CompleteUrl_Login", "" + e.getMessage());
            } catch (IOException e) {
                Log.e("CompleteUrl_Login", "" + e.getMessage());
                e.printStackTrace();
            } catch (JSONException e) {
                Log.e("CompleteUrl_Login", "" + e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs on every path, including the successful return inside the try.
                httpClient.getConnectionManager().shutdown();
            }
            // A null result tells onPostExecute the request failed.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<IMModel> imModels) {
            // close the progress dialog
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // Both null and an empty list show the toast and leave the existing adapter unchanged.
            if (imModels != null && imModels.size() > 0) {

                IMDetailAdapter iMDetailAdapter = new IMDetailAdapter(IMDetailsActivity.this, imModels);

                lvIMDetails.setAdapter(iMDetailAdapter);

            } else {
                Toast.makeText(IMDetailsActivity.this, "No record found.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Downloads and decodes one image URL, then sets it on the given view on the UI thread.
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
                in.close();
            } catch (Exception e) {
                Log.e("Error", "" + e.getMessage());
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
