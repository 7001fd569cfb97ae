package com.allator.controller.adapter.chat.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allator.MainActivity;
import com.allator.R;

/**
 *  Classe HolderSameTeamRight : Affichage d' un message dans la conversation d' une équipe pour la face de l'utilisateur.
 *  Cette classe intervient lorsque le dernier message reçu a été envoyé par la même
 *  personne que celui d'après.
 */
public class HolderSameTeamRight extends RecyclerView.ViewHolder {
    public TextView textViewContent;
    public TextView textViewDate;
    public MainActivity activity;

    /**
     * Constructeur
     * @param v une view
     * @param activity the MainActivity
     */
    public HolderSameTeamRight(View v, MainActivity activity) {
        super(v);
        // Same ids as HolderFaceTeam; the two holders differ only by the layout inflated for them
        // and by the type chosen when the holder is created.
        this.textViewContent = v.findViewById(R.id.tchatrowviewsendertext);
        this.textViewDate = v.findViewById(R.id.tchatrowviewtime);
        this.activity = activity;
}
}
