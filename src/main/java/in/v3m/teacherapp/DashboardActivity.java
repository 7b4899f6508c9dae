package in.v3m.teacherapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener{

    GridView ggvDashboard;
    DashboardAdapter adapter;
    ConnectionDetector cd;
    TextView txtVersionCode;
    ImageView ivSchoolImage;
    private DashboardDataSource dashboardDataSource;
    private NotificationDataSource notificationDataSource;
    private IMDataSource imDataSource;
    private CircularsDataSource circularaDataSource;
    private ProgressDialog dialog;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Number of class sections ProgressTask loaded, separate from the string result NotificationTask returns.
     */
    int sectionCount = 0;
    /**
     * Counts and ids are kept as the strings the server sends; "0" means none.
     */
    private String lastNotificationId = "0";
    private String notificationCount = "0";
    private String lastIMId = "0";
    private String imCount = "0";
    private String noOfCircularNotifications = "0";
    private String lastCircularId = "0";
    /**
     * "0" marks an invalid user and stays so unless a notification response sets fourthValue.
     */
    private String isValid = "0";
    private String routeId = "0";
    ArrayList<String> imgList = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dashboard);

        ggvDashboard = (GridView)findViewById(R.id.gvDashboard);
        Boolean isInternetPresent = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
        // Permissions are requested at startup only when a connection is present.
        if(isInternetPresent==true){
            allPermission();
        }else {
            Validation.showAlertDialog(this, "Internet Connection","You don't have internet connection", false);
        }
        getSupportActionBar().setBackgroundDrawable(getDrawable(R.drawable.gradient));
        getSupportActionBar().setTitle(MainModel.displayName);
        txtVersionCode=(TextView)findViewById(R.id.txtVersionCode);
        ivSchoolImage=(ImageView)findViewById(R.id.ivSchoolImage);

        String poweredBy = getResources().getString(R.string.powered_by);
        if(poweredBy!=null && !poweredBy.equalsIgnoreCase(""))
            txtVersionCode.setText(poweredBy + "( " + this.getResources().getString(R.string.version)+ " )");
        else txtVersionCode.setText("Powered By");

        //Navigationdrawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Aligns the indicator with the drawer's current open or closed state.
        mDrawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationView navigationView = (NavigationView) findViewById(R.id.drawerNavigationView);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.idAttendance:
                        Intent intentAttendance = new Intent(DashboardActivity.this, AttendanceActivity.class);
                        intentAttendance.putExtra("SessionEndDate", SessionEndDate);
                        startActivity(intentAttendance);
                        break;
                    case R.id.idProfile:
                        Intent intentProfile = new Intent(DashboardActivity.this, EmployeeProfileActivity.class);
                        startActivity(intentProfile);
                        break;
                    case R.id.idLogOut:
                        signOut();
                        break;
                }

                // Runs after every item, including log out, whose confirmation dialog is already
                // showing.
                mDrawerLayout.closeDrawer(Gravity.START);

                return true;
            }
        });

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        View header=navigationView.inflateHeaderView(R.layout.drawerheader);
        ImageView img = (ImageView)header.findViewById(R.id.circleView);
        TextView txtName=(TextView)header.findViewById(R.id.name);
        txtName.setText(MainModel.displayName); 

        isInternetPresent = cd.isConnectingToInternet();
        if(isInternetPresent==true){
            // The string "null" is treated like a missing image, as are null and empty.
            if(MainModel.employeeImage!=null&&!MainModel.employeeImage.equals("null")&&!MainModel.employeeImage.toString().equalsIgnoreCase("")) {

                new ImageDownloader(img).execute(MainModel.employeeImage);
            }
            else img.setImageDrawable(getResources().getDrawable(R.drawable.ic_nopic));
            if(MainModel.schoolImage!=null && !MainModel.schoolImage.toString().equals("") ) {
                new ImageDownloader(ivSchoolImage).execute(MainModel.schoolImage.toString());
            }
            else{
                // Fall back to the launcher icon drawable named in resources
                String launcherIconName = this.getResources().getString(R.string.launcher_icon);

                Resources res = this.getResources();
                Drawable drawable = res.getDrawable( res.getIdentifier(launcherIconName, "drawable", this.getPackageName()) );
                ivSchoolImage.setImageDrawable(drawable);
            }
            // Section details are fetched only here, once per creation and only when online.
            new ProgressTask().execute();
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder alerts = new android.app.AlertDialog.Builder(DashboardActivity.this);
                LayoutInflater imagezoomdialog = getLayoutInflater();
                View layout = imagezoomdialog.inflate(R.layout.imagezoomdialog, null);
                PhotoView imageZoomView = (PhotoView) layout.findViewById(R.id.imageZoomView);
                // The photo is downloaded again on each tap rather than reused from the header.
                new ImageDownloader(imageZoomView).execute(MainModel.employeeImage);
                alerts.setView(layout);
                alerts.create().show();
            }
        });
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Lets the toggle consume the home button so it opens and closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //notification
        circularaDataSource = new CircularsDataSource(DashboardActivity.this);
        circularaDataSource.open();
        lastCircularId = circularaDataSource.getLastCircularId(MainModel.userName);
        circularaDataSource.close();

        notificationDataSource = new NotificationDataSource(DashboardActivity.this);
        notificationDataSource.open();
        // The alert id is the last one stored for the teacher.
        lastNotificationId = notificationDataSource.getLastNotificationId(MainModel.userName);
        notificationDataSource.close();

        imDataSource = new IMDataSource(DashboardActivity.this);
        imDataSource.open();
        lastIMId = imDataSource.getLastIMId(MainModel.userName);
        imDataSource.close();

        cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if(isInternetPresent==true){
            // When online, the server refresh rebuilds the dashboard in its onPostExecute. When
            // offline, the tiles come straight from the rows saved by the last successful refresh.
            new NotificationTask().execute();
        }
        else
        {
            fillDashBoard();
        }

    }

    @Override
    public void onUpdateNeeded(final String updateUrl) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("New version available")
                .setMessage("Please, update app to new version to continue reposting.\n or uninstall and install new app from app store.")
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                redirectStore(updateUrl);
                            }
                        }).setNegativeButton("No, thanks",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the update closes the dashboard.
                                finish();
                            }
                        }).create();
        dialog.show();
    }

    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(updateUrl));
        // NEW_TASK starts the store or browser in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Ok signs the teacher out through ExitFromApp.
     */
    public void inValidUser(){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        // set the message to display
        alertbox.setIcon(R.drawable.ic_action_alert);
        alertbox.setTitle(R.string.app_name);
        alertbox.setMessage("Unauthorized access, not a valid user.");
        // Set a positive button and its listener
        alertbox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
                ExitFromApp();
            }
        });
        alertbox.show();
    }
    private void fillDashBoard() {
        // Opened lazily for the offline path. NotificationTask opens it the same way, so one
        // source serves every refresh.
        if (dashboardDataSource == null) {
            dashboardDataSource = new DashboardDataSource(DashboardActivity.this);
            dashboardDataSource.open();
        }
        List<DashboardDomain> dashboards=dashboardDataSource.getAllDashboard("Teacher");
        // imgList is cleared and refilled because the click listener indexes it by grid position.
        // The adapter is rebuilt on it each call.
        imgList.clear();
        for (int counter = 0; counter < dashboards.size(); counter++) {
            imgList.add(dashboards.get(counter).getAppIconText());
        }
        ggvDashboard=(GridView)findViewById(R.id.gvDashboard);
        adapter = new DashboardAdapter(DashboardActivity.this, imgList);
        ggvDashboard.setAdapter(adapter);

        ggvDashboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tiles are dispatched by the same case-insensitive key strings the adapter
                // renders, so a new tile needs a matching branch in both places. A key with no
                // branch does nothing on tap.
                if (imgList.get(position).toString()
                        .equalsIgnoreCase("Alerts")) {
                    Intent intent = new Intent(DashboardActivity.this, NotificationActivity.class);
                    intent.putExtra("noOfNotifications",notificationCount);
                    intent.putExtra("lastNotificationId",lastNotificationId);
                    startActivity(intent);

                } else if (imgList.get(position).toString()
                        .equalsIgnoreCase("Messaging")) {

                    // Online-only tiles check connectivity at tap time and show the alert instead
                    // of opening the screen.
                    cd = new ConnectionDetector(getApplicationContext());
                    Boolean isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent == true) {
                        Intent inboxIntent = new Intent(DashboardActivity.this, ViewIMActivity.class);
                        inboxIntent.putExtra("noOfIM", imCount);
                        inboxIntent.putExtra("lastIMId", lastIMId);
                        startActivity(inboxIntent);

                    } else {
                        Validation.showAlertDialog(DashboardActivity.this, "Internet Connection", "You don't have internet connection", false);
                    }

                } else if (imgList.get(position).toString()
                        .equalsIgnoreCase("Activity")) {
                    Intent intentActivity = new Intent(DashboardActivity.this, StudentActivity.class);
                    startActivity(intentActivity);
                } else if (imgList.get(position).toString()
                        .equalsIgnoreCase("Attendance")) {
                    Intent intentAttendance = new Intent(DashboardActivity.this, AttendanceActivity.class);
                    // SessionEndDate is empty until NotificationTask or FillHolidayEventDetails
                    // has set it.
                    intentAttendance.putExtra("SessionEndDate", SessionEndDate);
                    startActivity(intentAttendance);
                }else if (imgList.get(position).toString()
                        .equalsIgnoreCase("DailyActivity")) {
                    Intent intentActivity = new Intent(DashboardActivity.this, DailyActivity.class);
                    startActivity(intentActivity);
                } else if (imgList.get(position).toString()
                        .equalsIgnoreCase("Profile")) {
                    Intent intentActivity = new Intent(DashboardActivity.this, EmployeeProfileActivity.class);
                    startActivity(intentActivity);
                } else if (imgList.get(position).toString()
                        .equalsIgnoreCase("FireDrill")) {

                    cd = new ConnectionDetector(getApplicationContext());
                    Boolean isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent == true) {
                        Intent inboxIntent = new Intent(DashboardActivity.this, FireDrillActivity.class);
                        startActivity(inboxIntent);

                    } else {
                        Validation.showAlertDialog(DashboardActivity.this, "Internet Connection", "You don't have internet connection", false);
                    }
                }else if (imgList.get(position).toString()
                        .equalsIgnoreCase("Circular")) {
                    Intent intent = new Intent(DashboardActivity.this, CircularTypeActivity.class);
                    intent.putExtra("noOfCircularNotifications",noOfCircularNotifications);
                    intent.putExtra("lastCircularId",lastCircularId);
                    startActivity(intent);
                }  else if (imgList.get(position).toString()
                        .equalsIgnoreCase("News")) {
                    cd = new ConnectionDetector(getApplicationContext());
                    Boolean isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent == true) {
                        Intent inboxIntent = new Intent(DashboardActivity.this, NewsLetterActivity.class);
                        startActivity(inboxIntent);

                    } else {
                        Validation.showAlertDialog(DashboardActivity.this, "Internet Connection", "You don't have internet connection", false);
                    }
                    
                } else if (imgList.get(position).toString()
                        .equalsIgnoreCase("Calendar")) {
                    cd = new ConnectionDetector(getApplicationContext());
                    Boolean isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent == true) {
                        Intent inboxIntent = new Intent(DashboardActivity.this, SchoolScheduleActivity.class);
                        startActivity(inboxIntent);

                    } else {
                        Validation.showAlertDialog(DashboardActivity.this, "Internet Connection", "You don't have internet connection", false);
                    }
                } else if (imgList.get(position).toString()
                        .equalsIgnoreCase("Events")) {
                    cd = new ConnectionDetector(getApplicationContext());
                    Boolean isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent == true) {
                        new FillHolidayEventDetails().execute();
                    } else {
                        Validation.showAlertDialog(DashboardActivity.this, "Internet Connection", "You don't have internet connection", false);
                    }
                } else if (imgList.get(position).toString()
                        .equalsIgnoreCase("Homework")) {
                    cd = new ConnectionDetector(getApplicationContext());
                    Boolean isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent == true) {
                        // classcode and sectionid hold whatever ProgressTask assigned last, the
                        // final entry of its response. They stay empty if it has not finished or
                        // returned nothing.
                        Intent inboxIntent = new Intent(DashboardActivity.this, HomeworkActivity.class).putExtra("ClassCode",classcode).putExtra("SectionId",sectionid);
                        startActivity(inboxIntent);

                    } else {
                        Validation.showAlertDialog(DashboardActivity.this, "Internet Connection", "You don't have internet connection", false);
                    }

                } else if (imgList.get(position).toString()
                        .equalsIgnoreCase("Discipline")) {
                    Intent intentActivity = new Intent(DashboardActivity.this, StudentDisciplineActivity.class);
                    startActivity(intentActivity);
                }  else if (imgList.get(position).toString()
                        .equalsIgnoreCase("TPTAttendance")) {
                    cd = new ConnectionDetector(getApplicationContext());
                    Boolean isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent == true) {
                        // routeId comes from fifthValue of the notification response and defaults
                        // to "0".
                        Intent intentActivity = new Intent(DashboardActivity.this,TransportAttendance.class).putExtra("fifthValue",routeId);
                        startActivity(intentActivity);

                    } else {
                        Validation.showAlertDialog(DashboardActivity.this, "Internet Connection", "You don't have internet connection", false);
                    }
                }    else if (imgList.get(position).toString()
                        .equalsIgnoreCase("ATTLateMarking")) {
                    cd = new ConnectionDetector(getApplicationContext());
                    Boolean isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent == true) {
                        Intent intentActivity = new Intent(DashboardActivity.this,MarkeLateStudentAttendanceActivity.class);
                        startActivity(intentActivity);

                    } else {
                        Validation.showAlertDialog(DashboardActivity.this, "Internet Connection", "You don't have internet connection", false);
                    }
                }
            }
        });
    }

    /**
     * Has the public (View) signature that android:onClick handlers need. An empty resource falls
     * back to the fixed address.
     */
    public void OpenWebsite(View view) {
        String url = this.getResources().getString(R.string.powered_byurl);
        if (url == null || url.equalsIgnoreCase(""))
            url = "http://poweredby.example";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Only the positive button clears the session; the negative one just closes the dialog.
     */
    public void signOut(){
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        // set the message to display
        alertbox.setIcon(R.drawable.ic_action_alert);
        alertbox.setTitle(R.string.app_name);
        alertbox.setMessage("Are you sure,you want to logout?");
        // Set a positive button and its listener
        alertbox.setPositiveButton(R.string.possitive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
                ExitFromApp();
            }
        });
        // Set a negative button and its listener
        alertbox.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        });
        alertbox.show();
    }

    //to exit the app
    public void ExitFromApp() {
        // Only the login keys are removed; other entries in this file are kept.
        SharedPreferences preferences = getSharedPreferences("TeacherLoggedIn", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("UserName");
        editor.remove("GroupCode");
        editor.remove("BranchCode");
        editor.remove("DisplayImage");
        editor.remove("loginStatus");
        editor.remove("SchoolLogo");
        // commit writes synchronously, so the keys are gone before LoginActivity starts and reads
        // these preferences.
        editor.commit();
        Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);
        // CLEAR_TASK needs API 11. Below that only CLEAR_TOP is used, which clears only the
        // activities above an existing LoginActivity.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        else intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        intent.putExtra("Exit", true);
        startActivity(intent);
        // Removes this activity in case the flags left it on the stack.
        finish();
    }
    public void allPermission() {
//Here also check the runtime permission(for android versions >=6.0)
        ArrayList<String> permissions=new ArrayList<>();
        ArrayList<String> permissionGroup=new ArrayList<>();
        permissionGroup.add(Manifest.permission.READ_CONTACTS);
        permissionGroup.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionGroup.add(Manifest.permission.CAMERA);
        permissionGroup.add(Manifest.permission.CALL_PHONE);
        for (String group:permissionGroup) {
            // Only permissions not yet granted are collected, so an empty list means there is
            // nothing to ask.
            if (ContextCompat.checkSelfPermission(this, group) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(group);
            }
        }
        requestGroupPermission(permissions);
    }
    private static final int REQUEST_GROUP_PERMISSION = 425;
    private void requestGroupPermission(ArrayList<String> permissions){
        if(permissions.size()!=0) {
            String[] temp = new String[permissions.size()];
            permissions.toArray(temp);
            // 425 is the request code the permission result will carry.
            ActivityCompat.requestPermissions(this, temp, REQUEST_GROUP_PERMISSION);
        }
        else Toast.makeText(this,"You have all permission.",Toast.LENGTH_SHORT).show();
    }


    private class DashboardAdapter extends ArrayAdapter<String>
    {
        String objImage;
        public DashboardAdapter(Context context, ArrayList<String> imgid) {
            super(context, 0, imgid);
        }

        /**
         * Maps each tile key to its icon, label and badge. A key that matches no branch keeps
         * whatever the inflated or recycled view already shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            objImage = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dashboardlist, parent, false);
            }

            TextView tvImageText = (TextView) convertView.findViewById(R.id.tvImageText);
            TextView tvNotification = (TextView) convertView.findViewById(R.id.tvNotification);
            ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            ivImage.setTag(objImage.toString());
            if (objImage.toString().equalsIgnoreCase("Alerts")) {
                ivImage.setImageResource(R.drawable.ic_alerts);
                tvImageText.setText("Notification");
                // "0" hides the badge. The count strings default to "0" until NotificationTask
                // fills them.
                if (notificationCount.toString().equalsIgnoreCase("0") || objImage.toString().equalsIgnoreCase("Alerts")==false) { // We don't have any notification
                    tvNotification.setVisibility(View.GONE);
                } else {
                    // Counts below 9 are shown as sent, and anything from 9 upward shows "9+". For
                    // example "4" shows 4 and "12" shows 9+. The count must be a numeric string,
                    // since it goes through Integer.parseInt.
                    if (Integer.parseInt(notificationCount) < 9) {
                        tvNotification.setText(notificationCount);
                    } else {
                        tvNotification.setText("9+");
                    }
                }
            }  else if (objImage.toString().equalsIgnoreCase("Attendance")) {
                ivImage.setImageResource(R.drawable.ic_attendance);
                tvImageText.setText("Attendance");
                tvNotification.setVisibility(View.GONE);
            } else if(objImage.toString().equalsIgnoreCase("Activity")) {
                ivImage.setImageResource(R.drawable.ic_activity);
                tvImageText.setText("Activity");
                tvNotification.setVisibility(View.GONE);
            } else if(objImage.toString().equalsIgnoreCase("Profile")) {
                ivImage.setImageResource(R.drawable.ic_profile);
                tvImageText.setText("Profile");
                tvNotification.setVisibility(View.GONE);
            } else if(objImage.toString().equalsIgnoreCase("DailyActivity")) {
                ivImage.setImageResource(R.drawable.ic_dailyactivity);
                tvImageText.setText("Daily Activity");
                tvNotification.setVisibility(View.GONE);
            } else if(objImage.toString().equalsIgnoreCase("FireDrill")) {
                ivImage.setImageResource(R.drawable.ic_firedrill);
                tvImageText.setText("Fire Drill");
                tvNotification.setVisibility(View.GONE);
            }
            else if (objImage.toString().equalsIgnoreCase("Events")) {
                ivImage.setImageResource(R.drawable.ic_event);
                tvImageText.setText("Events");
                tvNotification.setVisibility(View.GONE);
            }else if(objImage.toString().equalsIgnoreCase("Calendar")) {
                ivImage.setImageResource(R.drawable.ic_calendar);
                tvImageText.setText("Calendar");
                tvNotification.setVisibility(View.GONE);
            }else if(objImage.toString().equalsIgnoreCase("Messaging")) {
                ivImage.setImageResource(R.drawable.ic_messaging);
                tvImageText.setText("Messaging");
                if (imCount.toString().equalsIgnoreCase("0") || objImage.toString().equalsIgnoreCase("Messaging")==false) { // We don't have any notification
                    tvNotification.setVisibility(View.GONE);
                } else {
                    if (Integer.parseInt(imCount) < 9) {
                        tvNotification.setText(imCount);
                    } else {
                        tvNotification.setText("9+");
                    }
                }
            }else if(objImage.toString().equalsIgnoreCase("Circular")) {
                ivImage.setImageResource(R.drawable.ic_circular);
                tvImageText.setText("Circular");
                if (noOfCircularNotifications.toString().equalsIgnoreCase("0") || objImage.toString().equalsIgnoreCase("Circular")==false) { // We don't have any notification
                    tvNotification.setVisibility(View.GONE);
                } else {
                    if (Integer.parseInt(noOfCircularNotifications) < 9) {
                        tvNotification.setText(noOfCircularNotifications);
                    } else {
                        tvNotification.setText("9+");
                    }
                }
            }else if(objImage.toString().equalsIgnoreCase("News")) {
                ivImage.setImageResource(R.drawable.ic_newsletter);
                tvImageText.setText("News");
                tvNotification.setVisibility(View.GONE);
            }else if(objImage.toString().equalsIgnoreCase("Homework")) {
                ivImage.setImageResource(R.drawable.ic_homework);
                tvImageText.setText("Homework");
                tvNotification.setVisibility(View.GONE);
            }else if(objImage.toString().equalsIgnoreCase("Discipline")) {
                ivImage.setImageResource(R.drawable.ic_discipline);
                tvImageText.setText("Discipline");
                tvNotification.setVisibility(View.GONE);
            }else if(objImage.toString().equalsIgnoreCase("TPTAttendance")) {
                ivImage.setImageResource(R.drawable.ic_tptrouteatt);
                tvImageText.setText("TPT Attendance");
                tvNotification.setVisibility(View.GONE);
            }else if(objImage.toString().equalsIgnoreCase("ATTLateMarking")) {
                ivImage.setImageResource(R.drawable.ic_attlatemarking);
                tvImageText.setText("Late Mark");
                tvNotification.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Refreshes counts, session dates and the tile list from the server, then either signs an
     * invalid user out or redraws the dashboard.
     */
    private class NotificationTask extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog = new ProgressDialog(DashboardActivity.this);

        protected void onPreExecute() {
            this.dialog.setMessage("Loading...");
            this.dialog.show();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... params) {
            // The three ids in the path come from onResume, which must read them from the local
            // tables before this task is started.
            final String functionUrl =  "/FIN_GetCircularNotificationForTeacher/"
                    + MainModel.groupCode + "/"+ MainModel.branchCode+"/"+MainModel.userName+"/"+lastCircularId
                    +"/"+lastNotificationId+"/"+lastIMId+"/Teacher";
            // "0" means failure and only becomes "200" after an OK status. "999" means the
            // request or the reading of its response failed.
            String strResult="0";
            // Create Request to server and get response

            try{
                HttpGet request = new HttpGet(MainModel.service_url+functionUrl);

                // Send request to WCF service
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(request);

                // Get the status of the request, if 200 then ok otherwise failed
                int statusCode = response.getStatusLine().getStatusCode();
                if(statusCode == HttpStatus.SC_OK){
                    strResult= Integer.toString(statusCode);
                    // Get the response of the request
                    HttpEntity entity = response.getEntity();
                    String result = null ;
                    result = EntityUtils.toString(entity);
                    // Convert result to JSON
                    JSONObject json = new JSONObject(result);
                    // Response keys map by position: firstValue is the circular count, secondValue
                    // the alert count, thirdValue the message count, fourthValue the validity flag
                    // checked in onPostExecute, and fifthValue the route id passed to transport
                    // attendance. Each getString throws JSONException on a missing key, which
                    // skips every assignment after it.
                    noOfCircularNotifications=json.getString("firstValue").trim();
                    notificationCount=json.getString("secondValue").trim();
                    imCount=json.getString("thirdValue").trim();
                    isValid=json.getString("fourthValue").trim();
                    routeId=json.getString("fifthValue").trim();
                    SessionStartDate=json.getString("SessionStartDate").trim();
                    SessionEndDate=json.getString("SessionEndDate").trim();

                    //Delete all Item
                    if (dashboardDataSource == null) {
                        dashboardDataSource = new DashboardDataSource(DashboardActivity.this);
                        dashboardDataSource.open();
                    }
                    // The stored "Teacher" rows are removed before the new list is parsed. After
                    // this step the local table holds only icons from this response, and
                    // fillDashBoard reads that table, not the JSON.
                    dashboardDataSource.deleteDashboard("Teacher");

                    //Save dashboard in local database
                    JSONArray jItem = new JSONArray(json.getString("lstAppIcon"));
                    for(int counter=0;counter < jItem.length();counter++){
                        dashboardDataSource.createDashboard("Teacher",jItem.getJSONObject(counter).getString("TextField").trim(),jItem.getJSONObject(counter).getInt("ValueField"));
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
                strResult="999";
            }
            return strResult;
        }



        /**
         * Fields written in doInBackground are visible here because AsyncTask runs onPostExecute
         * after the background work completes.
         */
        protected void onPostExecute(String strResult) {

            if(this.dialog.isShowing()){
                this.dialog.dismiss();
            }
            // A request that failed or broke off ("999") keeps the teacher signed in and shows the
            // tiles saved by the last refresh. Any other failure ends in inValidUser, which signs
            // the teacher out: strResult stays "0" unless the server answered 200, and isValid
            // keeps "0" unless a response set fourthValue.
            if(strResult.equalsIgnoreCase("999")) {
                Toast.makeText(DashboardActivity.this, "App is unable to connect server due to week signal.", Toast.LENGTH_SHORT).show();
                fillDashBoard();
            }else if(strResult.equalsIgnoreCase("0")||isValid.equalsIgnoreCase("0")) {
                inValidUser();
            }else {
                fillDashBoard();
            }
        }
    }
    // Downloads an image from a URL into the given view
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
                Log.e("Error", e.getMessage());
            }
            // Null on any failure, and setImageBitmap(null) then leaves the view empty.
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, so the view is touched only here.
            bmImage.setImageBitmap(result);
        }
    }
    // Loads the class sections assigned to the teacher
    private class ProgressTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = new ProgressDialog(DashboardActivity.this);
        protected void onPreExecute() {
            this.dialog.setMessage("Getting Data...");
            this.dialog.show();
        }
        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... arg0) {
            final String functionUrl = "/GetMotherTeacherClassSectionDetails/" + MainModel.groupCode + "/" + MainModel.branchCode + "/" + MainModel.userName;
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(MainModel.service_url+functionUrl);
            try {
                HttpResponse response = httpClient.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {

                    HttpEntity entity = response.getEntity();
                    String result = EntityUtils.toString(entity);
                    JSONArray json = new JSONArray(result);
                    MainModel.teacherClassSection.clear();
                    for (int counter = 0; counter < json.length(); counter++) {
                        TeacherClassSection items = new TeacherClassSection();
                        // Each pass overwrites classcode and sectionid, so after the loop they
                        // hold the last section in the response.
                        classcode=json.getJSONObject(counter).getString("ClassCode");
                        sectionid=json.getJSONObject(counter).getString("SectionId");
                        items.classCode=json.getJSONObject(counter).getString("ClassCode");
                        items.sectionId=json.getJSONObject(counter).getString("SectionId");
                        items.classSectionName=json.getJSONObject(counter).getString("ClassSectionName");
                        MainModel.teacherClassSection.add(items);
                    }

                    // sectionCount is the activity's int field, not a local. It ends up as the
                    // number of sections, or 0 on any failure, and onPostExecute does not read it.
                    sectionCount = json.length();
                }
                else
                {
                    sectionCount = 0;
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                sectionCount = 0;
            } catch (IOException e) {
                e.printStackTrace();
                sectionCount = 0;
            } catch (JSONException e) {
                e.printStackTrace();
                sectionCount = 0;
            }
            return ""+sectionCount;
        }
        protected void onPostExecute(String responseString) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }
    }
    /**
     * Loads school timings, session dates and holidays into EventHomeCollection, then opens
     * EventActivity.
     */
    private class FillHolidayEventDetails extends AsyncTask<String, Void, Void> {

        public ProgressDialog dialog = new ProgressDialog(DashboardActivity.this);

        protected void onPreExecute() {
            this.dialog.setMessage("Please wait...");
            this.dialog.show();
        }

        protected Void doInBackground(String... args) {

            try {
                final String functionUrl = "/GetSchoolCalenderForParentPortal/" + MainModel.groupCode + "/" + MainModel.branchCode + "/"+"0";
                // The shared event list is replaced before the request, so a failed or
                // non-200 call leaves it empty rather than holding earlier events.
                EventHomeCollection  .eventdata_collection_arr  = new ArrayList<>();
                HttpGet request = new HttpGet(MainModel.service_url+functionUrl);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(request);
                // Get the status of the request, if 200 then ok otherwise failed
                int statusCode = response.getStatusLine().getStatusCode();

                if(statusCode == HttpStatus.SC_OK){

                    // Get the response of the request
                    HttpEntity entity = response.getEntity();
                    String result = null ;
                    result = EntityUtils.toString(entity);
                    // Convert result to JSON
                    JSONObject json = new JSONObject(result);
                    SchoolEndTime=json.getString("SchoolEndTime").trim();
                    SchoolStartTime=json.getString("SchoolStartTime").trim();
                    // This also updates the SessionEndDate that the attendance screens receive.
                    SessionEndDate=json.getString("SessionEndDate").trim();
                    SessionStartDate=json.getString("SessionStartDate").trim();

                    JSONArray jItem = new JSONArray(json.getString("lstHoliday"));
                    for (int counter = 0; counter < jItem.length(); counter++) {

                        GetSchoolCalender_Model ClsObj = new GetSchoolCalender_Model();
                        EventHomeCollection
                                .eventdata_collection_arr
                                .add(new EventHomeCollection(jItem.getJSONObject(counter).getString(
                                        "HolidayStartDate").trim(), jItem.getJSONObject(counter)
                                        .getString("HolidayName").trim(),jItem.getJSONObject(counter)
                                        .getString("HolidayType").trim(),jItem.getJSONObject(counter)
                                        .getString("HolidayRemarks").trim()));
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {

            if(this.dialog.isShowing()){
                this.dialog.dismiss();
            }
            // EventActivity is opened even when the request failed, and in that case it finds the
            // list set above empty.
            Intent in = new Intent(DashboardActivity.this,EventActivity.class);
            in.putExtra("StudentNo", MainModel.userName);
            in.putExtra("GroupCode", MainModel.groupCode);
            in.putExtra("BranchCode", MainModel.branchCode);
            startActivity(in);
        }

    }
    /**
     * Empty until a server task fills them; read by the intents built on tile and drawer taps.
     */
    String SchoolEndTime="";
    String SchoolStartTime = "";
    String SessionEndDate="";
    String SessionStartDate="";
    String classcode="";
    String sectionid="";
}
