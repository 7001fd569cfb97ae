/*
 * Builds the presentation screen, whose button forwards to the hosting activity's
 * envoiChargementDonnees; the fragment holds no state of its own.
 */
package com.allator.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allator.R;

/**
 * Présentation de l'application ; le bouton lance le chargement des données.
 */
public class PresentationFragment extends ParentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_presentation, container, false);
        rootView.findViewById(R.id.buttonCommencer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading flow lives in MainActivity; this listener only relays the click,
                // using the activity set in ParentFragment.onAttach.
                activity.envoiChargementDonnees();
            }
        });
        return rootView;
    }
}
