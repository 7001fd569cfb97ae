/*
 * Holds the views of one mission row so the adapter can fill them without looking them up again: a
 * short description, a value, a category image and two buttons, of which the adapter shows only
 * one at a time.
 */
package com.allator.controller.adapter.mission;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allator.R;

/**
 * Classe HolderMission : représentation de chaque élément d' une mission.
 */
public class HolderMission extends RecyclerView.ViewHolder {
    public TextView textViewDescriptionCourt;
    public TextView textViewValeur;
    public ImageView imageViewCategory;
    /**
     * Shown while the mission is not liked; buttonAnnuler takes its place once it is.
     */
    public Button buttonVoirPlus;
    public Button buttonAnnuler;

    /**
     * Constructeur
     * @param v une view
     */
    public HolderMission(View v) {
        super(v);
        this.textViewDescriptionCourt = v.findViewById(R.id.textViewDescriptionCourt);
        this.textViewValeur = v.findViewById(R.id.textViewValeur);
        this.imageViewCategory = v.findViewById(R.id.imagecategory);
        this.buttonVoirPlus = v.findViewById(R.id.buttonVoirPlus);
        this.buttonAnnuler = v.findViewById(R.id.buttonAnnuler);
    }
}
