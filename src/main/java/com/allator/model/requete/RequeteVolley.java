/*
 * A Volley string request built from a Router: the method and URL come from the route, and POST
 * body fields come from the parameter map. Cookies from a successful response are saved in
 * SessionManager while it is parsed, and getHeaders adds the saved cookies to each later request.
 */
package com.allator.model.requete;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.allator.model.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * String request to server, with enable Cookie, add headers and POST parameters
 */
public class RequeteVolley extends StringRequest {
    private Context context;
    private Router router;
    private HashMap<String, String> parameters;

    public RequeteVolley(Context context, Router router, HashMap<String, String> parameters, Response.Listener<String> listenerString, Response.ErrorListener errorListener)
    {
        // The URL is computed once here through getUrl, so GET parameters must already be set on
        // the router.
        super(router.method, router.getUrl(), listenerString, errorListener);
        setShouldCache(false);
        this.context = context;
        this.router = router;
        this.parameters = parameters;
        // Timeout is 10000 ms with one retry; with multiplier 1.0 Volley doubles the timeout, so
        // the retry waits 20000 ms.
        setRetryPolicy(new DefaultRetryPolicy(10000, 1,1.0f));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String rawCookies = response.headers.get("Set-Cookie");
        if (rawCookies != null)
        {
            SessionManager sessionManager = SessionManager.getSession(context);
            sessionManager.addCookies(rawCookies);
            com.allator.model.Error.logError("cookies ajoutés", "");
        }

        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        SessionManager sessionManager = null;
        if (context != null)
            sessionManager = SessionManager.getSession(context);

        if (sessionManager != null && sessionManager.getCookies() != null)
        {
            // Saved cookies are joined with ';', e.g. [a=1, b=2] becomes a=1;b=2.
            headers.put("Cookie", TextUtils.join(";",  sessionManager.getCookies()));
        }

        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        // Volley reads this only to build a POST or PUT body; a null or empty map sends no body.
        return parameters;
    }

}
