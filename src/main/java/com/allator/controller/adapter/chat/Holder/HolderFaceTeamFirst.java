package com.allator.controller.adapter.chat.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allator.MainActivity;
import com.allator.R;

/**
 * Classe HolderFaceTeamFirst : Affichage d' un message dans la conversation d' une équipe pour la face de l'utilisateur.
 *                              Cette classe intervient lorsque le dernier message reçu n'a pas été envoyé par la même
 *                              personne que celui d'après. il est donc nécessaire de rappeler le nom de la personne.
 */
public class HolderFaceTeamFirst extends RecyclerView.ViewHolder {
    private static final String PHOTO_KEY = "PHOTO";
    public TextView textViewContent;
    public TextView textViewDate;
    public TextView textViewSenderPrenom;
    public MainActivity activity;


    /**
     * Constructeur
     * @param v une view
     * @param activity the MainActivity
     */
    public HolderFaceTeamFirst(View v, MainActivity activity) {
        super(v);

        this.textViewContent = v.findViewById(R.id.tchatrowviewsendertext);
        this.textViewDate = v.findViewById(R.id.tchatrowviewtime);
        // Unlike HolderFaceTeam, this holder also binds the sender's first name, so its layout
        // must contain that view; without it the field is null when the name is set.
        this.textViewSenderPrenom = v.findViewById(R.id.tchatrowviewsendername);
        this.activity = activity;
    }
}
