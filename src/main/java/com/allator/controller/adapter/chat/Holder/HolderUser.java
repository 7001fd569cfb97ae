package com.allator.controller.adapter.chat.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allator.MainActivity;
import com.allator.R;

/**
 *  Classe HolderUser : Affichage d' un message pour la face de l'utilisateur.
 */
public class HolderUser extends RecyclerView.ViewHolder {
    public TextView textViewContent;
    public TextView textViewDate;
    public TextView textViewIsSent;
    public View warningTchat;
    public MainActivity activity;

    /**
     * Constructeur
     * @param v une view
     * @param activity the MainActivity
     */
    public HolderUser(View v, MainActivity activity) {
        super(v);
        this.textViewContent = v.findViewById(R.id.tchatrowviewsendertext);
        this.textViewDate = v.findViewById(R.id.tchatrowviewtime);
        // Send status and warning views exist only for the user's own messages; warningTchat is
        // kept as a plain View, so any widget type can back that id.
        this.textViewIsSent = v.findViewById(R.id.envoyerTextView);
        this.warningTchat = v.findViewById(R.id.warningtchat);
        this.activity = activity;
}
}
