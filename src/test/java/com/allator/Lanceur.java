package com.allator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.allator.controller.LinkedInLoginFragment;
import com.allator.controller.TabFragment;
import com.allator.model.CustomAlertDialog;
import com.allator.model.SessionManager;
import com.allator.model.requete.Router;
import com.allator.stub.ServeurStub;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server on this machine (started once), the host's part in starting
 * MainActivity, waiting for the server's answers, and LinkedIn's sign-in page played.
 */
public final class Lanceur {
    private static ServeurStub serveur;
    /**
     * The last activity started, to pause and resume it.
     */
    public static ActivityController<MainActivity> controleur;

    public interface Condition {
        boolean vraie() throws Exception;
    }

    /**
     * The server, back to its data file's state; the app points at it, LinkedIn's hosts too, and
     * what the previous test left in the app's static state is dropped.
     */
    public static ServeurStub serveur() throws Exception {
        if (serveur == null) {
            serveur = ServeurStub.start();
            System.setProperty("allator.base_url", serveur.baseUrl());
        }
        serveur.reset();
        final String racine = "http://127.0.0.1:" + serveur.port() + "/linkedin/";
        Context context = ApplicationProvider.getApplicationContext();
        if (Router.requestQueue != null) Router.requestQueue.stop();
        Router.requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                return url.replace("https://www.linkedin.com/", racine + "www/").replace("https://api.linkedin.com/", racine + "api/");
            }
        }));
        vider(SessionManager.class, "session");
        // Bound to this test's context now, so that a request of the previous test still on a
        // network thread cannot bind it to that test's preferences.
        SessionManager.getSession(context);
        ((List<?>) champ(CustomAlertDialog.class, "arrays").get(null)).clear();
        return serveur;
    }

    private static Field champ(Class<?> classe, String nom) throws Exception {
        Field field = classe.getDeclaredField(nom);
        field.setAccessible(true);
        return field;
    }

    private static void vider(Class<?> classe, String nom) throws Exception {
        champ(classe, nom).set(null, null);
    }

    /**
     * Starts MainActivity as the host does: the installed package carries a signature.
     */
    public static MainActivity demarrer() {
        Context context = ApplicationProvider.getApplicationContext();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(Config.PACKAGENAME);
        info.signatures = new Signature[]{new Signature("0a0b0c0d")};
        controleur = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controleur.get();
        attendre(() -> activity.getCurrentFragment() != null);
        return activity;
    }

    /**
     * Runs the main looper, where Volley and Picasso deliver, and moves the clock on (Picasso's
     * dispatcher batches its results on it), until the condition holds.
     */
    public static void attendre(Condition condition) {
        long fin = System.currentTimeMillis() + 20000;
        while (!vraie(condition)) {
            if (System.currentTimeMillis() > fin) fail("condition not met in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A condition that cannot be read yet (a list not shown yet) does not hold yet.
     */
    private static boolean vraie(Condition condition) {
        try {
            return condition.vraie();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The row at that position, the list laid out tall enough to hold it.
     */
    public static View ligne(RecyclerView recyclerView, int position) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 4000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    /**
     * Plays LinkedIn's page: the member signs in, and the page redirects with a code and the
     * state the app sent.
     */
    public static void pageLinkedIn(MainActivity activity, String idLinkedin) {
        redirection(activity, serveur.code(idLinkedin));
    }

    /**
     * LinkedIn's page redirects with that code and the state the app sent.
     */
    public static void redirection(MainActivity activity, String code) {
        attendre(() -> activity.getCurrentFragment() instanceof LinkedInLoginFragment && activity.getCurrentFragment().getView() != null);
        WebView webView = (WebView) activity.getCurrentFragment().getView().findViewById(R.id.webView);
        String state = Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("state");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://studentportal.example/etudiants/users/oauth?code=" + code + "&state=" + state);
    }

    /**
     * The registered student signs in; returns once the tabs show.
     */
    public static MainActivity connecterInscrit() {
        MainActivity activity = demarrer();
        activity.findViewById(R.id.buttonLinkedIn).performClick();
        pageLinkedIn(activity, "lk-inscrit");
        attendre(() -> activity.getCurrentFragment() instanceof TabFragment && activity.getCurrentFragment().getView() != null);
        return activity;
    }
}
