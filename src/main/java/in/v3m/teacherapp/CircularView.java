/*
 * Shows one circular's title, text and date taken from the intent extras, and shows the attachment
 * view only when the Attachment extra is neither empty nor the literal "null". Tapping the
 * attachment hands its URL to an ACTION_VIEW intent. DownloadFile writes a file into a SchoolCare
 * folder on external storage, and showFileDownloaded opens a file by name from that same folder.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class CircularView extends Activity {

	TextView tvTitle, tvContent, tvCVDate;
	ImageView attView;
	Bundle bundle;
	private String attPath = "", fileType = "", newFileName= "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.circular_view);
		
		tvTitle = (TextView)findViewById(R.id.tvCVTitle);
		tvContent = (TextView)findViewById(R.id.tvCVText);
		tvCVDate = (TextView)findViewById(R.id.tvCVDate);
		attView = (ImageView)findViewById(R.id.ivCircularAttachment);
		
		bundle = getIntent().getExtras();

		bundle = getIntent().getExtras();
		// The extras Title, Content, CircurlarDate and Attachment must all be present, spelled
		// exactly as shown.
		tvTitle.setText(bundle.getString("Title").toString());
		tvContent.setText(bundle.getString("Content").toString());
		tvCVDate.setText(bundle.getString("CircurlarDate").toString());
		
		attPath = bundle.getString("Attachment").toString().trim();
		
		// The string "null" is treated the same as an empty path.
		if(!attPath.equals("null") && !attPath.equalsIgnoreCase(""))
			attView.setVisibility(View.VISIBLE);
		else
			attView.setVisibility(View.GONE);
	}

	public void BackToCircular(View m) {
		finish();
	}
	
	
	public void DownloadAttachment(View v) {
		
		// Each whitespace character is replaced on its own, so "a b.pdf" becomes "a%20b.pdf".
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(attPath.replaceAll("\\s","%20")));
		startActivity(i);
	}

	private class DownloadFile extends AsyncTask<String, Void, Void>{



        @Override
        protected Void doInBackground(String... arg0) {
            // Expects two arguments in order: the URL first, then the file name inside SchoolCare.
            String fileUrl = arg0[0];
            String fileName = arg0[1];
            String externalStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(externalStorageDirectory, "SchoolCare");
            
            // The result is ignored, so an already existing folder causes no error.
            folder.mkdir();
            
			File pdfFile = new File(folder,fileName);
  
            try{
                pdfFile.createNewFile();
            }catch (IOException e) {
                e.printStackTrace();
            }
        
            Downloader.DownloadFile(fileUrl, pdfFile);
            
            return null;
        }       
    }
	
	public void showFileDownloaded(String pdf_url, String fileTpe) {
		
		// The name is resolved inside SchoolCare. A type of "pdf" gives the MIME type
		// "application/pdf".
		Uri path = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/SchoolCare/"+ pdf_url));
		Intent objIntent = new Intent(Intent.ACTION_VIEW);
		objIntent.setDataAndType(path, "application/" + fileTpe);
		objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 
		try {
		    startActivity(objIntent);
		} catch (ActivityNotFoundException e) {
		    Toast.makeText(CircularView.this, "No Application available to view file.", Toast.LENGTH_SHORT).show();
		} 
	}
}
