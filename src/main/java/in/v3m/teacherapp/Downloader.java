/*
 * Copies the body of an HTTP response from a URL into a local file. It reads in 1 MiB chunks and
 * writes each chunk as it arrives.
 */
package in.v3m.teacherapp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader
{
    private static final int  MEGABYTE = 1024*1024;
    
    /**
     * The File argument is opened as the output file and overwritten. Errors are printed and
     * swallowed, so the caller gets no signal of failure.
     */
    public static void DownloadFile(String fileUrl, File directory) {
        try {

            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(directory);
            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;
            // read returns -1 at end of stream, which ends the loop; only bufferLength bytes of
            // each chunk are written.
            while( (bufferLength = inputStream.read(buffer)) > 0 ) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
             fileOutputStream.close();
       

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
