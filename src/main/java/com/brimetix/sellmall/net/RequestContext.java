/*
 * Sends API calls through a shared Volley queue and turns string responses into Res subclasses
 * with Gson. The generic add builds the URL and picks the method: GET in debug builds, POST in
 * release builds. It then hands each parsed result, or null on a network error, to the caller's
 * Callback. When that callback returns false, this class shows a toast itself: the server message
 * for an unsuccessful Res, or a network-error string. Requests are tagged with the Application
 * class name, so cancelAll can drop them.
 */
package com.brimetix.sellmall.net;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.brimetix.sellmall.Config;
import com.brimetix.sellmall.R;
import com.brimetix.sellmall.model.Res;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestContext {
    protected static final String TAG = "API-NET";

    private Application context;
    private RequestQueue requestQueue = null;
    private Gson gson;
    /**
     * Shared across all instances and incremented once per generic add call, only to number
     * requests in the log.
     */
    static long count = 0;

    /**
     * Logs only whether the response or the parsed object was null, not their contents.
     */
    private void logObject(final String t, Object obj) {
        Log.i(TAG, "null " + (obj == null || t == null));
    }

    public RequestContext(final Application context, RequestQueue queue) {
        super();
        this.context = context;
        this.requestQueue = queue;
        this.gson = new Gson();
    }

    /**
     * Builds key=value& pairs with UTF-8 encoded values, and the result ends with '&'. A null
     * value gives 'key=' with nothing after it, and a null map gives "". Example: {q="a b"} gives
     * 'q=a+b&'.
     */
    private static String encodeParams(final Map<String, String> params) {
        if (params != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                stringBuilder.append(param.getKey());
                stringBuilder.append('=');
                if (param.getValue() != null) {
                    try {
                        stringBuilder.append(URLEncoder.encode(param.getValue(), "utf-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                stringBuilder.append('&');
            }
            return stringBuilder.toString();
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    public <T extends Res> void add(
            String api,
            final Callback<T> resultCallback,
            final Class<T> classOfT,
            final Map<String, String> _params) {
        // Copies the caller's map so getParams always has a non-null map and later changes by the
        // caller don't reach the request.
        final Map<String, String> params = new HashMap<>();
        if (_params != null) params.putAll(_params);

        final long timestamp = System.currentTimeMillis();

        // debug builds send everything in the query string, release builds POST the params
        boolean useGetMethod = !Config.RELEASE;

        // Relative api names are joined to the API root; any value starting with http is used as
        // given.
        if (!api.startsWith("http")) {
            api = Constants.getApiUrl() + api;
        }
        // Ensures the URL ends in '?' or '&' before the timestamp is appended. For example,
        // 'user/info' becomes '<api root>user/info?' and 'x?y=1' becomes 'x?y=1&'.
        if (!api.contains("?"))
            api += "?";
        if (!api.endsWith("?") && !api.endsWith("&"))
            api += "&";

        // The _= timestamp makes each URL distinct. In GET mode the encoded params follow it, e.g.
        // 'x?_=<millis>&a=1&'. In POST mode they travel only through getParams.
        String uri = api + "_=" + timestamp + (useGetMethod ? "&" + encodeParams(params) : "");

        Log.i(TAG, "API:" + (++count));
        Log.i(TAG, uri);

        StringRequest request = new StringRequest(
                useGetMethod ? Request.Method.GET : Request.Method.POST,
                uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        // dto stays null if Gson throws, so the callback then receives null, as it
                        // does on a network error.
                        T dto = null;
                        try {
                            dto = gson.fromJson(response, classOfT);
                        } catch (Exception e) {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        logObject(response, dto);
                        boolean intercept = false;
                        // The callback runs before the default toast so it can suppress that toast
                        // by returning true; with no callback, intercept stays false.
                        if (resultCallback != null) intercept = resultCallback.callback(dto);
                        // Only a parsed but unsuccessful response gets the server-message toast; a
                        // null dto gets only the parse-error toast above.
                        if (!intercept && dto != null && !dto.isSuccess()) {
                            Toast.makeText(context, dto.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errmsg = error.getMessage();
                        Log.e(TAG, errmsg == null ? "" : errmsg);
                        boolean intercept = false;
                        // Network failures reach the callback as null, so every callback must
                        // handle a null result.
                        if (resultCallback != null) intercept = resultCallback.callback(null);
                        if (!intercept)
                            Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Volley sends this map as the POST body; GET requests carry the params in the URL
            // instead.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // Tagged with the Application class name; pass the same string to cancelAll to drop these
        // requests.
        request.setTag(context.getClass().getName());
        request.setCacheEntry(null);
        requestQueue.add(request);
    }

    /**
     * Queues a prebuilt request without the URL building, tagging or callback handling of the
     * generic add.
     */
    public void add(Request request) {
        requestQueue.add(request);
    }

    public void cancelAll(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
