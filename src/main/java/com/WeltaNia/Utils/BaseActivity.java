/*
 * Runs every request of an activity on one Volley queue, made on first use, and routes the string
 * answer or the error to the subclass's two handlers together with the caller's key, so one pair
 * of handlers can tell several kinds of request apart.
 */
package com.WeltaNia.Utils;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the screens' Volley requests and hands each answer, or error, back with the request's key.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private RequestQueue requestQueue;

    /**
     * The params map becomes the request's form body through getParams, and the key is passed back
     * untouched; Volley calls both listeners on the main thread, so the handlers may touch views.
     */
    public void execute(int method, String url, final HashMap<String, String> params, final String key) {
        if (requestQueue == null) {
            // Built from the application context, so the queue does not hold on to the activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onResponseHandler(response, key);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorHandler(error, key);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    public abstract void onResponseHandler(String response, String key);

    public abstract void onErrorHandler(VolleyError error, String key);
}
