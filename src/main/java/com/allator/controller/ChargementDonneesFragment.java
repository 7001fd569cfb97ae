/*
 * Shows a wait screen while the app rebuilds its local database and then pulls the user's data
 * from the server on a background thread before opening the tab screen. onCreateView binds the
 * spinner and title. onActivityCreated locks the drawer, recreates the database once per fragment
 * instance and submits the synchronisation request to a five-thread pool. On an "OK" answer the
 * response goes through three helpers in turn: category preferences go to the session, the user
 * picture is loaded through Picasso, and recruiter–employee chat messages are written to the chat
 * database. View work is posted back with runOnUiThread, and the pool is shut down in onDestroy.
 */
package com.allator.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allator.R;
import com.allator.model.Conversion;
import com.allator.model.Error;
import com.allator.model.ImageStyle;
import com.allator.model.SessionManager;
import com.allator.model.databases.DatabaseCreation;
import com.allator.model.databases.chat.DatabaseRecruterEmployee;
import com.allator.model.requete.DuringTaskDo;
import com.allator.model.requete.ResponseRoute;
import com.allator.model.requete.Router;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargementDonneesFragment extends ParentFragment {


    public ChargementDonneesFragment() {

    }

    ProgressBar progressBar;
    /**
     * Owned by this fragment; each onActivityCreated submits one synchronisation task to it.
     */
    ExecutorService threadPool = Executors.newFixedThreadPool(5);
    /**
     * Pour lancer l'initialisation de la database une seule fois
     */
    private boolean callOneT = true;

    /**
     * Titre au dessus
     */
    private TextView textViewTitle;


    /**
     * The views are looked up here because onActivityCreated, which runs later, styles them and
     * starts the spinner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_please_wait, container, false);
        progressBar = rootView.findViewById(R.id.progressBarWaitFragment);
        textViewTitle = rootView.findViewById(R.id.info);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


        //0. Empécher l'utilisateur d'ouvrir le drawer (verrouillé fermé)
        activity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //1. Enlever le buton du menu
        activity.getSupportActionBar().hide();


        //2. Mettre le titre GoodDog et créer la database
        if (callOneT) {
            // Deleting through one helper and then opening a second gives a fresh database whose
            // only content is the help message inserted below; callOneT stops a second
            // onActivityCreated on the same instance from wiping it again.
            DatabaseCreation mDatabaseHelper = new DatabaseCreation(activity);
            mDatabaseHelper.delete(activity);

            DatabaseCreation databaseChat = new DatabaseCreation(activity);
            SQLiteDatabase databaseWriteChat = databaseChat.getWritableDatabase();
            DatabaseCreation.insertHelpMessage(databaseWriteChat, activity);
            databaseChat.close();

            callOneT = false;
        }

        //Write the title
        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "GoodDog.otf");
        textViewTitle.setTypeface(typeFace);
        textViewTitle.setText(getString(R.string.app_name));

        //3. Appeler le serveur pour répondre à la requete
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The white filter is applied before the spinner is shown so it never appears in its
        // default colour.
        progressBar.setVisibility(View.VISIBLE);

        //4. Appeler la routes
        threadPool.submit(new Runnable() {
            @Override
            public void run() {

                try {
                    HashMap<String, Object> parameters = new HashMap<>();
                    // The request is started from a pool thread, so every view or activity change
                    // in the callbacks below is wrapped in runOnUiThread.
                    Router.synchro.duringTaskDo(DuringTaskDo.nothing).withParameters(parameters).executeSameThread(getActivity(), new ResponseRoute() {
                        @Override
                        public void onResponseJSON(final JSONObject json) {

                            // optString returns "" when "answer" is missing; any answer other than
                            // "OK" or "NO" matches no case and leaves the wait screen showing.
                            switch (json.optString("answer")) {
                                case "OK":

                                    // The three steps run in order; if one throws (for example a
                                    // missing "prefs_cat" or "chat_recruter_employee" array gives
                                    // a null that fails on length()), the catch logs it and
                                    // control falls through into the "NO" case.
                                    try {

                                        //Téléchargements des préférences
                                        downloadpref(json);

                                        // Upload de la photo du user dans la chat room générale
                                        uploadUserPicture(json);

                                        // Upload des messages des chat room de RE
                                        uploadChatRE(json.optJSONArray("chat_recruter_employee"));



                                        // The session is marked as logged in and the tab screen
                                        // opened only after all three steps succeed; the return
                                        // below skips the fall-through into "NO".
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SessionManager.getSession(activity).setIsLogged(true);
                                                activity.envoiTab();
                                            }
                                        });
                                        return;

                                    } catch (Exception e) {
                                        Error.logError("eroor chargement données", e.toString());

                                    }
                                    // En cas d'erreur, on affiche la même erreur que pour NO
                                case "NO":
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Error.logError("eroor chargement données2", json.toString());
                                            Error.classicError(activity);
                                        }
                                    });

                                    break;
                            }
                        }
                    });

                } catch (Exception e) {
                    // Covers exceptions raised while building or starting the request itself,
                    // outside the response callback.
                    e.printStackTrace();
                    Error.logError("Error chargement données ", e.toString());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Error.classicError(activity);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a running task finish but rejects new submissions.
        threadPool.shutdown();
    }

    /**
     * Upload user picture
     */
    private void uploadUserPicture(JSONObject json) {

        final String url = json.optString("url_photo");
        // The one-element array lets the anonymous Target pass itself to removeTarget, since a
        // local cannot be referred to inside its own initializer.
        final Target[] targets = new Target[1];
        final Target targetUser = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                ImageStyle.bitMapToString(bitmap);
                activity.removeTarget(targets[0]);
                activity.updateChatRoom();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                activity.removeTarget(targets[0]);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets[0] = targetUser;
        // The dimension resource is truncated to int and used for width and height, so the picture
        // is resized to a square.
        final int dimension = (int) activity.getResources().getDimension(R.dimen.upponleftpicture);
        // Picasso requires into() to be called on the main thread, and it keeps only a weak
        // reference to a Target, so the target is registered with the activity first and removed
        // again in both callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.addTarget(targetUser);
                Picasso.with(activity).load(url).resize(dimension, dimension).into(targetUser);
            }
        });

    }

    /**
     * Upload messages chat room recruter
     */
    private void uploadChatRE(JSONArray jsonArray) {

        DatabaseRecruterEmployee db = new DatabaseRecruterEmployee(activity, null);
        // Records each room id already seen so the presentation entry is inserted only before the
        // first message of a room; for rows with id_recruter 7, 7, 9 this gives two presentation
        // entries and three message rows.
        HashMap<String, Object> hashIdRoom = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {

            String idRoom = jsonArray.optJSONObject(i).optString("id_recruter");
            HashMap<String, String> hash = Conversion.toHashMap(jsonArray.optJSONObject(i));
            // Every downloaded message is stored as sent and read, and its room id is the
            // recruiter id.
            hash.put("is_sent", "1");
            hash.put("is_read", "1");
            hash.put("id_room", idRoom);
            if (!hashIdRoom.containsKey(idRoom)) {
                hashIdRoom.put(idRoom, 1);
                insertNewRoomRE(activity, jsonArray.optJSONObject(i));
            }
            db.insertEntry(hash);
        }

        // Refreshes the chat room once, after all rows are written, rather than per message.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.updateChatRoom();
            }
        });
    }

    /**
     * Creer un message de presentation pour la chat room de RE
     */
    public static void insertNewRoomRE(Context activity, JSONObject jsonFaceTeam) {

        // Starts from every field of the given JSON and overwrites the message-specific ones, so
        // the entry keeps the recruiter fields of the first message; being static with a Context
        // parameter, it can be called from outside this fragment.
        HashMap<String, String> hash = Conversion.toHashMap(jsonFaceTeam);

        hash.put("id_sender", "0");
        hash.put("prenom_recruter", jsonFaceTeam.optString("prenom_recruter"));
        hash.put("id_recruter", jsonFaceTeam.optString("id_recruter"));
        hash.put("id_room", jsonFaceTeam.optString("id_recruter"));
        hash.put("is_read", "1");
        hash.put("is_sent", "1");
        hash.put("nom_sender", "0");
        hash.put("prenom_sender", "0");
        // A fixed date of 1900-01-01 00:00:00 is used instead of a real timestamp, with sender
        // fields set to "0".
        hash.put("date", "1900-01-01 00:00:00");
        hash.put("id_sender", "0");
        hash.put("msg", activity.getString(R.string.re_presentation));

        DatabaseRecruterEmployee myDatabaseHelper = new DatabaseRecruterEmployee(activity, null);
        myDatabaseHelper.insertEntry(hash);

    }

    /**
     * Préférencie téléchargements
     */
    private void downloadpref(JSONObject object) {

        // Collects the "id_category" of each entry into a set, so duplicates collapse: ids "3",
        // "3", "5" give {"3", "5"}; an entry without the field adds "".
        JSONArray rep = object.optJSONArray("prefs_cat");
        Set<String> setCats = new HashSet<>();

        for (int i = 0; i < rep.length(); i++) {

            setCats.add(rep.optJSONObject(i).optString("id_category"));
        }

        // The stored categories are replaced by this set, not merged with earlier ones.
        SessionManager.getSession(activity).setCats(setCats);
    }

}
