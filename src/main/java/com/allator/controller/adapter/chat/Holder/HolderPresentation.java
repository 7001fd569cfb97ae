package com.allator.controller.adapter.chat.Holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allator.MainActivity;
import com.allator.R;

/**
 *  Classe HolderPresentation : Affichage lorsque le salon de discussion est vierge.
 */
public class HolderPresentation  extends RecyclerView.ViewHolder {
    public TextView textViewHaut;
    public TextView textViewBas;
    public ImageView imageView;
    public MainActivity activity;

    /**
     * Constructeur
     * @param v une view
     * @param activity the MainActivity
     */
    public HolderPresentation(View v, MainActivity activity) {
        super(v);
        // Three views for the empty room: upper text, lower text and image. Each id must exist in
        // the inflated layout, or its field is null.
        this.textViewHaut = v.findViewById(R.id.thaut);
        this.textViewBas = v.findViewById(R.id.tbas);
        this.imageView = v.findViewById(R.id.image);
        this.activity = activity;
}
}
