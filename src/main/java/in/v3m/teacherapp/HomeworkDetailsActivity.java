/*
 * Shows one homework entry passed in the starting intent's extras: subject, title, content, type
 * and completion date, plus its attachment when one is given. The attachment path is split on "/"
 * to get the file name, and its extension picks the icon. Tapping the download control hands the
 * whole path to an app that can view it. A background task that saves a file under SchoolCare on
 * external storage, and a method that opens such a saved file by name, are also here.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public class HomeworkDetailsActivity extends Activity {

    Button btnSubject;
    Bundle bundle;
    ImageView ivFileExtIcon, attView;
    TextView tvTitle = null, tvContent = null, tvType = null, tvCompletionDate = null, tvHomeworkFileSize = null, tvHomeworkFileName = null;

    RelativeLayout rlDownloadFile, rlDownloadHeader;

    /**
     * attPath keeps the full attachment path from the extras; the strings below are filled from
     * its parts.
     */
    private String attPath = "", fileType = "", newFileName = "";
    String FilePath = "";
    String groupCode, branchCode, servername = "", SCMDoc = "", folder = "", Stuclass = "", StuSection = "", FileName = "", extention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homeworkdetails);
        btnSubject = (Button) findViewById(R.id.btnSubject);
        tvTitle = (TextView) findViewById(R.id.tvHWTitle);
        tvContent = (TextView) findViewById(R.id.tvHWText);
        attView = (ImageView) findViewById(R.id.ivHWAttachment);
        tvType = (TextView) findViewById(R.id.tvHWType);
        tvCompletionDate = (TextView) findViewById(R.id.tvHWDate);
        ivFileExtIcon = (ImageView) findViewById(R.id.ivFileExtIcon);
        tvHomeworkFileName = (TextView) findViewById(R.id.tvHomeworkFileName);
        rlDownloadFile = (RelativeLayout) findViewById(R.id.rlDownloadFile);
        rlDownloadHeader = (RelativeLayout) findViewById(R.id.rlDownloadHeader);

        // Title, Content, HWType, CompletionDate and Attachment must all be present, since
        // toString is called on each value.
        bundle = getIntent().getExtras();
        btnSubject.setText(bundle.getString("Subject"));
        tvTitle.setText(bundle.getString("Title").toString());
        tvContent.setText(bundle.getString("Content").toString());
        tvType.setText("Type : " + bundle.getString("HWType").toString());
        tvCompletionDate.setText(bundle.getString("CompletionDate").toString());
        attPath = bundle.getString("Attachment").toString().trim();
        if (attPath != null && !attPath.equalsIgnoreCase("")) {
            // The path is read as slash-separated parts. The first part is skipped, then come
            // server name, SCMDoc, group, branch, folder, class, section and file name. For
            // example, "x/host/docs/g/b/hw/7/A/notes.pdf" gives host, docs, g, b, hw, 7, A and
            // notes.pdf. Empty parts are skipped by StringTokenizer, and fewer than nine parts
            // make nextToken throw NoSuchElementException.
            StringTokenizer st = new StringTokenizer(attPath, "/");
            st.nextToken();
            servername = st.nextToken();
            SCMDoc = st.nextToken();
            groupCode = st.nextToken();
            branchCode = st.nextToken();
            folder = st.nextToken();
            Stuclass = st.nextToken();
            StuSection = st.nextToken();
            FileName = st.nextToken();
            // The extension is the part after the last dot, so "notes.v2.pdf" yields "pdf". A
            // name with no dot has none.
            extention = FileName.lastIndexOf(".") < 0 ? "" : FileName.substring(FileName.lastIndexOf(".") + 1);

            tvHomeworkFileName.setText(FileName);

            // Matching ignores case, so "PDF" or "Jpeg" get the same icons as lower case. Any
            // other extension, including an empty one, gets the no-file icon.
            if (extention.toString().equalsIgnoreCase("pdf")) {
                ivFileExtIcon.setImageResource(R.drawable.ic_pdffile);
            } else if (extention.toString().equalsIgnoreCase("xlsx")) {
                ivFileExtIcon.setImageResource(R.drawable.ic_xlsfile);
            } else if (extention.toString().equalsIgnoreCase("xls")) {
                ivFileExtIcon.setImageResource(R.drawable.ic_xlsfile);
            } else if (extention.toString().equalsIgnoreCase("docx")) {
                ivFileExtIcon.setImageResource(R.drawable.ic_docfile);
            } else if (extention.toString().equalsIgnoreCase("jpg")) {
                ivFileExtIcon.setImageResource(R.drawable.ic_jpgfile);
            } else if (extention.toString().equalsIgnoreCase("jpeg")) {
                ivFileExtIcon.setImageResource(R.drawable.ic_jpgfile);
            } else if (extention.toString().equalsIgnoreCase("JPEG")) {
                ivFileExtIcon.setImageResource(R.drawable.ic_jpgfile);
            } else if (extention.toString().equalsIgnoreCase("gif")) {
                ivFileExtIcon.setImageResource(R.drawable.ic_giffile);
            } else if (extention.toString().equalsIgnoreCase("png")) {
                ivFileExtIcon.setImageResource(R.drawable.ic_pngfile);
            } else {
                ivFileExtIcon.setImageResource(R.drawable.ic_nofile);
            }
            attView.setVisibility(View.VISIBLE);
        }else {
            // With no attachment, both the preview image and the download header are hidden.
            attView.setVisibility(View.GONE);
            rlDownloadHeader.setVisibility(View.GONE);
        }
    }

    public void DownloadAttachment(View v) {
        // Whitespace becomes %20, so a name like "unit 1.pdf" parses as one URI. The view intent
        // lets the system choose an app for it.
        Uri uri = Uri.parse(attPath.replaceAll("\\s", "%20"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Takes two arguments, the file URL and then the target file name.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "SchoolCare");
            // mkdir leaves an existing SchoolCare folder as it is.
            folder.mkdir();
            // create the file now
            File file = new File(folder, fileName);
            try {
                // createNewFile leaves an existing file in place, and that same File is then
                // passed to Downloader.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Downloader.DownloadFile(fileUrl, file);
            return null;
        }
    }

    /**
     * Opens a file saved under SchoolCare, using "application/" plus the given type as its MIME
     * type; type "pdf" gives application/pdf. If no app can handle it, a toast is shown instead of
     * the exception being thrown.
     */
    public void showFileDownloaded(String FileName, String type){
        Uri path = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/SchoolCare/" + FileName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/" + type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(HomeworkDetailsActivity.this, "No Application available to view file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Layout click handler that closes this screen.
     */
    public void BackToHomework(View v) {
        finish();
    }

}
