/*
 * Hosts a fragment container and swaps screens into it. onCreate builds the toolbar, drawer and
 * push receiver, then recreateApp sends the device language to the server and shows either the
 * presentation or the login screen, depending on the saved session. Each envoi method builds a
 * fragment and routes it through showDynamicFragment, which either keeps back-stack history or
 * empties it. While resumed, the activity listens for local push broadcasts through
 * RegistrationBroadcastReceiver, which calls back into its update and chat methods, and asks the
 * server for a minimum version so it can prompt an upgrade.
 */
package com.allator;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.allator.controller.CategoryFragment;
import com.allator.controller.ChargementDonneesFragment;
import com.allator.controller.LinkedInLoginFragment;
import com.allator.controller.LoginFragment;
import com.allator.controller.ParentFragment;
import com.allator.controller.PresentationFragment;
import com.allator.controller.TabFragment;
import com.allator.controller.TchatFragment;
import com.allator.controller.ValidationMissionFragment;
import com.allator.model.CacheClavier;
import com.allator.model.CustomAlertDialog;
import com.allator.model.Error;
import com.allator.model.SessionManager;
import com.allator.model.SyncNotifs;
import com.allator.model.Token;
import com.allator.model.chat.chatmessage.TypeChat;
import com.allator.model.databases.DatabaseCreation;
import com.allator.model.fcm.Notification;
import com.allator.model.requete.DuringTaskDo;
import com.allator.model.requete.ResponseRoute;
import com.allator.model.requete.Router;
import com.squareup.picasso.Target;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public Toolbar toolbar;
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    /**
     * Only the keys matter and "1" is a placeholder value, so adding the same Target twice keeps
     * one entry until removeTarget drops it.
     */
    private HashMap<Target, Object> hashMapTarget = new HashMap<>();

    public void addTarget(Target target) {
        hashMapTarget.put(target, "1");
    }

    public void removeTarget(Target target) {
        hashMapTarget.remove(target);
    }

    public DrawerLayout mDrawerLayout;

    public StartWithBundle startWithBundle;

    /**
     * One instance is kept so that envoiTab and the update methods act on the same fragment;
     * recreateApp replaces it with a fresh one.
     */
    public TabFragment tabFragment = new TabFragment();


    private void setmDrawerLayout() {
        mDrawerLayout = findViewById(R.id.drawer_layout);

    }

    public void updateChatRoom() {
        tabFragment.updateChatRoom();
    }

    public void updateMissions() {
        tabFragment.updateMissions();
    }

    /**
     * Opens a help-type chat for the room and stacks it, so Back returns to the prior screen.
     */
    public void envoiChatHelp(final String idRoom) {
        TchatFragment chatFragment = new TchatFragment();
        chatFragment.setArguments(TypeChat.help, idRoom, null, this);
        showDynamicFragment(chatFragment, true);
    }

    public void envoiChatRE(final String idRoom) {
        TchatFragment chatFragment = new TchatFragment();
        chatFragment.setArguments(TypeChat.re, idRoom, null, this);
        showDynamicFragment(chatFragment, true);
    }

    public void envoiLogin() {
        LoginFragment loginFragment = new LoginFragment();
        showDynamicFragment(loginFragment, true);
    }

    public void envoiCategory() {
        CategoryFragment categoryFragment = new CategoryFragment();
        showDynamicFragment(categoryFragment, true);
    }

    public void envoiPostAvis(final String idemployee, String prenomemployee) {
        ValidationMissionFragment postAvis = new ValidationMissionFragment();
        postAvis.setInfo(idemployee, prenomemployee);
        showDynamicFragment(postAvis, true);
    }

    /**
     * The tab, loading and LinkedIn screens are shown without stacking, which empties the back
     * stack and makes them the root.
     */
    public void envoiTab() {
        showDynamicFragment(tabFragment, false);
    }

    public void envoiChargementDonnees() {
        showDynamicFragment(new ChargementDonneesFragment(), false);
    }

    public void envoiLinkedInLogin() {
        showDynamicFragment(new LinkedInLoginFragment(), false);
    }

    public void envoiPresentation() {
        showDynamicFragment(new PresentationFragment(), true);
    }

    /**
     * Casts whatever sits in dynamiccontainer; the result is null before the first commit.
     */
    public ParentFragment getCurrentFragment() {
        return (ParentFragment) getSupportFragmentManager().findFragmentById(R.id.dynamiccontainer);
    }


    /**
     * The reply to the language update is ignored, so a failed update does not block navigation.
     */
    public void recreateApp() {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("language", Locale.getDefault().getLanguage());
        Router.updateLanguage.withParameters(parameters).duringTaskDo(DuringTaskDo.nothing).execute(this, new ResponseRoute() {
            @Override
            public void onResponseJSON(JSONObject json) {

            }
        });
        // A new TabFragment is made before navigating, so later envoiTab calls and updates use
        // fresh state rather than the old instance.
        tabFragment = new TabFragment();

        if (SessionManager.getSession(this).getIsLogged()) {
            envoiPresentation();
        } else {

            envoiLogin();
        }
        Token.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no saved fragments are restored;
        // recreateApp, called below, builds the screen anew.
        super.onCreate(null);
        Fabric.with(this, new Crashlytics());
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    Config.PACKAGENAME,
                    PackageManager.GET_SIGNATURES);
            // For each signing certificate, logs the Base64 SHA digest; a missing package or
            // algorithm is swallowed and the activity still starts.
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // digest() resets the MessageDigest, so compute the hash once
                String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Error.logError("pute de hash", hash);
                System.out.println(hash);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // The layout must be set before the toolbar and drawer lookups, which return null
        // otherwise.
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The writable database is opened only for its side effect and is closed at once; onResume
        // repeats this.
        new DatabaseCreation(this).getWritableDatabase().close();
        setmDrawerLayout();
        // The receiver must exist before onResume registers it, and onResume runs after onCreate.
        mRegistrationBroadcastReceiver = new RegistrationBroadcastReceiver(this);
        recreateApp();
        Bundle extras = getIntent().getExtras();
        // extras is null when the launch Intent carries none.
        startWithBundle = new StartWithBundle(this, extras);

    }

    @Override
    public void onResume() {
        super.onResume();
        Error.logError("app goes onResume", "true");
        new DatabaseCreation(this).getWritableDatabase().close();
        Notification.clearAllNotification(this);
        // This registration pairs with the unregister in onPause, so push broadcasts reach the
        // receiver only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Config.PUSH_NOTIFICATION));
        SyncNotifs.syncNotifs(this);
        checkUpgrade();
        // An exception from the tab refresh is logged instead of crashing the activity.
        try {
            updateChatRoom();
        } catch (Exception e) {
            Error.logError("error on resume activity", e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Error.logError("app goes onPause", "true");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkUpgrade() {
        HashMap<String, Object> parameters = new HashMap<>();
        Router.minversion.withParameters(parameters).duringTaskDo(DuringTaskDo.nothing).execute(this, new ResponseRoute() {
            @Override
            public void onResponseJSON(JSONObject json) {
                // A reply whose answer is not OK, including the empty default when the field is
                // missing, is ignored.
                switch (json.optString(Config.REPANSWER)) {
                    case Config.REPOK: {
                        // optInt gives 0 when min_version is absent, so no prompt appears; with
                        // VERSION at 1, a server value of 2 shows the dialog.
                        if (json.optInt("min_version") > Config.VERSION) {
                            CustomAlertDialog.createAlertDialogNoInput(MainActivity.this, new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // Confirming opens the store page and finishes this activity.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.allator")));
                                    finish();
                                    return null;
                                }
                            }, getString(R.string.shouldupgrade), getString(R.string.yes), false, getString(R.string.informations));
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
    }

    public void showDynamicFragment(ParentFragment fragment, boolean addtobackstack) {
        try {
            CacheClavier.cacheClavier(this);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The four animations cover enter and exit, then pop enter and pop exit when Back
            // reverses the transaction.
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

            transaction.replace(R.id.dynamiccontainer, fragment);
            if (addtobackstack) {
                transaction.addToBackStack(null);
            } else {
                // Clearing happens whenever an entry is stacked. popBackStack is asynchronous, so
                // the count stays fixed during the loop and one pop is queued per entry.
                if (fm.getBackStackEntryCount() > 0)
                    for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                        fm.popBackStack();
                    }
            }
            // Any exception, such as a commit after state is saved, is logged and swallowed, which
            // leaves the current screen in place.
            transaction.commit();
            closeDrawers();

        } catch (Exception e) {
            Error.logError("Error showdynamic", e.toString());
        }
    }

    /**
     * mDrawerLayout is null until onCreate runs setmDrawerLayout, or if the layout lacks
     * drawer_layout.
     */
    public void closeDrawers() {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawers();
    }

    @Override
    public void onBackPressed() {
        // CacheClavier.cacheClavier runs after the default back handling, which may pop a fragment
        // or finish the activity.
        super.onBackPressed();
        CacheClavier.cacheClavier(this);

    }
}
