package com.allator.controller.adapter.chat.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allator.MainActivity;
import com.allator.R;

/**
 * Classe HolderRed : Affichage de l' erreur au cas où un problème est apparu au sein de l' application.
 */
public class HolderRed  extends RecyclerView.ViewHolder {
    public TextView textViewContent;
    public MainActivity activity;

    /**
     * Constructeur
     * @param v une view
     * @param activity the MainActivity
     */
    public HolderRed(View v, MainActivity activity) {
        super(v);
        // Shares the textContent id with HolderGreen, so both holders work with layouts built on
        // the same view id.
        this.textViewContent = v.findViewById(R.id.textContent);
        this.activity = activity;
    }
}
