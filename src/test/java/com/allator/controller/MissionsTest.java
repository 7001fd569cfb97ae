/*
 * Checks the missions tab and the category screen against the stub server. The missions test walks
 * one row through a whole round trip: the confirmation dialog, the like recorded by the stub, the
 * swapped buttons, then the cancel that undoes all of it. The category test needs no login and
 * checks each row's name and picture in order.
 */
package com.allator.controller;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allator.Lanceur;
import com.allator.MainActivity;
import com.allator.R;
import com.allator.stub.ServeurStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.allator.Lanceur.ligne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The missions tab (list, apply, cancel) and the category screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionsTest {
    /**
     * Stub server, replaced for each test by the setup.
     */
    private ServeurStub serveur;

    @Before
    public void serveur() throws Exception {
        serveur = Lanceur.serveur();
    }

    /**
     * Text of the R.id.textview inside a dialog built on the app's dialog layout.
     */
    private static String texte(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textview)).getText().toString();
    }

    @Test
    public void theMissionsTabListsAppliesAndCancels() {
        MainActivity activity = Lanceur.connecterInscrit();
        RecyclerView missions = (RecyclerView) activity.findViewById(R.id.recyclerViewMissions);
        Lanceur.attendre(() -> missions.getAdapter() != null);
        // The stub offers six missions; row 0 shows its value formatted as "800 €", and row 2
        // starts with its cancel button visible.
        assertEquals(6, missions.getAdapter().getItemCount());
        View ligne = ligne(missions, 0);
        assertEquals("800 €", ((TextView) ligne.findViewById(R.id.textViewValeur)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) ligne.findViewById(R.id.imagecategory)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, ligne(missions, 2).findViewById(R.id.buttonAnnuler).getVisibility());

        // Tapping "voir plus" first asks for confirmation; only the positive button sends the
        // application.
        ligne.findViewById(R.id.buttonVoirPlus).performClick();
        AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texte(confirmation).length() > 0);
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After sending, row 0 shows cancel instead of "voir plus", a second dialog shows the
        // postulerencompte text, and the stub's likes hold mission id "1".
        Lanceur.attendre(() -> ligne(missions, 0).findViewById(R.id.buttonAnnuler).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ligne(missions, 0).findViewById(R.id.buttonVoirPlus).getVisibility());
        assertEquals(activity.getString(R.string.postulerencompte), texte((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()));
        // Ids sit in the likes array as JSON strings, hence the check for the quoted "1".
        assertTrue(serveur.etudiant("lk-inscrit").optJSONArray("likes").toString().contains("\"1\""));

        // Cancelling restores the "voir plus" button and takes the id back out of the stub's
        // likes.
        ligne(missions, 0).findViewById(R.id.buttonAnnuler).performClick();
        Lanceur.attendre(() -> ligne(missions, 0).findViewById(R.id.buttonVoirPlus).getVisibility() == View.VISIBLE);
        assertFalse(serveur.etudiant("lk-inscrit").optJSONArray("likes").toString().contains("\"1\""));
    }

    @Test
    public void theCategoryScreenShowsTheSixCategories() {
        MainActivity activity = Lanceur.demarrer();

        // The category screen is opened directly, without login.
        activity.envoiCategory();
        Lanceur.attendre(() -> activity.getCurrentFragment() instanceof CategoryFragment);

        RecyclerView categories = (RecyclerView) activity.findViewById(R.id.recyclerViewCategory);
        // Expected names in row order; the loop below also requires a bitmap for each row's
        // category image.
        int[] noms = {R.string.mobiledev, R.string.juridique, R.string.comptabilite, R.string.missioningenieur, R.string.internetdev, R.string.autreservice};
        assertEquals(noms.length, categories.getAdapter().getItemCount());
        for (int i = 0; i < noms.length; i++) {
            View ligne = ligne(categories, i);
            assertEquals(activity.getString(noms[i]), ((TextView) ligne.findViewById(R.id.tbas)).getText().toString());
            assertNotNull(((BitmapDrawable) ((ImageView) ligne.findViewById(R.id.imagecategory)).getDrawable()).getBitmap());
        }
    }
}
