/*
 * Signs a student in through the LinkedIn button and the page that Lanceur.pageLinkedIn answers,
 * then checks the session and the stub server's record of that student. New accounts reach the
 * presentation screen, and their positions and picture reach the stub later, so those checks wait.
 * A registered account goes to the data loading screen and then to the tabs. One test also passes
 * through a failed redirection first to check the error toast and that the progress dialog is
 * closed.
 */
package com.allator.controller;

import android.database.Cursor;

import com.allator.Lanceur;
import com.allator.MainActivity;
import com.allator.R;
import com.allator.model.SessionManager;
import com.allator.model.databases.DatabaseCreation;
import com.allator.model.databases.chat.DatabaseHelp;
import com.allator.model.databases.chat.DatabaseRecruterEmployee;
import com.allator.model.requete.DuringTaskDo;
import com.allator.stub.ServeurStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * LinkedIn sign-in of a new and of a registered student, then the data loading.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnexionLinkedInTest {
    /**
     * Stub server, replaced for each test by the setup.
     */
    private ServeurStub serveur;

    @Before
    public void serveur() throws Exception {
        serveur = Lanceur.serveur();
    }

    /**
     * Starts the app, taps the LinkedIn button, answers the page as the given LinkedIn id and
     * returns once PresentationFragment is current.
     */
    private MainActivity connecterNouveau(String idLinkedin) {
        MainActivity activity = Lanceur.demarrer();
        activity.findViewById(R.id.buttonLinkedIn).performClick();
        Lanceur.pageLinkedIn(activity, idLinkedin);
        Lanceur.attendre(() -> activity.getCurrentFragment() instanceof PresentationFragment);
        return activity;
    }

    @Test
    public void aNewStudentIsRegisteredWithPositionsAndPicture() {
        MainActivity activity = connecterNouveau("lk-avec-postes");

        assertTrue(SessionManager.getSession(activity).getIsLogged());
        // The stub's record is looked up by LinkedIn id; its id_user must be the one the session
        // keeps.
        JSONObject etudiant = serveur.etudiant("lk-avec-postes");
        assertEquals(etudiant.optString("id_user"), SessionManager.getSession(activity).getIdUser());
        assertEquals("Camille", etudiant.optJSONObject("profil").optString("prenom"));
        // Positions and picture arrive after the screen change, so both are polled: two positions
        // and a true photo flag.
        Lanceur.attendre(() -> serveur.etudiant("lk-avec-postes").optJSONArray("positions").length() == 2
                && serveur.etudiant("lk-avec-postes").optBoolean("photo"));
    }

    @Test
    public void aNewStudentWithoutPositionsLeavesSignInWithHisPicture() {
        MainActivity activity = connecterNouveau("lk-sans-poste");

        assertTrue(SessionManager.getSession(activity).getIsLogged());
        assertEquals(0, serveur.etudiant("lk-sans-poste").optJSONArray("positions").length());
        Lanceur.attendre(() -> serveur.etudiant("lk-sans-poste").optBoolean("photo"));
    }

    @Test
    public void aRegisteredStudentLogsInAndHisDataLoads() {
        MainActivity activity = Lanceur.demarrer();
        activity.findViewById(R.id.buttonLinkedIn).performClick();
        // A redirection with "perime" must end in the classic error toast with the progress dialog
        // hidden, leaving the same activity able to try again below.
        Lanceur.redirection(activity, "perime");
        Lanceur.attendre(() -> activity.getString(R.string.errorclassic).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DuringTaskDo.progressDial.progressDialog.isShowing());

        Lanceur.pageLinkedIn(activity, "lk-inscrit");

        Lanceur.attendre(() -> activity.getCurrentFragment() instanceof ChargementDonneesFragment);
        assertEquals(serveur.idUser("lk-inscrit"), SessionManager.getSession(activity).getIdUser());
    }

    @Test
    public void dataLoadingStoresTheStudentsDataThenShowsTheTabs() {
        MainActivity activity = Lanceur.demarrer();
        // A row for room r9 written before login must be gone after data loading, showing that
        // loading replaces earlier chat rows.
        HashMap<String, String> ancienne = new HashMap<>();
        ancienne.put("id_room", "r9");
        new DatabaseRecruterEmployee(activity, null).insertEntry(ancienne);

        activity.findViewById(R.id.buttonLinkedIn).performClick();
        Lanceur.pageLinkedIn(activity, "lk-inscrit");
        Lanceur.attendre(() -> activity.getCurrentFragment() instanceof TabFragment);

        // An empty back stack means back from the tabs cannot return to the sign-in or loading
        // screens.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(SessionManager.getSession(activity).getIsLogged());
        // The stub's categories are kept in the session as a set of id strings, here "2" and "3".
        assertEquals(new HashSet<>(Arrays.asList("2", "3")), SessionManager.getSession(activity).getCats());
        assertEquals(activity.getString(R.string.helppresentation),
                new DatabaseHelp(activity, null).getLastInfoTchat("id_room", DatabaseCreation.IDROOMHELP).get("msg"));
        DatabaseRecruterEmployee db = new DatabaseRecruterEmployee(activity, null);
        assertTrue(db.getLastInfoTchat("id_room", "r9").isEmpty());
        // Room r1 gets four rows, fewer than the limit of 20; the cursor lists the newest first,
        // so its last row is the oldest: the presentation text, sent by id_sender "0".
        Cursor cursor = db.getMessageAfterId("id_room", "r1", 20);
        assertEquals(4, cursor.getCount());
        cursor.moveToLast();
        assertEquals(activity.getString(R.string.re_presentation), cursor.getString(cursor.getColumnIndexOrThrow("msg")));
        assertEquals("0", cursor.getString(cursor.getColumnIndexOrThrow("id_sender")));
    }
}
