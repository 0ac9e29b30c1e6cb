/*
 * Lets a caller implement two abstract methods and pass responseListener() and errorListener() to
 * a Volley request; each returned listener forwards to those methods.
 */
package example.teach.utils.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 把 Volley 的成功与失败回调交给 onMySuccess 与 onMyError
 */
public abstract class VolleyListenerInterface {

    public abstract void onMySuccess(String result);

    public abstract void onMyError(VolleyError error);

    /**
     * Each call builds a new listener object, and all of them delegate to this same instance.
     */
    public Response.Listener<String> responseListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onMySuccess(response);
            }
        };
    }

    public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
    }
}
