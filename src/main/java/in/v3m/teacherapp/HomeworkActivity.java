/*
 * Shows a teacher's homework list in a RecyclerView that loads pages from the homework service,
 * with a spinner of the teacher's classes to filter it. Each onResume runs registerView, which
 * starts the class-list AsyncTask and installs a fresh adapter and scroll listener, and then runs
 * loadFirstPage, which asks for page 1. When the list is scrolled to its end, the listener raises
 * currentPage and, a second later, loadNextPage asks for that page. Both loads share isLoading,
 * isLastPage, currentPage and the adapter field. Picking another class in the spinner installs a
 * new adapter and reloads from page 1, and any answer addressed to an older adapter is dropped.
 */
package in.v3m.teacherapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeworkActivity extends ActionBarActivity {
    /**
     * Only ClassCode and SectionId are set, in onCreate. The paging requests take their filters
     * from MainModel, HomeworkSearchActivity and selectedClassCode.
     */
    String groupCode = "", branchCode = "", ClassCode = "", SectionId = "";
    Bundle bundle;
    Spinner spnTeacherClass;
    RecyclerView rv;
    ProgressBar progressBar;
    LinearLayoutManager linearLayoutManager;
    HWPaginationAdapter adapter;
    List<HWResult> results;
    private ProgressDialog dialog;
    /**
     * Filled by getClassList on its background thread. lstClass holds value and text pairs behind
     * a leading "Select" entry, and bindingClasslist holds the same texts in the same order, so
     * spinner position i maps to lstClass.get(i).
     */
    private ArrayList<ShareDomain> lstClass;
    private ArrayList<String> bindingClasslist, bindingClassCode;

    /**
     * Paging state shared by the scroll listener and both load methods. isLoading blocks new load
     * requests while a page is pending, and isLastPage stops paging after an empty page.
     * TOTAL_PAGES stays 1 and is only reported through getTotalPageCount.
     */
    private static final int PAGE_START = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 1;
    private int currentPage = PAGE_START;
    /**
     * "0" means no class is picked in the spinner; callTopHomeworkDetailsApi then falls back to
     * the search screen's class.
     */
    String selectedClass = "",selectedClassCode="0";

    private HomeWorkService homeWorkService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework);
        getSupportActionBar().hide();

        // The starting intent must carry extras, since getExtras is read without a check. The list
        // itself is built in onResume, so it is rebuilt each time the user returns from the search
        // or new-homework screens.
        bundle = getIntent().getExtras();
        ClassCode = bundle.getString("ClassCode");
        SectionId = bundle.getString("SectionId");

        spnTeacherClass = (Spinner) findViewById(R.id.spnTeacherClass);

    }

    /**
     * This runs from onResume. Each run starts a class-list fetch, installs a new empty adapter
     * and replaces the RecyclerView's scroll listener. The class picked in the spinner is cleared,
     * as the new class list shows "Select".
     */
    private void registerView(){
        selectedClassCode = "0";
        // Without a connection only an alert is shown. The adapter and listener below are still
        // installed, and onResume still calls loadFirstPage.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (cd.isConnectingToInternet())
            new getClassList().execute();
        else
            Validation.showAlertDialog(this, "Internet Connection", "You don't have internet connection", false);

        rv = (RecyclerView) findViewById(R.id.main_recycler);
        progressBar = (ProgressBar) findViewById(R.id.main_progress);

        adapter = new HWPaginationAdapter(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());

        rv.setAdapter(adapter);

        // registerView runs on every resume, so without clearing, each resume would add one more
        // listener and a single scroll could ask for several pages.
        rv.clearOnScrollListeners();
        rv.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading is set before the delay, so the listener does not ask again while this
                // page is pending. loadNextPage clears it when the answer or the failure comes
                // back.
                isLoading = true;
                currentPage += 1;

                // load the next page after a short delay
                progressBar.setVisibility(View.VISIBLE);
                // The Handler is created on the main thread inside the scroll callback, so run()
                // also executes there and may touch views. The page is not asked for if the list
                // has been reloaded meanwhile.
                final HWPaginationAdapter pageAdapter = adapter;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageAdapter == adapter)
                            loadNextPage();
                        progressBar.setVisibility(View.GONE);
                    }
                }, 1000);

            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // The service must exist before onResume calls loadFirstPage, which builds its request
        // from it.
        homeWorkService = HomeWorkApi.getClient().create(HomeWorkService.class);
    }

    @Override
    protected void onResume() {
        // registerView must come first, because it creates homeWorkService and the adapter that
        // loadFirstPage captures and fills.
        registerView();
        loadFirstPage();
        super.onResume();
    }

    private void loadFirstPage() {
        Log.d("ContentValues", "loadFirstPage: ");
        // Resetting here makes any reload start at page 1, even after an earlier list had reached
        // its last page.
        currentPage = PAGE_START; isLastPage = false; isLoading = false;
        // An answer that comes after the list has been reloaded again is dropped.
        final HWPaginationAdapter pageAdapter = adapter;

        callTopHomeworkDetailsApi().enqueue(new Callback<HWTopHomeWork>() {
            @Override
            public void onResponse(Call<HWTopHomeWork> call, Response<HWTopHomeWork> response) {
                if (pageAdapter != adapter)
                    return;
                // An error status has no body and is reported as a failure.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                results = fetchResults(response);
                progressBar.setVisibility(View.GONE);
                // A non-empty first page gets a loading footer, which loadNextPage removes before
                // it appends the next page.
                adapter.addAll(results);

                // An empty page ends paging; otherwise a loading footer is added.
                if (results.isEmpty())
                    isLastPage = true;
                else
                    adapter.addLoadingFooter();

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<HWTopHomeWork> call, Throwable t) {
                t.printStackTrace();
                if (pageAdapter != adapter)
                    return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(HomeworkActivity.this, "App is unable to connect server due to week signal.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called only after isSuccessful. The returned list is what both load methods append to the
     * adapter and test for emptiness.
     */
    private List<HWResult> fetchResults(Response<HWTopHomeWork> response) {
        HWTopHomeWork topHomeWork = response.body();
        return topHomeWork.getLstHomework();
    }

    private void loadNextPage() {
        Log.d("ContentValues", "loadNextPage: " + currentPage);
        // An answer that comes after the list has been reloaded is dropped.
        final HWPaginationAdapter pageAdapter = adapter;

        callTopHomeworkDetailsApi().enqueue(new Callback<HWTopHomeWork>() {
            @Override
            public void onResponse(Call<HWTopHomeWork> call, Response<HWTopHomeWork> response) {
                if (pageAdapter != adapter)
                    return;
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Removing the footer first keeps the new rows after the old ones, with the footer
                // re-added only at the end.
                adapter.removeLoadingFooter();
                isLoading = false;

                results = fetchResults(response);
                adapter.addAll(results);

                // Paging ends at the first empty page.
                if (results.isEmpty())
                    isLastPage = true;
                else
                    adapter.addLoadingFooter();
            }

            @Override
            public void onFailure(Call<HWTopHomeWork> call, Throwable t) {
                t.printStackTrace();
                if (pageAdapter != adapter)
                    return;
                // The footer stays and the same page is asked for at the next scroll to the end.
                isLoading = false;
                // Undoing the increment from loadMoreItems keeps currentPage on the last page that
                // loaded. For example, after page 2 has loaded, a failed request for page 3 sets
                // it back to 2, and the next scroll asks for 3 again.
                currentPage -= 1;
                Toast.makeText(HomeworkActivity.this, "App is unable to connect server due to week signal.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Performs a Retrofit call to the homework API.
     * Same API call for Pagination.
     * As {@link #currentPage} will be incremented automatically
     * by @{@link PaginationScrollListener} to load next page.
     */

    private Call<HWTopHomeWork> callTopHomeworkDetailsApi() {
        // A class picked in the spinner filters the list; otherwise the class searched for does, and
        // with neither, selectedClassCode "0" means all classes. The section, subject and type
        // filters come from static fields of HomeworkSearchActivity.
        return homeWorkService.getHWTopHomeWork(MainModel.groupCode, MainModel.branchCode,MainModel.userName,selectedClassCode.equals("0") && !HomeworkSearchActivity.classCode.equals("") ? HomeworkSearchActivity.classCode : selectedClassCode,HomeworkSearchActivity.sectoinCode,
                HomeworkSearchActivity.subjectCode, String.valueOf(HomeworkSearchActivity.homeworkType), "TEACHER", currentPage);

    }

    /**
     * Layout click handler; finishing returns to the activity that started this one.
     */
    public void BackToStudentDashboad(View v) {
        finish();
    }

    /**
     * The search screen sets the static filters that callTopHomeworkDetailsApi reads. Coming back
     * runs onResume, which reloads the list with those filters.
     */
    public void searchHomework(View v) {
        Intent intent = new Intent(HomeworkActivity.this,HomeworkSearchActivity.class);
        HomeworkActivity.this.startActivity(intent);
    }
    /**
     * When the new-homework screen closes, onResume reloads the list from page 1, so new entries
     * show up.
     */
    public void newHomework(View v) {
        Intent intent = new Intent(HomeworkActivity.this,NewHomeworkActivity.class);
        HomeworkActivity.this.startActivity(intent);
    }

    /**
     * Keeps only rows whose class-section equals the query after both are lower-cased. The match
     * is exact, not a substring, so "VII-A" keeps "vii-a" but not "VII-A1". The result is a new
     * list, and the input list is left as it was.
     */
    private List<HWResult> filter(List<HWResult> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<HWResult> filteredModelList = new ArrayList<>();
        for (HWResult model : models) {
            final String text = model.getClassSection().toLowerCase();
            if (text.equals(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /* Loads the teacher's classes into the class spinner on an AsyncTask */


    private class getClassList extends AsyncTask<Void, Void, String> {
        /**
         * The dialog is built on the thread that creates the task, which is the main thread, since
         * registerView creates it.
         */
        public getClassList() {
            dialog = new ProgressDialog(HomeworkActivity.this);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Fetching class...");
            dialog.show();
            dialog.dismiss();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // The path is service_url, then /GetTeachersClass/, then group, branch and user name.
            // The parser is expected to return an array of objects, each with ValueField and
            // TextField.
            String url = MainModel.service_url + "/GetTeachersClass/" + MainModel.groupCode + "/" + MainModel.branchCode + "/" + MainModel.userName;
            JsonParser jsonParser = new JsonParser();
            JSONArray jsonArrayClassSection = jsonParser.getJSONFromUrl(url);

            try {
                // New lists are made on each run, so entries from an earlier fetch do not pile up
                // across resumes.
                lstClass = new ArrayList<ShareDomain>();
                lstClass.clear();
                bindingClasslist = new ArrayList<String>();
                bindingClasslist.clear();
                bindingClassCode = new ArrayList<String>();
                bindingClassCode.clear();

                // The "Select" entry has value "0", the same value registerView resets
                // selectedClassCode to. The spinner's own selection of position 0 after binding
                // therefore does not reload the list.
                ShareDomain shareDomain = new ShareDomain();
                shareDomain.setValueField("0");
                shareDomain.setTextField("Select");
                lstClass.add(shareDomain);
                bindingClasslist.add("Select");

                for (int i = 0; i < jsonArrayClassSection.length(); i++) {
                    JSONObject json_data1 = jsonArrayClassSection.getJSONObject(i);
                    shareDomain = new ShareDomain();
                    shareDomain.setValueField(json_data1.getString("ValueField").trim());
                    shareDomain.setTextField(json_data1.getString("TextField").trim());
                    lstClass.add(shareDomain);
                    bindingClasslist.add(json_data1.getString("TextField").trim());
                }
            } catch (Exception e) {
                // Any error while reading the array is only logged; if the array is null, its
                // length call throws and lands here. The lists then hold "Select" plus whatever
                // entries were read before the error.
                e.printStackTrace();
            }
            // onPostExecute ignores this result.
            return "1";
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing())
                dialog.dismiss();

            // onPostExecute runs on the main thread, so the spinner is bound here to the lists
            // filled in the background.
            spnTeacherClass.setPrompt("All");
            spnTeacherClass.setAdapter(new ArrayAdapter<String>(HomeworkActivity.this, R.layout.my_spinner, bindingClasslist));
            spnTeacherClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Another class reloads the list from its first page.
                    if (!lstClass.get(arg2).getValueField().equals(selectedClassCode)) {
                        // For example, picking a class with value "12" reloads the list for class
                        // 12. Going back to "Select" sets the value to "0" and reloads with the
                        // search filter or all classes.
                        selectedClassCode = lstClass.get(arg2).getValueField();
                        // A new adapter makes callbacks still pending for the old one drop their
                        // answers, because they compare their captured adapter with this field.
                        adapter = new HWPaginationAdapter(HomeworkActivity.this);
                        rv.setAdapter(adapter);
                        loadFirstPage();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }
}
