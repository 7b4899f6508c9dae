/*
 * Lists every stored notification of one category, whose name arrives in the NTCategory extra.
 * When the NTCount extra is present and not "0", onCreate first switches all of the category's
 * rows to status 2, so the grouped list shows no badge for it when the user returns.
 * FillCategoryNotification then opens the table, reads the category's rows, closes the table and
 * hands a copy of each row to the adapter. Each bound row starts an ImageDownloader for its
 * picture, which writes the bitmap back only if the row still shows that address.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NotificationDetailsActivity extends Activity {
    ArrayList<NotificationModel> notificationList=null;
    TextView NoOfNotification;

    ListView lvNotification;
    NotificationList adapter;
    NotificationModel ntObj;
    Bundle bundle;
    String ntCategory="";
    private NotificationDataSource datasource;
    List<NotificationModel> lstNotification;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationdetails);
        bundle = getIntent().getExtras();
        ntCategory=bundle.getString("NTCategory").toString();
        // NTCount is the category's status-1 count as text; when it is absent or "0" there is
        // nothing to mark, so the write is skipped.
        if(bundle.getString("NTCount")!=null && !bundle.getString("NTCount").equalsIgnoreCase("0")) {
            // The data source is opened for this single update and closed straight after;
            // FillCategoryNotification opens its own.
            datasource = new NotificationDataSource(this);
            datasource.open();
            datasource.updateNotification(ntCategory);
            datasource.close();
        }
        FillCategoryNotification();
    }
    public void BackToStudentDashboad(View c)
    {
        finish();
    }




    public void FillCategoryNotification() {
        datasource=new NotificationDataSource(this);
        datasource.open();
        lstNotification = datasource.getAllNotification(ntCategory);
        datasource.close();
        notificationList = new ArrayList<NotificationModel>();
        // Only the message, date, category, sender name and image address are copied; ids, status
        // and the other fields are dropped.
        for (int i = 0; i < lstNotification.size(); i++) {
            ntObj=new NotificationModel();
            ntObj.setMessage(lstNotification.get(i).getMessage());
            ntObj.setNotificationDate(lstNotification.get(i).getNotificationDate());
            ntObj.setCategory(lstNotification.get(i).getCategory());
            ntObj.setFromName(lstNotification.get(i).getFromName());
            ntObj.setImage(lstNotification.get(i).getImage());
            notificationList.add(ntObj);
        }
        if(notificationList.size()>0) {
            // Views are looked up only when there are rows. The heading shows the count, so three
            // rows give "Notification Details (3)"; with no rows the layout keeps its defaults and
            // a toast is shown.
            NoOfNotification = (TextView)findViewById(R.id.tvCHeading);
            lvNotification=(ListView)findViewById(R.id.lvNotificationDetails);
            NoOfNotification.setText("Notification Details ("+Integer.toString(notificationList.size())+")");
            adapter = new NotificationList(this, notificationList);
            lvNotification.setAdapter(adapter);
        }
        else
        {
            Toast.makeText(this, "No record found.", Toast.LENGTH_SHORT).show();
        }
    }

    private class NotificationList extends ArrayAdapter<NotificationModel> {
        NotificationModel objNotification;
        public NotificationList(Context context, ArrayList<NotificationModel> objNotification) {
            super(context, 0, objNotification);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Held in a field shared by every bind call, but read only within this call.
            objNotification = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.notificationdetail_row, parent, false);
            }
            TextView tvCategory = (TextView) convertView.findViewById(R.id.tvNotificationCategory);
            TextView tvFromName = (TextView) convertView.findViewById(R.id.tvNotificationFrom);
            TextView tvMessage = (TextView) convertView.findViewById(R.id.tvNotificationText);
            TextView tvDate = (TextView) convertView.findViewById(R.id.tvNotificationDate);
            ImageView ivStudentImage = (ImageView) convertView.findViewById(R.id.ivStudentImage);
            tvCategory.setText(objNotification.getCategory());
            tvFromName.setText(objNotification.getFromName());
            tvMessage.setText(objNotification.getMessage().toString());
            tvDate.setText(objNotification.getNotificationDate().toString());
            String urlString=objNotification.getImage().toString();
            ivStudentImage.setTag(urlString);
            if((urlString.equals("") || urlString.equals(null)))
            {
                // An empty address shows the placeholder drawable with no download, and clears the
                // picture a recycled row may still hold.
                ivStudentImage.setBackgroundResource(R.drawable.nophoto);
                ivStudentImage.setImageBitmap(null);
            }
            else {
                // A new download starts on every bind. Its result goes to the ImageView passed in
                // only while that view still shows this address, as a recycled row may not.
                ImageDownloader imgdwn = new ImageDownloader(ivStudentImage);
                imgdwn.execute(urlString.toString());
            }
            // Resets a recycled row's background to white on each bind.
            convertView.setBackgroundColor(Color.rgb(255, 255, 255));
            return convertView;
        }
    }
    class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        String urldisplay;
        public ImageDownloader(ImageView bmImage) {
            this.bmImage = bmImage;
        }
        /**
         * Runs off the main thread: opens the address, decodes the stream and returns the bitmap.
         * The result is null if the address, the connection or the read throws, or if decodeStream
         * cannot decode the data.
         */
        protected Bitmap doInBackground(String... urls) {
            // Kept in a field so that onPostExecute, back on the main thread, can compare it with
            // the view's current tag.
            urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", "" + e.getMessage());
                mIcon11 = null;
            }
            return mIcon11;
        }
        protected void onPostExecute(Bitmap result) {
            // Example: a recycled row bound first to address A and then to B has tag B, so A's
            // late result is dropped. A null result for a matching address clears the image.
            if (urldisplay.equals(bmImage.getTag())) bmImage.setImageBitmap(result);
        }
    }
}
