/*
 * Builds the login screen, whose one button hands control to the hosting activity; the fragment
 * keeps no state and takes no part in the sign-in itself.
 */
package com.allator.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allator.R;

/**
 * Écran de connexion : un bouton ouvre la connexion LinkedIn.
 */
public class LoginFragment extends ParentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        rootView.findViewById(R.id.buttonLinkedIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click forwards to MainActivity, which owns the LinkedIn step; activity was
                // set on attach, before any click can arrive.
                activity.envoiLinkedInLogin();
            }
        });
        return rootView;
    }
}
