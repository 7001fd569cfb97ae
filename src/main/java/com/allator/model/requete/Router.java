/*
 * Names each server endpoint with its path and HTTP method, and sends requests to it through
 * Volley. A call chains withParameters, routeParams and duringTaskDo on a constant, which store
 * their values in that constant, then runs execute (asynchronous, shared queue) or
 * executeSameThread (blocks the caller until the handler has run). Each constant is one shared
 * instance, so its parameters, path and progress choice stay set for the next call and are
 * overwritten by any other caller of the same route. Error bodies asking for a login make execute
 * log in again with the saved tokens and repeat the request.
 */
package com.allator.model.requete;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.allator.MainActivity;
import com.allator.R;
import com.allator.model.Conversion;
import com.allator.model.CustomAlertDialog;
import com.allator.model.SessionManager;
import com.allator.model.StringStyle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * server router enum, where you can modify the routes or parameters easily (url, get/post method, parameters...)
 */
public enum Router {
    /**
     * Each path is appended to BASE_URL; GET routes send their parameters in the query string
     * built by getUrl, POST routes in the body through RequeteVolley.getParams.
     */
    login("users/employee/login", Request.Method.POST),
    newEmployee("users/employee/new", Request.Method.POST),
    newPosition("users/employee/position/new", Request.Method.POST),
    updateFcmToken("users/fcmtoken", Request.Method.POST),
    updateLanguage("users/employee/language", Request.Method.POST),
    devisChat("chat/devis", Request.Method.POST),
    syncNotifs("users/sync_notifs", Request.Method.GET),
    minversion("version/employee/android/min", Request.Method.GET),
    helpChat("chat/help", Request.Method.POST),
    reChat("chat/recruter_employee/recruter", Request.Method.POST),
    infoUser("users/recruter/info", Request.Method.GET),
    isRegistered("users/employee/isregistered", Request.Method.GET),
    listMissions("missions/list", Request.Method.GET),
    synchro("users/employee/synchro", Request.Method.GET),
    updateUserPicture("users/employee/photo", Request.Method.POST),
    likeMission("users/employee/like", Request.Method.POST),
    unlikeMission("users/employee/unlike", Request.Method.POST),
    postAvis("mission/avis", Request.Method.POST);

    /**
     * Shared by execute and tryToRelog. It is created once from the first context given;
     * executeSameThread builds its own queue instead, and stops it when done.
     */
    public static RequestQueue requestQueue;

    /**
     * Read from the system property when the enum constants are created at class load, so setting
     * the property afterwards changes nothing.
     */
    private String BASE_URL = System.getProperty("allator.base_url", "https://server.example/etudiants/testroutes/");
    /**
     * Last URL built by getUrl, without the query part; the async handlers log it.
     */
    private String url;
    private String route;
    /**
     * Path after route arguments are applied; starts equal to route.
     */
    private String routeWithParam;
    public int method;
    /**
     * Kept on the constant after a request, so a later call that skips withParameters sends the
     * previous values.
     */
    public HashMap<String, String> parameters = new HashMap<String, String>();
    public DuringTaskDo duringTaskDo = DuringTaskDo.nothing;
    /**
     * Static, so at most one no-connection dialog is open across all routes; it turns true again
     * only when the user confirms that dialog.
     */
    private static boolean shouldDisplayInternetWarning = true;

    /**
     * The constructor which receives the route and the method in parameters
     */
    Router(String route, int method)
    {
        this.route = route;
        this.method = method;
        this.routeWithParam = new String(route);
    }

    public RequestQueue getRequestQueue(Context context)
    {
        // Goes through prepareQueue so callers outside this enum get the same queue that execute
        // uses.
        prepareQueue(context);
        return requestQueue;
    }

    /**
     * Call it before all volley function. It prepares the request queue
     * @param context Context
     */
    private static void prepareQueue(Context context)
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    /**
     * add parameters to the Router object
     * @param parameters : hashmap of parameters
     * @return Router with parameters
     */
    public Router withParameters(HashMap<String, Object> parameters)
    {
        // Replaces the whole map rather than merging with earlier values.
        this.parameters = Conversion.toHashMap(parameters);
        return this;
    }

    /**
     * Return the URL corresponding to the Route (after convert it for GET method)
     * @return the route url
     */
    public String getUrl()
    {
        // Rebuilt on every call, so it follows the latest routeParams.
        url = BASE_URL + routeWithParam;
        if (method == Request.Method.GET)
        {
            String urlWithParameters = new String(url);
            // The counter picks the separator: the first key gets '?', the rest '&'. Keys follow
            // HashMap order and are not encoded, values are URL-encoded; e.g. {id=5, q=a b} gives
            // ...?id=5&q=a+b or ...?q=a+b&id=5.
            int i = 0;
            for (String key : parameters.keySet())
            {
                if (i == 0)
                {
                    urlWithParameters += "?";
                    try {
                        urlWithParameters += key + "=" + URLEncoder.encode(parameters.get(key), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        urlWithParameters += key + "=" + parameters.get(key);
                    }
                }
                else
                {
                    try {
                        urlWithParameters += "&" + key + "=" + URLEncoder.encode(parameters.get(key), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        urlWithParameters += "&" + key + "=" + parameters.get(key);
                    }
                }
                i++;
            }
            com.allator.model.Error.logError("url modification for get", urlWithParameters);
            return urlWithParameters;
        }
        else
        {
            // Non-GET methods get the bare URL; their parameters travel in the body.
            return url;
        }
    }

    /**
     * Set the route parameters to the Router object
     * @param listeArgs : Strings of route parameters to add
     * @return Router with route parameters
     */
    public Router routeParams(String[] listeArgs)
    {
        // Restarting from route means arguments from an earlier call never remain; each argument
        // then goes through StringStyle.replaceOnce with "*" in the given order.
        routeWithParam = new String(route);
        for (int i = 0; i < listeArgs.length; i++) {
            routeWithParam = StringStyle.replaceOnce("*", listeArgs[i], routeWithParam);
        }
        return this;
    }

    /**
     * set what to do while task is working (progress dial..)
     * @param duringTaskEnum DuringTaskDo, what to do while task is working
     */
    public Router duringTaskDo(DuringTaskDo duringTaskEnum)
    {
        // Stored on the constant, so it also applies to later calls until set again.
        duringTaskDo = duringTaskEnum;
        return this;
    }

    /**
     * execute the route with a response handler
     * @param context Context
     * @param responseRoute ResponseRoute
     */
    public void execute(final Context context, final ResponseRoute responseRoute)
    {
        prepareQueue(context);
        // The indicator starts before the request is queued so it covers the whole exchange.
        duringTaskDo.start(context);

        // getUrl here also refreshes the url field that the listeners log.
        if (duringTaskDo == DuringTaskDo.progressDial)
            com.allator.model.Error.logError("debut request async avec progressDial", getUrl() + new JSONObject(parameters));
        else
            com.allator.model.Error.logError("debut request async", getUrl() + new JSONObject(parameters));

        // Volley delivers both listeners on the main thread.
        requestQueue.add(new RequeteVolley(context, this, parameters, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    com.allator.model.Error.logError("retour async", s + " " + url + new JSONObject(parameters));

                    // Finished before parsing, so a body that is not JSON does not leave it running.
                    duringTaskDo.finished();
                    final JSONObject msg = new JSONObject(s);
                    // If the body isn't JSON or the handler throws, the error is only logged and
                    // the handler is not called again.
                    responseRoute.onResponseJSON(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    com.allator.model.Error.logError("error response "+url, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // NetworkError covers lost or absent connections. The dialog appears only for a
                // MainActivity context and when none is already open.
                if (volleyError instanceof NetworkError) {
                    if (context instanceof MainActivity && shouldDisplayInternetWarning) {
                        shouldDisplayInternetWarning = false;
                        CustomAlertDialog.createAlertDialogNoInput(context,
                                new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        // Resetting the flag before recreating lets the next
                                        // failure show the dialog again.
                                        shouldDisplayInternetWarning = true;
                                        ((MainActivity)context).recreate();
                                        return null;
                                    }
                                },
                                context.getString(R.string.connexionproblemetryagain),
                                context.getString(R.string.ok),
                                false,
                                context.getString(R.string.informations));
                    }
                }

                // Finished for every kind of error, before the body is read.
                duringTaskDo.finished();

                try {
                    // Timeouts and lost connections give no networkResponse; the null access
                    // throws, the catch prints it and the handler is not called.
                    String res = new String(
                            volleyError.networkResponse.data,
                            HttpHeaderParser.parseCharset(volleyError.networkResponse.headers, "utf-8"));

                    com.allator.model.Error.logError("error requete", res);

                    JSONObject msg = new JSONObject(res);
                    // The handler sees the error body first; the login check follows only while
                    // the session is marked logged in.
                    responseRoute.onResponseJSON(msg);


                    if (SessionManager.getSession(context).getIsLogged())
                        checkIfShouldRelog(context, new JSONObject(res), responseRoute);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }



    /**
     * The answer in a body; a body that is not JSON (an error page) is an empty answer, so that
     * executeSameThread still calls its handler.
     */
    private static JSONObject answer(String body)
    {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * execute the route in the actual thread, with a response handler
     * @param context Context
     * @param responseRoute ResponseRoute
     */
    public void executeSameThread(final Context context, final ResponseRoute responseRoute)
    {
        prepareQueue(context);
        // start touches views, so it is posted to the UI thread; with any other context no
        // indicator is started, though finished still runs in the listeners.
        if (context instanceof MainActivity)
        {
            ((MainActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    duringTaskDo.start(context);
                }
            });
        }
        com.allator.model.Error.logError("debut request same thread", getUrl() + new JSONObject(parameters));
        // Zero permits: the acquire below blocks until one of the listener threads releases.
        final Semaphore semaphore = new Semaphore(0);
        // A separate queue is created on every call instead of using the shared requestQueue, and
        // stopped once the call is over.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(new RequeteVolley(context, this, parameters, new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                com.allator.model.Error.logError("retour same thread", getUrl() + s);

                // Called on the delivery thread, before the handler thread starts.
                duringTaskDo.finished();

                // The handler runs on its own thread and the semaphore is released only after it
                // returns, so the caller resumes once the handler is done.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject msg = answer(s);

                            responseRoute.onResponseJSON(msg);
                            semaphore.release();

                        } catch (Exception e) {
                            e.printStackTrace();
                            com.allator.model.Error.logError("error same thread "+getUrl(), e.toString());
                            semaphore.release();
                        }
                    }
                }).start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                if (volleyError instanceof NetworkError) {
                    if (context instanceof MainActivity  && shouldDisplayInternetWarning) {
                        shouldDisplayInternetWarning = false;
                        CustomAlertDialog.createAlertDialogNoInput(context,
                                new Callable() {
                                    @Override
                                    public Object call() throws Exception {
                                        // Same as in execute, but restarts through recreateApp.
                                        shouldDisplayInternetWarning = true;
                                        ((MainActivity)context).recreateApp();
                                        return null;
                                    }
                                },
                                context.getString(R.string.connexionproblemetryagain),
                                context.getString(R.string.ok),
                                false,
                                context.getString(R.string.informations));
                    }
                }

                duringTaskDo.finished();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // No answer at all (timeout, lost connection): the handler gets an
                            // empty one, which none of its callers takes for OK.
                            if (volleyError.networkResponse == null) {
                                responseRoute.onResponseJSON(new JSONObject());
                                semaphore.release();
                                return;
                            }
                            // Body decoded with the charset named in Content-Type, or UTF-8 when
                            // none is named.
                            String res = new String(
                                    volleyError.networkResponse.data,
                                    HttpHeaderParser.parseCharset(volleyError.networkResponse.headers, "utf-8"));

                            com.allator.model.Error.logError("error requete "+getUrl()+":", res);
                            final JSONObject msg = answer(res);
                            responseRoute.onResponseJSON(msg);

                            // Re-parsing a body that is not JSON throws here, after the handler
                            // already got an empty answer; the catch still releases. Unlike
                            // execute, this check does not depend on the logged-in state.
                            checkIfShouldRelogSameThread(context, new JSONObject(res), responseRoute);

                            semaphore.release();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // unblock the waiting caller even when the error body is not readable
                            semaphore.release();
                        }
                    }
                }).start();
            }
        }));

        try {
            // If interrupted, the wait ends and the queue is stopped even though the handler may
            // not have run.
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Stops this call's own queue and its threads.
        requestQueue.stop();
    }

    private void checkIfShouldRelogSameThread(Context context, JSONObject msg, ResponseRoute r)
    {
        // optString gives an empty string when answer is missing, which falls to default.
        switch (msg.optString("answer"))
        {
            case "NO":
                // In this case it logs, and on a MainActivity context pauses the calling thread
                // for 100 ms; no login request is sent from here.
                if (msg.has("msg") && msg.optString("msg").equals("Login needed"))
                {
                    com.allator.model.Error.logError("relog same thread route", getUrl() );
                    if (context instanceof MainActivity) {
                        final MainActivity mainActivity = (MainActivity)context;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    private void checkIfShouldRelog(Context context, JSONObject msg, ResponseRoute r)
    {
        // Only answer NO together with msg "Login needed" starts a new login; everything else is
        // ignored.
        switch (msg.optString("answer"))
        {
            case "NO":
                if (msg.has("msg") && msg.optString("msg").equals("Login needed"))
                {
                    com.allator.model.Error.logError("relog async route", this.getUrl() );
                    tryToRelog(context, r);
                }
                break;
            default:
                break;
        }
    }

    /**
     * try to relog the user, reauthentificate him to the server, after its cookie was expired
     * @param context Context
     * @param r ResponseRoute r
     */
    public void tryToRelog(final Context context, final ResponseRoute r)
    {
        // The tokens saved in SessionManager are the login credentials.
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("accesstoken", SessionManager.getSession(context).getLinkedInToken());
        parameters.put("id_linkedin", SessionManager.getSession(context).getIdLinkedIn());

        com.allator.model.Error.logError("try to relog user", "");

        // login is itself a shared constant, so this replaces its parameters; it runs
        // asynchronously with no indicator.
        Router.login.withParameters(parameters).duringTaskDo(DuringTaskDo.nothing).execute(context, new ResponseRoute() {
            @Override
            public void onResponseJSON(JSONObject msg) {
                com.allator.model.Error.logError("try to relog user retour", msg.toString());
                switch (msg.optString("answer"))
                {
                    case "OK":
                        // On success this route is sent again with its current parameters and the
                        // original handler, which already received the error body.
                        execute(context, r);
                        break;
                    // For NO and any other answer nothing further happens.
                    case "NO":
                        if (context instanceof MainActivity)
                        {
                        }
                        break;
                    default:
                        if (context instanceof MainActivity)
                        {

                        }
                        break;
                }
            }
        });
    }
    public static void tryToRelogSameThread(Context context)
    {
        // Blocks until login answers; every answer, and a failure with no answer or one that is not
        // JSON (handed on as an empty answer), releases the semaphore.
        final Semaphore semaphore = new Semaphore(0);
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("accesstoken", SessionManager.getSession(context).getLinkedInToken());
        parameters.put("id_linkedin", SessionManager.getSession(context).getIdLinkedIn());

        // executeSameThread blocks until this handler returns, so the wait below ends at once for
        // every answer except OK, whose release happens on a further thread.
        Router.login.withParameters(parameters).duringTaskDo(DuringTaskDo.nothing).executeSameThread(context, new ResponseRoute() {
            @Override
            public void onResponseJSON(final JSONObject msg) {
                switch (msg.optString("answer"))
                {
                    case "OK":
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    semaphore.release();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        break;
                    case "NO":
                        if (context instanceof MainActivity)
                        {
                            try {
                                semaphore.release();

                            } catch (Exception e) {
                                com.allator.model.Error.logError("error login router", e.toString());
                            }
                        }
                        else
                            semaphore.release();
                        break;
                    default:
                        semaphore.release();
                        break;
                }
            }
        });

        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
