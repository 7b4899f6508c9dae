/*
 * Downloads pictures on a pool of three threads and posts each result back to the main thread. A
 * synchronized weak map stores the URL each ImageView asked for last. A picture is shown only if
 * its view still wants that same URL, so a reused list row does not get a picture that was meant
 * for its earlier item. On an empty URL or a failed load, the view keeps the placeholder.
 */
package in.v3m.teacherapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list pictures off the UI thread and shows each in its view if the view still wants it.
 */
public class ImageLoader {

	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		imageView.setImageResource(R.drawable.ic_nopic);
		if (url == null || url.trim().equals("") || url.equals("null"))
			return;
		executorService.submit(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					// Spaces are turned into %20 so such URLs still open. Nothing is cached, so
					// every call downloads the picture again.
					InputStream in = new URL(url.replace(" ", "%20")).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap shown = bitmap;
				handler.post(new Runnable() {
					public void run() {
						if (shown != null && url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(shown);
					}
				});
			}
		});
	}
}
