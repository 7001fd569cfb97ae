/*
 * Checks the chat rooms tab and the chat screen against the stub server and the local chat store.
 * Rooms are listed with unread counts and bold text until read; a room's rows take one view type
 * per kind of message and load older rows when scrolled to the top. Sending goes through a pending
 * state to a sent one, or stays unsent when the stub refuses it and can then be sent again. Most
 * steps wait through ouvrir, which returns the open TchatFragment once its adapter holds an exact
 * number of rows.
 */
package com.allator.controller;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allator.Lanceur;
import com.allator.MainActivity;
import com.allator.R;
import com.allator.controller.adapter.chat.RecycleAdapterTchat;
import com.allator.model.chat.chatmessage.ChatMessageParent;
import com.allator.model.databases.DatabaseCreation;
import com.allator.model.databases.chat.DatabaseRecruterEmployee;
import com.allator.stub.ServeurStub;
import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import static com.allator.Lanceur.ligne;
import static com.allator.Lanceur.texte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat rooms tab, reading a room, sending a message.
 */
@RunWith(RobolectricTestRunner.class)
public class TchatTest {
    /**
     * Stub server, replaced for each test by the setup.
     */
    private ServeurStub serveur;
    /**
     * Server-side id of the account "lk-inscrit", the key the stub's ecrire, match and finMatch
     * calls take, and the sender id of the student's own rows.
     */
    private String idUser;

    @Before
    public void serveur() throws Exception {
        serveur = Lanceur.serveur();
        idUser = serveur.idUser("lk-inscrit");
    }

    /**
     * Waits until the current fragment is a TchatFragment whose adapter holds exactly taille rows,
     * then returns it; the exact count lets callers wait for a page load or a new message.
     */
    private static TchatFragment ouvrir(MainActivity activity, int taille) {
        Lanceur.attendre(() -> activity.getCurrentFragment() instanceof TchatFragment
                && ((TchatFragment) activity.getCurrentFragment()).recyclerViewMessage.getAdapter() != null
                && ((TchatFragment) activity.getCurrentFragment()).recyclerViewMessage.getAdapter().getItemCount() == taille);
        return (TchatFragment) activity.getCurrentFragment();
    }

    /**
     * Row 0 of the adapter's list, the newest message: after a send it is the message just
     * written.
     */
    private static ChatMessageParent premier(TchatFragment tchat) {
        return ((RecycleAdapterTchat) tchat.recyclerViewMessage.getAdapter()).listeMessage.listeMessage.get(0);
    }

    /**
     * Types the text into the input and taps send on the fragment's own view.
     */
    private static void envoyer(TchatFragment tchat, String message) {
        ((EditText) tchat.getView().findViewById(R.id.editText)).setText(message);
        tchat.getView().findViewById(R.id.TchatSend).performClick();
    }

    @Test
    public void theChatRoomsTabListsTheRoomsAndOpensOne() throws Exception {
        MainActivity activity = Lanceur.connecterInscrit();
        serveur.ecrire(idUser, "r1", "Vous êtes disponible demain ?");
        // The resume makes the app fetch the new message, so r1 gets one unread row before the tab
        // is opened.
        Lanceur.controleur.pause().resume();

        activity.findViewById(R.id.tabChatRooms).performClick();
        RecyclerView salons = (RecyclerView) activity.findViewById(R.id.recyclerViewChatRooms);
        // The recruiter room sits at index 0 with count "1" and a bold last message; the help room
        // at index 1 hides its count.
        Lanceur.attendre(() -> salons.getAdapter().getItemCount() == 2 && texte(ligne(salons, 0), R.id.count).equals("1"));
        View recruteur = ligne(salons, 0);
        assertEquals("Claire", texte(recruteur, R.id.ChatRoomName));
        assertEquals("Claire:Vous êtes disponible demain ?", texte(recruteur, R.id.lastMessage));
        assertEquals(Typeface.BOLD, ((TextView) recruteur.findViewById(R.id.lastMessage)).getTypeface().getStyle());
        View aide = ligne(salons, 1);
        assertEquals(activity.getString(R.string.app_name), texte(aide, R.id.ChatRoomName));
        assertEquals(activity.getString(R.string.helppresentation), texte(aide, R.id.lastMessage));
        assertEquals(View.GONE, aide.findViewById(R.id.count).getVisibility());
        // Binding position 1 and then 0 onto one holder, then idling the main looper after 500 ms,
        // must leave the image drawn for position 0: a late image load for the earlier binding may
        // not replace it.
        RecyclerView.ViewHolder recycle = salons.findViewHolderForAdapterPosition(1);
        salons.getAdapter().onBindViewHolder(recycle, 1);
        salons.getAdapter().onBindViewHolder(recycle, 0);
        Drawable image = ((ImageView) recycle.itemView.findViewById(R.id.RowViewDrawerNavigationTchatImage)).getDrawable();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(image, ((ImageView) recycle.itemView.findViewById(R.id.RowViewDrawerNavigationTchatImage)).getDrawable());

        recruteur.performClick();
        // Opening the room gives five rows, its four stored ones plus the new message.
        ouvrir(activity, 5);
        assertEquals("Claire", activity.getSupportActionBar().getTitle());

        // Back returns to the tabs with the app name as title, and the room now reads as seen:
        // count hidden and last message not bold.
        activity.onBackPressed();
        Lanceur.attendre(() -> activity.getCurrentFragment() instanceof TabFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.tabChatRooms).performClick();
        RecyclerView lus = (RecyclerView) activity.findViewById(R.id.recyclerViewChatRooms);
        Lanceur.attendre(() -> lus.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, ligne(lus, 0).findViewById(R.id.count).getVisibility());
        Typeface lu = ((TextView) ligne(lus, 0).findViewById(R.id.lastMessage)).getTypeface();
        assertTrue(lu == null || !lu.isBold());
    }

    @Test
    public void aRoomShowsEachKindOfRowAndPagesOnAScrollToTheTop() {
        MainActivity activity = Lanceur.connecterInscrit();
        DatabaseRecruterEmployee db = new DatabaseRecruterEmployee(activity, null);
        // Rows are inserted oldest first, a minute apart: 15 old recruiter rows, sender "-1",
        // sender "-9", two from the student, then two from the recruiter.
        String[][] lignes = new String[21][];
        for (int i = 0; i < 15; i++) lignes[i] = new String[]{"r1", "ancien " + i};
        lignes[15] = new String[]{"-1", "Mission acceptée"};
        lignes[16] = new String[]{"-9", "Mission refusée"};
        lignes[17] = new String[]{idUser, "un"};
        lignes[18] = new String[]{idUser, "deux"};
        lignes[19] = new String[]{"r1", "trois"};
        lignes[20] = new String[]{"r1", "quatre"};
        for (int i = 0; i < lignes.length; i++) {
            HashMap<String, String> hash = new HashMap<>();
            hash.put("id_room", "r1");
            hash.put("id_recruter", "r1");
            hash.put("id_sender", lignes[i][0]);
            hash.put("prenom_sender", "Claire");
            hash.put("msg", lignes[i][1]);
            hash.put("date", String.format("2024-06-01 10:%02d:00", i));
            hash.put("is_sent", "1");
            hash.put("is_read", "1");
            db.insertEntry(hash);
        }

        activity.envoiChatRE("r1");
        // The first page holds 20 of the rows, newest first.
        TchatFragment tchat = ouvrir(activity, 20);

        RecyclerView.Adapter adapter = tchat.recyclerViewMessage.getAdapter();
        // Traced on those rows: index 0 "quatre" and index 1 "trois" are recruiter rows, the
        // second being the first of its run and so showing the sender's name; 2 "deux" and 3 "un"
        // are the student's; 4 from sender "-9" is red and 5 from "-1" green.
        int[] types = {RecycleAdapterTchat.TYPE_FACE_TEAM, RecycleAdapterTchat.TYPE_FACE_TEAM_FIRST, RecycleAdapterTchat.TYPE_USER,
                RecycleAdapterTchat.TYPE_USER_FIRST, RecycleAdapterTchat.TYPE_RED_MESSAGE, RecycleAdapterTchat.TYPE_GREEN_MESSAGE};
        for (int i = 0; i < types.length; i++) assertEquals(types[i], adapter.getItemViewType(i));
        assertEquals("Claire", texte(ligne(tchat.recyclerViewMessage, 1), R.id.tchatrowviewsendername));
        assertEquals("Mission refusée", texte(ligne(tchat.recyclerViewMessage, 4), R.id.textContent));

        // The RecyclerView gets a size by hand so the scroll toward index 19 can reach the top and
        // load the next page.
        tchat.recyclerViewMessage.layout(0, 0, 480, 300);
        tchat.recyclerViewMessage.smoothScrollToPosition(19);
        // The 21 inserted rows plus r1's four stored rows give 25, the oldest of which, at index
        // 24, is the presentation row.
        ouvrir(activity, 25);
        assertEquals(RecycleAdapterTchat.TYPE_PRESENTATION, tchat.recyclerViewMessage.getAdapter().getItemViewType(24));
    }

    /**
     * Counts live Volley NetworkDispatcher threads; the send test waits until this number is back
     * to its level before the send, so no extra dispatcher keeps running.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void aMessageIsSentInTheHelpRoomAndInARecruiterRoom() {
        MainActivity activity = Lanceur.connecterInscrit();
        long avant = dispatchers();
        activity.envoiChatHelp(DatabaseCreation.IDROOMHELP);
        TchatFragment aide = ouvrir(activity, 1);

        // An empty text is sent first; the send button's alpha is still 1 afterwards.
        envoyer(aide, "");
        assertEquals(1f, aide.getView().findViewById(R.id.TchatSend).getAlpha(), 0f);
        envoyer(aide, "J'ai une question sur ma mission.");
        // Right after the tap, the stored row has is_sent "2"; it turns "1" once the stub accepts
        // it, and its date becomes the one the stub recorded in the help array.
        assertEquals("2", aide.db.getLastInfoTchat("id_room", DatabaseCreation.IDROOMHELP).get("is_sent"));
        ouvrir(activity, 2);
        Lanceur.attendre(() -> "1".equals(aide.db.getLastInfoTchat("id_room", DatabaseCreation.IDROOMHELP).get("is_sent")));
        String date = serveur.etudiant("lk-inscrit").optJSONArray("aide").optJSONObject(0).optString("date");
        assertEquals(date, aide.db.getLastInfoTchat("id_room", DatabaseCreation.IDROOMHELP).get("date"));
        Lanceur.attendre(() -> dispatchers() <= avant);

        activity.envoiChatRE("r1");
        // Room r1 opens on its four stored rows, and the new message must reach the stub's r1
        // array.
        TchatFragment recruteur = ouvrir(activity, 4);
        envoyer(recruteur, "Demain 10 h, c'est parfait.");
        Lanceur.attendre(() -> "1".equals(recruteur.db.getLastInfoTchat("id_room", "r1").get("is_sent")));
        assertTrue(serveur.etudiant("lk-inscrit").optJSONObject("salons").optJSONArray("r1").toString().contains("Demain 10 h, c'est parfait."));
    }

    @Test
    public void aRefusedMessageStaysUnsentAndIsResent() {
        MainActivity activity = Lanceur.connecterInscrit();
        activity.envoiChatRE("r1");
        TchatFragment tchat = ouvrir(activity, 4);
        envoyer(tchat, "À demain.");
        Lanceur.attendre(() -> tchat.recyclerViewMessage.getAdapter().getItemCount() == 5 && premier(tchat).isSent);
        // Ending the match on the stub makes it refuse the next message in r1.
        serveur.finMatch(idUser, "r1");

        envoyer(tchat, "Toujours d'accord ?");
        // The refused row is stored with is_sent "0", and once it stops sending, row 0 shows a
        // warning icon.
        Lanceur.attendre(() -> "0".equals(tchat.db.getLastInfoTchat("id_room", "r1").get("is_sent")));
        Lanceur.attendre(() -> tchat.recyclerViewMessage.getAdapter().getItemCount() == 6 && !premier(tchat).isSending);
        assertEquals("Toujours d'accord ?", premier(tchat).content);
        View ligne = ligne(tchat.recyclerViewMessage, 0);
        assertEquals(View.VISIBLE, ligne.findViewById(R.id.warningtchat).getVisibility());

        // With the match restored, the warning icon and the dialog's positive button send the same
        // row again: the count stays 6 and the warning hides once it is sent.
        serveur.match(idUser, "r1");
        ligne.findViewById(R.id.warningtchat).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Lanceur.attendre(() -> premier(tchat).isSent);
        assertEquals(6, tchat.recyclerViewMessage.getAdapter().getItemCount());
        assertEquals(View.GONE, ligne(tchat.recyclerViewMessage, 0).findViewById(R.id.warningtchat).getVisibility());
        assertTrue(serveur.etudiant("lk-inscrit").optJSONObject("salons").optJSONArray("r1").toString().contains("Toujours d'accord ?"));
    }
}
