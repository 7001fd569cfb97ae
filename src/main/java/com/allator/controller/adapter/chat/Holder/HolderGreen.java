package com.allator.controller.adapter.chat.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allator.MainActivity;
import com.allator.R;

/**
 * Classe HolderGreen : Affichage d' un message dans le cas ou celui-ci n' arrive pas.
 */
public class HolderGreen extends RecyclerView.ViewHolder {
    public TextView textViewContent;
    public MainActivity activity;

    /**
     * Constructeur
     * @param v une view
     * @param activity the MainActivity
     */
    public HolderGreen(View v, MainActivity activity) {
        super(v);
        // Only the content view is looked up; this holder has no date field, so binding code must
        // not expect one.
        this.textViewContent = v.findViewById(R.id.textContent);
        this.activity = activity;
}
}
