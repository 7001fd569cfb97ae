/*
 * Checks which first screen MainActivity shows, which depends on the session's logged-in flag: the
 * login screen when it is unset, the presentation screen when it is set before the start. Each
 * test starts the stub server first.
 */
package com.allator;

import com.allator.controller.LoginFragment;
import com.allator.controller.PresentationFragment;
import com.allator.model.SessionManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The start; also the README's start command, which launches MainActivity against the server on
 * this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void serveur() throws Exception {
        Lanceur.serveur();
    }

    @Test
    public void opensTheLoginScreenWhenNobodyIsLoggedIn() {
        MainActivity activity = Lanceur.demarrer();

        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
        // Printing the class name lets a run of the start command show which screen came up.
        System.out.println("Écran affiché : " + activity.getCurrentFragment().getClass().getSimpleName());
    }

    @Test
    public void opensThePresentationScreenWhenLoggedIn() {
        // The flag is set on the application context's session before demarrer, so MainActivity
        // finds it at start.
        SessionManager.getSession(ApplicationProvider.getApplicationContext()).setIsLogged(true);

        MainActivity activity = Lanceur.demarrer();

        assertTrue(activity.getCurrentFragment() instanceof PresentationFragment);
    }
}
