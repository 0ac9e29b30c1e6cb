/*
 * Builds one app-wide Volley request queue when the process starts and exposes it statically.
 */
package example.teach.applcation;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class MyApplcation extends Application {

    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Responses are cached on disk under a "volley" folder in the app cache directory. start
        // launches the dispatcher threads; without it, queued requests are never sent.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
