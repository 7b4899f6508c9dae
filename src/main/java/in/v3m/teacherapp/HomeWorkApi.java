/*
 * Builds a single shared Retrofit client on the first call and returns it on later calls. It uses
 * Gson parsing and runs callbacks on the main thread.
 */
package in.v3m.teacherapp;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HomeWorkApi {

    private static Retrofit retrofit = null;
    /**
     * Read once, when this class is first loaded, so later changes to MainModel.service_url are
     * not picked up.
     */
    private static String serviceURL = MainModel.service_url;
    public static String BASE_URL = "";

    public static Retrofit getClient(){
        if (retrofit == null){
            // base URL is the service URL without its last 14 characters
            BASE_URL = serviceURL.substring(0, serviceURL.length() - 14);
            retrofit = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(BASE_URL)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
