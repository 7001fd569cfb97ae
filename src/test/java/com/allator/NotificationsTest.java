/*
 * Drives MainActivity against the stub server from Lanceur.serveur() to check what happens when
 * the activity resumes, starts again or re-runs a request. Each test first changes the stub's
 * state for the registered LinkedIn account, then triggers a pause and resume, a fresh start or a
 * direct call. It then waits for the screen, the session or the stub to show the change. The setup
 * runs before each test because every test reads the shared stub and user id it fills.
 */
package com.allator;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import com.allator.controller.TabFragment;
import com.allator.controller.TchatFragment;
import com.allator.model.SessionManager;
import com.allator.model.databases.chat.DatabaseRecruterEmployee;
import com.allator.stub.ServeurStub;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.allator.Lanceur.ligne;
import static com.allator.Lanceur.texte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notification sync on resume, upgrade check, relogin, FCM token.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Stub server, replaced for each test by the setup so no test sees another's changes.
     */
    private ServeurStub serveur;
    /**
     * Server-side id of the account "lk-inscrit", the key the stub's match, ecrire, finMatch and
     * repondreAide calls take.
     */
    private String idUser;

    @Before
    public void serveur() throws Exception {
        serveur = Lanceur.serveur();
        idUser = serveur.idUser("lk-inscrit");
    }

    /**
     * Date of the last entry in the stub's notification array for this student; it expects at
     * least one notification to exist.
     */
    private String derniereDate() {
        JSONArray notifications = serveur.etudiant("lk-inscrit").optJSONArray("notifications");
        return notifications.optJSONObject(notifications.length() - 1).optString("date");
    }

    @Test
    public void theSyncOnResumeStoresAndShowsTheFourKindsOfNotification() {
        MainActivity activity = Lanceur.connecterInscrit();
        // Queues several server-side changes before any sync: a new match and a first message in
        // room r2, a help reply, a mission edit, and the end of the match with r1.
        serveur.match(idUser, "r2");
        serveur.ecrire(idUser, "r2", "Bienvenue !");
        serveur.repondreAide(idUser, "Bonjour, que puis-je pour vous ?");
        serveur.changerMission("1", "Application mobile revue");
        serveur.finMatch(idUser, "r1");

        // The pause and resume cycle starts the sync; the session's last date only equals the date
        // of the stub's last notification once the whole batch has been handled.
        Lanceur.controleur.pause().resume();
        Lanceur.attendre(() -> derniereDate().equals(SessionManager.getSession(activity).getLastDate()));

        Lanceur.attendre(() -> texte(ligne((RecyclerView) activity.findViewById(R.id.recyclerViewMissions), 0), R.id.textViewDescriptionCourt).equals("Application mobile revue"));
        RecyclerView salons = (RecyclerView) activity.findViewById(R.id.recyclerViewChatRooms);
        // With r1 ended and r2 matched, two rooms remain: the help room at index 0 and the new
        // recruiter room at index 1, with its single unread message counted as "1".
        Lanceur.attendre(() -> salons.getAdapter().getItemCount() == 2 && texte(ligne(salons, 1), R.id.ChatRoomName).equals("Julien"));
        assertEquals(activity.getString(R.string.app_name), texte(ligne(salons, 0), R.id.ChatRoomName));
        assertEquals("Léa:Bonjour, que puis-je pour vous ?", texte(ligne(salons, 0), R.id.lastMessage));
        assertEquals("1", texte(ligne(salons, 1), R.id.count));
        // An empty map for r1 shows that the end of the match removed that room's local rows.
        assertTrue(new DatabaseRecruterEmployee(activity, null).getLastInfoTchat("id_room", "r1").isEmpty());

        // The new match raises a congratulations dialog; its positive button opens the new room,
        // whose list holds two messages once loaded.
        AlertDialog felicitations = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.congratulationre), ((TextView) felicitations.findViewById(R.id.textview)).getText().toString());
        felicitations.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Lanceur.attendre(() -> activity.getCurrentFragment() instanceof TchatFragment
                && ((TchatFragment) activity.getCurrentFragment()).listeMessage.listeMessage.size() == 2);
        assertEquals("Julien", activity.getSupportActionBar().getTitle());

        // A message written while the room is open must reach the open fragment on the next
        // resume, taking its list from 2 to 3 without leaving the room.
        serveur.ecrire(idUser, "r2", "Pouvez-vous commencer lundi ?");
        Lanceur.controleur.pause().resume();
        Lanceur.attendre(() -> ((TchatFragment) activity.getCurrentFragment()).listeMessage.listeMessage.size() == 3);
    }

    @Test
    public void anOlderVersionIsAskedToUpgradeOnly() {
        // With the stub's default minimum version no dialog may appear; the test lets one second
        // of wall time pass first so that a late dialog would have had time to show.
        MainActivity aJour = Lanceur.demarrer();
        long fin = System.currentTimeMillis() + 1000;
        Lanceur.attendre(() -> System.currentTimeMillis() > fin);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A minimum one above Config.VERSION makes the running build too old.
        serveur.setMinVersion(Config.VERSION + 1);
        MainActivity ancienne = Lanceur.demarrer();
        Lanceur.attendre(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ancienne.getString(R.string.shouldupgrade), ((TextView) dialog.findViewById(R.id.textview)).getText().toString());
        // Accepting finishes the activity and starts an ACTION_VIEW intent on the market details
        // link for the app's package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Lanceur.attendre(() -> ancienne.isFinishing());
        Intent intent = shadowOf(ancienne).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.allator", intent.getDataString());
    }

    @Test
    public void aRouteAnsweredLoginNeededLogsInAgainAndRunsAgain() throws Exception {
        MainActivity activity = Lanceur.connecterInscrit();
        // Waiting for the first mission load ensures the initial login finished before the
        // sessions are expired.
        Lanceur.attendre(() -> ((RecyclerView) activity.findViewById(R.id.recyclerViewMissions)).getAdapter() != null);
        serveur.changerMission("1", "Texte après reconnexion");
        // After this, the stub answers the next route call by asking for a new login; the edited
        // mission text only shows if the app logs in again and repeats updateMissions' request.
        serveur.expireSessions();

        activity.updateMissions();

        Lanceur.attendre(() -> texte(ligne((RecyclerView) activity.findViewById(R.id.recyclerViewMissions), 0), R.id.textViewDescriptionCourt).equals("Texte après reconnexion"));
        // Reads the OASTUDENT shared preferences file straight from disk, so the check below
        // proves the cookies were written out and not only held in memory.
        String fichier = new String(Files.readAllBytes(new File(activity.getDataDir(), "shared_prefs/OASTUDENT.xml").toPath()), "UTF-8");
        assertEquals(2, SessionManager.getSession(activity).getCookies().size());
        for (String cookie : SessionManager.getSession(activity).getCookies()) assertTrue(fichier.contains(cookie));
    }

    @Test
    public void aStoredFcmTokenIsSentOnStart() {
        MainActivity activity = Lanceur.connecterInscrit();
        // Logging in alone leaves the stub with no FCM token for this student.
        assertTrue(serveur.etudiant("lk-inscrit").isNull("fcm_token"));

        // A token stored in the session before a new start is sent during that start; the wait
        // ends once the stub holds the same string.
        SessionManager.getSession(activity).setFcmToken("jeton-fcm");
        Lanceur.demarrer();

        Lanceur.attendre(() -> "jeton-fcm".equals(serveur.etudiant("lk-inscrit").optString("fcm_token")));
    }
}
