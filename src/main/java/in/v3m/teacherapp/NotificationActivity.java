/*
 * Shows the signed-in user's notifications grouped by category, with a badge for how many in each
 * category still have status 1. On a fresh start with a network connection,
 * NotificationProgressTask fetches new items from the web service on a background thread. It
 * stores each item through NotificationDataSource and then calls FillNotification; in any other
 * case FillNotification reads the local table straight away. Tapping a category opens
 * NotificationDetailsActivity, which may switch that category's rows to status 2, and onRestart
 * redraws the counts when the user comes back. The last notification id sent to the server lives
 * in a static field, so it outlasts any one instance of the screen.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class NotificationActivity extends Activity {
    ArrayList<NotificationModel> notificationList = null;
    TextView NoOfNotification;
    /**
     * Static, so a value set from one launch's extras stays for later instances; the click handler
     * resets it to "0".
     */
    private static String noOfNotification="0";
    ListView lvNotification;
    private NotificationDataSource datasource;
    StudentNotificationList adapter;
    Bundle bundle;
    /**
     * Sent as the last path segment of the fetch URL. It stays "0" until a launch passes a
     * lastNotificationId extra, and a value passed once is kept for later launches that pass none.
     */
    private static  String lastNotificationId="0";
    String CDate = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);
        Date date = new Date();
        CDate =  new SimpleDateFormat("dd MMM yy hh:mm a").format(date);
        NoOfNotification = (TextView)findViewById(R.id.tvCHeading);
        // Both extras are read only when noOfNotifications is present, and each is taken as a
        // string.
        if (getIntent().hasExtra("noOfNotifications")) {
            bundle = getIntent().getExtras();
            noOfNotification = bundle.getString("noOfNotifications").toString();
            lastNotificationId = bundle.getString("lastNotificationId").toString();
        }
        // Opened once here and shared by FillNotification and the fetch task's inserts, so open()
        // has to run before either of them.
        datasource= new NotificationDataSource(this);
        datasource.open();
        lvNotification=(ListView)findViewById(R.id.lvNotification);
        ConnectionDetector conDetect = new ConnectionDetector(getApplicationContext());

        // When online, the list is fetched, stored and then shown. When offline, or when the screen
        // is re-created (a turn of the phone), it is shown from the local table alone.
        if(savedInstanceState == null && conDetect.isConnectingToInternet())
        {
            NotificationProgressTask ntProTask=new NotificationProgressTask();
            ntProTask.execute();
        }
        else
        {
            FillNotification();
        }
    }
    @Override
    protected void onResume(){
        super.onResume();

    }
    @Override
    protected void onRestart(){
        super.onRestart();
        // Back from the details screen, which may have marked a category read.
        FillNotification();
    }
    public void BackToStudentDashboad(View c)
    {
        finish();
    }
    public void FillNotification() {
        // Each group row carries the category name, its total count in the message field and its
        // status-1 count in the notification id field; only these three are copied.
        List<NotificationModel> values = datasource.getGroupByNotification();
        notificationList = new ArrayList<NotificationModel>();
        NotificationModel ntObj;
        for (int i = 0; i < values.size(); i++) {
            ntObj=new NotificationModel();
            ntObj.setMessage(values.get(i).getMessage());
            ntObj.setNotificationId(values.get(i).getNotificationId());
            ntObj.setCategory(values.get(i).getCategory());
            notificationList.add(ntObj);
        }
        // With no categories the list view is left as it was and only a toast is shown.
        if(notificationList.size()>0) {
            adapter = new StudentNotificationList(this, notificationList);
            lvNotification.setAdapter(adapter);
            lvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The row tapped last, kept so its highlight can be cleared when another row is
                // tapped; getView also resets each bound row to white, so a redrawn or recycled
                // row loses the highlight.
                View _lastColored;
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (_lastColored!=null) {
                        _lastColored.setBackgroundColor(Color.rgb(255,255,255));
                        _lastColored.invalidate();
                    }
                    _lastColored=view;
                    view.setBackgroundColor(Color.parseColor("#FFE6E6"));
                    TextView Category = (TextView) view.findViewById(R.id.tvNotificationCategory);
                    noOfNotification="0";
                    Intent intent = new Intent(NotificationActivity.this, NotificationDetailsActivity.class);
                    intent.putExtra("NTCategory",Category.getText().toString());
                    // The tag holds the category's status-1 count as set in getView; the details
                    // screen marks the category only when this is not "0".
                    intent.putExtra("NTCount",Category.getTag().toString());
                    startActivity(intent);
                }
            });
        }
        else
        {
            Toast.makeText(this, "No record found.", Toast.LENGTH_SHORT).show();
        }
    }

    private class StudentNotificationList extends ArrayAdapter<NotificationModel> {
        NotificationModel objNotification;
        public StudentNotificationList(Context context, ArrayList<NotificationModel> objNotification) {
            super(context, 0, objNotification);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          // The item's notification id field holds the category's status-1 count from the grouping
          // query, for example "0", "3" or "12".
          objNotification = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.notification_row, parent, false);
            }
            TextView tvCategory = (TextView) convertView.findViewById(R.id.tvNotificationCategory);
            TextView tvMessage = (TextView) convertView.findViewById(R.id.tvNotificationCount);

            tvCategory.setText(objNotification.getCategory().toString());
            tvCategory.setTag(objNotification.getNotificationId().toString());
            // Badge rule: "0" hides the badge, a one-digit count such as "3" is shown as it is,
            // and a count of two or more digits, such as "12", shows "9+". parseInt throws if the
            // field is not a whole number.
            if(Integer.parseInt(objNotification.getNotificationId())>0) {
                if(objNotification.getNotificationId().length()>1) {
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText("9+");
                }
                else {
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(objNotification.getNotificationId().toString());
                }
            }
            else
            {
                tvMessage.setVisibility(View.GONE);
            }
            // Resets a recycled row to white, so a tap highlight does not carry over to another
            // category.
            convertView.setBackgroundColor(Color.rgb(255, 255, 255));
            return convertView;
        }
    }
    private class NotificationProgressTask extends AsyncTask<String, Void, List<NotificationModel>> {
        /**
         * Built with the activity as its context, so the task must be created while the activity
         * is alive; it is shown before the fetch and dismissed when the fetch ends.
         */
        private ProgressDialog dialog = new ProgressDialog(
                NotificationActivity.this);
        public NotificationProgressTask()
        {

        }
        protected void onPreExecute() {
            this.dialog.setMessage("Loading...");
            this.dialog.show();
        }
        /**
         * Runs off the main thread and makes one GET to
         * service_url/GetNotificationDetailsForParent/{userName}/{lastNotificationId}. It returns
         * a list only for status 200 with a body that parses as a JSON array. Any other status, a
         * network error, or a missing or mistyped field in any element yields null.
         */
        protected List<NotificationModel> doInBackground(final String... params) {
            List<NotificationModel> noti = null;
            String serviceUrl = MainModel.service_url;
            HttpClient client = new DefaultHttpClient();
            String completurl = serviceUrl + "/GetNotificationDetailsForParent/" + MainModel.userName + "/" + lastNotificationId;
            HttpGet getrequest = new HttpGet(completurl);
            try {
                HttpResponse response = client.execute(getrequest);
                StatusLine status = response.getStatusLine();
                int code = status.getStatusCode();
                if (code == 200) {
                    HttpEntity entity = response.getEntity();
                    String result = EntityUtils.toString(entity);
                    JSONArray jsonArray = new JSONArray(result);
                    noti = new ArrayList<NotificationModel>();
                    noti.clear();
                    NotificationModel ntObj;

                    // Each element must carry every NT_ key read below. NT_Status and
                    // NT_Responsive are read as ints and the rest as strings, and one bad element
                    // fails the whole batch.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ntObj = new NotificationModel();
                        ntObj.setNotificationId(jsonArray.getJSONObject(i).getString("NT_SID"));
                        ntObj.setMessage(jsonArray.getJSONObject(i).getString("NT_Message"));
                        ntObj.setNotificationDate(jsonArray.getJSONObject(i).getString("NT_Date"));
                        ntObj.setCategory(jsonArray.getJSONObject(i).getString("NT_Category"));
                        ntObj.setFrom(jsonArray.getJSONObject(i).getString("NT_From"));
                        ntObj.setFromName(jsonArray.getJSONObject(i).getString("NT_FromName"));
                        ntObj.setForWhome(jsonArray.getJSONObject(i).getString("NT_For"));
                        ntObj.setForName(jsonArray.getJSONObject(i).getString("NT_ForName"));
                        ntObj.setStatus(jsonArray.getJSONObject(i).getInt("NT_Status"));
                        ntObj.setImage(jsonArray.getJSONObject(i).getString("NT_Image"));
                        ntObj.setResponsive(jsonArray.getJSONObject(i).getInt("NT_Responsive"));
                        noti.add(ntObj);
                    }
                    return noti;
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
                // Runs on success and failure alike, releasing the client's connections before the
                // method returns.
                client.getConnectionManager().shutdown();
            }
            return null;
        }
        /**
         * Runs on the main thread. A null or empty result stores nothing, but the list is still
         * drawn from the local table, so a failed fetch falls back to the rows stored earlier.
         */
        protected void onPostExecute(List<NotificationModel> noti) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if(noti!=null && noti.size()>0)
            {
                for(int i=0;i<noti.size();i++)
                {
                     // Each fetched item becomes one new local row; the row id that
                     // createNotification returns is not used.
                     datasource.createNotification(noti.get(i).getNotificationId(),noti.get(i).getMessage(),noti.get(i).getNotificationDate(),
                            noti.get(i).getCategory(),noti.get(i).getForWhome(),noti.get(i).getForName(),noti.get(i).getFrom(),
                            noti.get(i).getFromName(),noti.get(i).getImage(),noti.get(i).getResponsive(),noti.get(i).getStatus() );

                }
            }
            NotificationActivity.this.FillNotification();
        }
    }
}
