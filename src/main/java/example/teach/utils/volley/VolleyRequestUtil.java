/*
 * Static helpers that send GET or POST requests through the application's shared Volley queue.
 * Each call first cancels queued requests with the same tag, so only the newest request under a
 * tag delivers a response. The caller's listener object supplies both the success and error
 * callbacks.
 */
package example.teach.utils.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import example.teach.applcation.MyApplcation;

import java.util.Map;

public class VolleyRequestUtil {

    public static Context context;
    /**
     * Holds only the most recently built request; each call overwrites it.
     */
    public static StringRequest stringRequest;


    /**
     * Volley Get请求方法封装
     *
     * @param context
     * @param url
     * @param tag
     * @param volleyListenerInterface
     */
    public static void RequestGet(Context context, String url, String tag, VolleyListenerInterface volleyListenerInterface) {

        // Cancels before adding, so an older request under this tag cannot deliver after the new
        // one.
        MyApplcation.getRequestQueue().cancelAll(tag);
        stringRequest = new StringRequest(Request.Method.GET,
                url,
                volleyListenerInterface.responseListener(),
                volleyListenerInterface.errorListener());

        //为请求添加tag
        stringRequest.setTag(tag);
        //volley发送请求
        MyApplcation.getRequestQueue().add(stringRequest);
        MyApplcation.getRequestQueue().start();

    }

    /**
     * Volley post请求提交
     *
     * @param context
     * @param url
     * @param tag
     * @param params
     * @param volleyListenerInterface
     */
    public static void RequestPost(Context context, String url, String tag,
                                   final Map<String, String> params,
                                   VolleyListenerInterface volleyListenerInterface) {

        MyApplcation.getRequestQueue().cancelAll(tag);
        stringRequest = new StringRequest(Request.Method.POST,
                url,
                volleyListenerInterface.responseListener(),
                volleyListenerInterface.errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley reads this map when it builds the form body, so changes made to it before
                // sending show up in the request.
                return params;
            }
        };

        Log.e("---Activty", "RequestPost: ");
        //为请求添加标志位
        stringRequest.setTag(tag);
        //volley执行请求
        MyApplcation.getRequestQueue().add(stringRequest);
        MyApplcation.getRequestQueue().start();

    }

}
