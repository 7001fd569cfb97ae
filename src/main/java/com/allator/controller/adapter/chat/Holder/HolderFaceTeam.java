package com.allator.controller.adapter.chat.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allator.MainActivity;
import com.allator.R;

/**
 * Classe HolderFaceTeam : Affichage d' un message dans la conversation d' une équipe pour la face de l'utilisateur.
 *                         Cette classe intervient lorsque le dernier message reçu a été envoyé par la même
 *                         personne que celui d'après.
 */
public class HolderFaceTeam extends RecyclerView.ViewHolder {
    public TextView textViewContent;
    public TextView textViewDate;
    public MainActivity activity;

    /**
     * Constructeur
     * @param v une view
     * @param activity the MainActivity
     */
    public HolderFaceTeam(View v, MainActivity activity) {
        // Uses the same content and time ids as the other message holders, so any layout inflated
        // for this holder must define both or the fields stay null.
        super(v);
        this.textViewContent = v.findViewById(R.id.tchatrowviewsendertext);
        this.textViewDate = v.findViewById(R.id.tchatrowviewtime);
        this.activity = activity;
    }
}
