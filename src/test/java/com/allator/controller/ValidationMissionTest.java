/*
 * Opens the rating screen for room r1, picks a value on the wheel with raw touch events, adds a
 * comment and validates. It then checks the rating and comment stored by the stub, the removal of
 * the room from the local store and the return to the presentation screen. The helpers find a
 * confirmation TextView in the activity's container and send one touch event at a given height.
 */
package com.allator.controller;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.allator.Lanceur;
import com.allator.MainActivity;
import com.allator.R;
import com.allator.controller.adapter.widget.WheelView;
import com.allator.model.databases.chat.DatabaseRecruterEmployee;
import com.allator.stub.ServeurStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rating a finished mission on the wheel.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationMissionTest {
    /**
     * Stub server, replaced for each test by the setup.
     */
    private ServeurStub serveur;

    @Before
    public void serveur() throws Exception {
        serveur = Lanceur.serveur();
    }

    /**
     * True when a direct child of dynamiccontainer is a TextView with exactly this text; deeper
     * children are not searched.
     */
    private static boolean snackbar(MainActivity activity, String texte) {
        ViewGroup conteneur = (ViewGroup) activity.findViewById(R.id.dynamiccontainer);
        for (int i = 0; i < conteneur.getChildCount(); i++) {
            View vue = conteneur.getChildAt(i);
            if (vue instanceof TextView && ((TextView) vue).getText().toString().equals(texte)) return true;
        }
        return false;
    }

    /**
     * Sends one touch event at x = 10 and the given y, with the same down and event times.
     */
    private static void toucher(View vue, int action, float y) {
        long maintenant = SystemClock.uptimeMillis();
        vue.dispatchTouchEvent(MotionEvent.obtain(maintenant, maintenant, action, 10, y, 0));
    }

    @Test
    public void theRatingChosenOnTheWheelIsPostedAndTheRoomDeleted() {
        MainActivity activity = Lanceur.connecterInscrit();

        activity.envoiPostAvis("r1", "Claire");
        Lanceur.attendre(() -> activity.getCurrentFragment() instanceof ValidationMissionFragment);
        View vue = activity.getCurrentFragment().getView();
        assertEquals(activity.getString(R.string.evaluateworkof) + " Claire", ((TextView) vue.findViewById(R.id.ResultatFairplay)).getText().toString());
        WheelView roue = (WheelView) vue.findViewById(R.id.ResultatWheelViewAvis);
        // The wheel holds four children, with the moyen label at index 2.
        assertEquals(4, roue.getChildCount());
        assertEquals(activity.getString(R.string.moyen), ((TextView) roue.getChildAt(2)).getText().toString());
        // Positions are only known after layout, so the test waits for the last child to have a
        // height and then requires it to fit inside the wheel.
        Lanceur.attendre(() -> roue.getChildAt(3).getHeight() > 0);
        assertTrue(roue.getChildAt(3).getBottom() <= roue.getHeight());
        // A down and an up at the middle height of child 2 select it, and the stub then records
        // fairplay "2".
        float y = (roue.getChildAt(2).getTop() + roue.getChildAt(2).getBottom()) / 2f;
        toucher(roue, MotionEvent.ACTION_DOWN, y);
        toucher(roue, MotionEvent.ACTION_UP, y);
        ((EditText) vue.findViewById(R.id.editText2)).setText("Travail soigné, merci.");

        // Validating posts the rating, deletes room r1 locally and returns to the presentation
        // screen with the app name as title.
        vue.findViewById(R.id.ResultatValider).performClick();

        Lanceur.attendre(() -> snackbar(activity, activity.getString(R.string.missionvalidated)));
        JSONObject avis = serveur.etudiant("lk-inscrit").optJSONArray("avis").optJSONObject(0);
        assertEquals("2", avis.optString("fairplay"));
        assertEquals("Travail soigné, merci.", avis.optString("avis"));
        assertTrue(new DatabaseRecruterEmployee(activity, null).getLastInfoTchat("id_room", "r1").isEmpty());
        Lanceur.attendre(() -> activity.getCurrentFragment() instanceof PresentationFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
    }
}
