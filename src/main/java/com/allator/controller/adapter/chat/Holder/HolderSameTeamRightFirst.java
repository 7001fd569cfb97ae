package com.allator.controller.adapter.chat.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allator.MainActivity;
import com.allator.R;

/**
 * Classe HolderSameTeamRightFirst: Affichage d' un message dans la conversation d' une équipe pour la face de l'utilisateur.
 *                                  Cette classe intervient lorsque le dernier message reçu n'a pas été envoyé par la même
 *                                  personne que celui d'après. il est donc nécessaire de rapeler le nom de la personne
 */
public class HolderSameTeamRightFirst extends RecyclerView.ViewHolder {
    public TextView textViewContent;
    public TextView textViewDate;
    public TextView textViewSenderPrenom;
    public MainActivity activity;

    /**
     * Constructeur
     * @param v une view
     * @param activity the MainActivity
     */
    public HolderSameTeamRightFirst(View v, MainActivity activity) {
        super(v);
        this.textViewContent = v.findViewById(R.id.tchatrowviewsendertext);
        this.textViewDate = v.findViewById(R.id.tchatrowviewtime);
        // The sender name is bound here because this row starts a run of messages from a different
        // sender, per the class comment; the layout must include the name view.
        this.textViewSenderPrenom = v.findViewById(R.id.tchatrowviewsendername);
        this.activity = activity;

    }
}
