/*
 * Signs the user in through LinkedIn OAuth 2.0 inside a WebView, then registers or logs them in
 * with the app's own server. onActivityCreated opens the authorization page with a random state
 * value; the WebViewClient intercepts the redirect, checks that state and hands the code to
 * requestAccessToken. The token is stored in the session and used by fetchProfile, whose JSON goes
 * to processRegistration. There the isRegistered route decides between newEmployee, which creates
 * the account, posts each job position and uploads the profile picture, and the login route, which
 * stores the user id and opens the data-loading screen. duringTaskDo is started before the network
 * steps and finished when a step completes or reports an error.
 */
package com.allator.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.allator.R;
import com.allator.model.Error;
import com.allator.model.JSONTools;
import com.allator.model.SessionManager;
import com.allator.model.photos.UploadImageType;
import com.allator.model.requete.DuringTaskDo;
import com.allator.model.requete.ResponseRoute;
import com.allator.model.requete.Router;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInLoginFragment extends ParentFragment {


    private WebView webView;

    /**
     * Shared by every callback in this class, so each start() is expected to be matched by a later
     * finished().
     */
    private DuringTaskDo duringTaskDo;

    /**
     * Regenerated on each onActivityCreated; a redirect is acted on only when its state parameter
     * equals this value, so redirects not answering this page's request are ignored.
     */
    private String oauthState;

    /**
     * The indicator kind is fixed here to a progress dialog rather than read from arguments.
     */
    public LinkedInLoginFragment() {
        duringTaskDo = DuringTaskDo.progressDial;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_linkedin_login, container, false);

        webView = rootView.findViewById(R.id.webView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        //1. Cacher le bendouche
        activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        activity.getSupportActionBar().hide();

        //2.Créer le webview
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebChromeClient(new WebChromeClient());

        // The redirect URL is percent-encoded because it travels as a query parameter value; UTF-8
        // is always supported by Java, so the catch does not run in practice.
        String redirectURL = "https://studentportal.example/etudiants/users/oauth";
        try {
            redirectURL = URLEncoder.encode(redirectURL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "https://www.linkedin.com/uas/oauth2/authorization";

        // response_type=code asks LinkedIn for an authorization code, which is exchanged for a
        // token in a second request.
        url += "?response_type=code&";
        url += "client_id=YOUR_LINKEDIN_CLIENT_ID&";
        url += "redirect_uri=" + redirectURL + "&";
        oauthState = UUID.randomUUID().toString();
        url += "state=" + oauthState + "&";
        url += "scope=r_emailaddress";
        Error.logError("url loadé", url);

        // Progress starts before loading; onPageFinished below ends it on the first finished
        // linkedin.com page.
        duringTaskDo.start(activity);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // Only linkedin.com pages stop the indicator, so loading the redirect target does
                // not.
                if (url.contains("linkedin.com")) {
                    duringTaskDo.finished();
                }
            }

            // Every navigation is reported as handled by returning true, so the WebView never
            // loads the redirect page itself; only a redirect URL carrying a code leads to further
            // work.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("studentportal") && url.contains("code")) {

                    Uri uri = Uri.parse(url);
                    // Ne pas écrire le code d'autorisation dans les logs
                    Error.logError("on loade", uri.buildUpon().clearQuery().build().toString());

                    String code = uri.getQueryParameter("code");
                    // A missing or different state leaves the indicator off and requests no token;
                    // a match restarts the indicator, which requestAccessToken or a later step
                    // finishes.
                    if (oauthState != null && oauthState.equals(uri.getQueryParameter("state"))) {
                        duringTaskDo.start(activity);
                        requestAccessToken(code);
                    }
                } else {
                    Error.logError("on loade", url);
                }

                return true;
            }
        });

    }

    /**
     * The redirect URI is encoded exactly as in the authorization request, since OAuth 2.0
     * requires the token request to repeat the same redirect_uri; every value goes in the query
     * string, and the code is appended as received.
     */
    private static String getAccessTokenUrl(String code) {
        String redirectURL = "https://studentportal.example/etudiants/users/oauth";
        try {
            redirectURL = URLEncoder.encode(redirectURL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "https://www.linkedin.com/uas/oauth2/accessToken?grant_type=authorization_code" +
                "&code=" + code + "&redirect_uri=" + redirectURL + "&client_id=YOUR_LINKEDIN_CLIENT_ID" +
                "&client_secret=YOUR_LINKEDIN_CLIENT_SECRET";
    }


    /**
     * Exchanges the code for a token with a POST; on success the token is saved in the session
     * before fetchProfile is called, and a body that is not JSON or lacks "access_token" ends
     * progress and shows the generic error.
     */
    public void requestAccessToken(String code) {

        String redirectURL = "https://studentportal.example/etudiants/users/oauth";
        try {
            redirectURL = URLEncoder.encode(redirectURL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        RequestQueue queue = Router.reChat.getRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getAccessTokenUrl(code),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String accessToken = json.getString("access_token");

                            SessionManager.getSession(getContext()).setLinkedInToken(accessToken);

                            fetchProfile(accessToken);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            duringTaskDo.finished();
                            Error.classicError(activity);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        duringTaskDo.finished();
                        Error.classicError(activity);
                        try {
                            // A timeout or a lost connection gives no response to log.
                            if (error.networkResponse != null) {
                                // The charset comes from the response's Content-Type header, with
                                // utf-8 used when none is given.
                                final String responseBody = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                                Error.logError("error linkedin accesstoken", responseBody);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            Error.logError("impossible to jusitify", 1);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and adds the form content type.
                Map<String, String> params = new HashMap<>(super.getHeaders());
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Requests the listed profile fields from the v1 API as JSON; the token argument is only
     * passed on to processRegistration.
     */
    public void fetchProfile(final String accessToken) {
        String url = "https://api.linkedin.com/v1/people/~:(id,public-profile-url,first-name,last-name,email-address,headline,location:(name,country:(code)),picture-url,industry,num-connections,num-connections-capped,summary,specialties,positions:(id,title,summary,start-date,end-date,is-current,company:(id,name,type,size,industry,ticker)))?format=json";

        RequestQueue queue = Router.reChat.getRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Error.logError("profile", response);
                        try {
                            final JSONObject json = new JSONObject(response);
                            String idLinkedIn = json.getString("id");
                            SessionManager.getSession(getContext()).setIdLinkedIn(idLinkedIn);
                            processRegistration(json, accessToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        duringTaskDo.finished();
                        Error.classicError(activity);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // The bearer token is read back from the session, where requestAccessToken stored
                // it before calling fetchProfile; getHeaders runs when Volley sends the request.
                params.put("Authorization", "Bearer " + SessionManager.getSession(getContext()).getLinkedInToken());

                return params;

            }

        };

        queue.add(stringRequest);
    }


    /**
     * Asks the server whether this LinkedIn id is known, then creates the account or logs in;
     * getString throws JSONException when the profile has no "id", which the caller catches.
     */
    public void processRegistration(final JSONObject profile, final String accessToken) throws JSONException {
        String id_linkedin = profile.getString("id");

        final HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("id_linkedin", id_linkedin);

        Router.isRegistered.withParameters(parameters).execute(getContext(), new ResponseRoute() {
            @Override
            public void onResponseJSON(JSONObject json) {

                // The first element of "contents" is read as a boolean: {"contents":[false]} leads
                // to newEmployee and {"contents":[true]} to the login below.
                if (!json.optJSONArray("contents").optBoolean(0, false)) {
                    // Pas encore inscrit : créer le compte
                    newEmployee(profile, accessToken);
                }

                if (json.optJSONArray("contents").optBoolean(0, true)) {
                    // The same parameters map is reused, so the login request carries both
                    // id_linkedin and the session's token.
                    parameters.put("accesstoken", SessionManager.getSession(activity).getLinkedInToken());
                    Router.login.withParameters(parameters).execute(activity, new ResponseRoute() {
                        @Override
                        public void onResponseJSON(JSONObject json) {

                            // The server's user id is stored before moving to the data-loading
                            // screen, which loads that user's data.
                            SessionManager.getSession(getContext()).setIdUser(json.optString("id_user"));
                            duringTaskDo.finished();
                            activity.envoiChargementDonnees();
                        }
                    });

                }

            }

        });


    }

    /**
     * Builds the registration request from the profile with defaults for missing fields: "unknown"
     * for text, 500 connections and false for the capped flag. Only an "OK" answer stores the user
     * id, marks the session as logged in, uploads the picture, posts positions and recreates the
     * app; any other answer changes nothing.
     */
    public void newEmployee(final JSONObject json, final String accessToken) {

        // A one-element array so the anonymous callback can assign it while the local itself stays
        // final.
        final JSONObject[] positionsHolder = {new JSONObject()};

        final String prenom = json.optString("firstName", "unknown");
        final String nom = json.optString("lastName", "unknown");
        final String email = json.optString("emailAddress", "unknown");
        final String headline = json.optString("headline", "unknown");
        final String industry = json.optString("industry", "unknown");
        final int num_connections = json.optInt("numConnections", 500);
        final Boolean num_connections_capped = json.optBoolean("numConnectionsCapped", false);
        final String summary = json.optString("summary", "unknown");
        final String specialties = json.optString("specialties", "unknown");
        final String linkedin_url = json.optString("publicProfileUrl", "unknown");
        // Fixed values identify the client platform: tel "android" and ios_token "no".
        final String tel = "android";
        final String location_name = JSONTools.getStr(json, new String[]{"location", "name"});
        final String location_country = JSONTools.getStr(json, new String[]{"location", "country", "code"});
        final String fcm_token = SessionManager.getSession(getContext()).getFcmToken();
        final String ios_token = "no";
        // The two-letter language of the device locale, for example "fr".
        final String language = Locale.getDefault().getLanguage();
        final String id_linkedin = json.optString("id", null);
        final String imageUrl = json.optString("pictureUrl");

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("prenom", prenom);
        parameters.put("nom", nom);
        parameters.put("email", email);
        parameters.put("headline", headline);
        parameters.put("industry", industry);
        parameters.put("num_connections", num_connections);

        parameters.put("num_connections_capped", num_connections_capped);
        parameters.put("summary", summary);
        parameters.put("specialties", specialties);
        parameters.put("linkedin_url", linkedin_url);
        parameters.put("tel", tel);
        parameters.put("location_name", location_name);
        parameters.put("location_country", location_country);
        parameters.put("fcm_token", fcm_token);
        parameters.put("ios_token", ios_token);
        parameters.put("language", language);
        parameters.put("id_linkedin", id_linkedin);
        parameters.put("accesstoken", accessToken);


        Router.newEmployee.withParameters(parameters).execute(getContext(), new ResponseRoute() {
            @Override
            public void onResponseJSON(JSONObject response) {

                if (response.optString("answer").equals("OK")) {
                    SessionManager.getSession(getContext()).setIdUser(response.optString("id_user"));
                    SessionManager.getSession(getContext()).setIsLogged(true);
                    uploadPictureLk(imageUrl);

                    // LES POSITION
                    positionsHolder[0] = JSONTools.getJSON(json, new String[]{"positions"});
                    // Each entry of positions.values is sent as its own newPosition request with
                    // no indicator; the responses are ignored.
                    if (positionsHolder[0] != null && positionsHolder[0].has("values")) {
                        for (int i = 0; i < json.optJSONObject("positions").optJSONArray("values").length(); i++) {

                            final JSONObject positionsArray = json.optJSONObject("positions").optJSONArray("values").optJSONObject(i);
                            String position_title = positionsArray.optString("title");
                            String position_summary = positionsArray.optString("summary");

                            String position_start_date = "unknown";
                            Error.logError("err", "1");
                            if (positionsArray.has("startDate")) {
                                // Dates are built as year-month-01 00:00:00 without zero-padding:
                                // {"year":2015,"month":3} gives "2015-3-01 00:00:00", and a
                                // missing year or month becomes 0.
                                position_start_date = String.valueOf(positionsArray.optJSONObject("startDate").optInt("year", 0)) + "-"
                                        + String.valueOf(positionsArray.optJSONObject("startDate").optInt("month", 0)) + "-01 00:00:00";
                            }
                            Error.logError("err", "2");
                            String position_end_date = "unknown";
                            if (positionsArray.has("endDate")) {
                                position_end_date = String.valueOf(positionsArray.optJSONObject("endDate").optInt("year", 0)) + "-"
                                        + String.valueOf(positionsArray.optJSONObject("endDate").optInt("month", 0)) + "-01 00:00:00";
                            }

                            boolean position_is_current = positionsArray.optBoolean("isCurrent", false);
                            String position_company_name = JSONTools.getStr(positionsArray, new String[]{"company", "name"});
                            String position_company_type = JSONTools.getStr(positionsArray, new String[]{"company", "type"});
                            String position_company_industry = JSONTools.getStr(positionsArray, new String[]{"company", "industry"});
                            String position_company_ticker = JSONTools.getStr(positionsArray, new String[]{"company", "ticker"});

                            HashMap<String, Object> parameters_position = new HashMap<>();
                            parameters_position.put("title", position_title);
                            parameters_position.put("summary", position_summary);
                            parameters_position.put("start_date", position_start_date);
                            parameters_position.put("end_date", position_end_date);
                            parameters_position.put("is_current", position_is_current);

                            parameters_position.put("name_company", position_company_name);
                            parameters_position.put("type_company", position_company_type);
                            parameters_position.put("industry_company", position_company_industry);
                            parameters_position.put("ticker_company", position_company_ticker);

                            Router.newPosition.duringTaskDo(DuringTaskDo.nothing).withParameters(parameters_position).execute(getContext(), new ResponseRoute() {
                                @Override
                                public void onResponseJSON(JSONObject json) {
                                }
                            });
                        }
                    }
                    // Progress ends and the app is recreated right after the position requests are
                    // issued.
                    duringTaskDo.finished();
                    activity.recreateApp();
                }
            }
        });
    }

    /**
     * Loads the profile picture at a square size from the maxwidtheveraccueil dimension and passes
     * the bitmap to pictureLkUploaded.
     */
    public void uploadPictureLk(String url) {

        Error.logError("picture fb going to be loaded", url);

        // One-element holder so the anonymous Target can remove itself from the activity in either
        // callback.
        final Target[] targets = new Target[1];

        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                Error.logError("picture fb going to be loaded", "loaded");
                pictureLkUploaded(bitmap);
                activity.removeTarget(targets[0]);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                activity.removeTarget(targets[0]);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets[0] = target;

        final int dimension = (int) activity.getResources().getDimension(R.dimen.maxwidtheveraccueil);
        // The target is registered with the activity before loading because Picasso keeps only a
        // weak reference to it.
        activity.addTarget(targets[0]);

        Picasso.with(activity).load(url).resize(dimension, dimension).into(target);

    }

    /**
     * Sends the bitmap to the server as the user's picture; the answer is only logged, and neither
     * "OK" nor "NO" triggers further work.
     */
    public void pictureLkUploaded(Bitmap bm) {
        Map<String, Bitmap> bitmap = new HashMap<>();
        bitmap.put("photo", bm);

        UploadImageType.userType.execute(activity, bm, new ResponseRoute() {
            @Override
            public void onResponseJSON(JSONObject json) {
                Error.logError("reponse upload image user login", json.toString());
                switch (json.optString("answer")) {
                    case "OK":
                        break;
                    case "NO":
                        break;
                }
            }
        });
    }

}
